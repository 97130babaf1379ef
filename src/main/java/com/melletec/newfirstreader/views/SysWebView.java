/*
 * X5 WebView with JavaScript and DOM storage turned on. Construction writes the saved login token
 * as a cookie for Global.BASE_URL and installs a client that serves any request ending in a name
 * from Global.LOCAL_ASSECTS from the app's assets; every other request goes to the network.
 */
package com.melletec.newfirstreader.views;

import android.content.Context;
import android.util.AttributeSet;

import com.melletec.newfirstreader.config.Global;
import com.melletec.newfirstreader.utils.CommonUtil;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.IOException;

/**
 * X5 网页控件：登录 token 写入 cookie，页面请求的本地资源(Global.LOCAL_ASSECTS)从 assets 读取
 */
public class SysWebView extends WebView {

    public SysWebView(Context context) {
        // Delegates so that code-built and XML-inflated views get the same setup.
        this(context, null);
    }

    public SysWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        setWebViewClient(new SysWebViewClient());
        // The cookie is set only here; after the token changes, syncCookie must be called again
        // before loading pages.
        syncCookie();
    }

    public void syncCookie() {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // With no saved token this sets "token=" with an empty value.
        cookieManager.setCookie(Global.BASE_URL, "token=" + CommonUtil.getToken(getContext()));
        // flush writes the cookie store to disk now rather than at a later sync.
        cookieManager.flush();
    }

    public static class SysWebViewClient extends WebViewClient {
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            for (String name : Global.LOCAL_ASSECTS) {
                // Matching on "/" + name means e.g. app.js matches ".../static/app.js" but not
                // "myapp.js"; the first match wins.
                if (url.endsWith("/" + name)) {
                    try {
                        return new WebResourceResponse(mimeType(name), "UTF-8",
                                view.getContext().getAssets().open(name));
                    } catch (IOException e) {
                        // If the asset cannot be opened, the loop stops and the request goes to
                        // the network through super.
                        break;
                    }
                }
            }
            return super.shouldInterceptRequest(view, url);
        }

        private static String mimeType(String name) {
            if (name.endsWith(".js")) {
                return "application/javascript";
            } else if (name.endsWith(".css")) {
                return "text/css";
            }
            // Any name not ending in .js or .css is served as font/ttf, so other entries in
            // LOCAL_ASSECTS must be fonts.
            return "font/ttf";
        }
    }
}
