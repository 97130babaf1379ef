// Stand-in for ShareSDK onekeyshare's hook that adjusts a share for its platform
// (see cn/sharesdk/framework/ShareSDK.java).
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
