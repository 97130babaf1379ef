/*
 * Binds the left button, right button and title TextViews of an action bar with xUtils and sizes
 * the bar to the theme's actionBarSize. The two constructors differ only in how they obtain the
 * bar, by id from the activity or as a view passed in, and then run the same injection and sizing
 * steps. With the id form, the activity's content view must already be set, since findViewById
 * otherwise returns null. In both forms the bar needs layout parameters for the height to be
 * written.
 */
package com.melletec.newfirstreader.holder;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.melletec.newfirstreader.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class ActionBar4CommentHolder {

	@ViewInject(R.id.mActionBar_leftBtn)
	private TextView mActionBar_leftBtn;
	@ViewInject(R.id.mActionBar_rightBtn)
	private TextView mActionBar_rightBtn;
	@ViewInject(R.id.mActionBar_Title)
	private TextView mActionBar_Title;

	private View mActionBar;

	/**
	 * 通过id在Activity中查找mActionBar
	 * 
	 * @param context
	 * @param actionBarId
	 */
	public ActionBar4CommentHolder(Activity context, int actionBarId) {
		// findViewById searches the activity's current content view, so this only works after
		// setContentView.
		this.mActionBar = context.findViewById(actionBarId);
		ViewUtils.inject(this, getmActionBar());

		// 取得主题中actionbar的高度，设置为mActionBar的高度
		TypedValue tv = new TypedValue();
		if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize,
				tv, true)) {
			// Pixels come from the display metrics, so the same attribute yields more pixels on
			// denser screens, e.g. a 48dp value is 96 pixels at density 2.0.
			int actionBarHeight = TypedValue.complexToDimensionPixelSize(
					tv.data, context.getResources().getDisplayMetrics());
			System.out.println("Theme: actinBarHeight=" + actionBarHeight);
			mActionBar.getLayoutParams().height = actionBarHeight;
		}

	}

	/**
	 * 直接传入mActionBar
	 * 
	 * @param context
	 * @param mActionBar
	 */
	public ActionBar4CommentHolder(Activity context, View mActionBar) {
		this.mActionBar = mActionBar;
		// Same steps as the id constructor, so a change to injection or sizing has to be made in
		// both.
		ViewUtils.inject(this, getmActionBar());

		// 取得主题中actionbar的高度，设置为mActionBar的高度
		TypedValue tv = new TypedValue();
		if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize,
				tv, true)) {
			int actionBarHeight = TypedValue.complexToDimensionPixelSize(
					tv.data, context.getResources().getDisplayMetrics());
			System.out.println("Theme: actinBarHeight=" + actionBarHeight);
			mActionBar.getLayoutParams().height = actionBarHeight;
		}
	}

	public TextView getmActionBar_leftBtn() {
		return mActionBar_leftBtn;
	}

	public void setmActionBar_leftBtn(TextView mActionBar_leftBtn) {
		this.mActionBar_leftBtn = mActionBar_leftBtn;
	}

	public TextView getmActionBar_rightBtn() {
		return mActionBar_rightBtn;
	}

	public void setmActionBar_rightBtn(TextView mActionBar_rightBtn) {
		this.mActionBar_rightBtn = mActionBar_rightBtn;
	}

	public TextView getmActionBar_Title() {
		return mActionBar_Title;
	}

	public void setmActionBar_Title(TextView mActionBar_Title) {
		this.mActionBar_Title = mActionBar_Title;
	}

	public View getmActionBar() {
		return mActionBar;
	}

	public void setmActionBar(View mActionBar) {
		this.mActionBar = mActionBar;
	}

}
