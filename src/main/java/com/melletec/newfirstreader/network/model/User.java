/*
 * Read-only login reply filled by Gson from the keys token, avatar and avatar_state; avatar_state
 * is kept as a raw int.
 */
package com.melletec.newfirstreader.network.model;

/**
 * 登录用户：token 和头像信息
 */
public class User {
    private String token;
    private String avatar;
    private int avatar_state;

    public String getToken() {
        return token;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getAvatar_state() {
        return avatar_state;
    }
}
