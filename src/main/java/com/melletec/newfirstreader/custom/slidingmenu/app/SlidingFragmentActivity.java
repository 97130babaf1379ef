package com.melletec.newfirstreader.custom.slidingmenu.app;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

import com.melletec.newfirstreader.custom.slidingmenu.SlidingMenu;

/**
 * A support FragmentActivity whose content sits in a SlidingMenu: setContentView sets the content
 * above, setBehindContentView the menu behind. Back closes a shown menu first.
 */
public class SlidingFragmentActivity extends FragmentActivity implements SlidingActivityBase {

	private SlidingMenu mSlidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Subclasses must call super.onCreate before any setContentView, since the menu is created
		// here.
		mSlidingMenu = new SlidingMenu(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflating with mSlidingMenu as parent, not attached, keeps the root's layout params from
		// the layout file.
		setContentView(getLayoutInflater().inflate(layoutResID, mSlidingMenu, false));
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, LayoutParams params) {
		view.setLayoutParams(params);
		mSlidingMenu.setContent(view);
		// The sliding menu becomes the window content only once; later calls only replace the
		// content inside it.
		if (mSlidingMenu.getParent() == null) {
			super.setContentView(mSlidingMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	@Override
	public void setBehindContentView(int layoutResId) {
		setBehindContentView(getLayoutInflater().inflate(layoutResId, mSlidingMenu, false));
	}

	@Override
	public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams) {
		view.setLayoutParams(layoutParams);
		mSlidingMenu.setMenu(view);
	}

	@Override
	public void setBehindContentView(View view) {
		setBehindContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Also finds views of the menu while it is not yet in the window. */
	@Override
	public <T extends View> T findViewById(int id) {
		T v = super.findViewById(id);
		// The null check covers lookups made before onCreate has created the menu.
		if (v == null && mSlidingMenu != null) {
			v = mSlidingMenu.findViewById(id);
		}
		return v;
	}

	@Override
	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	@Override
	public void toggle() {
		mSlidingMenu.toggle();
	}

	@Override
	public void showContent() {
		mSlidingMenu.showContent();
	}

	@Override
	public void showMenu() {
		mSlidingMenu.showMenu();
	}

	@Override
	public void showSecondaryMenu() {
		mSlidingMenu.showSecondaryMenu();
	}

	/** There is no action bar here (the screens hide the title), so nothing slides with it. */
	@Override
	public void setSlidingActionBarEnabled(boolean b) {
	}

	@Override
	public void onBackPressed() {
		if (mSlidingMenu.isMenuShowing()) {
			mSlidingMenu.showContent();
		} else {
			super.onBackPressed();
		}
	}
}
