/*
 * Hosts the main screen: five web-page fragments share one container, and a bottom tab bar
 * switches between them by hiding all of them and showing the chosen one. Each fragment is built
 * from one of the Global page URLs. A local broadcast on the login action makes every fragment
 * sync cookies and reload. Each create also asks the Baidu auto-update SDK for a new version. A
 * ready package is installed directly; otherwise a dialog's upgrade button starts a download and
 * shows progress in that same dialog. A back press shows a toast, and a second press within two
 * seconds ends the process.
 */
package com.melletec.newfirstreader.activities.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.AppUpdateInfoForInstall;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.CPCheckUpdateCallback;
import com.baidu.autoupdatesdk.CPUpdateDownloadCallback;
import com.melletec.newfirstreader.R;
import com.melletec.newfirstreader.config.Global;
import com.melletec.newfirstreader.utils.CommonUtil;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnTabSelectListener;

import java.util.List;

public class MainActivity extends AppCompatActivity {
    private FragmentManager supportFragmentManager;
    /**
     * The tab fragments are set by initFragment on first launch, or read back from the fragment
     * manager after recreation, so all five are assigned once onCreate has run.
     */
    private WebFragment homeFragment;
    private WebFragment originFragment;
    private WebFragment bookFragment;
    private WebFragment dynamicFragment;
    private WebFragment myFragment;

    /**
     * Kept in a field so onDestroy can unregister the same instance that onCreate registered.
     */
    private BroadcastReceiver loginReceiver;

    /**
     * Starts at 0, so the first back press always lands in the toast branch.
     */
    private long mExitTime; //记录第一次点击退出时的时间。
    /**
     * The update dialog is assigned before any download can start, because downloads are only
     * launched from its button; onPercent relies on this to write progress into it.
     */
    private AlertDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//设置竖屏
        setContentView(R.layout.activity_main);

        supportFragmentManager = getSupportFragmentManager();

        // Fragments are only created on first launch; after recreation the manager restores them
        // in the order initFragment added them, and the fields are looked up again from there.
        if (savedInstanceState == null) {
            initFragment();
        } else {
            List<Fragment> fragments = supportFragmentManager.getFragments();
            // These indices must match the add order in initFragment. Changing one without the
            // other puts the wrong page behind a tab.
            myFragment = (WebFragment) fragments.get(0);
            bookFragment = (WebFragment) fragments.get(1);
            dynamicFragment = (WebFragment) fragments.get(2);
            originFragment = (WebFragment) fragments.get(3);
            homeFragment = (WebFragment) fragments.get(4);
        }

        BottomBar bottomBar = findViewById(R.id.bottomBar);
        // Each of the five tab ids maps to one fragment; any other id leaves the visible page
        // unchanged.
        bottomBar.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelected(int tabId) {
                if (tabId == R.id.tab_home) {
                    show(homeFragment);
                } else if (tabId == R.id.tab_book) {
                    show(bookFragment);
                } else if (tabId == R.id.tab_dynamic) {
                    show(dynamicFragment);
                } else if (tabId == R.id.tab_original) {
                    show(originFragment);
                } else if (tabId == R.id.tab_my) {
                    show(myFragment);
                }
            }
        });

        loginReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshWeb();
            }
        };
        // Registered with the app-local broadcast manager, so only intents sent through it with
        // CommonUtil.LOGIN_ACTION reach refreshWeb.
        LocalBroadcastManager.getInstance(this).registerReceiver(loginReceiver, new IntentFilter(CommonUtil.LOGIN_ACTION));

        // Runs on every onCreate, including recreation from saved state, so the update check can
        // repeat within one session.
        BDAutoUpdateSDK.cpUpdateCheck(this, new MyCPCheckUpdateCallback());
    }

    /**
     * Receives events for a download started from the dialog; only completion and progress act,
     * and the other callbacks do nothing.
     */
    private class UpdateDownloadCallback implements CPUpdateDownloadCallback {
        @Override
        public void onDownloadComplete(String path) {
            // Passes the finished file's path straight to the SDK install step.
            BDAutoUpdateSDK.cpUpdateInstall(getApplicationContext(), path);
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onPercent(int percent, long rcvLen, long fileSize) {
            // Rewrites the dialog message with the current percent, so 42 gives a message ending
            // in 42%.
            dialog.setMessage("开始下载，下载" + percent + "%");
        }

        @Override
        public void onFail(Throwable error, String content) {

        }

        @Override
        public void onStop() {

        }
    }

    /**
     * Chooses among three outcomes: install a ready package, offer a download, or just log.
     */
    private class MyCPCheckUpdateCallback implements CPCheckUpdateCallback {
        @Override
        public void onCheckUpdateCallback(final AppUpdateInfo info, AppUpdateInfoForInstall infoForInstall) {
            // A non-empty install path means a package is already available, so it is installed
            // without any dialog.
            if (infoForInstall != null && !TextUtils.isEmpty(infoForInstall.getInstallPath())) {
                BDAutoUpdateSDK.cpUpdateInstall(getApplicationContext(), infoForInstall.getInstallPath());
            } else if (info != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                // The size in the title is the path size when positive, otherwise the app size,
                // formatted by byteToMb.
                builder.setTitle("发现新版本, 文件大小" + byteToMb(info.getAppPathSize() > 0 ? info.getAppPathSize() : info.getAppSize()))
                        .setMessage(Html.fromHtml(info.getAppChangeLog()))
                        .setNeutralButton("普通升级", null)
                        .setCancelable(info.getForceUpdate() != 1)
                        .setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                // Consumes the back key on both down and up events, so back never
                                // closes the dialog, even when it is cancelable.
                                return keyCode == KeyEvent.KEYCODE_BACK;
                            }
                        });
                // A force-update value of 1 leaves out the decline button and makes the dialog
                // non-cancelable, so the upgrade button is the only choice.
                if (info.getForceUpdate() != 1) {
                    builder.setNegativeButton("暂不升级", null);
                }
                dialog = builder.show();
                // The click listener is replaced after show, so tapping upgrade does not dismiss
                // the dialog; the dialog stays up to show download progress.
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BDAutoUpdateSDK.cpUpdateDownload(MainActivity.this, info, new UpdateDownloadCallback());
                    }
                });
            } else {
                Log.d(Global.LOG_TAG, "no update");
            }
        }

        private String byteToMb(long byteNum) {
            // Divides by 1,048,576 and keeps two decimals: 5,242,880 bytes gives 5.00MB and
            // 1,572,864 gives 1.50MB.
            return String.format("%.2fMB", (float) byteNum / (1024 * 1024));
        }
    }

    /**
     * Creates the five fragments from the Global URLs as they are at this moment, so a later
     * Global.initPad does not reach them. All five are added in one transaction, home last, and
     * none is hidden here.
     */
    private void initFragment() {
        homeFragment = WebFragment.newInstance(Global.URL_HOME);
        originFragment = WebFragment.newInstance(Global.URL_ORIGIN);
        bookFragment = WebFragment.newInstance(Global.URL_BOOK);
        dynamicFragment = WebFragment.newInstance(Global.URL_DYNAMIC);
        myFragment = WebFragment.newInstance(Global.URL_MY);

        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.add(R.id.contentContainer, myFragment);
        transaction.add(R.id.contentContainer, bookFragment);
        transaction.add(R.id.contentContainer, dynamicFragment);
        transaction.add(R.id.contentContainer, originFragment);
        transaction.add(R.id.contentContainer, homeFragment);
        transaction.commit();
    }

    private void refreshWeb() {
        // Casts every fragment the manager holds to WebFragment; any whose getX5WebView is still
        // null is skipped, and the rest sync cookies and then reload.
        for (Fragment fragment : supportFragmentManager.getFragments()) {
            WebFragment wf = (WebFragment) fragment;
            if (wf.getX5WebView() != null) {
                wf.getX5WebView().syncCookie();
                wf.getX5WebView().reload();
            }
        }
    }

    /**
     * Hides every fragment, including the target, then shows the target in the same transaction,
     * so only that page is visible after commit.
     */
    private void show(Fragment fragment) {
        List<Fragment> fragments = supportFragmentManager.getFragments();
        FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        for (Fragment f : fragments) {
            transaction.hide(f);
        }
        transaction.show(fragment).commit();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super so the process-wide local broadcast manager no longer holds a
        // receiver that refers to this activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver);
        super.onDestroy();
    }

    // 状态栏透明
    protected void setStatusTransparent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Clears the translucent flag, lets content lay out behind the status bar, and makes
            // the window draw the bar background so the transparent color takes effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    // android 6.0 以上可以使状态栏的文字颜色和图标为暗色（浅色背景需要用到）
    protected void setDarkStatusIcon(boolean bDark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {  // android 6.0 以上
            Window window = getWindow();
            View decorView = window.getDecorView();
            if (decorView == null) {
                return;
            }

            // Starts from the current visibility bits, so only the light-status-bar bit changes
            // and flags such as those set by setStatusTransparent stay.
            int vis = decorView.getSystemUiVisibility();
            if (bDark) {
                vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(vis);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // Example: presses at t and at t+1500 ms exit. With presses at t and t+2500 ms, the
            // second press shows the toast again and resets the timer.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                // Terminates the process rather than finishing the activity.
                System.exit(0);
            }
            // Back is consumed in both branches, so the default back handling never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
