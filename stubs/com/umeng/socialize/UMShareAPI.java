// Stand-in for Umeng share's UMShareAPI (third-party sign-in), which no registry serves here.
// Nobody is signed in to any platform: getPlatformInfo ends in the listener's onError. Only a
// test's own call to completeNextRequest makes the next request complete, with the values that
// test gives.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class UMShareAPI {
    private static final UMShareAPI instance = new UMShareAPI();
    private static Map<String, String> nextResult;

    public static UMShareAPI get(Context context) {
        return instance;
    }

    /** For tests: the next getPlatformInfo completes with these user values. */
    public static void completeNextRequest(Map<String, String> result) {
        nextResult = result;
    }

    /**
     * Calls back before returning; Umeng's answers later, via onActivityResult.
     */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        Map<String, String> result = nextResult;
        nextResult = null;
        listener.onStart(platform);
        if (result != null) {
            listener.onComplete(platform, 0, result);
        } else {
            listener.onError(platform, 0, new IllegalStateException(platform + " sign-in is not available here"));
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
