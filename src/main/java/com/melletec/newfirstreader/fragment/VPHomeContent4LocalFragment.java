/*
 * Shows a pull-to-refresh, paged list of news for the device's current city, plus a footer row
 * that loads more pages. Creating the view starts a Baidu location request, and the location
 * callback triggers the first refresh through doLoadingNews. Each response either replaces or
 * extends contentList, and the pager of the last non-empty success is kept in mContentPager so the
 * next page can continue from it. The adapter shows one row per entry in contentList, then a
 * loader footer. Binding that footer while news exists starts the next page load, and the footer
 * button's state is what ends that loop.
 */
package com.melletec.newfirstreader.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.dd.processbutton.iml.ActionProcessButton;
import com.melletec.baidusdk.BaiduLocationHelper;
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
 * Holds the list, adapter and paging state for one home pager page; every load result lands in
 * contentList and the adapter reads that same list.
 */
public class VPHomeContent4LocalFragment extends Fragment {
    private BaiduLocationHelper baiduLocationHelper;
    /**
     * Filled by the location callback with the "市" character removed, then passed unchanged to
     * every request; it stays null until a location arrives.
     */
    private String city;
    private int position;
    private ContentPager mContentPager = null;// 最近一次成功加载的分页信息
    private List<NewsContent> contentList = new ArrayList<>();
    private ArrayList<Classify> classifies;
    private NewsListAdapter newsListAdapter;
    @ViewInject(R.id.mRecyclerView)
    private RecyclerView mRecyclerView;
    @ViewInject(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Factory that packs the position and classify list into the arguments Bundle, so they survive
     * re-creation and are read back in onCreate under the same keys.
     */
    public static Fragment getInstance(ArrayList<Classify> classifies, int position) {
        Fragment fg = new VPHomeContent4LocalFragment();
        Bundle bd = new Bundle();
        bd.putInt("position", position);
        bd.putParcelableArrayList("classifies", classifies);
        fg.setArguments(bd);
        return fg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them position stays 0 and classifies stays null.
        if (getArguments() != null) {
            position = getArguments().getInt("position");
            classifies = getArguments().getParcelableArrayList("classifies");
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_pager_recyclerview, container, false);
        ViewUtils.inject(this, view);
        initSwipeRefreshLayout();

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(llm);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Pull-to-refresh is enabled only while the first row is fully visible, so a
                // downward drag in mid-list scrolls instead of refreshing.
                swipeRefreshLayout.setEnabled(llm.findFirstCompletelyVisibleItemPosition() == 0);
            }
        });

        mRecyclerView.setHasFixedSize(false);

        newsListAdapter = new NewsListAdapter();
        mRecyclerView.setAdapter(newsListAdapter);
        //初始化百度定位
        baiduLocationHelper = new BaiduLocationHelper(getActivity(), new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                // Each location fix with a non-empty city triggers a full refresh, so a second fix
                // reloads page one for the new city.
                city = bdLocation.getCity();
                if (!TextUtils.isEmpty(city)) {
                    city = city.replace("市", "");
                    System.out.println("当前本地城市：city=" + city);
                    doLoadingNews(true,null);//开始加载数据
                } else {
                    System.out.println("定位城市失败：city=" + city);
                }
            }
        });
        baiduLocationHelper.start();//开始定位
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Location updates stop when the fragment leaves the screen; nothing shown here restarts
        // them, because start() runs only in onCreateView.
        baiduLocationHelper.stop();//关闭定位
    }

    private void initSwipeRefreshLayout() {
        //设置SwipeRefreshLayout的颜色方案
        swipeRefreshLayout.setColorScheme(R.color.swipeRefreshLayout_color0,
                R.color.swipeRefreshLayout_color1,
                R.color.swipeRefreshLayout_color2,
                R.color.swipeRefreshLayout_color3);
        //设置下拉刷新事件
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull always reloads from the first page and replaces the list.
                doLoadingNews(true,null);//开始加载数据
            }
        });
    }


    public NewsListAdapter getAdapter() {
        return newsListAdapter;
    }

    /**
     * Builds a new pager for each call, so concurrent calls do not share request state. A refresh,
     * or a load with no prior success, starts at 0. Otherwise it starts at the previous pager's
     * ybPage. For example, if getDefCount() returned 10, the first load records ybPage 10 and the
     * next one begins at 10 and records 20. tv_loader is the footer button when the call comes
     * from the footer, and null for refreshes.
     */
    private void doLoadingNews(final boolean isRefresh, final ActionProcessButton tv_loader) {
        final ContentListEngine pagerEngine = new ContentListEngine();
        final ContentPager contentPager = new ContentPager();
        if (isRefresh || mContentPager == null) {
            contentPager.setBeginPage(0);
        } else {
            contentPager.setBeginPage(mContentPager.getYbPage());
        }
        contentPager.setEndPage(contentPager.getDefCount());
        // ybPage is where the following page must begin, and it is only carried forward once this
        // response succeeds with data.
        contentPager.setYbPage(contentPager.getBeginPage() + contentPager.getDefCount());

        pagerEngine.doTask4Location(city,contentPager, new HttpResponseListener() {
            @Override
            public void onFailure(HttpException err, String info) {
                super.onFailure(err, info);
                // The refresh spinner is cleared after a one-second delay whether or not a pull
                // started it.
                swipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 1000);

                // Re-enables the footer after a failed request so the user can tap to retry, and
                // sets progress to -1.
                if (tv_loader != null) {
                    tv_loader.setEnabled(true);
                    tv_loader.setProgress(-1);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
                super.onSuccess(info);
                // Stops here if the fragment was detached while the request ran, because
                // getActivity() is used for the toast below.
                if (getActivity() == null) return;
                swipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 1000);

                List<NewsContent> contents = pagerEngine.doJson(info.result);
                if (pagerEngine.resultCode == 0) {
                    if (contents != null && contents.size() > 0) {
                        // The pager is kept only on a non-empty success, so an empty or failed
                        // page leaves the next request starting at the same offset.
                        mContentPager = contentPager;
                        if (isRefresh) {
                            contentList.clear();
                        }
                        contentList.addAll(contents);

                        if (isRefresh) {
                            newsListAdapter.notifyDataSetChanged();
                        } else {
                            // Every appended row is announced, from the old list size; the loader
                            // row shifts down past them.
                            newsListAdapter.notifyItemRangeInserted(contentList.size() - contents.size(), contents.size());//这才加载更多
                        }
                    }
                } else {
                    // An error message is toasted only for refreshes, so failing page loads stay
                    // silent apart from the log line.
                    if (isRefresh) {
                        Toast.makeText(getActivity().getApplicationContext(), pagerEngine.resultMsg, Toast.LENGTH_SHORT).show();
                    }
                    System.out.println("本地新闻：" + pagerEngine.resultMsg);
                }


                // A page with rows leaves the footer usable (progress 0). An empty page disables
                // it and sets progress -1, which keeps the bind-triggered auto load from firing
                // another request.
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
     * Positions 0 to size-1 map to contentList and position size is the footer. For example, with
     * 3 news items there are 4 rows and row 3 is the loader.
     */
    public class NewsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final int TYPE_2 = 1002;
        public final int TYPE_Loader = 1010;

        // 最后一个位置为加载更多条目，其余为新闻条目
        @Override
        public int getItemViewType(int position) {
            return position == contentList.size() ? TYPE_Loader : TYPE_2;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewtype) {
            View v = null;
            RecyclerView.ViewHolder holder = null;
            // Any view type other than the loader gets the news item layout.
            switch (viewtype) {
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
            // News rows get the horizontal margin on both sides plus a bottom margin; the footer
            // gets no bottom margin.
            int margin = getResources().getDimensionPixelOffset(R.dimen.margin_item_horizontal);
            if (getItemViewType(position) == TYPE_Loader) {// 如果当前位置为最后一个则显示为加载更多
                LoaderHolder loaderHolder = (LoaderHolder) holder;
                LinearLayout.LayoutParams lp4 = (LinearLayout.LayoutParams) loaderHolder.LL_content.getLayoutParams();
                lp4.setMargins(margin, 0, margin, 0);

                // With no news yet, the footer reads as a refresh prompt and waits for a tap: the
                // refresh started by the location callback fills the list. Otherwise binding the
                // footer starts a load at once, so reaching the end of the list pages
                // automatically.
                if (contentList.size() == 0) {
                    loaderHolder.tv_loader.setText("点击立即刷新");
                } else {
                    loaderHolder.tv_loader.setText("点击加载更多...");
                }
                // Every bind of the footer under news schedules a request, and the footer is
                // rebound after each notify. An empty or failed page therefore stops the loop only
                // because of the button state set in the response.
                if (contentList.size() > 0) {
                    loaderHolder.autoLoadingMore();
                }
            } else {// 否则显示为图文新闻条目
                // Only positions below contentList.size() reach this branch, so the get cannot go
                // past the end.
                NewsContent newsContent = contentList.get(position);
                ItemHolder itemHolder = (ItemHolder) holder;
                LinearLayout.LayoutParams lp4 = (LinearLayout.LayoutParams) itemHolder.LL_content.getLayoutParams();
                lp4.setMargins(margin, 0, margin, margin);

                // The sign badge keeps its space but is hidden for local news.
                itemHolder.home_pager_msgSign.setVisibility(View.INVISIBLE);
                itemHolder.home_pager_msgDesc.setText(newsContent.getContTitle());
                itemHolder.home_pager_msgFrom.setText(newsContent.getClName());
                itemHolder.home_pager_msgPubTime.setText(newsContent.getDateStatus());

                // Counts are concatenated with an empty string so that setText receives text.
                itemHolder.home_pager_msgComments.setText(newsContent.getContCount() + "");//评论数
                itemHolder.home_pager_msgHits.setText(newsContent.getHits() + "");//阅读数

                // Fixes the image height before loading, so a row keeps its height while the image
                // is still being fetched.
                itemHolder.home_pager_msgImg.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.home_pager_msgHight_tuijian);
                ImageLoaderUtils.displayImg4News(getActivity(), itemHolder.home_pager_msgImg, newsContent.getImgUrl(), mRecyclerView);
            }
        }

        @Override
        public int getItemCount() {
            return contentList == null ? 1 : contentList.size() + 1; // 新闻条数 + 加载更多的item条目
        }

        /// item_home_news_common.xml中的针对(RecyclerView)Item项目的ViewHolder类。
        class ItemHolder extends RecyclerView.ViewHolder {
            @ViewInject(R.id.home_pager_msgSign)
            TextView home_pager_msgSign;
            @ViewInject(R.id.home_pager_msgDesc)
            TextView home_pager_msgDesc;
            @ViewInject(R.id.home_pager_msgFrom)
            TextView home_pager_msgFrom;
            @ViewInject(R.id.home_pager_msgPubTime)
            TextView home_pager_msgPubTime;
            @ViewInject(R.id.home_pager_msgHits)
            TextView home_pager_msgHits;
            @ViewInject(R.id.home_pager_msgComments)
            TextView home_pager_msgComments;
            @ViewInject(R.id.home_pager_msgImg)
            ImageView home_pager_msgImg;
            @ViewInject(R.id.LL_content)
            LinearLayout LL_content;

            /**
             * The click handler reads the holder's position when the tap happens rather than at
             * bind time, so rows inserted above still open the right entry.
             */
            public ItemHolder(View view) {
                super(view);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = getPosition();
                        NewsContent newsContent = contentList.get(position);
                        Intent intent = new Intent(getActivity(), NewsDetailsActivity.class);
                        // The detail screen receives the whole entry plus a SRC tag of "HOME".
                        intent.putExtra("NewsContent", newsContent);
                        intent.putExtra("SRC", "HOME");
                        getActivity().startActivity(intent);

                    }
                });
                // Injection fills the view fields after the listener is set; the listener uses
                // none of them.
                ViewUtils.inject(this, view);
            }
        }

        /// 用于加载更多列表项的ViewHolder类。
        class LoaderHolder extends RecyclerView.ViewHolder {
            /**
             * Footer holder. Its button both shows load progress and starts page loads, either
             * when tapped or when bound.
             */
            @ViewInject(R.id.LL_content)
            LinearLayout LL_content;
            @ViewInject(R.id.tv_loader)
            private ActionProcessButton tv_loader;

            /**
             * Sets progress to 50 and disables the button before the 700 ms delay, so taps during
             * the wait cannot queue a second request. After the delay it asks for the next page
             * without refreshing and passes the button so the response can reset it. If no load
             * has succeeded yet, mContentPager is null, so this request starts at page 0.
             */
            private void autoLoadingMore() {
                tv_loader.setProgress(50);
                tv_loader.setEnabled(false);
                tv_loader.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doLoadingNews(false,tv_loader);//进行网络请求分页加载数据
                    }
                }, 700);
            }

            public LoaderHolder(View view) {
                super(view);
                ViewUtils.inject(this, view);
                // Tapping the footer runs the same path as the automatic load, including the "tap
                // to refresh" case shown while the list is empty.
                tv_loader.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //加载更多
                        autoLoadingMore();
                    }
                });
            }
        }


    }
}
