/*
 * Shows a paged, scrollable list of books for one book category, with a right-hand sliding menu
 * for switching category. onCreate reads the category id, title and SRC tag from the Intent and
 * builds the views. It then starts the first page load through doLoadingList. Each load asks
 * BooksEngine for one page described by a ContentPager and appends the parsed books to mBookList,
 * which the adapter reads directly. Pull-to-refresh, the footer row and a menu pick all funnel
 * into doLoadingList, and only a successful non-empty load advances the stored pager.
 */
package com.melletec.newfirstreader;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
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

import com.dd.processbutton.iml.ActionProcessButton;
import com.melletec.newfirstreader.custom.slidingmenu.SlidingMenu;
import com.melletec.newfirstreader.custom.slidingmenu.app.SlidingFragmentActivity;
import com.melletec.newfirstreader.domain.Book;
import com.melletec.newfirstreader.domain.BookType;
import com.melletec.newfirstreader.domain.ContentPager;
import com.melletec.newfirstreader.fragment.BookMainFragment2;
import com.melletec.newfirstreader.fragment.BooksDescFragment;
import com.melletec.newfirstreader.fragment.BooksListSlidingFragment;
import com.melletec.newfirstreader.fragment.HomeSlidingFragment;
import com.melletec.newfirstreader.holder.ActionBar4BookListHolder;
import com.melletec.newfirstreader.listener.HttpResponseListener;
import com.melletec.newfirstreader.tasks.books.BooksEngine;
import com.melletec.newfirstreader.utils.ImageLoaderUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity hosting the book list; it also receives the category picked in the sliding menu
 * fragment through BookTypeListListener.
 */
public class BookListActivity extends SlidingFragmentActivity implements BooksListSlidingFragment.BookTypeListListener {

    /**
     * Current category id; it starts from the "BooksType" extra (default 1) and is replaced by the
     * clId of a category picked in the menu.
     */
    private int mBooksTypeId;
    private String mTitle;

    /**
     * Simple class name of the screen that opened this one; it chooses which BooksEngine request
     * is used while no menu category has been picked.
     */
    private String SRC;
    // 右侧侧边栏部分开始
    private BooksListSlidingFragment mMenuF;
    // 右侧侧边栏部分结束
    @ViewInject(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout swipeRefreshLayout;

    @ViewInject(R.id.rv_book)
    private RecyclerView rv_book;

    /**
     * Adapter shown by rv_book; it reads mBookList directly, so every change to the list must be
     * followed by a notify call.
     */
    private BookListAdapter bookListAdapter;
    private List<Book> mBookList = new ArrayList<>();
    /**
     * Pager of the last successful non-empty load; null means the next non-refresh load starts
     * again from page 0.
     */
    private ContentPager mContentPager;
    private ActionBar4BookListHolder actionBar4BookListHolder;
    /**
     * Stays null until a category is picked in the menu, which switches request dispatch in
     * doLoadingList away from SRC.
     */
    private BookType mBookType = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_book_list_main);

        // The extras are read before initActionBar, which shows mTitle, and before
        // initSlidingDraver, which passes mBooksTypeId to the menu fragment.
        mBooksTypeId = getIntent().getIntExtra("BooksType", 1);
        mTitle = getIntent().getStringExtra("Title");
        SRC = getIntent().getStringExtra("SRC");

        // Injection fills the @ViewInject fields; every init call below dereferences them, so it
        // has to come first.
        ViewUtils.inject(this);

        initActionBar();
        initContent();
        doLoadingList(false, null);
        // Runs after initActionBar because the sliding menu anchors its selector to the action
        // bar's right button.
        initSlidingDraver(savedInstanceState);
        initSwipeRefreshLayout();
    }

    private void initContent() {
        final LinearLayoutManager llm = new LinearLayoutManager(BookListActivity.this);
        rv_book.setLayoutManager(llm);
        rv_book.setItemAnimator(new DefaultItemAnimator());
        rv_book.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Pull-to-refresh is allowed only while the first row is fully visible, so an
                // upward drag lower in the list scrolls instead of refreshing.
                swipeRefreshLayout.setEnabled(llm.findFirstCompletelyVisibleItemPosition() == 0);
            }
        });
        rv_book.setHasFixedSize(false);
        bookListAdapter = new BookListAdapter();
        rv_book.setAdapter(bookListAdapter);
    }

    private void initActionBar() {
        actionBar4BookListHolder = new ActionBar4BookListHolder(BookListActivity.this, R.id.mActionBar);

        actionBar4BookListHolder.getmActionBar_leftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The right button opens and closes the sliding category menu.
        actionBar4BookListHolder.getmActionBar_rightBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
        actionBar4BookListHolder.getmActionBar_Title().setText(mTitle);
    }

    private void initSlidingDraver(Bundle savedInstanceState) {
        setBehindContentView(R.layout.slidingmenu_books);
        // On a fresh start a new menu fragment is built for the current category. After recreation
        // the fragment manager already holds one, which is reused rather than duplicated.
        if (savedInstanceState == null && mMenuF == null) {
            mMenuF = BooksListSlidingFragment.newInstance(mBooksTypeId);
        } else {
            mMenuF = (BooksListSlidingFragment) getSupportFragmentManager().findFragmentById(R.id.slidingMenu_container);
        }
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.replace(R.id.slidingMenu_container, mMenuF);
        t.commit();

        // The menu takes half the screen width; for example, a 1080-pixel-wide display gives a
        // 540-pixel menu.
        int width = getWindowManager().getDefaultDisplay().getWidth() / 2;

        SlidingMenu sm = getSlidingMenu();
        sm.setMode(SlidingMenu.RIGHT);
        sm.setShadowWidthRes(R.dimen.shadow_width);
        sm.setShadowDrawable(R.drawable.slidingmenu_shadow_left);
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);

        sm.setBehindWidth(width);

        sm.setFadeDegree(0.35f);
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

        sm.setSelectorDrawable(R.drawable.icon_books_sliding_arrow);
        sm.setSelectorEnabled(true);
        // Points the menu's selector arrow at the action bar button that toggles it.
        sm.setSelectedView(actionBar4BookListHolder.getmActionBar_rightBtn());
    }

    /**
     * Requests one page of books. isRefresh restarts from page 0 and replaces the list. tv_loader
     * is the footer button to update when the result arrives, or null for refreshes and menu
     * picks.
     */
    private void doLoadingList(final boolean isRefresh, final ActionProcessButton tv_loader) {
        final BooksEngine booksEngine = new BooksEngine();
        final ContentPager contentPager = new ContentPager();

        // Page arithmetic: if getDefCount returned 10, a first load or a refresh asks for begin 0
        // and records ybPage 10. The next plain load begins at 10 and records 20.
        if (isRefresh || mContentPager == null) {
            contentPager.setBeginPage(0);
        } else {
            contentPager.setBeginPage(mContentPager.getYbPage());
        }
        contentPager.setEndPage(contentPager.getDefCount());
        contentPager.setYbPage(contentPager.getBeginPage() + contentPager.getDefCount());

        final HttpResponseListener httpResponseListener = new HttpResponseListener() {
            @Override
            public void onFailure(HttpException err, String info) {
                super.onFailure(err, info);
                Toast.makeText(BookListActivity.this, "加载数据失败", Toast.LENGTH_SHORT).show();
                // The refresh spinner is stopped after a one-second delay on both failure and
                // success.
                swipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 1000l);

                if (tv_loader != null) {
                    tv_loader.setEnabled(true);
                    // Progress -1 puts the footer button into its error state but re-enables it so
                    // the user can retry.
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
                }, 1000l);

                // doJson also sets resultCode and resultMsg on the engine, and the checks below
                // read them.
                final List<Book> lists = booksEngine.doJson(info.result);

                if (booksEngine.resultCode == 1) {
                    if (lists.size() > 0) {
                        // The pager is stored only here, so a failed, empty or non-1 result leaves
                        // the next load starting at the same page again.
                        mContentPager = contentPager;
                        if (isRefresh) {
                            // Clearing happens only once new data has arrived, so a failed refresh
                            // keeps the old list on screen.
                            mBookList.clear();
                        }
                        mBookList.addAll(lists);
                        bookListAdapter.notifyDataSetChanged();
                    } else {
                        System.out.println("暂时没有本类书籍");
                    }
                } else {
                    System.out.println(booksEngine.resultMsg);
                }

                // A non-empty page leaves the footer ready for the next load. An empty or null
                // page disables it with progress -1, ending further loading from that footer.
                if (lists != null && lists.size() > 0) {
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
        // Before any menu pick, the request type follows SRC; an SRC matching none of the three
        // fragment names sends no request. After a pick, category ids 1 to 3 use doTask and all
        // others use doTask4ByType.
        if (mBookType == null) {
            if (BookMainFragment2.class.getSimpleName().equals(SRC)) {
                booksEngine.doTask(contentPager, httpResponseListener, mBooksTypeId);
            } else if (BooksDescFragment.class.getSimpleName().equals(SRC)) {

                booksEngine.doTask4Similar(httpResponseListener, mBooksTypeId, contentPager);
            } else if (HomeSlidingFragment.class.getSimpleName().equals(SRC)) {
                booksEngine.doTask4ByType(contentPager, httpResponseListener, mBooksTypeId);
            }
        } else {
            if (mBooksTypeId == 1 || mBooksTypeId == 2 || mBooksTypeId == 3) {
                booksEngine.doTask(contentPager, httpResponseListener, mBooksTypeId);
            } else {
                booksEngine.doTask4ByType(contentPager, httpResponseListener, mBooksTypeId);
            }
        }
    }

    private void initSwipeRefreshLayout() {
        swipeRefreshLayout.setColorSchemeResources(R.color.swipeRefreshLayout_color0, R.color.swipeRefreshLayout_color1, R.color.swipeRefreshLayout_color2, R.color.swipeRefreshLayout_color3);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull always reloads from the first page of the current category.
                doLoadingList(true, null);
            }
        });
    }

    @Override
    public void onBookTypeListSelectedCallback(BookType mBookType) {
        if (mBookType != null) {
            this.mBookType = mBookType;
            actionBar4BookListHolder.getmActionBar_Title().setText(mBookType.getClName());
            mBooksTypeId = mBookType.getClId();
            mContentPager = null;
            toggle();
            System.out.println("点击右侧菜单了......");
            mBookList.clear();
            bookListAdapter.notifyDataSetChanged();
            doLoadingList(true, null);
        }
    }

    /**
     * Adapter over mBookList with one extra footer row at the end; tapping a book row opens its
     * details screen.
     */
    public class BookListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnItemClickListener {

        public final int TYPE_Loader = 1000;
        public final int TYPE_1 = 1002;

        @Override
        public int getItemViewType(int position) {
            // The footer occupies position mBookList.size(), the one past the last book. An empty
            // list therefore shows only the footer.
            if (position != mBookList.size()) return TYPE_1;
            else return TYPE_Loader;
        }

        @Override
        public void onItemClick(ViewGroup parent, View view, int position, long id) {
            // position comes from the holder's adapter position, which is always below
            // mBookList.size() for book rows, so the index is in range.
            Book book = mBookList.get(position);
            Intent intent = new Intent(BookListActivity.this, BookDetailsActivity.class);
            intent.putExtra("BOOK", book);
            startActivity(intent);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewtype) {
            // Stays null for any view type other than the two handled here.
            RecyclerView.ViewHolder holder = null;
            View v;
            switch (viewtype) {
                case TYPE_Loader:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_other_loading, parent, false);
                    holder = new LoaderHolder(v);
                    break;
                case TYPE_1:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_books_list_recyclerview, parent, false);
                    holder = new ItemHoler(v);
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int type = getItemViewType(position);
            if (type == TYPE_Loader) {
                LoaderHolder loaderHolder = (LoaderHolder) holder;
                if (mBookList.size() == 0) {
                    loaderHolder.tv_loader.setText("点击立即刷新");
                } else {
                    loaderHolder.tv_loader.setText("点击加载更多...");
                }
                // Binding the footer starts a load by itself, so scrolling it into view triggers
                // load-more without a tap. With no books yet the load started in onCreate or by a
                // menu pick fills the list, so the footer then waits for a tap.
                if (mBookList.size() > 0) {
                    loaderHolder.autoLoadingMore();
                }
            } else if (type == TYPE_1) {
                Book book = mBookList.get(position);
                ItemHoler itemHoler = (ItemHoler) holder;
                ImageLoaderUtils.displayImg4Book(BookListActivity.this, itemHoler.iv_bookImg, book.getBookImg());
                itemHoler.tv_bookName.setText(book.getBookName());
                itemHoler.tv_bookAuthor.setText(book.getAuthor());
                itemHoler.tv_bookDesc.setText(book.getBookIntroduce());

                // A charge of exactly 0 shows the free label; otherwise the price gets two
                // decimals, so 12.5 becomes "￥12.50".
                itemHoler.tv_bookPrice.setText(book.getCharge() == 0f ? "免费" : ("￥" + String.format("%.2f", book.getCharge())));

            }

        }

        // one extra row at the end for the load-more footer
        @Override
        public int getItemCount() {
            return mBookList == null ? 0 : mBookList.size() + 1;
        }

        /**
         * Holder for the footer row, whose progress button both shows load state and starts the
         * next page load.
         */
        class LoaderHolder extends RecyclerView.ViewHolder {


            @ViewInject(R.id.LL_content)
            LinearLayout LL_content;
            @ViewInject(R.id.tv_loader)
            private ActionProcessButton tv_loader;

            /**
             * Progress 50 with the button disabled shows loading and blocks repeat taps until the
             * response listener re-enables or finishes the button. After 700 ms it loads the next
             * page without refresh, so results are appended.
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

        class ItemHoler extends RecyclerView.ViewHolder {

            @ViewInject(R.id.iv_bookImg)
            ImageView iv_bookImg;
            @ViewInject(R.id.tv_bookName)
            TextView tv_bookName;
            @ViewInject(R.id.tv_bookAuthor)
            TextView tv_bookAuthor;
            @ViewInject(R.id.tv_bookDesc)
            TextView tv_bookDesc;
            @ViewInject(R.id.tv_bookPrice)
            TextView tv_bookPrice;

            public ItemHoler(View view) {
                super(view);
                ViewUtils.inject(this, view);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Delegates to the adapter's onItemClick, which looks up the book by this
                        // position.
                        onItemClick(rv_book, v, getPosition(), getItemId());

                    }
                });
            }
        }

    }

    /**
     * Callback the adapter implements to receive a tap on a book row with its parent, view,
     * position and id.
     */
    public interface OnItemClickListener {
        void onItemClick(ViewGroup parent, View view, int position, long id);
    }


}
