/*
 * Shows the page given by the "url" intent extra in a SysWebView and titles the toolbar from that
 * URL. Whenever a login broadcast arrives while the activity is alive, it reloads the page with
 * fresh cookies.
 */
package com.melletec.newfirstreader.activities.detail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melletec.newfirstreader.R;
import com.melletec.newfirstreader.activities.BaseToolbarActivity;
import com.melletec.newfirstreader.utils.CommonUtil;
import com.melletec.newfirstreader.views.SysWebView;

public class ClassesActivity extends BaseToolbarActivity {

    private SysWebView webView;
    private String url;
    private BroadcastReceiver loginReceiver;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // initWebview must run first because it sets url, which the toolbar title is built from.
        initWebview();
        super.initToolbar(CommonUtil.getUrlTitle(url));
        loginReceiver = new BroadcastReceiver() {

            @Override public void onReceive(Context context, Intent intent) {
                if (webView != null) {
                    // Cookies are synced before the reload so the page is requested with the new
                    // login session.
                    webView.syncCookie();
                    webView.reload();
                }
            }
        };
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(loginReceiver, new IntentFilter(CommonUtil.LOGIN_ACTION));
    }

    protected void initWebview() {
        url = getIntent().getStringExtra("url");
        webView = findViewById(R.id.webview);
        webView.loadUrl(url);
    }

    @Override protected void onDestroy() {
        // Unregisters the receiver added in onCreate so it stops holding this activity once
        // destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loginReceiver);
        super.onDestroy();
    }


}
