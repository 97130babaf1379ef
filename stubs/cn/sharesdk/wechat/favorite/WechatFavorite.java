// Stand-in for ShareSDK's WeChat favourites platform: only its name, which ShareSDK.getPlatform takes.
package cn.sharesdk.wechat.favorite;

public class WechatFavorite {
    public static final String NAME = "WechatFavorite";
}
