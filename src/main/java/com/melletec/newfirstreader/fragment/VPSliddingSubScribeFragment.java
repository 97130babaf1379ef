/*
 * Lists the Classify entries handed in through the fragment arguments. Each row shows an icon, a
 * title, a description and an add or remove toggle. Which rows count as subscribed comes from
 * isSubscribeList, a set of column ids filled only from server responses that SubscribeEngine gets
 * for the first DzbUser stored locally. doListSubscribeTask loads that set when the view is
 * created. doAddSubscribe and doRemoveSubscribe each send one change, then replace the set with
 * the list the server returns and refresh the adapter. A tap made before any list load has
 * succeeded starts a new load instead of sending a change.
 */
package com.melletec.newfirstreader.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melletec.newfirstreader.R;
import com.melletec.newfirstreader.domain.Classify;
import com.melletec.newfirstreader.domain.DzbUser;
import com.melletec.newfirstreader.domain.NewsSubscribe;
import com.melletec.newfirstreader.listener.HttpResponseListener;
import com.melletec.newfirstreader.tasks.subscribe.SubscribeEngine;
import com.melletec.newfirstreader.utils.DzbDbHelper;
import com.melletec.newfirstreader.utils.ImageLoaderUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class VPSliddingSubScribeFragment extends Fragment {
	@ViewInject(R.id.lv_subscribe)
	private ListView lv_subscribe;
	/**
	 * Rows shown by the adapter, read from the arguments in onCreate; while null the list shows no
	 * rows because getCount returns 0.
	 */
	private ArrayList<Classify> classifies;

	/**
	 * 用于初始化的参数
	 */
	private int position;
	private PagerCallbacks mCallbacks;

	/**
	 * 用来存储是否已经订阅
	 */
	private List<String> isSubscribeList = new ArrayList<String>();

	/**
	 * Turns true only after doListSubscribeTask gets a successful response and is not reset in
	 * this class; while false, add and remove taps trigger a reload and return without sending a
	 * change.
	 */
	private boolean isLoadingOK = false;

	/**
	 * Creates the fragment for the given classifies and position
	 */
	public static Fragment getInstance(
			ArrayList<Classify> classifies, int position) {
		// Values go into the arguments Bundle rather than fields so they are restored when the
		// framework recreates the fragment with the empty constructor.
		VPSliddingSubScribeFragment fragment = new VPSliddingSubScribeFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		args.putParcelableArrayList("classifies", classifies);
		fragment.setArguments(args);
		return fragment;

	}

	/**
	 * Android re-instantiates fragments through this public no-argument constructor, so it has to
	 * stay.
	 */
	public VPSliddingSubScribeFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are null when the fragment is built directly instead of through getInstance;
		// then classifies stays null and position stays 0.
		if (getArguments() != null) {
			position = getArguments().getInt("position");
			classifies = getArguments().getParcelableArrayList("classifies");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Create View
		View rootView = inflater.inflate(R.layout.fragment_add_subscribe_list,
				container, false);
		// Need for view injection to via ViewUtils
		ViewUtils.inject(this, rootView);
		// The adapter is assigned before the list task starts because the task's success callback
		// calls notifyDataSetChanged on msgListAdapter.
		msgListAdapter = new SubscribeListAdapter();
		lv_subscribe.setAdapter(msgListAdapter);
		// View Logic
		doListSubscribeTask();

		// Return View to Pager
		return rootView;
	}

	@Override
	public void onStop() {
		super.onStop();
		// Sent on every stop, whether or not a subscription changed while the fragment was shown.
		getActivity().sendBroadcast(
				new Intent("com.melletec.newfirstreader.Notification_Subscribe"));
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The cast fails when the host activity does not implement PagerCallbacks, and
			// attaching is aborted with a ClassCastException.
			mCallbacks = (PagerCallbacks) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(
					"Activity must implement NavigationDrawerCallbacks.");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Dropping the reference keeps the fragment from holding the activity after detaching.
		mCallbacks = null;
	}

	/**
	 * Callbacks interface that all activities using this fragment must
	 * implement.
	 */
	public static interface PagerCallbacks {
		/**
		 * Called for a given pager position
		 */
		public void pagerItemSelected(int position);
	}

	/**
	 * 业务逻辑相关
	 */
	SubscribeListAdapter msgListAdapter;

	class SubscribeListAdapter extends BaseAdapter {
		/**
		 * Taken from the activity when the adapter is constructed, so the adapter can only be
		 * built while the fragment is attached, as in onCreateView.
		 */
		private LayoutInflater inflater = getActivity().getLayoutInflater();

		@Override
		public int getCount() {
			return classifies != null ? classifies.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return classifies.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated once, and its ViewHolder is injected and stored as the tag; a
			// recycled row reuses that holder so its views are not looked up again.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.item_listview_subscribe, parent, false);
				holder = new ViewHolder();
				ViewUtils.inject(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Classify classify = classifies.get(position);
			ImageLoaderUtils.displayImg4News(getActivity(), holder.iv_Icon,
					classify.getClUrl(), lv_subscribe);

			holder.iv_add_status.setImageResource(R.drawable.icon_add_subscribe);
			// For example, if isSubscribeList holds this classify's id, the row shows the remove
			// icon; otherwise, including before the first list load, it shows the add icon.
			if (isSubscribed(classify)) {
				holder.iv_add_status
						.setImageResource(R.drawable.icon_del_subscribe);
			} else {
				holder.iv_add_status
						.setImageResource(R.drawable.icon_add_subscribe);
			}

			// The listener is set again on every bind so that a recycled row acts on the classify
			// now at this position, not the one it showed before.
			holder.iv_add_status.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ImageView iv = (ImageView) v;
					onClickTask(iv, classify);
				}
			});
			holder.tv_title.setText(classify.getClName());
			holder.tv_desc.setText(classify.getClRemark());
			return convertView;
		}
	}

	class ViewHolder {
		@ViewInject(R.id.iv_Icon)
		ImageView iv_Icon;

		@ViewInject(R.id.iv_add_status)
		ImageView iv_add_status;

		@ViewInject(R.id.tv_title)
		TextView tv_title;

		@ViewInject(R.id.tv_desc)
		TextView tv_desc;

	}

	/**
	 * Compares the classify's id with the ids from the last server response using equals, so the
	 * answer is only as current as that response.
	 */
	private boolean isSubscribed(Classify classify) {
		return isSubscribeList.contains(classify.getClId());
	}

	/**
	 * Chooses remove or add from the state the row currently shows; nothing changes locally until
	 * the server answers.
	 */
	private void onClickTask(final ImageView iv, final Classify classify) {
		if (isSubscribed(classify)) {
			doRemoveSubscribe(iv, classify);
		} else {
			doAddSubscribe(iv, classify);
		}
	}

	/**
	 * A missing user, including one that could not be read because of a DbException, is treated as
	 * not logged in and only gets a toast. The request carries the user id and the column id of
	 * the tapped row.
	 */
	private void doAddSubscribe(final ImageView iv, final Classify classify) {
		DzbUser dzbUser = null;
		try {
			dzbUser = DzbDbHelper.getDzbUserDb(getActivity()).findFirst(
					DzbUser.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (dzbUser == null) {
			Toast.makeText(getActivity(), "请先登录后，再订阅", Toast.LENGTH_SHORT).show();
		} else {
			if (!isLoadingOK) {
				doListSubscribeTask();
				Toast.makeText(getActivity(), "数据同步中...", Toast.LENGTH_SHORT).show();
				return;
			}
			final NewsSubscribe subscribe = new NewsSubscribe();
			subscribe.setUserId(dzbUser.getId());
			subscribe.setRssColumnId(classify.getClId());
			final SubscribeEngine subscribeEngine = new SubscribeEngine();
			subscribeEngine.doAdd(subscribe, new HttpResponseListener() {
				@Override
				public void onFailure(HttpException err, String info) {
					super.onFailure(err, info);
					// The response can arrive after the fragment has left its activity, and a
					// toast needs a non-null context.
					if (getActivity() == null) return;
					Toast.makeText(getActivity(), "连接失败", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> info) {
					super.onSuccess(info);
					if (getActivity() == null) return;
					List<NewsSubscribe> list = subscribeEngine
							.doJson(info.result);
					// A resultCode of 0 counts as success; any other value shows the engine's
					// resultMsg and leaves isSubscribeList unchanged.
					if (subscribeEngine.resultCode == 0) {
						// 远程返回的订阅列表
						isSubscribeList.clear();
						// The set is cleared and rebuilt from the full list the server returned,
						// so it mirrors the server rather than toggling the one id locally.
						for (int i = 0; i < list.size(); i++) {
							isSubscribeList.add(list.get(i).getRssColumnId());
						}
						msgListAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(getActivity(), subscribeEngine.resultMsg,
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	/**
	 * Same flow as doAddSubscribe but calls doRemove; the local state again comes entirely from
	 * the list the server sends back.
	 */
	private void doRemoveSubscribe(final ImageView iv, final Classify classify) {
		DzbUser dzbUser = null;
		try {
			dzbUser = DzbDbHelper.getDzbUserDb(getActivity()).findFirst(
					DzbUser.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (dzbUser == null) {
			Toast.makeText(getActivity(), "请先登录后，再操作", Toast.LENGTH_SHORT).show();

		} else {
			if (!isLoadingOK) {
				doListSubscribeTask();
				Toast.makeText(getActivity(), "数据同步中...", Toast.LENGTH_SHORT).show();
				return;
			}
			final NewsSubscribe subscribe = new NewsSubscribe();
			subscribe.setUserId(dzbUser.getId());
			subscribe.setRssColumnId(classify.getClId());
			final SubscribeEngine subscribeEngine = new SubscribeEngine();
			subscribeEngine.doRemove(subscribe, new HttpResponseListener() {
				@Override
				public void onFailure(HttpException err, String info) {
					super.onFailure(err, info);
					if (getActivity() == null) return;
					Toast.makeText(getActivity(), "连接失败", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> info) {
					super.onSuccess(info);
					if (getActivity() == null) return;
					List<NewsSubscribe> list = subscribeEngine
							.doJson(info.result);
					if (subscribeEngine.resultCode == 0) {
						// 远程返回的订阅列表
						isSubscribeList.clear();
						for (int i = 0; i < list.size(); i++) {
							isSubscribeList.add(list.get(i).getRssColumnId());
						}
						msgListAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(getActivity(), subscribeEngine.resultMsg,
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	/**
	 * Only this task sets isLoadingOK, so it also serves as the retry when an add or remove tap
	 * comes before a successful load.
	 */
	private void doListSubscribeTask() {
		DzbUser dzbUser = null;
		try {
			dzbUser = DzbDbHelper.getDzbUserDb(getActivity()).findFirst(
					DzbUser.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		if (dzbUser == null) {
			Toast.makeText(getActivity(), "请先登录后，再订阅", Toast.LENGTH_SHORT).show();
		} else {
			final SubscribeEngine subscribeEngine = new SubscribeEngine();
			subscribeEngine.doList(dzbUser, new HttpResponseListener() {
				@Override
				public void onFailure(HttpException err, String info) {
					super.onFailure(err, info);
					if (getActivity() == null) return;
					Toast.makeText(getActivity(), "连接失败", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> info) {
					super.onSuccess(info);
					if (getActivity() == null) return;
					List<NewsSubscribe> list = subscribeEngine
							.doJson(info.result);
					if (subscribeEngine.resultCode == 0) {
						// 远程返回的订阅列表
						isSubscribeList.clear();
						for (int i = 0; i < list.size(); i++) {
							isSubscribeList.add(list.get(i).getRssColumnId());
						}
						msgListAdapter.notifyDataSetChanged();
						// Set only after the set and the list are refreshed; on failure or a
						// nonzero resultCode it stays false, so the next tap retries the load.
						isLoadingOK = true;
					} else {
						Toast.makeText(getActivity(), subscribeEngine.resultMsg,
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
}
