/*
 * Lists the logged-in user's saved favorites in a RecyclerView and lets them be opened or deleted.
 * doLoadingList fetches the list through FavoriteEngine on start, on pull-to-refresh and from the
 * loader button in the last row, and writes the result into favoriteList, which the adapter reads
 * for both row count and content. Each favorite row is a swipe layout whose trash icon asks the
 * server to delete the entry and only then removes it from the list. The action bar's right button
 * toggles isOpen, which makes every rebound row open or close its swipe layout.
 */
package com.melletec.newfirstreader;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.daimajia.swipe.util.Attributes;
import com.dd.processbutton.iml.ActionProcessButton;
import com.melletec.newfirstreader.domain.ContentPager;
import com.melletec.newfirstreader.domain.DzbUser;
import com.melletec.newfirstreader.domain.Favorite;
import com.melletec.newfirstreader.domain.NewsContent;
import com.melletec.newfirstreader.holder.ActionBar4BookListHolder;
import com.melletec.newfirstreader.listener.HttpResponseListener;
import com.melletec.newfirstreader.tasks.favorite.FavoriteEngine;
import com.melletec.newfirstreader.utils.AnimaUtils;
import com.melletec.newfirstreader.utils.DzbDbHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

public class NewsFavoriteListActivity extends FragmentActivity {
	private FavoritesAdapter favoritesAdapter;

	@ViewInject(R.id.rv_book)
	private RecyclerView rv_book;

	@ViewInject(R.id.swipeRefreshLayout)
	private SwipeRefreshLayout swipeRefreshLayout;

	private ContentPager mContentPager;
	private List<Favorite> favoriteList = new ArrayList<Favorite>();

	private ActionBar4BookListHolder actionBar4ListHolder;

	/**
	 * Edit mode flag: toggled by the action bar's right button and read in onBindViewHolder to
	 * open or close each row.
	 */
	public boolean isOpen = false;
	private boolean isOpenAll = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_favorite_list);
		// Fills the annotated views, which initContent and initSwipeRefreshLayout use right after.
		ViewUtils.inject(this); // context中注入
		
		initActionBar();
		initContent();

		initSwipeRefreshLayout();
		// The first load counts as a refresh and has no loader button to update.
		doLoadingList(true, null);

	}

	private void initActionBar() {
		actionBar4ListHolder = new ActionBar4BookListHolder(this,
				R.id.mActionBar);
		actionBar4ListHolder.getmActionBar_leftBtn().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
		actionBar4ListHolder.getmActionBar_rightBtn().setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (isOpen) {
							actionBar4ListHolder.getmActionBar_rightBtn()
									.setText("编辑");
							isOpen = false;
						} else {
							actionBar4ListHolder.getmActionBar_rightBtn()
									.setText("取消");
							isOpen = true;
						}
						// Rebinds every row so each one opens or closes its swipe layout to match
						// the new isOpen.
						favoritesAdapter.notifyDataSetChanged();
					}
				});
		actionBar4ListHolder.getmActionBar_Title().setText("收藏");
	}

	private void initContent() {
		final LinearLayoutManager llm = new LinearLayoutManager(this);
		rv_book.setLayoutManager(llm);

		rv_book.setItemAnimator(new DefaultItemAnimator());

		rv_book.setOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				// Pull-to-refresh is allowed only while the first item is fully visible, so a
				// downward drag in mid-list scrolls rather than refreshes.
				swipeRefreshLayout.setEnabled(llm
						.findFirstCompletelyVisibleItemPosition() == 0);
			}
		});

		// 如果 RecycleView 的 Item 的 Layout 大小不会改变的话可以调用这句告诉它不用每次
		// addView/removeView 的时候重新计算大小。
		rv_book.setHasFixedSize(false);
		favoritesAdapter = new FavoritesAdapter();
		// Multiple mode lets several rows stay swiped open at once, which edit mode needs when it
		// opens them all.
		favoritesAdapter.setMode(Attributes.Mode.Multiple);
		rv_book.setAdapter(favoritesAdapter);

	}

	private void initSwipeRefreshLayout() {
		swipeRefreshLayout.setColorSchemeResources(
				R.color.swipeRefreshLayout_color0,
				R.color.swipeRefreshLayout_color1,
				R.color.swipeRefreshLayout_color2,
				R.color.swipeRefreshLayout_color3);
		
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				doLoadingList(true, null);
			}
		});
	}

	/**
	 * isRefresh clears favoriteList before new results are added; tv_loader is the loader row's
	 * button, or null when the call comes from start-up or pull-to-refresh.
	 */
	private void doLoadingList(final boolean isRefresh,
			final ActionProcessButton tv_loader) {
		DzbUser dzbUser = DzbDbHelper.isLogin(this);
		// Without a logged-in user no request is made: the spinner is stopped after one second and
		// the loader button is enabled again in its -1 progress state.
		if (dzbUser == null) {
			Toast.makeText(this, "请先登录后，再查询", Toast.LENGTH_SHORT).show();
			swipeRefreshLayout.postDelayed(new Runnable() {

				@Override
				public void run() {
					swipeRefreshLayout.setRefreshing(false);
				}
			}, 1000);
			if (tv_loader != null) {
				tv_loader.setEnabled(true);
				tv_loader.setProgress(-1);
			}
			return;
		}

		Favorite favorite = new Favorite();
		// The list request carries only the user's id.
		favorite.setUserId(dzbUser.getId());

		final FavoriteEngine favoriteEngine = new FavoriteEngine();
		final HttpResponseListener httpResponseListener = new HttpResponseListener() {

			@Override
			public void onFailure(HttpException err, String info) {
				super.onFailure(err, info);
				Toast.makeText(NewsFavoriteListActivity.this, "加载数据失败",
						Toast.LENGTH_SHORT).show();
				swipeRefreshLayout.postDelayed(new Runnable() {

					@Override
					public void run() {
						swipeRefreshLayout.setRefreshing(false);
					}
				}, 1000);
				if (tv_loader != null) {
					tv_loader.setEnabled(true);
					tv_loader.setProgress(-1);
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				super.onSuccess(info);
				swipeRefreshLayout.postDelayed(new Runnable() {

					@Override
					public void run() {
						swipeRefreshLayout.setRefreshing(false);
					}
				}, 1000);
				List<Favorite> favorites = favoriteEngine
						.doJson4List(info.result);
				// A result code of 0 means success; an empty result leaves favoriteList as it was,
				// even when isRefresh is set.
				if (favoriteEngine.resultCode == 0) {
					if (favorites.size() > 0) {
						if (isRefresh) {
							favoriteList.clear();
						}
						favoriteList.addAll(favorites);
						favoritesAdapter.notifyDataSetChanged();
					}

				} else {
					Toast.makeText(NewsFavoriteListActivity.this,
							favoriteEngine.resultMsg, Toast.LENGTH_SHORT)
							.show();
				}

				// With results the loader button is re-enabled at progress 0; with none it stays
				// disabled at -1, so further taps do nothing until the list is reloaded another
				// way.
				if (favorites != null && favorites.size() > 0) {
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

		};

		favoriteEngine.doListTask(favorite, httpResponseListener);

	}

	/**
	 * Sends the removal to the server and runs task only when the reply's result code is 0; on
	 * failure or any other code the list stays untouched and a message is shown.
	 */
	private void doDeleteTask(Favorite favorite, final Runnable task) {
		final FavoriteEngine favoriteEngine = new FavoriteEngine();
		final HttpResponseListener httpResponseListener = new HttpResponseListener() {

			@Override
			public void onFailure(HttpException err, String info) {
				super.onFailure(err, info);
				Toast.makeText(NewsFavoriteListActivity.this, "请求失败",
						Toast.LENGTH_SHORT).show();

			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				super.onSuccess(info);

				favoriteEngine.doJson(info.result);
				if (favoriteEngine.resultCode == 0) {
					if (task != null)
						task.run();
				} else {
					Toast.makeText(NewsFavoriteListActivity.this,
							favoriteEngine.resultMsg, Toast.LENGTH_SHORT)
							.show();
				}

			}

		};

		favoriteEngine.doRemoveTask(favorite, httpResponseListener);

	}

	class FavoritesAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> implements
			OnItemClickListener {

		/**
		 * With 3 favorites getItemCount is 4: positions 0 to 2 are TYPE_1 rows and position 3,
		 * equal to favoriteList.size(), is the TYPE_Loader row.
		 */
		public final int TYPE_Loader = 1000, TYPE_1 = 1002;

		class ItemHolder extends RecyclerView.ViewHolder {

			@ViewInject(R.id.tv_favorite_title)
			TextView tv_favorite_title;

			@ViewInject(R.id.swipe)
			SwipeLayout swipeLayout;

			@ViewInject(R.id.trash)
			ImageView trash;

			public ItemHolder(View view) {
				super(view);
				ViewUtils.inject(this, view); // FindViewById
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// getPosition is read at click time, so the current position is used even
						// after rows above were removed.
						FavoritesAdapter.this.onItemClick(rv_book, v,
								getPosition(), getItemId());
					}
				});
			}
		}

		class LoaderHolder extends RecyclerView.ViewHolder {
			@ViewInject(R.id.tv_loader)
			private ActionProcessButton tv_loader;
			@ViewInject(R.id.LL_content)
			LinearLayout LL_content;

			public LoaderHolder(View view) {
				super(view);
				ViewUtils.inject(this, view); // FindViewById
				tv_loader.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						autoLoadingMore();
					}
				});

			}

			/**
			 * Shows progress 50 and disables the button so repeated taps do not start more loads,
			 * then reloads after 700 ms. It passes isRefresh as true, so the list is cleared and
			 * filled again rather than appended to.
			 */
			private void autoLoadingMore() {
				tv_loader.setProgress(50);
				tv_loader.setEnabled(false);
				tv_loader.postDelayed(new Runnable() {

					@Override
					public void run() {
						doLoadingList(true, tv_loader);
					}
				}, 700);
			}

		}

		@Override
		public int getItemViewType(int position) {
			return position == favoriteList.size() ? TYPE_Loader : TYPE_1;
		}

		@Override
		public void onItemClick(ViewGroup parent, View view, int position,
				long id) {

			// Only ItemHolder calls this, and those rows sit below favoriteList.size(), so the
			// index is in range.
			final Favorite favorite = favoriteList.get(position);
			NewsContent newsContent = new NewsContent();
			newsContent.setContId(favorite.getContId());
			// The favorite's contId fills both the contId and contentId fields of the NewsContent
			// handed to the details screen.
			newsContent.setContentId(favorite.getContId());
			newsContent.setContTitle(favorite.getContTitle());
			Intent intent = new Intent(NewsFavoriteListActivity.this,
					NewsDetailsActivity.class);
			intent.putExtra("NewsContent", newsContent);
			NewsFavoriteListActivity.this.startActivity(intent);
		}

		@Override
		public int getSwipeLayoutResourceId(int position) {
			return R.id.swipe;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewtype) {
			View v;
			RecyclerView.ViewHolder holder = null;
			switch (viewtype) {
			case TYPE_Loader:
				v = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.item_home_news_loading, parent, false);
				holder = new LoaderHolder(v);
				break;
			case TYPE_1:
				v = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.item_favorite_recyclerview, parent, false);
				holder = new ItemHolder(v);
				break;
			}
			return holder;
		}

		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
			int type = getItemViewType(position);
			if (type == TYPE_Loader) {
				LoaderHolder loaderHolder = ((LoaderHolder) holder);
				// The loader row offers a refresh when nothing is loaded and more loading
				// otherwise.
				if (favoriteList.size() == 0)
					loaderHolder.tv_loader.setText("点击立即刷新");
				else
					loaderHolder.tv_loader.setText("点击加载更多...");
			} else if (type == TYPE_1) {
				final Favorite favorite = favoriteList.get(position);
				final ItemHolder itemHolder = ((ItemHolder) holder);
				itemHolder.tv_favorite_title.setText(favorite.getContTitle());

				// The listener holds the Favorite object itself, and it is set again on every
				// bind, so a recycled holder never deletes the entry it showed before.
				itemHolder.trash.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						doDeleteTask(favorite, new Runnable() {

							@Override
							public void run() {
								mItemManger
										.removeShownLayouts(itemHolder.swipeLayout);
								// The favorite's index now, not the one captured when the row was
								// bound: other rows may have gone, or the list been reloaded.
								int index = favoriteList.indexOf(favorite);
								if (index < 0)
									return;
								// Removing the item, then notifying the range from index onward,
								// makes the rows below rebind with their new positions.
								favoriteList.remove(index);
								notifyItemRemoved(index);
								notifyItemRangeChanged(index,
										favoriteList.size());
								mItemManger.closeAllItems();
							}
						});

					}
				});
				// Registers the row with the swipe item manager for this position so its open
				// state is tracked across recycling.
				mItemManger.bindView(holder.itemView, position);

				itemHolder.swipeLayout
						.addSwipeListener(new SimpleSwipeListener() {
							@Override
							public void onOpen(SwipeLayout layout) {
								// Shakes the trash icon whenever a row finishes opening, including
								// when edit mode opens it.
								AnimaUtils.doShake4Rotate(
										NewsFavoriteListActivity.this,
										itemHolder.trash);
							}
						});

				// Each bind forces the row's swipe state to match edit mode, with animation.
				if (isOpen) {
					itemHolder.swipeLayout.open(true);
				} else {
					itemHolder.swipeLayout.close(true);
				}

			}
		}

		@Override
		public int getItemCount() {
			// One more than the favorites for the loader row, so an empty list still shows that
			// row alone.
			return favoriteList == null ? 0 : favoriteList.size() + 1;
		}

	}

	/**
	 * Implemented by FavoritesAdapter; ItemHolder's click listener calls it with the RecyclerView,
	 * the row view and the row's current position.
	 */
	public interface OnItemClickListener {
		void onItemClick(ViewGroup parent, View view, int position, long id);
	}
}
