// Stand-in for Baidu push's PushManager, which no registry serves here. There is no push server:
// startWork, resumeWork and stopWork only record whether push work is on, which isWorking reads.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {
    private static boolean working;

    public static void startWork(Context context, int loginType, String apiKey) {
        // No onBind follows, unlike Baidu push.
        working = true;
    }

    public static void resumeWork(Context context) {
        working = true;
    }

    public static void stopWork(Context context) {
        working = false;
    }

    public static boolean isWorking(Context context) {
        return working;
    }
}
