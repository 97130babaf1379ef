/*
 * Shows one home-page category as a paged news list in a RecyclerView, with pull-to-refresh and a
 * trailing load-more row. getInstance stores the category list and an index as arguments, onCreate
 * reads them back, and onCreateView sets up the list and starts the first load. doLoadingNews asks
 * ContentListEngine for a page, merges the parsed items into contentList and notifies the adapter.
 * mContentPager remembers the last page that returned items, so the next load continues from
 * there. The inner adapter draws each item as a plain card or as part of a run sharing a group
 * title, and binding its final loader row schedules the next page load.
 */
package com.melletec.newfirstreader.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.processbutton.iml.ActionProcessButton;
import com.melletec.newfirstreader.NewsDetailsActivity;
import com.melletec.newfirstreader.R;
import com.melletec.newfirstreader.domain.Classify;
import com.melletec.newfirstreader.domain.ContentPager;
import com.melletec.newfirstreader.domain.NewsContent;
import com.melletec.newfirstreader.listener.HttpResponseListener;
import com.melletec.newfirstreader.tasks.ContentListEngine;
import com.melletec.newfirstreader.utils.ImageLoaderUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页内容tab
 */
public class VPHomeContent4CommonFragment extends Fragment {
    /**
     * Index into classifies of the category this fragment shows.
     */
    private int position;
    private ArrayList<Classify> classifies;
    @ViewInject(R.id.mRecyclerView)
    private RecyclerView mRecyclerView;
    @ViewInject(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout swipeRefreshLayout;

    private NewsListAdapter newsListAdapter;
    /**
     * Pager of the last request that returned items; null until then, which makes the next load
     * start at page 0.
     */
    private ContentPager mContentPager = null;
    /**
     * Shared by the fragment and the adapter: adapter position i is contentList.get(i), and one
     * extra loader row follows at position contentList.size().
     */
    private List<NewsContent> contentList = new ArrayList<NewsContent>();

    /**
     * @param classifies tablayout集合
     * @param position   当前fragment在集合中的位置
     */
    public static Fragment getInstance(ArrayList<Classify> classifies, int position) {
        // Values go into the arguments Bundle rather than fields, because the framework recreates
        // fragments through the no-arg constructor and restores their arguments, which onCreate
        // then reads back.
        Fragment fragment = new VPHomeContent4CommonFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putParcelableArrayList("classifies", classifies);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // doLoadingNews reads classifies.get(position), so arguments from getInstance with a valid
        // index are needed before the view is created.
        if (getArguments() != null) {
            position = getArguments().getInt("position");
            classifies = getArguments().getParcelableArrayList("classifies");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_pager_recyclerview, container, false);
        // Fills the @ViewInject fields mRecyclerView and swipeRefreshLayout from rootView; it must
        // run before initSwipeRefreshLayout and the RecyclerView setup use them.
        ViewUtils.inject(this, rootView);
        initSwipeRefreshLayout();
        final LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(llm);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Pull-to-refresh is allowed only while item 0 is fully visible, so a downward
                // swipe further down the list scrolls instead of refreshing.
                int topRowVerticalPosition = llm.findFirstCompletelyVisibleItemPosition();
                swipeRefreshLayout.setEnabled(topRowVerticalPosition == 0);
            }
        });
        mRecyclerView.setHasFixedSize(false);
        newsListAdapter = new NewsListAdapter();
        mRecyclerView.setAdapter(newsListAdapter);
        // The first load counts as a refresh: it starts at page 0 and has no loader button to
        // update.
        doLoadingNews(true, null);
        return rootView;
    }

    private void initSwipeRefreshLayout() {
        // 设置刷新时动画的颜色
        swipeRefreshLayout.setColorSchemeResources(R.color.swipeRefreshLayout_color0, R.color.swipeRefreshLayout_color1,
                R.color.swipeRefreshLayout_color2, R.color.swipeRefreshLayout_color3);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull always reloads from page 0 and, when the reply has items, replaces
                // contentList.
                doLoadingNews(true, null);
            }
        });
    }

    public NewsListAdapter getAdapter() {
        return newsListAdapter;
    }

    /**
     * isRefresh chooses between restarting at page 0 and continuing after mContentPager; tv_loader
     * is the load-more button the callbacks update, or null for initial and pull loads.
     */
    private void doLoadingNews(final boolean isRefresh, final ActionProcessButton tv_loader) {
        final ContentListEngine pagerEngine = new ContentListEngine();
        final Classify classify = classifies.get(position);
        final ContentPager contentPager = new ContentPager();
        contentPager.setContentId(classify.getClId());
        // Example: if getDefCount returns 10, a refresh requests begin 0 and stores ybPage 10; the
        // next load-more begins at 10 and stores 20. Because mContentPager only advances on a
        // reply with items, a failed or empty load repeats the same offset.
        if (isRefresh || mContentPager == null) {
            contentPager.setBeginPage(0);
        } else {
            contentPager.setBeginPage(mContentPager.getYbPage());
        }
        // endPage is set to the page size itself, not to beginPage plus the page size.
        contentPager.setEndPage(contentPager.getDefCount());
        contentPager.setYbPage(contentPager.getBeginPage() + contentPager.getDefCount());
        pagerEngine.doTask4Pager(contentPager, new HttpResponseListener() {
            @Override
            public void onFailure(HttpException err, String info) {
                super.onFailure(err, info);
                // Both callbacks hide the refresh spinner only after a one-second delay.
                swipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 1000);
                // Re-enabling the button lets the user retry the same page by clicking it.
                if (tv_loader != null) {
                    tv_loader.setEnabled(true);
                    tv_loader.setProgress(-1);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                super.onSuccess(info);
                // The reply can arrive after the fragment is detached, when getActivity is null;
                // the Toast below needs that context, so the whole reply is dropped.
                if (getActivity() == null) return;
                swipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 1000);

                // doJson also sets resultCode and resultMsg on the engine, which are read right
                // after; only resultCode 0 is treated as usable data.
                List<NewsContent> contents = pagerEngine.doJson(info.result);
                if (pagerEngine.resultCode == 0) {
                    if (contents != null && contents.size() > 0) {
                        // The requested pager is kept only here, so ybPage moves past a page only
                        // once that page has returned items.
                        mContentPager = contentPager;
                        if (isRefresh) {
                            contentList.clear();
                        }
                        // contains relies on NewsContent's equals, so items equal to listed ones
                        // are skipped. Example: oldSize 10 and a reply of 10 with 3 already
                        // present adds 7, notified as 7 rows inserted at 10, ahead of the loader
                        // row, which moves to 17.
                        int oldSize = contentList.size();
                        for (NewsContent newContent : contents) {
                            if (!contentList.contains(newContent)) {
                                contentList.add(newContent);
                            }
                        }
                        if (isRefresh) {
                            // A refresh cleared and rebuilt the list, so every position may have
                            // changed and a full change notice is used.
                            newsListAdapter.notifyDataSetChanged();
                        } else {
                            // Only the entries that passed the duplicate check were added.
                            newsListAdapter.notifyItemRangeInserted(oldSize, contentList.size() - oldSize);
                        }
                    }
                } else {
                    // The server message is shown only for refreshes; a failing load-more stays
                    // silent and only updates the button below.
                    if (isRefresh) {
                        Toast.makeText(getActivity(), pagerEngine.resultMsg, Toast.LENGTH_SHORT).show();
                    }
                }
                // The button follows whether items came back, whatever resultCode was: items leave
                // it clickable, while a null or empty reply disables it with progress -1 until the
                // loader row is bound again.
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

    @Override
    public void onResume() {
        super.onResume();
        // Rebinding on resume includes the loader row, and binding that row schedules another
        // load-more.
        newsListAdapter.notifyDataSetChanged();
    }

    /**
     * Adapter over contentList plus one loader row at the end; getItemViewType picks one of six
     * layouts, onCreateViewHolder inflates it and onBindViewHolder fills it.
     */
    public class NewsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * View type constants, each matching the holder class tagged with the same number in its
         * doc comment; TYPE_2 is the plain card, which onCreateViewHolder builds in its default
         * branch.
         */
        public final int TYPE_2 = 1002;
        public final int TYPE_Loader = 1010;
        public final int TYPE_GTITLE = 1003;
        public final int TYPE_GITEM = 1004;
        public final int TYPE_GEND = 1005;
        public final int TYPE_GONE = 1006;

        @Override
        public int getItemViewType(int position) {
            int result = TYPE_GTITLE;
            // The position after the data is the loader row; it is checked before contentList.get
            // so the list is never indexed past its end.
            if (position == contentList.size()) {
                result = TYPE_Loader;
                return result;
            }
            NewsContent newsContent = contentList.get(position);
            // Items without a group title are plain cards, whatever their neighbours are.
            if (TextUtils.isEmpty(newsContent.getGroupTitle())) {
                result = TYPE_2;
                return result;
            }
            // Items with a group title are classed by comparing titles with their neighbours. For
            // titles A,A,A,B: index 0 has no previous item and its next is A, giving GTITLE; 1
            // gives GITEM; 2 has next B, giving GEND; 3 differs from its previous item and has no
            // next item, giving GONE. A neighbour with an empty title never compares equal.
            NewsContent newsContentPrev = tryGetNewsContent(position - 1);
            NewsContent newsContentNext = tryGetNewsContent(position + 1);
            // 数据类型为1003/1004/1005/1006
            if (newsContentPrev == null) {
                if (newsContentNext != null) {
                    if (newsContent.getGroupTitle().equals(newsContentNext.getGroupTitle())) {
                        result = TYPE_GTITLE;
                    } else {
                        result = TYPE_GONE;
                    }
                } else {
                    result = TYPE_GONE;
                }
            } else {// newsContentPrev != null
                if (newsContent.getGroupTitle().equals(newsContentPrev.getGroupTitle())) {
                    // same
                    if (newsContentNext != null) {
                        if (newsContent.getGroupTitle().equals(newsContentNext.getGroupTitle())) {
                            result = TYPE_GITEM;
                        } else {
                            result = TYPE_GEND;
                        }
                    } else {
                        result = TYPE_GEND;
                    }
                } else {
                    // not same
                    // 如果下一个item是同一组则作为分组标题，否则单独成组
                    if (newsContentNext != null) {
                        if (newsContent.getGroupTitle().equals(newsContentNext.getGroupTitle())) {
                            result = TYPE_GTITLE;
                        } else {
                            result = TYPE_GONE;
                        }
                    } else {
                        result = TYPE_GONE;
                    }
                }
            }
            return result;
        }

        /**
         * Returns null for an index out of range, such as -1 or contentList.size(), because
         * ArrayList.get throws and the exception is swallowed; getItemViewType reads null as no
         * neighbour.
         */
        private NewsContent tryGetNewsContent(int position) {
            NewsContent content = null;
            try {
                content = contentList.get(position);
            } catch (Exception e) {
            }
            return content;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewtype) {
            RecyclerView.ViewHolder holder;
            View v;
            // Any type not listed, TYPE_2 included, falls to the plain card layout.
            switch (viewtype) {
                case TYPE_GTITLE:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_group_title, parent, false);
                    holder = new GroupTitleHolder(v);
                    break;
                case TYPE_GITEM:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_group_common, parent, false);
                    holder = new GroupItemHolder(v);
                    break;
                case TYPE_GEND:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_group_end, parent, false);
                    holder = new GroupEndHolder(v);
                    break;
                case TYPE_GONE:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_group_one, parent, false);
                    holder = new GroupOneHolder(v);
                    break;
                case TYPE_Loader:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_news_loading, parent, false);
                    holder = new LoaderHolder(v);
                    break;
                default:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_news_common, parent, false);
                    holder = new ItemHolder(v);
                    break;
            }
            return holder;
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int margin = getResources().getDimensionPixelOffset(R.dimen.margin_item_horizontal);
            // The type is recomputed from the current contentList and must match the holder class
            // onCreateViewHolder made for it, or the casts below fail.
            int type = getItemViewType(position);
            switch (type) {
                case TYPE_GTITLE:
                case TYPE_GITEM:
                case TYPE_GEND:
                case TYPE_GONE:
                    NewsContent newsContent = contentList.get(position);
                    // GroupOneHolder extends GroupEndHolder, so a one-item group matches both
                    // checks below and sets sign twice with the same text.
                    if (holder instanceof GroupTitleHolder) {
                        ((GroupTitleHolder) holder).typeName.setText(newsContent.getGroupTitle());
                    }
                    if (holder instanceof GroupEndHolder) {
                        GroupEndHolder tHolder = (GroupEndHolder) holder;
                        tHolder.sign.setText(newsContent.getGroupTjTitle());
                    }
                    if (holder instanceof GroupOneHolder) {
                        GroupOneHolder tHolder = (GroupOneHolder) holder;
                        tHolder.sign.setText(newsContent.getGroupTjTitle());
                        tHolder.typeName.setText(newsContent.getGroupTitle());
                    }
                    // All four group holders extend GroupItemHolder, so this cast holds for each
                    // of them, and every group row gets its title, click handler and thumbnail.
                    GroupItemHolder gItemHolder = (GroupItemHolder) holder;
                    gItemHolder.title.setText(newsContent.getContTitle());
                    bindClickAction(newsContent, gItemHolder.lllayout);
                    showImage(gItemHolder.img, newsContent);
                    break;
                case TYPE_Loader:
                    LoaderHolder loaderHolder = (LoaderHolder) holder;
                    // The cast requires LL_content's parent in the loading layout to be a
                    // LinearLayout; the plain card below has the same requirement.
                    LinearLayout.LayoutParams lp4 = (LinearLayout.LayoutParams) loaderHolder.LL_content.getLayoutParams();
                    lp4.setMargins(margin, 0, margin, 0);
                    // The label depends on whether any items have been loaded yet.
                    if (contentList.size() == 0) {
                        loaderHolder.tv_loader.setText("\u70b9\u51fb\u7acb\u5373\u5237\u65b0");
                    } else {
                        loaderHolder.tv_loader.setText("\u70b9\u51fb\u52a0\u8f7d\u66f4\u591a...");
                    }
                    // Binding the row starts a load by itself, so scrolling the loader into view
                    // fetches the next page without a click.
                    loaderHolder.autoLoadingMore();
                    break;
                default:
                    NewsContent newsContent2 = contentList.get(position);
                    ItemHolder itemHolder = (ItemHolder) holder;
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) itemHolder.LL_content.getLayoutParams();
                    lp.setMargins(margin, 0, margin, margin);

                    // The sign shows only for this typeId; INVISIBLE keeps its space in the
                    // layout, unlike GONE.
                    if (newsContent2.getTypeId().equals("380")) {
                        itemHolder.home_pager_msgSign.setVisibility(View.VISIBLE);
                    } else {
                        itemHolder.home_pager_msgSign.setVisibility(View.INVISIBLE);
                    }
                    bindClickAction(newsContent2, itemHolder.LL_content);
                    itemHolder.home_pager_msgDesc.setText(newsContent2.getContTitle());
                    itemHolder.home_pager_msgFrom.setText(newsContent2.getClName());
                    itemHolder.home_pager_msgPubTime.setText(newsContent2.getDateStatus());
                    // Prefixing "" turns the int into text; passing an int straight to setText
                    // would be read as a string resource id.
                    itemHolder.home_pager_msgComments.setText("" + newsContent2.getContCount());
                    itemHolder.home_pager_msgHits.setText("" + newsContent2.getHits());
                    showBigImage(itemHolder.home_pager_msgImg, newsContent2);
                    break;
            }
        }

        /**
         * A click opens NewsDetailsActivity with the item and the source "HOME"; putExtra needs
         * NewsContent to be Parcelable or Serializable.
         */
        private void bindClickAction(final NewsContent newsContent, LinearLayout lllayout) {
            lllayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), NewsDetailsActivity.class);
                    intent.putExtra("NewsContent", newsContent);
                    intent.putExtra("SRC", "HOME");
                    getActivity().startActivity(intent);
                }
            });
        }

        private void showImage(ImageView imageView, NewsContent newsContent) {
            ImageLoaderUtils.displayImg4News(getActivity(), imageView, newsContent.getImgUrl(), mRecyclerView);
        }

        private void showBigImage(ImageView imageView, NewsContent newsContent) {
            WindowManager wm = getActivity().getWindowManager();
            Display display = wm.getDefaultDisplay();
            Point p = new Point();
            display.getSize(p);
            int w = p.x;
            // The height is 94% of the screen width, halved. Example: 1080 px wide gives 1080 ×
            // 0.94 / 2 = 507.6, which becomes 507 after the int cast; it is set before loading so
            // the row is sized before the image arrives.
            double v = w * 0.94 / 2;
            int height = (int) v;
            imageView.getLayoutParams().height = height;
            ImageLoaderUtils.displayImg4News(getActivity(), imageView, newsContent.getImgUrl(), mRecyclerView);
        }

        @Override
        public int getItemCount() {
            // One more than the data count, for the loader row; with no items the count is 1 and
            // only the loader shows.
            return contentList == null ? 1 : contentList.size() + 1;
        }

        /**1003*/
        class GroupTitleHolder extends GroupItemHolder {
            @ViewInject((R.id.tv_type_name))
            TextView typeName;

            /**
             * Adds the group title label on top of the item views found by GroupItemHolder.
             */
            public GroupTitleHolder(View view) {
                super(view);
                typeName = (TextView) view.findViewById(R.id.tv_type_name);
            }
        }

        /**1004*/
        class GroupItemHolder extends RecyclerView.ViewHolder {
            @ViewInject(R.id.tv_news_hot_01)
            TextView title;
            @ViewInject(R.id.iv_news_hot_01)
            ImageView img;
            // item外面的布局
            @ViewInject(R.id.LL_content)
            LinearLayout lllayout;

            /**
             * These group holders find their views with findViewById in the constructor rather
             * than through ViewUtils.inject.
             */
            public GroupItemHolder(View view) {
                super(view);
                title = (TextView) view.findViewById(R.id.tv_news_hot_01);
                img = (ImageView) view.findViewById(R.id.iv_news_hot_01);
                lllayout = (LinearLayout) view.findViewById(R.id.LL_content);
            }
        }

        /**1005*/
        class GroupEndHolder extends GroupItemHolder {

            /**
             * Filled with getGroupTjTitle when bound.
             */
            TextView sign;

            public GroupEndHolder(View view) {
                super(view);
                sign = (TextView) view.findViewById(R.id.home_pager_msgSign);
            }
        }

        /**1006*/
        class GroupOneHolder extends GroupEndHolder {
            /**
             * Inherits the item views and sign, and adds the title label, because a one-item group
             * shows both title and end-row text.
             */
            TextView typeName;

            public GroupOneHolder(View view) {
                super(view);
                typeName = (TextView) view.findViewById(R.id.tv_type_name);
            }
        }

        /**1002*/
        class ItemHolder extends RecyclerView.ViewHolder {

            @ViewInject(R.id.LL_content)
            LinearLayout LL_content;
            @ViewInject(R.id.home_pager_msgDesc)
            TextView home_pager_msgDesc;
            @ViewInject(R.id.home_pager_msgSign)
            TextView home_pager_msgSign;
            @ViewInject(R.id.home_pager_msgFrom)
            TextView home_pager_msgFrom;
            @ViewInject(R.id.home_pager_msgImg)
            ImageView home_pager_msgImg;
            @ViewInject(R.id.home_pager_msgPubTime)
            TextView home_pager_msgPubTime;
            @ViewInject(R.id.home_pager_msgComments)
            TextView home_pager_msgComments;
            @ViewInject(R.id.home_pager_msgHits)
            TextView home_pager_msgHits;

            public ItemHolder(View view) {
                super(view);
                // Fills the annotated fields, so each id must exist in the plain card layout.
                ViewUtils.inject(this, view);
            }
        }

        /**1010*/
        class LoaderHolder extends RecyclerView.ViewHolder {

            @ViewInject(R.id.LL_content)
            LinearLayout LL_content;
            @ViewInject(R.id.tv_loader)
            private ActionProcessButton tv_loader;

            /**
             * The button is disabled first, so clicks during the 700 ms delay and the request
             * cannot start extra loads; the doLoadingNews callbacks enable it again. The Runnable
             * is posted on the button, so it runs on the UI thread.
             */
            private void autoLoadingMore() {
                tv_loader.setProgress(50);
                tv_loader.setEnabled(false);
                tv_loader.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doLoadingNews(false, tv_loader);
                    }
                }, 700);
            }

            public LoaderHolder(View view) {
                super(view);
                ViewUtils.inject(this, view);
                // A click runs the same load-more path, which lets the user retry after a failure
                // leaves the button enabled.
                tv_loader.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        autoLoadingMore();
                    }
                });
            }
        }
    }
}
