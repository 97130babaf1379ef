// Stand-in for Baidu auto-update (an app store's update service), which no registry serves here.
// cpUpdateCheck answers "no update" (both infos null) on the main thread, unless a test's own call
// to answerNextCheck gave the infos for the next check. cpUpdateDownload reports through its
// callback a download that ends at once with a file path; cpUpdateInstall hands a path to the
// system's package installer.
package com.baidu.autoupdatesdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

public class BDAutoUpdateSDK {
    private static AppUpdateInfo nextInfo;
    private static AppUpdateInfoForInstall nextInfoForInstall;

    /** For tests: the next cpUpdateCheck answers with these infos. */
    public static void answerNextCheck(AppUpdateInfo info, AppUpdateInfoForInstall infoForInstall) {
        nextInfo = info;
        nextInfoForInstall = infoForInstall;
    }

    public static void cpUpdateCheck(Context context, final CPCheckUpdateCallback callback) {
        final AppUpdateInfo info = nextInfo;
        final AppUpdateInfoForInstall infoForInstall = nextInfoForInstall;
        nextInfo = null;
        nextInfoForInstall = null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCheckUpdateCallback(info, infoForInstall);
            }
        });
    }

    public static void cpUpdateDownload(Context context, AppUpdateInfo info, CPUpdateDownloadCallback callback) {
        long size = info.getAppPathSize() > 0 ? info.getAppPathSize() : info.getAppSize();
        callback.onStart();
        callback.onPercent(100, size, size);
        // Nothing is written at this path, unlike Baidu's SDK, which downloads the package first.
        callback.onDownloadComplete(new File(context.getCacheDir(), "update.apk").getPath());
    }

    public static void cpUpdateInstall(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
