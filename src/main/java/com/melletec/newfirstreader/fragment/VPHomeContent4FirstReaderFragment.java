/*
 * Shows one news category as a scrolling list of mixed card layouts. Pages of items are fetched
 * from the network and either replace the list or are appended to it. getInstance stores the
 * category list and index as arguments, and onCreate reads them back. onCreateView injects the
 * views, wires pull-to-refresh and the adapter, then starts a first load. doLoadingNews fills the
 * shared mContentPager, calls ContentListEngine, and on success updates contentList, which the
 * inner adapter reads directly. The adapter adds a loader row after the data rows: tapping it
 * loads the next page, and tapping a card opens NewsDetailsActivity for that item.
 */
package com.melletec.newfirstreader.fragment;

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
 * Each instance shows the category at position in classifies, and the host activity must implement
 * FirstReaderPagerListener.
 */
public class VPHomeContent4FirstReaderFragment extends Fragment{

    /**
     * Index into classifies that picks which category's id is sent with every load request.
     */
    private int position;//栏目位置
    /**
     * Paging request state reused across loads: ybPage from the last successful response becomes
     * the begin page of the next load-more.
     */
    private ContentPager mContentPager = new ContentPager();
    /**
     * Backing list the adapter reads directly: data row i shows contentList.get(i), and the
     * adapter adds one loader row after the last item.
     */
    private List<NewsContent> contentList = new ArrayList<NewsContent>();
    private NewsListAdapter newsListAdapter;
    private ArrayList<Classify> classifies;
    private FirstReaderPagerListener mCallbacks;
    /**
     * True while a load-more request is outstanding. The loader row tap sets it, and the failure
     * or success of that request clears it, so repeated taps don't start parallel page loads.
     */
    private boolean isLoadingMore = false;
    /**
     * Filled by ViewUtils.inject in onCreateView, so this is null until the view has been created.
     */
    @ViewInject(R.id.mRecyclerView)
    private RecyclerView mRecyclerView;
    @ViewInject(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Factory method to generate a new instance of the fragment given an index.
     * Caller supplies index, list data as arguments.
     *
     */
    public static Fragment getInstance(ArrayList<Classify> classifies, int position) {
        // The values go into the argument bundle rather than fields, so Android restores them with
        // the fragment when it recreates it.
        VPHomeContent4FirstReaderFragment fragment = new VPHomeContent4FirstReaderFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putParcelableArrayList("classifies",classifies);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These read back what getInstance stored; doLoadingNews needs classifies to be non-null
        // and to hold an entry at position.
        if (getArguments() != null) {
            position = getArguments().getInt("position");
            classifies = getArguments().getParcelableArrayList("classifies");

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_pager_recyclerview, container, false);

        // Injection must run before initSwipeRefreshLayout and the RecyclerView setup below, since
        // both use the injected fields.
        ViewUtils.inject(this,rootView);

        initSwipeRefreshLayout();

        final LinearLayoutManager llm = new LinearLayoutManager(getActivity());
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
                // Pull-to-refresh is enabled only while the first item is fully visible. For
                // example, once item 2 is the first fully visible row, the call returns 2 and the
                // swipe layout is disabled, so a downward drag scrolls the list instead of
                // refreshing.
                swipeRefreshLayout.setEnabled(llm.findFirstCompletelyVisibleItemPosition() == 0);
            }
        });
        mRecyclerView.setHasFixedSize(false);
        newsListAdapter = new NewsListAdapter();
        mRecyclerView.setAdapter(newsListAdapter);
        // The first load is a refresh: it starts at begin page 0 and clears the list before adding
        // the result.
        doLoadingNews(true);
        return rootView;
    }

    private void initSwipeRefreshLayout(){
        //颜色
        swipeRefreshLayout.setColorScheme(R.color.swipeRefreshLayout_color0,
                R.color.swipeRefreshLayout_color1,
                R.color.swipeRefreshLayout_color2,
                R.color.swipeRefreshLayout_color3);
        //监听
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-down reloads from the first page and replaces the current items.
                doLoadingNews(true);
            }
        });
    }

    /**
     * Builds the request in mContentPager and sends it through ContentListEngine. The callbacks
     * stop the refresh indicator, clear the load-more flag for load-more calls, and either merge
     * the parsed items into contentList or show the server message.
     */
    private void doLoadingNews(final boolean isRefresh) {
        final ContentListEngine pagerEngine = new ContentListEngine();

        // ArrayList.get throws if position is outside classifies.
        Classify classify = classifies.get(position);
        mContentPager.setContentId(classify.getClId());

        // A refresh restarts at page 0, while load-more continues from ybPage. Only a successful
        // response updates ybPage, so a failed load-more asks for the same page next time.
        if(isRefresh){
            mContentPager.setBeginPage(0);
        }else{
            mContentPager.setBeginPage(mContentPager.getYbPage());
        }
        // The end value is set from defCount on every call, for refresh and load-more alike.
        mContentPager.setEndPage(mContentPager.getDefCount());

        pagerEngine.doTask4Pager(mContentPager, new HttpResponseListener() {

            @Override
            public void onFailure(HttpException err, String info) {
                super.onFailure(err, info);
                // Only load-more uses the isLoadingMore flag, so a failed refresh leaves it
                // unchanged.
                if (!isRefresh) {
                    isLoadingMore = false;
                }

                //加载更多结束
                swipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The indicator is hidden after a 1000 ms delay on failure too, so a
                        // failed request also stops the refresh animation.
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 1000);
            }

            @Override
            public void onSuccess(ResponseInfo<String> info) {
            super.onSuccess(info);
            // Stops here if the fragment is no longer attached, because getActivity is needed
            // below for the toast.
            if (getActivity() == null) return;
            if (!isRefresh) {
                isLoadingMore = false;
            }
            //加载更多结束
            swipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }, 1000);

            // The engine's resultCode, resultMsg and ybPage are read only after doJson has run on
            // the response body.
            List<NewsContent> contents = pagerEngine.doJson(info.result);

            // resultCode 0 is the success case. For example, with 10 items shown, a load-more
            // returning 10 gives 20 items and moves the loader row to position 20. Any other code
            // shows resultMsg and leaves the list and ybPage unchanged.
            if (pagerEngine.resultCode == 0) {
                mContentPager.setYbPage(pagerEngine.ybPage);
                if (isRefresh) {
                    contentList.clear();
                }
                contentList.addAll(contents);
                // Rebinding every row recomputes each row's view type from its position, including
                // the loader row's new position.
                newsListAdapter.notifyDataSetChanged();
            }else{
                Toast.makeText(getActivity(), pagerEngine.resultMsg, Toast.LENGTH_SHORT).show();
            }
        }
            });
    }

    /**
     * 加载下一页
     */
    private void getNextPager(){
        doLoadingNews(false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The activity must implement FirstReaderPagerListener; otherwise attaching fails with a
        // ClassCastException.
        try {
            mCallbacks = (FirstReaderPagerListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the activity reference so the fragment holds none after detaching.
        mCallbacks = null;
    }

    public interface FirstReaderPagerListener {
        void onFirstReaderPagerCallback(int id);
    }

    //ReclyclerView适配器
    class NewsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * View type codes returned by getItemViewType and switched on when creating and binding
         * holders; only their distinctness matters.
         */
        public final int TYPE_1 = 1001;//顶头大图
        public final int TYPE_2 = 1002;//大图
        public final int TYPE_6 = 1006;//热点新闻,在一起小图
        public final int TYPE_7 = 1007;//热点新闻,在一起小图
        public final int TYPE_8 = 1008;//热点新闻,在一起小图
        public final int TYPE_9 = 1009;//小图
        public final int TYPE_Loader = 1010;//数据加载视图

        @Override
        public int getItemViewType(int position) {

            int viewtype = 0;
            // The last adapter position is always the loader row, because getItemCount is one more
            // than the list size.
            int count = getItemCount() - 1;
            if (count == position) {
                viewtype = TYPE_Loader;
            } else {
                // Data rows get their type from a fixed position: 0 is the top card, 1–5 are large
                // cards, 6–8 are the three pieces of the hot block, and 9 onward are small cards.
                // For example, with 4 items, positions 0–3 are TYPE_1, TYPE_2, TYPE_2, TYPE_2 and
                // position 4 is the loader.
                switch (position) {
                    case 0:
                        viewtype = TYPE_1;
                        break;
                    case 6:
                        viewtype = TYPE_6;
                        break;
                    case 7:
                        viewtype = TYPE_7;
                        break;
                    case 8:
                        viewtype = TYPE_8;
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        viewtype = TYPE_2;
                        break;
                    default:
                        viewtype = TYPE_9;
                        break;
                }
            }
            return viewtype;
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewtype) {
            View v;
            RecyclerView.ViewHolder holder = null;
            // Types 6–8 share HotHolder across three layouts, and types 1, 2 and 9 plus any
            // unknown code use HeadHoler with the common layout.
            switch (viewtype) {
                case TYPE_6:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_news_hot_header, parent, false);
                    holder = new HotHolder(v);
                    break;
                case TYPE_7:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_news_hot_medium, parent, false);
                    holder = new HotHolder(v);
                    break;
                case TYPE_8:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_news_hot_footer, parent, false);
                    holder = new HotHolder(v);
                    break;
                case TYPE_Loader:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_news_loading, parent, false);
                    holder = new LoaderHolder(v);
                    break;
                case TYPE_1:
                case TYPE_2:
                case TYPE_9:
                default:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_news_common, parent, false);
                    holder = new HeadHoler(v);
                    break;
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder0, int position) {
            // The type is recomputed from the position with the same function onCreateViewHolder
            // received it from, so the casts below match the holder class created for it.
            int type = getItemViewType(position);
            switch (type) {
                case TYPE_6:
                case TYPE_7:
                case TYPE_8:
                    HotHolder hotHolder = (HotHolder)holder0;
                    if(type == TYPE_6) {
                        LinearLayout.LayoutParams lp6 = (LinearLayout.LayoutParams) hotHolder.LL_content.getLayoutParams();
                        // Margins are raw pixel values, not dp. The hot pieces get 40 px side
                        // margins, and only the TYPE_8 piece below adds a bottom margin.
                        lp6.setMargins(40, 0, 40, 0);
                    }
                    if(type == TYPE_7){
                        LinearLayout.LayoutParams lp7 = (LinearLayout.LayoutParams) hotHolder.LL_content.getLayoutParams();
                        lp7.setMargins(40, 0, 40, 0);
                    }
                    if(type == TYPE_8){
                        LinearLayout.LayoutParams lp8 = (LinearLayout.LayoutParams) hotHolder.LL_content.getLayoutParams();
                        lp8.setMargins(40, 0, 40,40);
                    }
                    break;
                case TYPE_Loader:
                    break;
                case TYPE_1:
                case TYPE_2:
                case TYPE_9:
                default:
                    HeadHoler headHoler = (HeadHoler)holder0;
                    // TYPE_1 gets no side margins plus the headline image height and sign
                    // background, while TYPE_2 and TYPE_9 get 40 px side and bottom margins.
                    if(type == TYPE_1){
                        LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) headHoler.LL_content.getLayoutParams();
                        lp1.setMargins(0, 0, 0, 40);
                        int dimenidt1 = getResources().getDimensionPixelOffset(R.dimen.home_pager_msgHight_toutiao);
                        headHoler.home_pager_msgImg.getLayoutParams().height = dimenidt1;
                        headHoler.home_pager_msgSign.setBackgroundResource(R.drawable.ic_msgtype_toutiao);
                    }
                    if(type == TYPE_2) {
                        LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) headHoler.LL_content.getLayoutParams();
                        lp2.setMargins(40, 0, 40, 40);
                        int dimenidt2 = getResources().getDimensionPixelOffset(R.dimen.home_pager_msgHight_tuijian);
                        headHoler.home_pager_msgImg.getLayoutParams().height = dimenidt2;
                        headHoler.home_pager_msgSign.setBackgroundResource(R.drawable.ic_msgtype_tuijian);
                    }
                    if(type == TYPE_9) {
                        LinearLayout.LayoutParams lp4 = (LinearLayout.LayoutParams) headHoler.LL_content.getLayoutParams();
                        lp4.setMargins(40, 0, 40, 40);
                        int dimenidt3 = getResources().getDimensionPixelOffset(R.dimen.home_pager_msgHight_tuijian);
                        headHoler.home_pager_msgImg.getLayoutParams().height = dimenidt3;
                        // INVISIBLE hides the sign but keeps its space in the layout.
                        headHoler.home_pager_msgSign.setVisibility(View.INVISIBLE);
                    }
                    break;
            }

            if (type != TYPE_Loader) {
                // Data rows share indices with contentList, because the loader row is the only
                // extra row and it comes last.
                NewsContent newsContent= contentList.get(position);
                //为各个view关联相应的数据
                switch (type) {
                    case TYPE_6:
                    case TYPE_7:
                    case TYPE_8:
                        HotHolder hotHolder = (HotHolder)holder0;
                        ImageLoaderUtils.displayImg4News(getActivity(), hotHolder.iv_news_hot_01, newsContent.getImgUrl(), mRecyclerView);
                        hotHolder.tv_news_hot_01.setText(newsContent.getContTitle());
                        break;
                    case TYPE_1:
                    case TYPE_2:
                    case TYPE_9:
                    default:
                        HeadHoler headHoler = (HeadHoler)holder0;
                        ImageLoaderUtils.displayImg4News(getActivity(), headHoler.home_pager_msgImg, newsContent.getImgUrl(), mRecyclerView);
                        headHoler.home_pager_msgDesc.setText(newsContent.getContTitle());
                        headHoler.home_pager_msgFrom.setText(newsContent.getClName());
                        headHoler.home_pager_msgPubTime.setText(newsContent.getDateStatus());
                        // Concatenating to a string makes setText take text, since an int argument
                        // would be read as a string resource id.
                        headHoler.home_pager_msgComments.setText(""+newsContent.getComCount());
                        break;
                }
            }
        }

        @Override
        public int getItemCount() {

            // This is always at least 1, so an empty or null list still shows the loader row.
            return (contentList == null ? 1: contentList.size()+1);
        }

        class HeadHoler extends RecyclerView.ViewHolder {
            @ViewInject(R.id.LL_content)
            LinearLayout LL_content;
            @ViewInject(R.id.home_pager_msgImg)
            ImageView home_pager_msgImg;
            @ViewInject(R.id.home_pager_msgDesc)
            TextView home_pager_msgDesc;
            @ViewInject(R.id.home_pager_msgSign)
            TextView home_pager_msgSign;
            @ViewInject(R.id.home_pager_msgPubTime)
            TextView home_pager_msgPubTime;
            @ViewInject(R.id.home_pager_msgFrom)
            TextView home_pager_msgFrom;
            @ViewInject(R.id.home_pager_msgComments)
            TextView home_pager_msgComments;

            public HeadHoler(View view){
                super(view);
                view.setOnClickListener(new View.OnClickListener() {//点击监听

                    @Override
                    public void onClick(View v) {
                        // getPosition is the holder's adapter position, and since data rows come
                        // first it indexes contentList directly.
                        int pos = getPosition();
                        NewsContent newsContent = contentList.get(pos);

                        Intent intent = new Intent(getActivity(), NewsDetailsActivity.class);
                        intent.putExtra("NewsContent",newsContent);
                        // Passes the whole NewsContent as an extra, so the type must be
                        // Serializable or Parcelable for this putExtra overload to compile.
                        getActivity().startActivity(intent);
                    }
                });
                // Fills the holder's view fields, which onBindViewHolder reads when binding.
                ViewUtils.inject(this, view);
            }
        }

        class HotHolder extends RecyclerView.ViewHolder {

            @ViewInject(R.id.LL_content)
            LinearLayout LL_content;
            @ViewInject(R.id.iv_news_hot_01)
            ImageView iv_news_hot_01;
            @ViewInject(R.id.tv_news_hot_01)
            TextView tv_news_hot_01;

            public HotHolder(View view){
                super(view);
                view.setOnClickListener(new View.OnClickListener() {//点击监听

                    @Override
                    public void onClick(View v) {
                        // Same lookup as HeadHoler: hot rows at positions 6–8 map to items 6–8 of
                        // contentList.
                        int pos = getPosition();
                        NewsContent newsContent = contentList.get(pos);

                        Intent intent = new Intent(getActivity(), NewsDetailsActivity.class);
                        intent.putExtra("NewsContent",newsContent);
                        getActivity().startActivity(intent);
                    }
                });
                ViewUtils.inject(this, view);
            }
        }

        class LoaderHolder extends RecyclerView.ViewHolder {

            public LoaderHolder(View view) {
                super(view);
                // The loader row binds no data, and this click is its only behavior.
                view.setOnClickListener(new View.OnClickListener() {//点击监听

                    @Override
                    public void onClick(View v) {
                        // Tapping the loader row fetches the next page, appending to the list; a
                        // tap while that request is still running is ignored.
                        if (isLoadingMore) return;
                        isLoadingMore = true;
                        doLoadingNews(false);
                    }
                });
            }
        }
    }

}
