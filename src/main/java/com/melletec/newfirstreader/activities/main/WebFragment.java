/*
 * A tab fragment that shows the URL passed to newInstance in a SysWebView. The page can also call
 * the JsInterface methods under the name "android". Those calls open the login, avatar, order or
 * detail screens, or clear the token and send a broadcast. Navigation to a URL that
 * Global.isInMenuActivity marks with 1 is not loaded in place; that URL opens in ClassesActivity
 * through openDetail.
 */
package com.melletec.newfirstreader.activities.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import androidx.fragment.app.Fragment;

import com.melletec.newfirstreader.activities.detail.AvatarActivity;
import com.melletec.newfirstreader.activities.detail.ClassesActivity;
import com.melletec.newfirstreader.activities.detail.OrderActivity;
import com.melletec.newfirstreader.activities.login.LoginActivity;
import com.melletec.newfirstreader.config.Global;
import com.melletec.newfirstreader.utils.CommonUtil;
import com.melletec.newfirstreader.views.SysWebView;
import com.tencent.smtt.sdk.WebView;

/**
 * 底部栏的一个网页标签页；页面通过 JS 接口 "android" 打开原生页面
 */
public class WebFragment extends Fragment {
    private static final String ARG_URL = "url";
    private SysWebView x5WebView;

    /**
     * The URL goes into the arguments bundle, which the system restores when it recreates the
     * fragment; a constructor parameter would be lost.
     */
    public static WebFragment newInstance(String url) {
        WebFragment fragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new view is built on each onCreateView, so getX5WebView returns the one from the
        // latest call, or null before the first.
        x5WebView = new SysWebView(getActivity());
        x5WebView.setWebViewClient(new SysWebView.SysWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the web view from loading the URL itself; any other result
                // from isInMenuActivity lets it load normally.
                if (Global.isInMenuActivity(url) == 1) {
                    openDetail(url);
                    return true;
                }
                return false;
            }
        });
        // Registered before loadUrl, so scripts on the first page can already call it.
        x5WebView.addJavascriptInterface(new JsInterface(), "android");
        x5WebView.loadUrl(getArguments().getString(ARG_URL));
        return x5WebView;
    }

    public SysWebView getX5WebView() {
        return x5WebView;
    }

    private void openDetail(String url) {
        Intent intent = new Intent(getActivity(), ClassesActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * 提供给网页调用的方法
     */
    public class JsInterface {
        @JavascriptInterface
        public void login() {
            CommonUtil.goPage(getActivity(), LoginActivity.class);
        }

        @JavascriptInterface
        public void avatar() {
            CommonUtil.goPage(getActivity(), AvatarActivity.class);
        }

        @JavascriptInterface
        public void order(String param) {
            // The page's string is passed through unchanged as the "param" extra.
            Intent intent = new Intent(getActivity(), OrderActivity.class);
            intent.putExtra("param", param);
            startActivity(intent);
        }

        @JavascriptInterface
        public void detail(String url) {
            openDetail(url);
        }

        @JavascriptInterface
        public void logout() {
            // Logging out stores an empty token, then sends CommonUtil's broadcast.
            CommonUtil.setToken("", getActivity());
            CommonUtil.sendBroadcast(getActivity());
        }
    }
}
