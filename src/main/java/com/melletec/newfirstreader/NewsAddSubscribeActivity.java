/*
 * Shows the subscription categories passed in by the caller as tabs, one subscription fragment per
 * category. The caller's list arrives in the intent under "listList"; two entries are dropped, and
 * the rest back a FragmentPagerAdapter whose pages and tab titles come from that same list. A
 * TabPageIndicator is bound to the ViewPager so tabs and pages stay in step. The action bar gets a
 * fixed title and a back button that acts like the system back key.
 */
package com.melletec.newfirstreader;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;

import com.melletec.newfirstreader.domain.Classify;
import com.melletec.newfirstreader.domain.ClassifyList;
import com.melletec.newfirstreader.fragment.VPSliddingSubScribeFragment;
import com.melletec.newfirstreader.holder.ActionBar4CanBackHolder;
import com.melletec.viewpagerindicator.TabPageIndicator;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class NewsAddSubscribeActivity extends FragmentActivity implements
		VPSliddingSubScribeFragment.PagerCallbacks {

	@ViewInject(R.id.mActionBar)
	private View mActionBar;

	private ActionBar4CanBackHolder actionBar4CanBackHolder;

	@ViewInject(R.id.vp_indicator)
	private TabPageIndicator vp_indicator;

	@ViewInject(R.id.vp_subscribe)
	private ViewPager vp_subscribe;

	/**
	 * Starts empty so the adapter shows no pages when the intent carries no list; otherwise it is
	 * replaced by the intent's list in onCreate.
	 */
	private List<ClassifyList> listList = new ArrayList<ClassifyList>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_add_subscribe_main);
		List<ClassifyList> list = getIntent().getParcelableArrayListExtra(
				"listList");
		// list and listList are the same object, so list.size() already reflects the first
		// removal: with [A,B,C,D,E], remove(1) gives [A,C,D,E] and remove(3) drops E, leaving
		// [A,C,D]. The list needs at least two entries.
		if (list != null) {
			listList = list;
			listList.remove(1);
			listList.remove(list.size() - 1);
		}
		// initContent runs ViewUtils.inject, which fills mActionBar, so it must come before
		// initActionBar.
		initContent();
		initActionBar();
	}

	private void initActionBar() {
		actionBar4CanBackHolder = new ActionBar4CanBackHolder(this, mActionBar);
		actionBar4CanBackHolder.getmActionBar_Title().setText("订阅管理");
		actionBar4CanBackHolder.getmActionBar_leftBtn().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
	}

	private void initContent() {
		ViewUtils.inject(this);
		TabAdapter mAdapter = new TabAdapter(getSupportFragmentManager());
		vp_subscribe.setAdapter(mAdapter);
		vp_indicator.setViewPager(vp_subscribe);
	}

	@Override
	public void pagerItemSelected(int position) {

	}

	class TabAdapter extends FragmentPagerAdapter {

		public TabAdapter(FragmentManager fm) {
			super(fm);
		}

		@SuppressWarnings("unchecked")
		@Override
		public Fragment getItem(int position) {

			// Each page receives its category's children as an ArrayList and its own position; the
			// cast assumes getClassifyList returns an ArrayList instance.
			ArrayList<Classify> classifies = (ArrayList<Classify>) (listList
					.get(position).getClassifyList());
			return VPSliddingSubScribeFragment.getInstance(classifies, position);
		}

		@Override
		public int getCount() {
			return listList.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return listList.get(position).getName();
		}
	}
}
