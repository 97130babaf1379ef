/*
 * Finds the action bar by id in the given activity and injects its left button, right button and
 * title TextViews with xUtils. It also sets the bar's height to the theme's actionBarSize when
 * that attribute resolves. The activity's content view must already be set and contain the id,
 * because findViewById otherwise returns null and the sizing step would fail.
 */
package com.melletec.newfirstreader.holder;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.melletec.newfirstreader.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class ActionBar4BookListHolder {

	@ViewInject(R.id.mActionBar_leftBtn)
	private TextView mActionBar_leftBtn;
	@ViewInject(R.id.mActionBar_rightBtn)
	private TextView mActionBar_rightBtn;
	@ViewInject(R.id.mActionBar_Title)
	private TextView mActionBar_Title;

	private View mActionBar;

	public ActionBar4BookListHolder(Activity context, int actionBarId) {
		// The lookup runs on the activity's content view, so this holder has to be built after
		// setContentView.
		this.mActionBar = context.findViewById(actionBarId);
		ViewUtils.inject(this, getmActionBar());

		// 取得主题中actionbar的高度，设置为mActionBar的高度
		TypedValue tv = new TypedValue();
		// resolveAttribute returns false when the theme lacks actionBarSize, and the bar then
		// keeps its layout height.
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
