package com.melletec.viewpagerindicator;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs above a ViewPager: one tab per page, titled from the adapter's page titles. A tap
 * on a tab selects its page; the tab of the current page is shown selected.
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	private final LinearLayout tabLayout;
	private ViewPager viewPager;

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		tabLayout = new LinearLayout(context);
		addView(tabLayout);
	}

	public void setViewPager(ViewPager view) {
		viewPager = view;
		// This adds to the pager's listeners rather than replacing them, so other listeners keep
		// working.
		viewPager.addOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	/** Builds the tabs again from the adapter. */
	public void notifyDataSetChanged() {
		tabLayout.removeAllViews();
		// The pager must already have an adapter. A null adapter fails at getCount.
		PagerAdapter adapter = viewPager.getAdapter();
		// This is 12 dp in pixels. At density 2, tabs get 24 px on the sides and 12 px top and
		// bottom.
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < adapter.getCount(); i++) {
			// A final copy, because the click listener cannot capture the changing loop variable.
			final int index = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(padding, padding / 2, padding, padding / 2);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(index);
				}
			});
			tabLayout.addView(tab);
		}
		// New tabs start unselected, so the pager's current page is applied to the rebuilt row.
		onPageSelected(viewPager.getCurrentItem());
	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < tabLayout.getChildCount(); i++) {
			TextView tab = (TextView) tabLayout.getChildAt(i);
			// A position outside the tab range leaves every tab unselected.
			tab.setSelected(i == position);
			tab.setTextColor(i == position ? Color.RED : Color.DKGRAY);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
