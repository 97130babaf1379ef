/*
 * Lists relative API endpoint paths, all under the v1/App prefix. Segments in braces, such as
 * {id}, {phone} and {token}, stand for values that change per request.
 */
package com.melletec.newfirstreader.config;

/**
 * 接口Url集合
 *
 */

public class ServiceUrls {
    // 获取启动页面信息
    public static final String SPLASHINFO = "v1/App/splashInfo";

    /**
     * Same v1/App prefix as the other paths, with no brace segments.
     */
    public static final String FAVORATE = "v1/App/favorate";

    //分享信息
    public static final String SHAREINFO = "v1/App/shareInfo/{id}";

    //获取验证码
    public static final String SENDVALICODE = "v1/App/sendValicode/{phone}/{type}";

    //注册
    public static final String REGISTRY = "v1/App/registry";

    //第三方登录
    public static final String THIRD_REGISTRY = "v1/App/thirdLogin";

    //登录
    public static final String LOGIN = "v1/App/login";

    //重置密码
    public static final String RESETPWD = "v1/App/resetPwd";

    //支付数据
    public static final String PAYINFO ="v1/App/payInfo";

    //实际购买
    public static final String BUY ="v1/App/allinPay";

    //上传头像
    public static final String UPAVATAR = "v1/App/upavatar/{token}";

    //获取头像信息
    public static final String AVATAR = "v1/App/avatarInfo/{token}";

}
