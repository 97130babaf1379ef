/*
 * Read-only holder of the splash image address and its link, filled by Gson.
 */
package com.melletec.newfirstreader.network.model;

/**
 * 启动页信息：图片地址和链接
 */
public class Splash {
    private String img;
    private String url;

    public String getImg() {
        return img;
    }

    public String getUrl() {
        return url;
    }
}
