/*
 * Fragment wrapping a WebView. getInstance puts the position and url into the arguments,
 * onCreateView loads that url with JavaScript on, and the host activity calls canBack to let the
 * page step back before the fragment itself handles the key.
 */
package com.melletec.newfirstreader.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melletec.newfirstreader.R;

/**
 * 首页直播页：在网页视图里打开直播地址；返回键先在页面内后退。
 */
public class LiveFragment extends Fragment {
	private WebView mWebView;

	public static Fragment getInstance(int position, String url) {
		LiveFragment fragment = new LiveFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		args.putString("url", url);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_live, container, false);
		mWebView = (WebView) root.findViewById(R.id.live_webView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps clicked links inside this WebView instead of handing them to
		// an outside browser.
		mWebView.setWebViewClient(new WebViewClient());
		// Needs the arguments from getInstance; if the fragment is built with new alone,
		// getArguments() is null and this line throws.
		mWebView.loadUrl(getArguments().getString("url"));
		return root;
	}

	/** 网页能后退时后退并返回 true */
	public boolean canBack() {
		// mWebView is null until onCreateView has run, so canBack returns false before that.
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return false;
	}
}
