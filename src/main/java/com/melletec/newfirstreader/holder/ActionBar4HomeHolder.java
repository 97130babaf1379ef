/*
 * Finds the action bar by id in the given activity and injects its left and right ImageButtons
 * with xUtils. Unlike the other action bar holders, it binds no title and does not change the
 * bar's height. The activity's content view must already be set so the lookup finds the bar.
 */
package com.melletec.newfirstreader.holder;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;

import com.melletec.newfirstreader.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

public class ActionBar4HomeHolder {

	@ViewInject(R.id.mActionBar_leftBtn)
	private ImageButton mActionBar_leftBtn;
	@ViewInject(R.id.mActionBar_rightBtn)
	private ImageButton mActionBar_rightBtn;

	private View mActionBar;

	public ActionBar4HomeHolder(Activity context, int actionBarId) {
		this.mActionBar = context.findViewById(actionBarId);
		// Injection reads the bar through getmActionBar, so it must come after the field is
		// assigned; the setters later only replace references and do not re-inject.
		ViewUtils.inject(this, getmActionBar());

	}

	public ImageButton getmActionBar_leftBtn() {
		return mActionBar_leftBtn;
	}

	public void setmActionBar_leftBtn(ImageButton mActionBar_leftBtn) {
		this.mActionBar_leftBtn = mActionBar_leftBtn;
	}

	public ImageButton getmActionBar_rightBtn() {
		return mActionBar_rightBtn;
	}

	public void setmActionBar_rightBtn(ImageButton mActionBar_rightBtn) {
		this.mActionBar_rightBtn = mActionBar_rightBtn;
	}

	public View getmActionBar() {
		return mActionBar;
	}

	public void setmActionBar(View mActionBar) {
		this.mActionBar = mActionBar;
	}

}
