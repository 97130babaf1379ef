/*
 * Static helpers. They share one SharedPreferences file named "dydz" for the first-launch flag and
 * the login token, and also send the local login broadcast, start activities, show a blocking
 * loading dialog and pull a title out of a url.
 */
package com.melletec.newfirstreader.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * 通用工具：首次进入、token、登录广播、页面跳转
 */
public class CommonUtil {
    public static final String LOGIN_ACTION = "com.lee.action.LOGINACTION";
    private static final String SP_NAME = "dydz";

    public static boolean isPad(Context context) {
        // Masks the size bits of screenLayout; LARGE and XLARGE both count as a pad.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isFirstEnterApp(Context context) {
        // Defaults to true, so a fresh install counts as a first entry until
        // saveFirstEnterApp(context, false) is called.
        return sp(context).getBoolean("isFirstEnterApp", true);
    }

    public static void saveFirstEnterApp(Context context, boolean isFirst) {
        sp(context).edit().putBoolean("isFirstEnterApp", isFirst).apply();
    }

    public static void setToken(String token, Context context) {
        sp(context).edit().putString("token", token).apply();
    }

    public static String getToken(Context context) {
        // Returns "" when no token was saved, never null.
        return sp(context).getString("token", "");
    }

    /**
     * 登录状态变化后通知各页面刷新
     */
    public static void sendBroadcast(Context context) {
        // Only receivers registered with LocalBroadcastManager for LOGIN_ACTION in this process
        // get this.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(LOGIN_ACTION));
    }

    public static void goPage(Context context, Class<?> cls) {
        // No FLAG_ACTIVITY_NEW_TASK is added, so context should be an Activity.
        context.startActivity(new Intent(context, cls));
    }

    public static AlertDialog showLoadingDialog(Context context) {
        // The dialog cannot be cancelled by the user, so the caller must keep the returned dialog
        // and dismiss it.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(new ProgressBar(context))
                .setCancelable(false)
                .create();
        dialog.show();
        return dialog;
    }

    /**
     * 页面标题：取链接中的 title 参数
     */
    public static String getUrlTitle(String url) {
        // e.g. a url whose query holds title=News gives "News"; a null url or a url without that
        // parameter gives "".
        String title = url == null ? null : Uri.parse(url).getQueryParameter("title");
        return title == null ? "" : title;
    }
}
