/*
 * Looks up the left button, right button and title TextViews inside the action bar view it is
 * given, using xUtils injection, and resizes that bar to the theme's actionBarSize. The view
 * passed in must already have layout parameters, since the height is written into them. If the
 * theme does not resolve the attribute, the height is left as it was. The setters only swap stored
 * references and do not re-inject or resize.
 */
package com.melletec.newfirstreader.holder;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.melletec.newfirstreader.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * BookCaseActivity中的ActionBar的holder
 */
public class ActionBar4BookCaseHolder {

	@ViewInject(R.id.mActionBar_leftBtn)
	private TextView mActionBar_leftBtn;
	@ViewInject(R.id.mActionBar_rightBtn)
	private TextView mActionBar_rightBtn;
	@ViewInject(R.id.mActionBar_Title)
	private TextView mActionBar_Title;

	private View mActionBar;

	public ActionBar4BookCaseHolder(Context context, View mActionBar) {
		this.mActionBar = mActionBar;
		// mActionBar must be assigned first because injection reads it back through getmActionBar.
		ViewUtils.inject(this, getmActionBar());

		// 取得主题中actionbar的高度，设置为mActionBar的高度
		TypedValue tv = new TypedValue();
		if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize,
				tv, true)) {
			// Converts the resolved dimension to pixels for this display, e.g. a 48dp value at
			// density 2.0 becomes 96 pixels.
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
