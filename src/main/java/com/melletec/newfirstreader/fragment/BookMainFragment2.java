/*
 * Shows the book home screen as one sectioned RecyclerView laid out by the SuperSLIM
 * LayoutManager: an ad row, then header-plus-grid sections for recommended, free and newest books.
 * onCreateView injects the views, builds the list and starts doLoadingBooksMain, which asks
 * BooksEngine for the home data. On success the first BookGroups is flattened by GMLItem.fillData
 * into the shared fillData list, which BooksAdapter reads for row count, view types and section
 * layout params. Header display flags kept in the adapter are copied onto header rows at bind
 * time. Tapping a header's "more" view opens BookListActivity, and tapping a book opens
 * BookDetailsActivity.
 */
package com.melletec.newfirstreader.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melletec.newfirstreader.BookDetailsActivity;
import com.melletec.newfirstreader.BookListActivity;
import com.melletec.newfirstreader.R;
import com.melletec.newfirstreader.domain.Book;
import com.melletec.newfirstreader.domain.BookGroups;
import com.melletec.newfirstreader.domain.ContentPager;
import com.melletec.newfirstreader.listener.HttpResponseListener;
import com.melletec.newfirstreader.tasks.books.BooksEngine;
import com.melletec.newfirstreader.utils.ImageLoaderUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.tonicartos.superslim.GridSLM;
import com.tonicartos.superslim.LayoutManager;
import com.tonicartos.superslim.LinearSLM;

import java.util.ArrayList;
import java.util.List;

/**
 * The hosting Activity has to implement BooksPagerListener, because onAttach casts to it and
 * throws a ClassCastException for any other host.
 */
public class BookMainFragment2 extends Fragment {

    /**
     * Both injected views stay null until ViewUtils.inject runs in onCreateView, so the scroll,
     * refresh and load callbacks can only touch them after that call.
     */
    @ViewInject(R.id.rv_book)
    private RecyclerView rv_book;

    @ViewInject(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Created in onCreateView; the network callback in doLoadingBooksMain notifies this same
     * instance after rebuilding fillData.
     */
    private BooksAdapter booksAdapter;
    /**
     * Holds the host Activity only between onAttach and onDetach.
     */
    private BooksPagerListener mCallbacks;
    /**
     * Page index from the arguments bundle; it stays 0 when the fragment was created without
     * arguments.
     */
    private int position;

    /**
     * 负责Activity与Fragment之间关联的接口
     */
    public interface BooksPagerListener {
        public void onBooksPagerCallback(int position);
    }

    /**
     * Storing the index in the arguments bundle, not a field, lets it come back when the system
     * recreates the fragment with its saved arguments.
     */
    public static Fragment getInstance(int position) {
        BookMainFragment2 fragment = new BookMainFragment2();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            position = getArguments().getInt("position");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_book_main, container, false);
        ViewUtils.inject(this, rootView);

        // The SuperSLIM LayoutManager is required because onBindViewHolder gives every row GridSLM
        // layout params carrying a section start and a section layout id.
        LayoutManager layoutManager = new LayoutManager(getActivity());
        layoutManager.setSmoothScrollEnabled(true);


        rv_book.setLayoutManager(layoutManager);
        rv_book.setItemAnimator(new DefaultItemAnimator());

        rv_book.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Pull-to-refresh is turned on only while item 0 is completely visible, so a
                // downward swipe in the middle of the list scrolls instead of starting a reload.
                swipeRefreshLayout.setEnabled(layoutManager.findFirstCompletelyVisibleItemPosition() == 0);
            }
        });
        booksAdapter = new BooksAdapter();
        // Trace from mHeaderDisplay = 0: setHeaderMode(1) gives (0&8)|1|(0&0x10) = 1, then
        // setHeadersSticky(true) gives 1|0x10 = 0x11. fillData is still empty here, so nothing is
        // renotified, and the value first takes effect when rows are bound.
        booksAdapter.setHeaderMode(1);
        booksAdapter.setHeadersSticky(true);
        rv_book.setAdapter(booksAdapter);
        // true forces a network request even if bookGroups is already set; the refresh listener
        // attached next only handles later pulls.
        doLoadingBooksMain(true);
        initSwipeRefreshLayout();
        return rootView;
    }

    private BookGroups bookGroups; //各类别的书籍列表

    /**
     * A request is made when a refresh is forced or nothing has loaded yet. With isRefresh false
     * after a successful load, it only redraws from the current fillData. Each request uses a new
     * BooksEngine and ContentPager and asks for BOOKS_TYPE_HOME.
     */
    private void doLoadingBooksMain(boolean isRefresh) {
        if (isRefresh || bookGroups == null) {
            BooksEngine booksEngine = new BooksEngine();
            ContentPager mContentPager = new ContentPager();

            booksEngine.doTask(mContentPager, new HttpResponseListener() {
                @Override
                public void onFailure(HttpException err, String info) {
                    super.onFailure(err, info);
                    // The response can arrive after the fragment has left its Activity;
                    // getActivity() is then null and the Toast would have no context.
                    if (getActivity() == null) return;
                    Toast.makeText(getActivity(), "加载数据失败", Toast.LENGTH_SHORT).show();
                    // The spinner is cleared 1000 ms later through the view's message queue.
                    // Success does the same, so both outcomes stop the refresh indicator.
                    swipeRefreshLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }, 1000);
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
                    }, 1000);

                    // resultCode and resultMsg are read from booksEngine right after this call, so
                    // parsing has to come before the check.
                    List<BookGroups> lists = booksEngine.doJson4TypeList(info.result);

                    if (booksEngine.resultCode == 1) {
                        // Only the first group is used. An empty result or a null first element
                        // leaves bookGroups and the rows on screen as they were.
                        if (lists.size() > 0 && lists.get(0) != null) {
                            bookGroups = lists.get(0);
                            // The rows are rebuilt in place and the whole adapter is renotified,
                            // because row count, view types and section starts can all change
                            // between loads.
                            fillData.clear();
                            fillData.addAll(GMLItem.fillData(bookGroups));
                            booksAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // Any resultCode other than 1 shows the engine's message and keeps the old
                        // rows.
                        Toast.makeText(getActivity(), booksEngine.resultMsg, Toast.LENGTH_SHORT).show();
                    }
                }
            }, BooksEngine.BOOKS_TYPE_HOME);
        } else {
            // No request is made here; the adapter redraws from the existing fillData.
            booksAdapter.notifyDataSetChanged();
        }
    }

    private void initSwipeRefreshLayout() {
        // The four color resources are the colors the refresh spinner uses.
        swipeRefreshLayout.setColorSchemeResources(R.color.swipeRefreshLayout_color0, R.color.swipeRefreshLayout_color1,
                R.color.swipeRefreshLayout_color2, R.color.swipeRefreshLayout_color3);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull always forces a new request, whatever bookGroups already holds.
                doLoadingBooksMain(true);
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mCallbacks = (BooksPagerListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement BooksCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference means the fragment keeps no hold on an Activity it has left.
        mCallbacks = null;
    }

    /**
     * Each row is one fillData entry. The three header types share HeaderHolder but inflate
     * different layouts, and TYPE_4 rows use ItemHolder.
     */
    class BooksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        class AdsHolder extends RecyclerView.ViewHolder {
            @ViewInject(R.id.iv_ads)
            ImageView iv_ads;

            public AdsHolder(View view) {
                super(view);
                ViewUtils.inject(this, view);
            }
        }


        class HeaderHolder extends RecyclerView.ViewHolder {
            @ViewInject(R.id.tv_type_name)
            TextView tv_type_name;
            @ViewInject(R.id.tv_type_more)
            TextView tv_type_more;

            public HeaderHolder(View view) {
                super(view);
                ViewUtils.inject(this, view);
                tv_type_more.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The holder's view type is the one it was created with. TYPE_1 maps to
                        // BOOKS_TYPE_RECOMMENT, TYPE_2 to BOOKS_TYPE_FREE and TYPE_3 to
                        // BOOKS_TYPE_NEWEST; any other type keeps the RECOMMENT default.
                        int type = getItemViewType();
                        int booksType = BooksEngine.BOOKS_TYPE_RECOMMENT;

                        switch (type) {
                            case TYPE_1:
                                booksType = BooksEngine.BOOKS_TYPE_RECOMMENT;
                                break;
                            case TYPE_2:
                                booksType = BooksEngine.BOOKS_TYPE_FREE;
                                break;
                            case TYPE_3:
                                booksType = BooksEngine.BOOKS_TYPE_NEWEST;
                                break;
                        }
                        // The list screen gets the chosen BooksType, the header's visible name as
                        // Title, and this class's simple name under SRC.
                        Intent intent = new Intent(getActivity(), BookListActivity.class);
                        intent.putExtra("BooksType", booksType);
                        intent.putExtra("Title", tv_type_name.getText());
                        intent.putExtra("SRC", BookMainFragment2.class.getSimpleName());
                        getActivity().startActivity(intent);
                    }
                });
            }
        }

        class ItemHolder extends RecyclerView.ViewHolder {
            @ViewInject(R.id.iv_bookImg)
            ImageView iv_bookImg;

            @ViewInject(R.id.tv_bookName)
            TextView tv_bookName;

            @ViewInject(R.id.tv_bookAuthor)
            TextView tv_bookAuthor;

            @ViewInject(R.id.tv_bookPrice)
            TextView tv_bookPrice;

            public ItemHolder(View view) {
                super(view);
                ViewUtils.inject(this, view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.out.println("点击位置：" + getPosition());
                        // getPosition() is used directly as a fillData index, so it is only
                        // correct while fillData matches what the adapter was last notified of.
                        GMLItem item = fillData.get(getPosition());
                        Intent intent = new Intent(getActivity(), BookDetailsActivity.class);
                        intent.putExtra("BOOK", item.mbook);
                        startActivity(intent);
                    }
                });
            }
        }

        /**
         * Defaults to false. When true, non-overlay headers span the full width and their start
         * and end margins are no longer automatic.
         */
        private boolean mMarginsFixed;
        /**
         * Bit field copied as-is into each header row's headerDisplay at bind time; it is 0x11
         * once onCreateView finishes.
         */
        private int mHeaderDisplay;

        public void setMarginsFixed(boolean marginsFixed) {
            mMarginsFixed = marginsFixed;
            notifyHeaderChanges();
        }

        /**
         * Only rows flagged isHeader are renotified. Their fillData indexes equal adapter
         * positions because fillData is the adapter's data.
         */
        private void notifyHeaderChanges() {
            for (int i = 0; i < fillData.size(); i++) {
                GMLItem item = fillData.get(i);
                if (item.isHeader)
                    notifyItemChanged(i);
            }
        }

        public void setHeaderDisplay(int headerDisplay) {
            mHeaderDisplay = headerDisplay;
            notifyHeaderChanges();
        }

        // 保留覆盖(8)与吸顶(0x10)标志，替换其余的头部模式位
        public void setHeaderMode(int mode) {
            // & binds tighter than |. Example: from 0x19, setHeaderMode(2) gives 8|2|0x10 = 0x1A.
            // The mode value is not masked, so any 8 or 0x10 bits in it are set too.
            mHeaderDisplay = mHeaderDisplay & 8 | mode
                    | mHeaderDisplay & 0x10;
            setHeaderDisplay(mHeaderDisplay);
        }

        public void setHeadersOverlaid(boolean areHeadersOverlaid) {
            // ~8 clears only the overlay bit and leaves the mode and sticky bits unchanged.
            mHeaderDisplay = areHeadersOverlaid ? mHeaderDisplay | 8
                    : mHeaderDisplay & ~8;
            setHeaderDisplay(mHeaderDisplay);
        }

        public void setHeadersSticky(boolean areHeadersSticky) {
            mHeaderDisplay = areHeadersSticky ? mHeaderDisplay | 0x10
                    : mHeaderDisplay & ~0x10;
            setHeaderDisplay(mHeaderDisplay);
        }

        @Override
        public int getItemViewType(int position) {
            // Row types come from GMLItem.type, which fillData sets to TYPE_ads, TYPE_1 to TYPE_3,
            // or TYPE_4.
            return fillData.get(position).type;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewtype) {

            switch (viewtype) {
                case TYPE_1:
                    return new HeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_books_type0, parent, false));
                case TYPE_2:
                    return new HeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_books_type1, parent, false));
                case TYPE_3:
                    return new HeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_books_type2, parent, false));
                case TYPE_4:
                    return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_books_type_grid_item, parent, false));
                case TYPE_ads:
                    return new AdsHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_books_ads, parent, false));
                default:
                    // Unknown view types fall back to the same grid-item layout and holder as
                    // TYPE_4.
                    return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_books_type_grid_item, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            View itemView = holder.itemView;

            // book is null on header rows and can be null on the ad row; only the TYPE_4 branch
            // dereferences it.
            GMLItem item = fillData.get(position);
            Book book = item.mbook;
            int type = getItemViewType(position);

            switch (type) {
                case TYPE_4:
                    ItemHolder itemHolder = (ItemHolder) holder;
                    ImageLoaderUtils.displayImg4Book(getActivity(), itemHolder.iv_bookImg, book.getBookImg());
                    itemHolder.tv_bookName.setText(book.getBookName());
                    itemHolder.tv_bookAuthor.setText(book.getAuthor());
                    // A charge of exactly 0 shows 免费; any other charge is formatted to two
                    // decimals, for example 12.5 becomes ￥12.50.
                    itemHolder.tv_bookPrice.setText(book.getCharge() == 0 ? "免费" : "￥" + String.format("%.2f", book.getCharge()));

                    break;
                case TYPE_1:
                    break;
            }

            // New params are built from the view's current ones on every bind, so a recycled view
            // gets header and section settings for its new row.
            final GridSLM.LayoutParams lp = new GridSLM.LayoutParams(itemView.getLayoutParams());
            if (item.isHeader) {
                lp.headerDisplay = mHeaderDisplay;

                // A header spans the full width when it is inline, or when margins are fixed and
                // it is not overlaid. Otherwise it wraps its content. With mMarginsFixed left
                // false, only isHeaderInline decides.
                if (lp.isHeaderInline() ||
                        (mMarginsFixed && !lp.isHeaderOverlay())) {
                    lp.width = GridSLM.LayoutParams.MATCH_PARENT;
                } else {
                    lp.width = GridSLM.LayoutParams.WRAP_CONTENT;
                }
                // Start and end margins are automatic exactly when margins are not fixed.
                lp.headerEndMarginIsAuto = !mMarginsFixed;
                lp.headerStartMarginIsAuto = !mMarginsFixed;

            }

            lp.height = LayoutManager.LayoutParams.WRAP_CONTENT;

            // Row 0 is the ad row built first by fillData; it alone gets LinearSLM, and every
            // later row is laid out by GridSLM.
            if (position == 0) {
                lp.setSlm(LinearSLM.ID);
            } else {
                lp.setSlm(GridSLM.ID);
            }
            lp.setNumColumns(3);
            // Tells the layout manager where the row's section starts. With two recommended books,
            // the rows are ad 0, header 1, books 2 and 3, then the free header at 4, so book row 3
            // gets 1.
            lp.setFirstPosition(item.sectionFirstPosition);
            itemView.setLayoutParams(lp);
        }

        @Override
        public int getItemCount() {
            return fillData.size();
        }


    }

    /**
     * Written only by the success callback and read by every BooksAdapter method, so the adapter
     * has to be notified after each change.
     */
    private ArrayList<GMLItem> fillData = new ArrayList<>();

    /**
     * These values serve both as GMLItem.type and as RecyclerView view types, so they must stay
     * distinct from each other.
     */
    public static final int TYPE_1 = 1001;//类别1
    public static final int TYPE_2 = 1002;//类别2
    public static final int TYPE_3 = 1003;//类别3
    public static final int TYPE_4 = 1004;//书籍条目
    public static final int TYPE_ads = 1000;//广告


    /**
     * One adapter row: its book (if any), view type, header flag, and the adapter index where its
     * section starts.
     */
    private static class GMLItem {

        public Book mbook;

        public int type;
        public boolean isHeader;
        public int sectionFirstPosition;

        public GMLItem(Book book, int type, boolean isHeader, int sectionFirstPosition) {
            this.mbook = book;
            this.type = type;
            this.isHeader = isHeader;
            this.sectionFirstPosition = sectionFirstPosition;
        }


        /**
         * 数据组装
         *
         * @param bookGroups
         * @return
         */
        public static ArrayList<GMLItem> fillData(BookGroups bookGroups) {
            // The row order is ad, recommend header and books, free header and books, newest
            // header and books. onBindViewHolder treats index 0 as the ad row, so readAdBook
            // has to run first.
            ArrayList<GMLItem> mItems = new ArrayList<>();

            readAdBook(bookGroups.getRecommentList(), mItems, TYPE_ads);
            readGroupBook(bookGroups.getRecommentList(), mItems, TYPE_1);
            readGroupBook(bookGroups.getFreeList(), mItems, TYPE_2);
            readGroupBook(bookGroups.getNewestList(), mItems, TYPE_3);
            return mItems;
        }

        /**
         * 加载书籍数据
         *
         * @param books
         * @param mItems
         * @param type
         */
        private static void readGroupBook(
                List<Book> books, ArrayList<GMLItem> mItems, int type) {
            // The section starts at the current list size, so the header's own index equals
            // sectionFirstPosition and each of its books shares that value. An empty book list
            // still adds the header.
            int sectionFirstPosition = mItems.size();
            GMLItem item = new GMLItem(null, type, true, sectionFirstPosition);
            mItems.add(item);
            for (int i = 0; i < books.size(); i++) {
                item = new GMLItem(books.get(i), TYPE_4, false, sectionFirstPosition);
                mItems.add(item);
            }
        }

        /**
         * Adds one ad row built from the first book of the list, with no header, as its own
         * section starting at the current size. An empty recommend list gives the ad row no book;
         * the ad row's bind does not read it.
         */
        private static void readAdBook(
                List<Book> books, ArrayList<GMLItem> mItems, int type) {
            // The ad row starts its own section at the current size, which is 0 when fillData
            // calls this first.
            int sectionFirstPosition = mItems.size();
            GMLItem item = new GMLItem(books.isEmpty() ? null : books.get(0), TYPE_ads, false, sectionFirstPosition);
            mItems.add(item);
        }

    }
}
