/*
 * Checks a remote service for a newer build of this app, then offers, downloads and installs it.
 * start() posts to the update URL, and the response callback stores the JSON and signals the
 * handler. The handler, on the looper it was created on, parses the JSON into versionInfo,
 * compares version codes and shows the update dialog. The dialog's buttons start or cancel a
 * download through httpHandler, with progress going to progressBar. A finished download is passed
 * to installApp, which checks the package name and signatures before launching the system
 * installer.
 */
package com.melletec.newfirstreader.version;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.melletec.newfirstreader.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;

public class UpdateVersionHelper {
    /**
     * Default endpoint used by start(); because it is public, static and not final, callers can
     * reassign it before start().
     */
    public static String updateUrl = "http://app.update-service.example/DZBService//app/queryLogApp.action";
    /**
     * Message codes posted to the handler; only SUCCESS leads to any action there.
     */
    public static final int SUCCESS = 1000;
    public static final int FAIL = 1002;
    private Context context;
    /**
     * Stays null until downLoadApkTask runs, which is why both cancel buttons check it for null
     * first.
     */
    private HttpHandler httpHandler;//下载任务句柄
    /**
     * Holds the bar from whichever dialog was built last, so downLoadApkTask needs a dialog built
     * before it runs.
     */
    private NumberProgressBar progressBar;


    /**
     * 通过反射修改对话框的 mShowing 标志，控制点击按钮后对话框是否自动关闭
     */
    public void setAutoDismissDialog(DialogInterface dialog, boolean isShow) {
        // getSuperclass() moves from the AlertDialog to Dialog, which declares mShowing. When it
        // is false, the button click's dismiss treats the dialog as already hidden and it stays
        // open; true lets the next dismiss close it. Reflection failures are only printed.
        try {
            Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, isShow);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载保存路径
     */
    private String saveDir = "";
    /**
     * 下載apk保存的路径
     */
    private String savePath = "/MelleTec/APK/";
    /**
     * 下載apk写入sdcard的路径
     */
    private String apkFilePath = "";
    /**
     * Raw response body written by the network callback and read by the handler; an empty value
     * means no check result yet.
     */
    private String versionJson = "";
    /**
     * A Handler built with no Looper argument binds to the constructing thread's looper, so the
     * helper must be created on a looper thread, normally the UI thread, for the dialog to be
     * shown there.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SUCCESS:
                    if (!TextUtils.isEmpty(versionJson)) {
                        //判断是否更新
                        if (isUpdate()) {
                            showUpdateVersionDialog();
                        }
                    }
                    break;
            }
        }
    };
    private VersionInfo versionInfo;

    public UpdateVersionHelper(Context context) {
        this.context = context;
    }

    public void start() {
        System.out.println("app 自动更新：开始......");
        getVersionInfo(updateUrl);


    }

    /**
     * Fills the title and body from versionInfo, so it must run only after isUpdate() has parsed a
     * non-null versionInfo.
     */
    private void showUpdateVersionDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        final View mView = inflater.inflate(R.layout.view_app_update_dialog_alert, null);
        TextView descrip = (TextView) mView.findViewById(R.id.tv_update_description);
        progressBar = (NumberProgressBar) mView.findViewById(R.id.updateProgressBar);
        descrip.setText(versionInfo.getUpdatedescription());

        View mTitleView = inflater.inflate(R.layout.view_app_update_dialog_title, null, false);
        TextView versionText = (TextView) mTitleView.findViewById(R.id.versionText);
        TextView updateTime = (TextView) mTitleView.findViewById(R.id.updateTime);
        // For example, an installed name of 1.0 and a server name of 1.1 give "升级：1.0->1.1".
        versionText.setText("升级：" + getVersionName(context) + "->" + versionInfo.getVersionname());

        // Swaps the 'T' separator for a space, so 2020-01-02T10:00 is shown as 2020-01-02 10:00.
        updateTime.setText("更新时间：" + versionInfo.getUpdatedate().replaceAll("T", " "));

        final AlertDialog alertDialog = builder.setCustomTitle(mTitleView)
                .setView(mView)
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    // Belongs to this listener instance, so a second tap on the same dialog only
                    // logs and never starts a second download.
                    private boolean isStart = false;

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        System.out.println("当前 which=" + which);
                        if (!isStart) {
                            // Clears mShowing first so the click does not close the dialog and the
                            // progress bar stays visible while downloading.
                            setAutoDismissDialog(dialog, false);
                            isStart = true;
                            downLoadApkTask(dialog);
                        } else {
                            System.out.println("已经开始下载了");
                        }
                    }
                })
                .setNegativeButton("稍后更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Restores mShowing so this click closes the dialog. Cancelling a running
                        // download also fires onCancelled, which dismisses the dialog again.
                        setAutoDismissDialog(dialog, true);
                        if (httpHandler != null) {
                            httpHandler.cancel();
                        }
                    }
                })
                .setCancelable(false).create();
        alertDialog.show();


    }

    /**
     * 显示下载对话框
     */
    protected AlertDialog showDownloadDialog() {
        View v = LayoutInflater.from(context).inflate(R.layout.view_app_update_dialog_download, null);
        TextView descrip = (TextView) v.findViewById(R.id.tv_update_description);
        descrip.setText(versionInfo.getUpdatedescription());
        progressBar = (NumberProgressBar) v.findViewById(R.id.updateProgressBar);
        TextView view = (TextView) v.findViewById(R.id.updateProgressText);


        AlertDialog dialog = new AlertDialog.Builder(context).setTitle("正在更新...")
                .setIcon(R.drawable.ic_launcher).setView(v).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (httpHandler != null)
                            httpHandler.cancel();
                        dialog.dismiss();
                    }
                }).setCancelable(false).create();
        return dialog;
    }


    /**
     * The response is handled on a callback; the handler then takes the work back to its own
     * thread. On failure only FAIL is posted, which the handler ignores.
     */
    public void getVersionInfo(String url) {
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, url, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                versionJson = stringResponseInfo.result;
                System.out.println("版本信息：Json" + versionJson);
                handler.sendMessage(handler.obtainMessage(SUCCESS));

            }

            @Override
            public void onFailure(HttpException e, String s) {
                handler.sendMessage(handler.obtainMessage(FAIL));
            }
        });
    }

    /**
     * 下载apk任务
     */
    public void downLoadApkTask(final DialogInterface alertDialog) {

        // Throws if no dialog has set progressBar yet.
        progressBar.setVisibility(View.VISIBLE);

        //判断Sd卡是否存在
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            saveDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            saveDir = Environment.getDataDirectory().getAbsolutePath();
        }
        // Only the last path segment of the server filename is kept, so "x/y/app.apk" is saved as
        // "app.apk" inside the download folder.
        File mFile = new File(saveDir + savePath, new File(versionInfo.getFilename()).getName());//只取文件名，保存在下载目录内
        apkFilePath = mFile.getAbsolutePath();
        // Removes any earlier copy so the download always starts from scratch, even though resume
        // is enabled below.
        if (mFile.exists()) {
            mFile.delete();
        }
        HttpUtils httpUtils = new HttpUtils();

        String url = versionInfo.getLoadurl();
        System.out.println("下载路径：" + url);
        // The booleans are xUtils' autoResume (true) and autoRename (false), so the file lands
        // exactly at apkFilePath, which installApp later reads.
        httpHandler = httpUtils.download(url, apkFilePath, true, false, new RequestCallBack<File>() {
            @Override
            public void onStart() {
                super.onStart();
                System.out.println("下载开始....");
            }

            @Override
            public void onCancelled() {
                super.onCancelled();
                System.out.println("下载取消....");
                alertDialog.dismiss();
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                progressBar.setMax((int) total);
                progressBar.setProgress((int) current);
                // For example, current 512 of total 2048 prints 25%.
                System.out.println("下载进度：" + (int) ((double) current / (double) total * 100) + "%");
            }

            @Override
            public void onSuccess(ResponseInfo<File> fileResponseInfo) {
                System.out.println("下载成功：path=" + fileResponseInfo.result.getPath());
                alertDialog.dismiss();
                installApp();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                System.out.println("下载失败.....msg=" + msg);
                // Restores mShowing so this dismiss really closes the dialog after a failed
                // download.
                setAutoDismissDialog(alertDialog, true);
                alertDialog.dismiss();
            }
        });
    }


    /**
     * Expects an object whose "result" is 0 and whose "versionInfo" is a JSON string. getIntValue
     * gives 0 when "result" is missing. Parse errors are printed and leave versionInfo as it was.
     */
    private void doJson(String jsonStr) {
        try {
            if (!TextUtils.isEmpty(jsonStr)) {
                JSONObject all = JSON.parseObject(jsonStr);
                int resultCode = all.getIntValue("result");
                String resultMsg = all.getString("resultmsg");
                if (resultCode == 0) {
                    String version = all.getString("versionInfo");
                    if (!TextUtils.isEmpty(version)) {
                        versionInfo = JSON.parseObject(version, VersionInfo.class);
                    } else {
                        System.out.println("更新失败");
                    }
                } else {
                    System.out.println("更新失败：msg=" + resultMsg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses on every call and reports true only when the server's version code is above the
     * installed one, e.g. installed 5 and server 6. If the installed code cannot be read it counts
     * as 0, so any positive server code asks for an update.
     */
    private boolean isUpdate() {
        boolean isUpdate = false;
        if (!TextUtils.isEmpty(versionJson)) {
            doJson(versionJson);

            if (versionInfo != null) {
                System.out.println("版本对象：versionInfo=" + versionInfo);
                int currentVersion = getVersionCode(context);
                System.out.println("当前版本：" + currentVersion + ",最新版本：" + versionInfo.getVersioncode());
                if (currentVersion < versionInfo.getVersioncode()) {
                    System.out.println("需要更新");
                    isUpdate = true;
                } else {
                    System.out.println("不需要更新");
                }
            }

        }
        return isUpdate;
    }


    /**
     * A file that fails the signature check is deleted and not installed.
     */
    private void installApp() {
        File apkfile = new File(apkFilePath);
        if (apkfile.exists()) {
            if (!hasSameSignatures(apkfile)) {
                System.out.println("apk 签名不一致apkfile=" + apkfile.getAbsolutePath());
                apkfile.delete();
                return;
            }
            Uri uri = Uri.fromFile(apkfile);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
            // Ends this app's process right after handing the APK to the installer, so no code
            // after installApp runs.
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            System.out.println("apk 文件不存在apkfile=" + apkfile.getAbsolutePath());
        }
    }


    /**
     * Returns false when the archive cannot be read, has no signatures, names a different package,
     * or when any lookup throws. Comparing sets ignores order and duplicate entries.
     */
    private boolean hasSameSignatures(File apkfile) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                    || !context.getPackageName().equals(archiveInfo.packageName)) {
                return false;
            }
            PackageInfo installedInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (installedInfo.signatures == null || installedInfo.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installedInfo.signatures)));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    /**
     * Opens the system prompt to uninstall this app's own package.
     */
    public void uninstallApp() {
        Uri packageURI = Uri.parse("package:" + context.getPackageName());
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
        context.startActivity(uninstallIntent);
    }

    /**
     * Returns "" when the package lookup fails.
     */
    public static String getVersionName(Context context) {
        String localVersion = "";
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            localVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return localVersion;
    }

    /**
     * Returns 0 when the package lookup fails, which isUpdate treats as older than any positive
     * server code.
     */
    private int getVersionCode(Context context) {
        int localVersion = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            localVersion = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return localVersion;
    }
}
