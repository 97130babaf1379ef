/*
 * No callback reaches the listener until nomalInit is called. nomalInit enables JavaScript and
 * installs a client and a chrome client that forward to the listener. The listener can be set
 * before or after, because each callback reads the field when it fires.
 */
package com.melletec.newfirstreader.custom;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * X5 web view that reports the page's title, its alerts and the end of each page load to one
 * listener. onPause/onResume are the X5 view's own public ones.
 */
public class MyWebView extends WebView {

    /**
     * May be null; every callback checks it and then skips the call.
     */
    private IMyWebViewListener listener;

    public MyWebView(Context context) {
        super(context);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(IMyWebViewListener listener) {
        this.listener = listener;
    }

    // 常规设置：启用脚本，页面在本控件内打开
    public void nomalInit() {
        getSettings().setJavaScriptEnabled(true);
        // Replaces any client set earlier; a later setWebViewClient call would in turn drop the
        // onFinish callback.
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (listener != null) {
                    listener.onFinish();
                }
            }
        });
        // Likewise replaces any chrome client, so the title and alert callbacks last only until
        // another one is set.
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (listener != null) {
                    listener.onReceivedTitle(title);
                }
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                if (listener != null) {
                    listener.onAlert(message);
                }
                result.confirm();
                return true;
            }
        });
    }

    public interface IMyWebViewListener {
        void onReceivedTitle(String s);

        void onAlert(String s);

        void onFinish();
    }
}
