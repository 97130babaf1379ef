/*
 * Injects the three action bar TextViews from the passed-in bar view via xUtils. When the theme
 * defines actionBarSize, it converts that size to pixels for the current display and writes it
 * into the bar's layout parameters. The bar view must already carry layout parameters, for example
 * from being inflated into a parent, or the height assignment fails. The setters replace stored
 * references only, so changing mActionBar afterwards neither re-injects the buttons nor resizes
 * the new view.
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
 * 可返回场景的ActionBar的holder：1）左侧button 2）右侧button 3）中间的标题
 */
public class ActionBar4CanBackHolder {

	@ViewInject(R.id.mActionBar_leftBtn)
	private TextView mActionBar_leftBtn;
	@ViewInject(R.id.mActionBar_rightBtn)
	private TextView mActionBar_rightBtn;
	@ViewInject(R.id.mActionBar_Title)
	private TextView mActionBar_Title;

	private View mActionBar;

	public ActionBar4CanBackHolder(Context context, View mActionBar) {
		this.mActionBar = mActionBar;
		// Injection must follow the assignment above, since it reads the bar through
		// getmActionBar.
		ViewUtils.inject(this, getmActionBar());

		// 取得主题中actionbar的高度，设置为mActionBar的高度
		TypedValue tv = new TypedValue();
		if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize,
				tv, true)) {
			int actionBarHeight = TypedValue.complexToDimensionPixelSize(
					tv.data, context.getResources().getDisplayMetrics());
			System.out.println("Theme: actinBarHeight=" + actionBarHeight);
			// The existing layout parameters object is changed in place rather than replaced with
			// a new one.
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
