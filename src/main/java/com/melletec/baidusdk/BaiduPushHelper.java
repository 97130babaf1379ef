/*
 * Starts Baidu push under a fixed API key, and records whether the device is bound as a boolean in
 * the private "BaiduPush" preferences.
 */
package com.melletec.baidusdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.android.pushservice.PushManager;

/** 百度推送的封装：开启推送、记录绑定状态
 * @ClassName BaiduPushHelper
 */
public class BaiduPushHelper {
	/** PushConstants.LOGIN_TYPE_API_KEY */
	private static final int LOGIN_TYPE_API_KEY = 0;
	private static final String API_KEY = "newfirstreader";

	public static void start(Context context) {
		// Hands on the application context rather than the caller's context.
		PushManager.startWork(context.getApplicationContext(), LOGIN_TYPE_API_KEY, API_KEY);
	}

	public static void setBind(Context context, boolean flag) {
		SharedPreferences sp = context.getSharedPreferences("BaiduPush", Context.MODE_PRIVATE);
		// commit() writes synchronously, so the flag is saved before setBind returns; each call
		// overwrites the same key.
		sp.edit().putBoolean("bind_flag", flag).commit();
	}
}
