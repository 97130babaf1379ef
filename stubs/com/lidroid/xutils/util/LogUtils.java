// Stands in for xUtils 2 (com.lidroid.xutils) LogUtils: logs through android.util.Log.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {
    public static void i(String msg) {
        // Fixed tag here; xUtils builds it from the caller.
        Log.i("xUtils", msg);
    }
}
