/*
 * Shows the comments of one book, taken from the fragment arguments, as a list of top-level
 * comments, each with its replies nested under it, followed by a footer row that loads the next
 * page. QueryBookCommentByPagerEngine fetches pages of BookCommentLevel into bookCommentLevels,
 * which the RecyclerView adapter reads directly. mContentPager records the last page that returned
 * data, so the next load knows where to start. A reply tap stores its target in answerObj and
 * prefills the input. The save button then posts through AddBookCommentEngine and, on success,
 * reloads from the first page.
 */
package com.melletec.newfirstreader.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.processbutton.iml.ActionProcessButton;
import com.melletec.newfirstreader.BookDetailsActivity;
import com.melletec.newfirstreader.R;
import com.melletec.newfirstreader.custom.StaticListView;
import com.melletec.newfirstreader.domain.Book;
import com.melletec.newfirstreader.domain.BookCommentLevel;
import com.melletec.newfirstreader.domain.Comment;
import com.melletec.newfirstreader.domain.ContentPager;
import com.melletec.newfirstreader.domain.DzbUser;
import com.melletec.newfirstreader.listener.HttpResponseListener;
import com.melletec.newfirstreader.tasks.comment.AddBookCommentEngine;
import com.melletec.newfirstreader.tasks.comment.QueryBookCommentByPagerEngine;
import com.melletec.newfirstreader.utils.AnimaUtils;
import com.melletec.newfirstreader.utils.DzbDbHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class BooksCommentsFragment extends Fragment {

	/**
	 * Set in onAttach. The host must be a BookDetailsActivity or the cast there throws; it
	 * receives the comment count for the tab title.
	 */
	private BookDetailsActivity mActivity;
	@ViewInject(R.id.swipeRefreshLayout)
	private SwipeRefreshLayout swipeRefreshLayout;
	@ViewInject(R.id.mRecyclerView)
	private RecyclerView mRecyclerView;
	@ViewInject(R.id.et_add_comment)
	private EditText et_add_comment;
	@ViewInject(R.id.tv_save_comment)
	private TextView tv_save_comment;
	private BookCommentsAdapter bookCommentsAdapter;
	/**
	 * Top-level comments with their replies, in load order; refreshes replace them and load-more
	 * pages append. The adapter indexes this list by position.
	 */
	private List<BookCommentLevel> bookCommentLevels = new ArrayList<BookCommentLevel>();
	/**
	 * Flat form of bookCommentLevels built by processDate, together with groupIndexs.
	 */
	private List<Comment> commentList = new ArrayList<Comment>();

	private int[] groupIndexs;
	/**
	 * Comment being replied to, set by a group's reply button. While null, a saved message is
	 * posted as a top-level comment.
	 */
	private Comment answerObj = null;
	private Book mBook;

	/**
	 * Pager of the last load that returned rows; stays null until the first non-empty success. A
	 * failed or empty load leaves it unchanged, so load-more retries the same begin page.
	 */
	private ContentPager mContentPager = null;

	public BooksCommentsFragment() {

	}

	/**
	 * Packs the book into the arguments so onCreate can read it back; mBook must be present before
	 * onCreateView, because the first load reads its id.
	 */
	public static BooksCommentsFragment newInstance(Book book) {
		BooksCommentsFragment fragment = new BooksCommentsFragment();
		Bundle args = new Bundle();
		args.putParcelable("BOOK", book);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (BookDetailsActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// Stays null without arguments, and doLoadingList and addComment would then fail on
			// mBook.getBookId().
			mBook = getArguments().getParcelable("BOOK");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fragment_book_details_comments_recyclerview, container,
				false);

		// 初始化
		ViewUtils.inject(this, view);

		// Must follow the injection, since initContent and initSwipeRefreshLayout use the injected
		// views; initContent also starts the first load.
		initContent();
		initSwipeRefreshLayout();

		return view;
	}

	@OnClick({ R.id.tv_save_comment })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_save_comment:
			// The reply prefix ends with a full-width colon, not whitespace, so trim leaves it
			// intact for the comparison below.
			String msg = et_add_comment.getText().toString().trim();
			if (TextUtils.isEmpty(msg)) {
				Toast.makeText(getActivity(), "请输入消息", Toast.LENGTH_SHORT).show();
				return;
			}

			if (answerObj == null) {
				this.addComment(msg, "");
			} else {
				String txtDel1 = "回复 " + answerObj.getUserName() + "：";
				String txtDel2 = "回复 匿名：";
				// Rejects a reply whose text is only the prefix inserted by the reply button, in
				// either its named or its anonymous form.
				if (txtDel1.equals(msg) || txtDel2.equals(msg)) {
					Toast.makeText(getActivity(), "请输入消息", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				// The replied comment's id becomes the new comment's parent id; top-level posts
				// pass an empty string instead.
				this.addComment(msg, answerObj.getId());
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Posts only when DzbDbHelper reports a logged-in user; otherwise it shows a login prompt and
	 * nothing is sent.
	 */
	private void addComment(String msg, String upId) {
		DzbUser dzbUser = DzbDbHelper.isLogin(getActivity());

		if (dzbUser == null) {
			Toast.makeText(getActivity(), "请先登录后，再评论", Toast.LENGTH_SHORT)
					.show();
		} else {
			Comment comment = new Comment();
			comment.setContId(mBook.getBookId());

			comment.setUserId(dzbUser.getId());
			comment.setComCont(msg);
			comment.setUpId(upId);

			sendComment(comment);
		}
	}

	private void initContent() {
		final LinearLayoutManager llm = new LinearLayoutManager(getActivity());
		mRecyclerView.setLayoutManager(llm);
		mRecyclerView.setItemAnimator(new DefaultItemAnimator());
		mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Pull-to-refresh is enabled only while the first row is fully visible, so a
				// downward drag in the middle of the list scrolls instead of refreshing.
				swipeRefreshLayout
						.setEnabled(llm.findFirstCompletelyVisibleItemPosition() == 0);
			}
		});
		mRecyclerView.setHasFixedSize(false);
		bookCommentsAdapter = new BookCommentsAdapter();
		mRecyclerView.setAdapter(bookCommentsAdapter);
		doLoadingList(true, null);
	}

	private void initSwipeRefreshLayout() {
		swipeRefreshLayout.setColorSchemeResources(
				R.color.swipeRefreshLayout_color0,
				R.color.swipeRefreshLayout_color1,
				R.color.swipeRefreshLayout_color2,
				R.color.swipeRefreshLayout_color3);
		swipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// 刷新
						doLoadingList(true, null);
					}
				});
	}

	/**
	 * Loads one page of comments for mBook. isRefresh starts again at page 0, and tv_loader is the
	 * footer button to re-enable or disable when the request ends, or null for refreshes.
	 */
	@SuppressWarnings("deprecation")
	private void doLoadingList(final boolean isRefresh,
			final ActionProcessButton tv_loader) {
		final QueryBookCommentByPagerEngine pagerEngine = new QueryBookCommentByPagerEngine();
		final ContentPager contentPager = new ContentPager();
		contentPager.setContentId(mBook.getBookId());
		// A refresh, or a load-more before any data arrived, begins at 0. Otherwise it begins at
		// the ybPage saved by the last successful load.
		if (isRefresh || mContentPager == null) {
			contentPager.setBeginPage(0);
		} else {
			contentPager.setBeginPage(mContentPager.getYbPage());
		}

		contentPager.setEndPage(contentPager.getDefCount());
		// ybPage is where the following load will begin. If getDefCount returned 10, a refresh
		// asks from 0 and stores ybPage 10, and the next load-more begins at 10 and stores 20.
		contentPager.setYbPage(contentPager.getBeginPage()
				+ contentPager.getDefCount());

		pagerEngine.doTask(contentPager, new HttpResponseListener() {

			@Override
			public void onFailure(HttpException err, String info) {
				super.onFailure(err, info);
				// The response can arrive after the fragment is detached; getActivity is then null
				// and the views must not be touched.
				if (getActivity() == null) return;
				Toast.makeText(getActivity(), "加载数据失败", Toast.LENGTH_SHORT)
						.show();

				// The refresh spinner is hidden one second later rather than at once.
				swipeRefreshLayout.postDelayed(new Runnable() {
					@Override
					public void run() {
						swipeRefreshLayout.setRefreshing(false);
					}
				}, 1 * 1000);

				if (tv_loader != null) {
					tv_loader.setEnabled(true);
					// Progress -1 puts the button in its error state; it stays enabled so a tap
					// can retry.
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
				final List<BookCommentLevel> list = pagerEngine
						.doJson(info.result);

				// A result code of 0 means success; any other code shows the server message
				// instead.
				if (pagerEngine.resultCode == 0) {
					if (list != null && list.size() > 0) {

						// Committed only for a non-empty page, so an empty result does not move
						// the next begin page.
						mContentPager = contentPager;

						if (isRefresh) {
							bookCommentLevels.clear();
						}

						bookCommentLevels.addAll(list);
						processDate();

						// 刷新标题
						mActivity
								.updateTabTitle(Math.max(pagerEngine.dataCount,
										bookCommentLevels.size()));

						bookCommentsAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(getActivity(), pagerEngine.resultMsg,
							Toast.LENGTH_SHORT).show();
				}

				// An empty or unparsed page disables the footer button with its error state. The
				// list is not notified, so the footer is not rebound and does not start another
				// automatic load.
				if (list != null && list.size() > 0) {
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

	private void sendComment(Comment comment) {
		final AddBookCommentEngine addBookCommentEngine = new AddBookCommentEngine();
		addBookCommentEngine.doTask(comment, new HttpResponseListener() {

			@Override
			public void onFailure(HttpException err, String info) {
				super.onFailure(err, info);
				if (getActivity() == null) return;
				Toast.makeText(getActivity(), "加载数据失败", Toast.LENGTH_SHORT)
						.show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				super.onSuccess(info);
				if (getActivity() == null) return;
				addBookCommentEngine.doJson(info.result);

				// On success the input and reply target are cleared, so the next post is
				// top-level. The list is reloaded from the first page so the new comment shows.
				if (addBookCommentEngine.resultCode == 0) {
					et_add_comment.setText("");

					answerObj = null;
					doLoadingList(true, null);
				} else {
					Toast.makeText(getActivity(),
							addBookCommentEngine.resultMsg, Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	/**
	 * Flattens the groups into commentList, recording in groupIndexs the flat index of each
	 * top-level comment. Groups with 2 and 0 replies give a list of 4 comments and groupIndexs [0,
	 * 3].
	 */
	public void processDate() {
		if (bookCommentLevels != null || !bookCommentLevels.isEmpty()) {
			commentList.clear();
			groupIndexs = new int[bookCommentLevels.size()];

			// 通过遍历知道组元素的位置。
			for (int i = 0; i < bookCommentLevels.size(); i++) {
				// 存储组元素的位置
				groupIndexs[i] = commentList.size();

				// 获取这个组
				BookCommentLevel bookCommentLevel = bookCommentLevels.get(i);

				// 存入创建的commentList中。
				commentList.add(bookCommentLevel.getBookComment());

				commentList.addAll(bookCommentLevel.getChildComment());
			}
		}
	}

	class BookCommentsAdapter extends
			RecyclerView.Adapter<RecyclerView.ViewHolder> {
		/**
		 * View type ids; the footer row uses TYPE_Loader and every comment group uses TYPE_1.
		 */
		public final int TYPE_Loader = 1000;
		public final int TYPE_1 = 1001;
		public final int TYPE_2 = 1002;

		public BookCommentsAdapter() {
		}

		@Override
		public int getItemViewType(int position) {
			// The footer sits one past the last group, matching getItemCount of size + 1.
			return position == bookCommentLevels.size() ? TYPE_Loader : TYPE_1;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
				int viewtype) {
			RecyclerView.ViewHolder holder = null;
			View v;
			switch (viewtype) {
			case TYPE_Loader:
				v = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.item_home_other_loading, parent, false);
				holder = new LoaderHolder(v);
				break;
			case TYPE_1:
				v = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.item_groups_comments, parent, false);
				holder = new GroupHolder(v);
				break;
			case TYPE_2:
				v = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.item_childs_comments, parent, false);
				holder = new ChildHolder(v);
				break;
			}

			return holder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder,
				int position) {
			int type = getItemViewType(position);
			if (type == TYPE_Loader) {
				LoaderHolder loaderHolder = (LoaderHolder) holder;
				if (bookCommentLevels.size() == 0) {
					loaderHolder.tv_loader.setText("点击立即刷新");
				} else {
					loaderHolder.tv_loader.setText("点击加载更多...");
				}
				// Binding the footer starts the next page load, so scrolling to the end loads more
				// without a tap. With no comments yet the refresh started in initContent fills the
				// list, so the footer then waits for a tap.
				if (bookCommentLevels.size() > 0) {
					loaderHolder.autoLoadingMore();
				}
				return;
			}

			if (type == TYPE_1) {
				// The position is also the group index, because the only row after the groups is
				// the footer, handled above.
				Comment comment = bookCommentLevels.get(position)
						.getBookComment();
				GroupHolder groupHolder = (GroupHolder) holder;
				groupHolder.iv_userHeader
						.setImageResource(R.drawable.ic_user_image);
				groupHolder.tv_userName.setText(comment.getUserName());
				groupHolder.tv_time.setText(comment.getComDate());
				groupHolder.tv_content.setText(comment.getComCont());

				List<Comment> childs = bookCommentLevels.get(position)
						.getChildComment();
				// Each bind creates a new adapter for the nested reply list of this group.
				groupHolder.LL_ChildList.setAdapter(new ChildListAdapter(childs));

				return;
			}
		}

		@Override
		public int getItemCount() {
			// One row per top-level comment plus the footer, so the footer shows even when the
			// list is empty.
			return bookCommentLevels.size() + 1;
		}

		class GroupHolder extends RecyclerView.ViewHolder {
			@ViewInject(R.id.iv_userHeader)
			private ImageView iv_userHeader;
			@ViewInject(R.id.tv_userNickName)
			private TextView tv_userName;
			@ViewInject(R.id.tv_time)
			private TextView tv_time;
			@ViewInject(R.id.tv_answer)
			private TextView tv_answer;

			@ViewInject(R.id.tv_content)
			private TextView tv_content;
			@ViewInject(R.id.LL_ChildList)
			private StaticListView LL_ChildList;

			public GroupHolder(View view) {
				super(view);
				ViewUtils.inject(this, view);
				tv_answer.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// getPosition gives this row's position, which indexes the group in
						// bookCommentLevels.
						answerObj = bookCommentLevels.get(getPosition())
								.getBookComment();

						String txtDel1 = "回复 " + answerObj.getUserName() + "：";
						String txtDel2 = "回复 匿名：";

						// An empty user name gets the anonymous prefix; onClick checks the same
						// two strings when saving.
						String s = TextUtils.isEmpty(answerObj.getUserName()) ? txtDel2
								: txtDel1;
						et_add_comment.setText(s);
						// The shake draws attention to the input that now holds the reply prefix.
						AnimaUtils.doShake4Translate(getActivity(),
								et_add_comment);
					}
				});
			}
		}

		// 子内容viewHolder
		class ChildHolder extends RecyclerView.ViewHolder {
			@ViewInject(R.id.iv_userHeader)
			private ImageView iv_userHeader;
			@ViewInject(R.id.tv_userNickName)
			private TextView tv_userName;
			@ViewInject(R.id.tv_time)
			private TextView tv_time;
			@ViewInject(R.id.tv_content)
			private TextView tv_content;
			@ViewInject(R.id.line_bottom)
			private View line_bottom;
			@ViewInject(R.id.line_top)
			private View line_top;

			public ChildHolder(View view) {
				super(view);
				ViewUtils.inject(this, view);
			}
		}

		/**
		 * Footer row whose button shows load-more progress and starts the next page either when
		 * tapped or when the row is bound.
		 */
		class LoaderHolder extends RecyclerView.ViewHolder {

			@ViewInject(R.id.LL_content)
			LinearLayout LL_content;
			@ViewInject(R.id.tv_loader)
			private ActionProcessButton tv_loader;

			/**
			 * Progress 50 shows the button as busy and disabling it blocks repeat taps. The load
			 * starts 700 ms later with isRefresh false, and its callback restores the button.
			 */
			private void autoLoadingMore() {
				tv_loader.setProgress(50);
				tv_loader.setEnabled(false);
				tv_loader.postDelayed(new Runnable() {

					@Override
					public void run() {
						doLoadingList(false, tv_loader);
					}
				}, 700);
			}

			public LoaderHolder(View view) {

				super(view);
				ViewUtils.inject(this, view);
				tv_loader.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						autoLoadingMore();
					}
				});
			}
		}
	}

	/**
	 * ListView adapter for the replies of one group, shown inside the group row's StaticListView.
	 */
	public class ChildListAdapter extends BaseAdapter {

		private List<Comment> mList;

		public ChildListAdapter(List<Comment> list) {
			mList = list;
		}

		@Override
		public int getCount() {
			// A null reply list counts as empty, so the nested list shows no rows.
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChildHolder holder;

			// Reuses a recycled row together with the holder stored in its tag, and inflates and
			// tags a new row only when none is given.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.item_childs_comments, parent, false);
				holder = new ChildHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ChildHolder) convertView.getTag();
			}

			// The last reply hides both divider lines; every other reply shows only its bottom
			// line, which separates it from the next reply.
			if (position == mList.size() - 1) {
				holder.line_bottom.setVisibility(View.INVISIBLE);
				holder.line_top.setVisibility(View.INVISIBLE);

			} else {
				holder.line_top.setVisibility(View.INVISIBLE);
				holder.line_bottom.setVisibility(View.VISIBLE);
			}

			// 赋值
			Comment c = mList.get(position);

			holder.tv_userName
					.setText(TextUtils.isEmpty(c.getUserName()) ? "匿名"
							: c.getUserName());
			holder.tv_time.setText(c.getComDate());
			holder.tv_content.setText(c.getComCont());

			return convertView;
		}

		/**
		 * Holds the injected views of one reply row so a recycled row skips the lookup.
		 */
		class ChildHolder {
			@ViewInject(R.id.iv_userHeader)
			private ImageView iv_userHeader;
			@ViewInject(R.id.tv_userNickName)
			private TextView tv_userName;
			@ViewInject(R.id.tv_time)
			private TextView tv_time;
			@ViewInject(R.id.tv_content)
			private TextView tv_content;
			@ViewInject(R.id.line_bottom)
			private View line_bottom;
			@ViewInject(R.id.line_top)
			private View line_top;

			public ChildHolder(View view) {
				ViewUtils.inject(this, view);
			}
		}
	}

}
