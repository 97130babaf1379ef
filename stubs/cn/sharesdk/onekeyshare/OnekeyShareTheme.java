// Stand-in for ShareSDK onekeyshare's menu themes (see cn/sharesdk/framework/ShareSDK.java).
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
    CLASSIC, SKYBLUE
}
