/*
 * Shows one tab's news as a RecyclerView list with pull-to-refresh and a loader row that is always
 * last. The host activity's type picks the data source. When the host is MainActivity, the
 * logged-in user's subscriptions are loaded; any other host loads the classification at the given
 * position. Both loaders build a ContentPager from the last successful page kept in mContentPager,
 * so a refresh starts at 0 and a load-more continues where that page ended. The results are
 * replaced or appended in contentList, which backs the adapter. Binding the loader row schedules
 * the next load-more, so scrolling to the end keeps fetching pages.
 */
package com.melletec.newfirstreader.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.processbutton.iml.ActionProcessButton;
import com.melletec.newfirstreader.MainActivity;
import com.melletec.newfirstreader.NewsDetailsActivity;
import com.melletec.newfirstreader.R;
import com.melletec.newfirstreader.domain.Classify;
import com.melletec.newfirstreader.domain.ContentPager;
import com.melletec.newfirstreader.domain.DzbUser;
import com.melletec.newfirstreader.domain.NewsContent;
import com.melletec.newfirstreader.listener.HttpResponseListener;
import com.melletec.newfirstreader.tasks.ContentListEngine;
import com.melletec.newfirstreader.utils.DzbDbHelper;
import com.melletec.newfirstreader.utils.ImageLoaderUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class VPHomeContent4SubscribeFragment extends Fragment {

	/**
	 * Bundle keys under which getInstance stores the arguments that onCreate reads back.
	 */
	private static final String ARG_POSITION = "position";
	private static final String ARG_CLASSIFIES = "classifies";
	/**
	 * Index into classifies that picks this tab's classification; it stays 0 and classifies stays
	 * null when no arguments were set.
	 */
	private int position;
	private ArrayList<Classify> classifies;
	@ViewInject(R.id.mRecyclerView)
	private RecyclerView mRecyclerView;
	@ViewInject(R.id.swipeRefreshLayout)
	private SwipeRefreshLayout swipeRefreshLayout;

	/**
	 * Pager of the last load that returned news; it is null until then, and its ybPage is where
	 * the next load-more begins.
	 */
	private ContentPager mContentPager = null;
	/**
	 * Backing list for the adapter: row i shows contentList[i], and row size() is the loader.
	 */
	private List<NewsContent> contentList = new ArrayList<NewsContent>();
	private NewsListAdapter newsListAdapter;

	/**
	 * Host activity, set in onAttach and cleared in onDetach; its type also chooses the data
	 * source and the SRC extra.
	 */
	private UnTypePagerListener mCallbacks;

	/**
	 * Passes the values through the arguments Bundle rather than fields, so a fragment recreated
	 * by the system still finds them in onCreate.
	 */
	public static Fragment getInstance(ArrayList<Classify> classifies,
			int position) {
		VPHomeContent4SubscribeFragment fragment = new VPHomeContent4SubscribeFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_POSITION, position);
		args.putParcelableArrayList(ARG_CLASSIFIES, classifies);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			position = getArguments().getInt(ARG_POSITION);
			classifies = getArguments().getParcelableArrayList(ARG_CLASSIFIES);
		}
	}

	/**
	 * Inflates and injects the views, wires the list, and starts a first refresh, so the list
	 * fills without user action.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_home_pager_recyclerview, container, false);
		ViewUtils.inject(this, rootView);

		// 1>. 初始化排版风格，下拉刷新控件(SwipeRefreshLayout)
		initSwipeRefreshLayout();

		// 2>. mRecyclerView配置
		final LinearLayoutManager llm = new LinearLayoutManager(getActivity());
		mRecyclerView.setLayoutManager(llm);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		// Pull-to-refresh is enabled only while item 0 is fully visible; scrolled anywhere else, a
		// downward drag scrolls the list instead of refreshing.
		mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				int topRowVerticalPosition = llm
						.findFirstCompletelyVisibleItemPosition();
				swipeRefreshLayout.setEnabled(topRowVerticalPosition == 0);
			}
		});

		mRecyclerView.setHasFixedSize(false);
		newsListAdapter = new NewsListAdapter();
		mRecyclerView.setAdapter(newsListAdapter);

		// 3>.-------------------------- 首次进入 --------------------------
		doLoadingNews(true, null);

		return rootView;
	}

	/**
	 * 初始化排版风格，下拉刷新控件(SwipeRefreshLayout)
	 */
	private void initSwipeRefreshLayout() {
		// Pulling down triggers the same refresh as the first load, restarting paging at 0 and
		// replacing the list.
		swipeRefreshLayout.setColorSchemeResources(R.color.swipeRefreshLayout_color0, R.color.swipeRefreshLayout_color1,
				R.color.swipeRefreshLayout_color2, R.color.swipeRefreshLayout_color3);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				doLoadingNews(true, null);
			}
		});
	}

	/**
	 * 首页取订阅新闻，其它页面取分类新闻
	 */
	private void doLoadingNews(boolean isRefresh,
			final ActionProcessButton tv_loader) {
		// The type of the host activity picks the data source: MainActivity loads the logged-in
		// user's subscriptions, and any other host loads the selected classification. A detached
		// fragment, as when the loader row's delayed load fires after leaving, loads nothing.
		if (getActivity() == null) return;
		if (mCallbacks instanceof MainActivity) {
			doLoadingSubscribeNews(isRefresh, tv_loader);
		} else {
			doLoadingClassify4SecendNews(isRefresh, tv_loader);
		}
	}

	/**
	 * 订阅的分类节点的新闻取数据
	 */
	private void doLoadingSubscribeNews(final boolean isRefresh,
			final ActionProcessButton tv_loader) {
		// User
		DzbUser dzbUser = null;
		// A failed database read leaves dzbUser null, which is handled like not being logged in.
		try {
			dzbUser = DzbDbHelper.getDzbUserDb(getActivity()).findFirst(
					DzbUser.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Without a user there is nothing to request: the spinner stops after 1 s and the loader
		// row is re-enabled so it can be tapped again.
		if (dzbUser == null) {
			swipeRefreshLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					swipeRefreshLayout.setRefreshing(false);
				}
			}, 1 * 1000);

			if (tv_loader != null) {
				tv_loader.setEnabled(true);
				tv_loader.setProgress(-1);
			}

			System.out.println("您还没有登录");
			return;
		}

		final ContentListEngine pagerEngine = new ContentListEngine();
		final Classify classify = classifies.get(position);

		final ContentPager contentPager = new ContentPager();
		contentPager.setContentId(dzbUser.getId());

		// Paging example with a default count of 10: a refresh asks from 0 and records next = 10;
		// the following load-more asks from 10 and records 20. mContentPager only advances on a
		// non-empty success, so a failed or empty load-more retries the same start.
		if (isRefresh || mContentPager == null) {
			contentPager.setBeginPage(0);
		} else {
			contentPager.setBeginPage(mContentPager.getYbPage());
		}
		contentPager.setEndPage(contentPager.getDefCount());
		contentPager.setYbPage(contentPager.getBeginPage()
				+ contentPager.getDefCount());

		// Both callbacks stop the refresh spinner 1 s later and reset the loader button; only
		// onSuccess changes the list.
		pagerEngine.doTask4Subscribe(contentPager,
				new HttpResponseListener() {

					@Override
					public void onFailure(HttpException err, String info) {
						super.onFailure(err, info);

						swipeRefreshLayout.postDelayed(new Runnable() {
							@Override
							public void run() {
								swipeRefreshLayout.setRefreshing(false);
							}
						}, 1 * 1000);

						if (tv_loader != null) {
							tv_loader.setEnabled(true);
							tv_loader.setProgress(-1);
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						super.onSuccess(info);
						// An answer arriving after the fragment detached is dropped, since the
						// Toast and view updates need a live activity.
						if (getActivity() == null) return;

						swipeRefreshLayout.postDelayed(new Runnable() {
							@Override
							public void run() {
								swipeRefreshLayout.setRefreshing(false);
							}
						}, 1 * 1000);

						// doJson sets resultCode and resultMsg on this engine, which is why each
						// request gets its own engine and the code reads them right after parsing.
						List<NewsContent> contents = pagerEngine.doJson(info.result);
						// News is used only when resultCode is 0 and the list is non-empty; an
						// error message is shown only for a refresh, so a failed background
						// load-more stays silent.
						if(pagerEngine.resultCode == 0){
							if (contents != null && contents.size() > 0) {
								// 保存本次的数据
								mContentPager = contentPager;
								if (isRefresh)
									contentList.clear();
								contentList.addAll(contents);
								// A refresh replaced the whole list, so every row is rebound. A
								// load-more announces every appended row, from the old list size.
								if (isRefresh)
									newsListAdapter.notifyDataSetChanged();
								else
									newsListAdapter.notifyItemRangeInserted(contentList.size() - contents.size(), contents.size());
							}
						}else{
							if(isRefresh)
								Toast.makeText(getActivity(), pagerEngine.resultMsg, Toast.LENGTH_SHORT).show();
						}
						// The button state follows only whether news came back: with news it is
						// re-enabled for another page; with none it stays disabled.
						if (contents != null && contents.size() > 0) {
							if (tv_loader != null) {
								tv_loader.setEnabled(true);
								tv_loader.setProgress(0);
							}
						} else {
							if (tv_loader != null) {
								tv_loader.setEnabled(false);
								tv_loader.setProgress(-1);
							}
						}

					}
				});
	}


	/**
	 * 小于三级的分类节点的新闻取数据
	 */
	private void doLoadingClassify4SecendNews(final boolean isRefresh,
			final ActionProcessButton tv_loader) {
		// Same flow as the subscription loader, but the request is keyed by the classification's
		// clId instead of the user id, and no login is needed.
		final ContentListEngine pagerEngine = new ContentListEngine();
		final Classify classify = classifies.get(position);

		final ContentPager contentPager = new ContentPager();
		contentPager.setContentId(classify.getClId());

		// Uses the same paging rule as the subscription loader, continuing from mContentPager's
		// ybPage unless this is a refresh or the first load.
		if (isRefresh || mContentPager == null) {
			contentPager.setBeginPage(0);
		} else {
			contentPager.setBeginPage(mContentPager.getYbPage());
		}
		contentPager.setEndPage(contentPager.getDefCount());
		contentPager.setYbPage(contentPager.getBeginPage()
				+ contentPager.getDefCount());

		pagerEngine.doTask4SecendLevel(contentPager,
				new HttpResponseListener() {

					@Override
					public void onFailure(HttpException err, String info) {
						super.onFailure(err, info);

						swipeRefreshLayout.postDelayed(new Runnable() {
							@Override
							public void run() {
								swipeRefreshLayout.setRefreshing(false);
							}
						}, 1 * 1000);

						if (tv_loader != null) {
							tv_loader.setEnabled(true);
							tv_loader.setProgress(-1);
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						super.onSuccess(info);
						if (getActivity() == null) return;

						swipeRefreshLayout.postDelayed(new Runnable() {
							@Override
							public void run() {
								swipeRefreshLayout.setRefreshing(false);
							}
						}, 1 * 1000);

						List<NewsContent> contents = pagerEngine
								.doJson(info.result);
						// Handles results as the subscription loader does: it refreshes all rows
						// after a refresh and announces only the appended range after a load-more.
						if(pagerEngine.resultCode == 0){
							if (contents != null && contents.size() > 0) {
								// 保存本次的数据
								mContentPager = contentPager;
								if (isRefresh)
									contentList.clear();
								contentList.addAll(contents);
								if (isRefresh)
									newsListAdapter.notifyDataSetChanged();
								else
									newsListAdapter
											.notifyItemRangeInserted(contentList.size() - contents.size(), contents.size());
							}
						}else{
							if(isRefresh)
								Toast.makeText(getActivity(), pagerEngine.resultMsg, Toast.LENGTH_SHORT).show();
						}

						if (contents != null && contents.size() > 0) {
							if (tv_loader != null) {
								tv_loader.setEnabled(true);
								tv_loader.setProgress(0);
							}
						} else {
							if (tv_loader != null) {
								tv_loader.setEnabled(false);
								tv_loader.setProgress(-1);
							}
						}

					}
				});
	}


	/**
	 * The host must implement UnTypePagerListener; any other activity fails attachment with a
	 * ClassCastException.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mCallbacks = (UnTypePagerListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(
					"Activity must implement NavigationDrawerCallbacks.");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Clearing the reference drops the host; doLoadingNews starts no load after detach.
		mCallbacks = null;
	}

	public interface UnTypePagerListener {
		void onUnTypePagerCallback(int callbackId);
	}

	/**
	 * Adapter over contentList plus one trailing loader row; getItemCount and getItemViewType both
	 * rely on the loader sitting at index contentList.size().
	 */
	class NewsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
		public final int TYPE_2 = 1002;
		public final int TYPE_Loader = 1010;
		@Override
		public int getItemViewType(int position) {
			// With 5 news items, rows 0–4 are news and row 5 is the loader; with an empty list,
			// row 0 is the loader.
			return position == contentList.size() ? TYPE_Loader : TYPE_2;
		}

		/**
		 * Every view type other than TYPE_Loader falls to the news-item layout.
		 */
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewtype) {
			View v;
			RecyclerView.ViewHolder holder;
			switch (viewtype) {
				case TYPE_Loader:
					v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_news_loading, parent, false);
					holder = new LoaderHolder(v);
					break;
				default:
					v = LayoutInflater.from(parent.getContext()).inflate( R.layout.item_home_news_common, parent, false);
					holder = new ItemHolder(v);
					break;
			}
			return holder;
		}

		/**
		 * Binding the loader row is what drives automatic load-more: once it is bound with news
		 * present, the next page is requested.
		 */
		@SuppressLint("SetTextI18n")
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// 顶部/左右/底部 间距
			int margin = getResources().getDimensionPixelOffset(R.dimen.margin_item_horizontal);
			LinearLayout.LayoutParams lp4;
			switch (getItemViewType(position)) {
				case TYPE_Loader:
					LoaderHolder loaderHolder = ((LoaderHolder) holder);

					// The loader row uses the dimension margin on its sides and bottom, with no
					// top margin.
					lp4 = (LinearLayout.LayoutParams) loaderHolder.LL_content.getLayoutParams();
					lp4.setMargins(margin, 0, margin, margin);
					// loading/加载更多......
					if (contentList.size() == 0) {
						loaderHolder.tv_loader.setText("点击立即刷新");
					} else {
						loaderHolder.tv_loader.setText("点击加载更多...");
					}
					// 自动加载更多; with no news yet the refresh started in onCreateView fills the
					// list, so the loader row then waits for a tap.
					if (contentList.size() > 0) {
						loaderHolder.autoLoadingMore();
					}
					break;
				case TYPE_2:
					NewsContent newsContent = contentList.get(position);
					ItemHolder itemHolder = (ItemHolder) holder;

					lp4 = (LinearLayout.LayoutParams) itemHolder.LL_content.getLayoutParams();
					// News rows use a fixed 40-pixel side and bottom margin rather than the
					// dimension used for the loader row.
					int magin = 40;
					lp4.setMargins(magin, 0, magin, magin);

					itemHolder.home_pager_msgSign.setVisibility(View.INVISIBLE);
					itemHolder.home_pager_msgDesc.setText(newsContent.getContTitle());
					itemHolder.home_pager_msgFrom.setText(newsContent.getClName());
					itemHolder.home_pager_msgPubTime.setText(newsContent.getDateStatus());
					itemHolder.home_pager_msgComments.setText(newsContent.getContCount() + "");
					itemHolder.home_pager_msgHits.setText(newsContent.getHits() + "");

					// The image height is set before the image is loaded, so rows keep a fixed
					// height whatever the image size.
					itemHolder.home_pager_msgImg.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.home_pager_msgHight_tuijian);
					ImageLoaderUtils.displayImg4News(getActivity(), itemHolder.home_pager_msgImg, newsContent.getImgUrl(), mRecyclerView);
					break;
			}

		}

		/**
		 * 实际数量 + 1，其中：1 表示 loading view
		 * @return
		 */
		@Override
		public int getItemCount() {
			// The extra 1 is the loader row, so even an empty list shows one row.
			return contentList == null ? 1 : contentList.size() + 1;
		}

		class ItemHolder extends RecyclerView.ViewHolder {
			@ViewInject(R.id.LL_content)
			LinearLayout LL_content;
			@ViewInject(R.id.home_pager_msgImg)
			public ImageView home_pager_msgImg;
			@ViewInject(R.id.home_pager_msgSign)
			public TextView home_pager_msgSign;
			@ViewInject(R.id.home_pager_msgDesc)
			public TextView home_pager_msgDesc;
			@ViewInject(R.id.home_pager_msgFrom)
			public TextView home_pager_msgFrom;
			@ViewInject(R.id.home_pager_msgPubTime)
			public TextView home_pager_msgPubTime;
			@ViewInject(R.id.home_pager_msgComments)
			public TextView home_pager_msgComments;
			@ViewInject(R.id.home_pager_msgHits)
			public TextView home_pager_msgHits;

			/**
			 * A tap opens the details screen with the tapped news item and tags the source as HOME
			 * under MainActivity, or CLASSIFY otherwise.
			 */
			public ItemHolder(View view) {
				super(view);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The position is read at click time, because holders are reused and the
						// row they show changes.
						int pos = getPosition();
						NewsContent newsContent = contentList.get(pos);
						Intent intent = new Intent(getActivity(),
								NewsDetailsActivity.class);
						intent.putExtra("NewsContent", newsContent);
						if (mCallbacks instanceof MainActivity) {
							intent.putExtra("SRC", "HOME");
						} else {
							intent.putExtra("SRC", "CLASSIFY");
						}
						getActivity().startActivity(intent);
					}
				});
				ViewUtils.inject(this, view);
			}
		}

		/**
		 * Holder for the trailing loader row, whose button either triggers a load-more itself or
		 * is triggered from onBindViewHolder.
		 */
		class LoaderHolder extends RecyclerView.ViewHolder {
			@ViewInject(R.id.LL_content)
			LinearLayout LL_content;

			@ViewInject(R.id.tv_loader)
			private ActionProcessButton tv_loader;

			/**
			 * 自动加载更多
			 */
			private void autoLoadingMore() {
				// The button is disabled before the delayed request, so repeated binds or taps
				// during the 700 ms wait cannot start a second one; the load callbacks re-enable
				// it.
				tv_loader.setProgress(50);
				tv_loader.setEnabled(false);
				// The load starts after a 700 ms delay; doLoadingNews returns at once if the
				// fragment has detached by then.
				tv_loader.postDelayed(new Runnable() {
					@Override
					public void run() {
						doLoadingNews(false, tv_loader);
					}
				}, 700);
			}

			public LoaderHolder(View view) {
				super(view);
				// Injection has to run before the listener is set, because tv_loader is null until
				// ViewUtils fills it from the view.
				ViewUtils.inject(this, view);

				tv_loader.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// As the other home lists do: the row is disabled until the load answers,
						// so a second tap cannot load the same page again.
						autoLoadingMore();
					}
				});
			}

		}
	}
}
