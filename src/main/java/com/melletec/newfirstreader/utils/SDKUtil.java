/*
 * Registers this app with the WeChat SDK under Global.WX_APPID.
 */
package com.melletec.newfirstreader.utils;

import android.content.Context;

import com.melletec.newfirstreader.config.Global;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 第三方SDK初始化，用户同意隐私政策后调用
 */
public class SDKUtil {

    public static void init(Context context) {
        // The application context keeps the SDK from holding an Activity; true asks the SDK to
        // check the app signature.
        IWXAPI api = WXAPIFactory.createWXAPI(context.getApplicationContext(), Global.WX_APPID, true);
        api.registerApp(Global.WX_APPID);
    }
}
