// Stand-in for ShareSDK's Douban platform: only its name, which ShareSDK.getPlatform takes.
package cn.sharesdk.douban;

public class Douban {
    public static final String NAME = "Douban";
}
