/*
 * Nothing is updated until setParam supplies the content row and both shadow images; before that,
 * onScrollChanged returns after the base call. On each scroll, both shadows are set from the
 * scroll offset, the given screen width and the content's width.
 */
package com.melletec.newfirstreader.custom;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * 首页栏目条：横向滚动，左右两端的阴影在还能向该方向滚动时显示。
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {
	private View ll_content;
	private ImageView leftImage;
	private ImageView rightImage;
	/**
	 * Stays 0 until setParam; used as the visible width of the strip.
	 */
	private int mScreenWitdh = 0;

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setParam(Activity activity, int mScreenWitdh, View paramView1, ImageView paramView2,
			ImageView paramView3, LinearLayout ll_more, RelativeLayout rl_column) {
		this.mScreenWitdh = mScreenWitdh;
		this.ll_content = paramView1;
		this.leftImage = paramView2;
		this.rightImage = paramView3;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (ll_content == null || leftImage == null || rightImage == null) {
			return;
		}
		// The left shadow shows whenever the strip has scrolled away from its start.
		leftImage.setVisibility(l > 0 ? View.VISIBLE : View.GONE);
		// e.g. screen 720 and content 1000: the right shadow shows while l < 280 and hides once
		// the end is reached.
		rightImage.setVisibility(l + mScreenWitdh < ll_content.getWidth() ? View.VISIBLE : View.GONE);
	}
}
