/*
 * Reads the activity's default display metrics to give the screen width in pixels.
 */
package com.melletec.newfirstreader.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen measures.
 */
public class BaseTools {

	/** The window's width in pixels. */
	public static int getWindowsWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		// getMetrics fills dm; e.g. widthPixels is 1080 on a screen 1080 pixels wide.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}
}
