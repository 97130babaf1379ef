/*
 * Declares the calls an activity hosting a SlidingMenu offers: setting the view placed behind the
 * content, getting the menu, and switching between the content, the menu and the secondary menu.
 */
package com.melletec.newfirstreader.custom.slidingmenu.app;

import android.view.View;
import android.view.ViewGroup;

import com.melletec.newfirstreader.custom.slidingmenu.SlidingMenu;

public interface SlidingActivityBase {

	void setBehindContentView(int layoutResId);

	void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams);

	void setBehindContentView(View view);

	SlidingMenu getSlidingMenu();

	void toggle();

	void showContent();

	void showMenu();

	void showSecondaryMenu();

	void setSlidingActionBarEnabled(boolean b);

}
