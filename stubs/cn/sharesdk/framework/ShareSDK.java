// Stand-in for ShareSDK (share and third-party sign-in services), which no registry serves here.
// The platforms exist under their names, none is authorized, and every share or authorize request
// ends in the listener's onError. Only a test's own call to completeNextRequest makes the next
// request complete instead, with the values that test gives.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareSDK {
    private static final List<String> NAMES = Arrays.asList(SinaWeibo.NAME, TencentWeibo.NAME, Douban.NAME,
            QQ.NAME, Email.NAME, Wechat.NAME, WechatMoments.NAME, WechatFavorite.NAME);
    private static final Map<String, Platform> platforms = new HashMap<String, Platform>();
    private static HashMap<String, Object> nextResult;

    /**
     * Does nothing here. ShareSDK itself loads its platform settings at this call.
     */
    public static void initSDK(Context context) {
    }

    public static void stopSDK() {
    }

    /** The same platform object for a name each time; null for a name that is not a platform. */
    public static Platform getPlatform(String name) {
        if (!platforms.containsKey(name) && NAMES.contains(name)) {
            platforms.put(name, new Platform(name, NAMES.indexOf(name) + 1));
        }
        return platforms.get(name);
    }

    /**
     * For tests: the next share or authorize request completes with these values; an authorize
     * request also signs the platform in as the user whose "id" and "name" they hold.
     */
    public static void completeNextRequest(HashMap<String, Object> result) {
        nextResult = result;
    }

    /** Ends a request, here and in onekeyshare: onComplete when a test asked for it, else onError. */
    public static void finish(Platform platform, int action, PlatformActionListener listener) {
        HashMap<String, Object> result = nextResult;
        nextResult = null;
        if (result != null) {
            if (action == Platform.ACTION_USER_INFO) {
                platform.getDb().set((String) result.get("id"), (String) result.get("name"));
            }
            listener.onComplete(platform, action, result);
        } else {
            listener.onError(platform, action, new IllegalStateException(platform.getName() + " is not available here"));
        }
    }
}
