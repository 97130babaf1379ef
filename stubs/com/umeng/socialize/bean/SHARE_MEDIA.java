// Stand-in for Umeng share's platform names (see com/umeng/socialize/UMShareAPI.java).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    /**
     * Only three platforms in this stub; Umeng's enum has many more, such as QZONE.
     */
    QQ, SINA, WEIXIN
}
