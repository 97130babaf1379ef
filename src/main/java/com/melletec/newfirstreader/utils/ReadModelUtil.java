/*
 * Persists the reader's display mode and a flag that stops the mode window from showing by itself,
 * both in the private READ_MODEL preferences file; storeReadModel also copies the mode into
 * ImageLoaderUtils.readModel.
 */
package com.melletec.newfirstreader.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ReadModelUtil {
	public static final int IMG_MODEL = 0;
	public static final int TEXT_MODEL = 1;

	public static int getReadModel(Context context) {
		SharedPreferences sp = context.getSharedPreferences("READ_MODEL",
				Context.MODE_PRIVATE);
		// Returns IMG_MODEL (0) until something is stored; any stored int comes back as is, with
		// no range check.
		return sp.getInt("r_model", IMG_MODEL);
	}

	public static boolean isTextModel(Context context) {
		int readModel = getReadModel(context);
		// Only a stored value of exactly 1 counts as text mode; 0 or any other value reads as
		// image mode.
		return (readModel == TEXT_MODEL);
	}

	public static void storeReadModel(int readModel, Context context) {
		SharedPreferences sp = context.getSharedPreferences("READ_MODEL",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		editor.putInt("r_model", readModel);
		editor.apply();// 耗时不多
		/***
		 * 保存了阅读模式之后，同步当前读取模式到图片imagloader中
		 */
		ImageLoaderUtils.readModel = readModel;
	}

	public static void storeNoShowReadModel(Context context) {
		SharedPreferences sp = context.getSharedPreferences("READ_MODEL",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("r_noshow", 1);// 为1表示不自动显示
		editor.apply();
	}

	/***
	 * 获取是否不再自动显示阅读模式窗体，为1表示不再自动显示
	 * 
	 * @param context
	 * @return
	 */
	public static int getNoShowReadModel(Context context) {
		SharedPreferences sp = context.getSharedPreferences("READ_MODEL",
				Context.MODE_PRIVATE);
		// Stays 0 until storeNoShowReadModel writes 1; nothing here sets it back.
		return sp.getInt("r_noshow", 0);
	}
}
