package com.melletec.newfirstreader.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Identifies this device (sent with the sign-in scan).
 */
public class APPUtils {

	private final Context context;

	public APPUtils(Context context) {
		this.context = context;
	}

	/** ANDROID_ID, or, when the device has none, an id made once and kept. */
	public String getUniqueID() {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (!TextUtils.isEmpty(id)) {
			return id;
		}
		// The fallback id lives in its own prefs file, so clearing the app data makes a new one.
		SharedPreferences sp = context.getSharedPreferences("APPUtils", Context.MODE_PRIVATE);
		id = sp.getString("uniqueId", null);
		if (id == null) {
			// 36 characters minus 4 hyphens leaves 32 hex digits.
			id = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("uniqueId", id).apply();
		}
		return id;
	}
}
