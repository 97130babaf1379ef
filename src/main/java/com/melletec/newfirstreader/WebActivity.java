/*
 * Opens a page with a back-capable action bar and a WebView. The WebView loads SCORE_URL followed
 * by the string that IntegralEngine.genUserIdWithSignature builds from DzbDbHelper.isLogin(this).
 */
package com.melletec.newfirstreader;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melletec.newfirstreader.holder.ActionBar4CanBackHolder;
import com.melletec.newfirstreader.tasks.IntegralEngine;
import com.melletec.newfirstreader.utils.DzbDbHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 积分页：在网页中显示已登录用户的积分，返回后由调用者重新查询积分
 */
public class WebActivity extends Activity {
	public static final String SCORE_URL = "http://www.reader.example:81/score/Welcome/myscore/";

	@ViewInject(R.id.mActionBar)
	private View mActionBar;
	private ActionBar4CanBackHolder actionBar4CanBackHolder;

	@ViewInject(R.id.webView)
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because requesting a window feature after the content
		// is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_web);
		// Fills mActionBar and webView from the layout; the holder built next needs mActionBar, so
		// injection must come first.
		ViewUtils.inject(this);
		actionBar4CanBackHolder = new ActionBar4CanBackHolder(this, mActionBar);
		actionBar4CanBackHolder.getmActionBar_Title().setText("我的积分");
		actionBar4CanBackHolder.getmActionBar_leftBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// A plain WebViewClient keeps clicked links inside this WebView instead of passing them to
		// a browser app.
		webView.setWebViewClient(new WebViewClient());
		// The suffix is appended with no separator, so SCORE_URL needs its trailing slash.
		webView.loadUrl(SCORE_URL + IntegralEngine.genUserIdWithSignature(DzbDbHelper.isLogin(this)));
	}
}
