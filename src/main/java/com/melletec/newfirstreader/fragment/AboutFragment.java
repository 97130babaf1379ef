/*
 * Shows the About screen. onCreateView inflates the layout, lets xUtils fill the @ViewInject
 * fields, wraps the action bar in a holder for its title and back button, and writes the app name
 * and current version into the text view.
 */
package com.melletec.newfirstreader.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melletec.newfirstreader.R;
import com.melletec.newfirstreader.holder.ActionBar4CanBackHolder;
import com.melletec.newfirstreader.version.UpdateVersionHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 关于页：应用名称和当前版本
 */
public class AboutFragment extends Fragment {
	@ViewInject(R.id.mActionBar)
	private View mActionBar;
	private ActionBar4CanBackHolder actionBar4CanBackHolder;

	@ViewInject(R.id.tv_about_version)
	private TextView tv_about_version;

	public static AboutFragment newInstance() {
		return new AboutFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_about, container, false);
		// Must run before mActionBar and tv_about_version are used; until then both are null.
		ViewUtils.inject(this, rootView);
		actionBar4CanBackHolder = new ActionBar4CanBackHolder(getActivity(), mActionBar);
		actionBar4CanBackHolder.getmActionBar_Title().setText("关于");
		actionBar4CanBackHolder.getmActionBar_leftBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hands the tap to the activity's back handling, so it acts exactly like the
				// hardware back key.
				getActivity().onBackPressed();
			}
		});
		// Gives two lines: the app name, then "当前版本:" followed by the version name that
		// UpdateVersionHelper reads.
		tv_about_version.setText(getString(R.string.app_name) + "\n当前版本:" + UpdateVersionHelper.getVersionName(getActivity()));
		return rootView;
	}
}
