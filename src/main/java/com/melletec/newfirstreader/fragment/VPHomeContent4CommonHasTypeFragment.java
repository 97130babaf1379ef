/*
 * Shows a scrollable news list for one category, taken from a category list passed in the fragment
 * arguments. The list reloads from the start on pull-to-refresh, appends the next page when the
 * footer is tapped, and opens a detail screen when an item is tapped. getInstance packs the
 * arguments, onCreate reads them back, and onCreateView binds the views and starts the first load.
 * doLoadingNews fills the shared mContentPager, sends the request through ContentListEngine, and
 * on success replaces or extends contentList before telling MsgListAdapter to redraw. The host
 * activity must implement HasTypePagerListener.
 */
package com.melletec.newfirstreader.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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

public class VPHomeContent4CommonHasTypeFragment extends Fragment {

    @ViewInject(R.id.home_pager_msgList)
    private ListView mList;
    @ViewInject(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout swipeRefreshLayout;

    private static final String ARG_PARAM1 = "position";

    private int position;
    /**
     * Request state kept across loads: the category id, begin and end values, and the ybPage
     * returned by the last successful response, which the next load-more starts from.
     */
    private ContentPager mContentPager = new ContentPager();
    private MsgListAdapter msgListAdapter;
    private List<NewsContent> contentList = new ArrayList<NewsContent>();
    private HasTypePagerListener mCallbacks;
    private ArrayList<Classify> classifies;
    /**
     * Set by getNextPager and cleared only by callbacks of load-more requests, so it guards just
     * the footer path.
     */
    private boolean isLoadingMore = false;


    /**
     * Storing position and the category list as arguments lets them survive when the system
     * re-creates the fragment through the empty constructor.
     */
    public static Fragment getInstance(ArrayList<Classify> classifies, int position) {
        Fragment fragment = new VPHomeContent4CommonHasTypeFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PARAM1, position);
        args.putParcelableArrayList("classifies", classifies);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can re-instantiate them;
     * the state comes from the arguments instead.
     */
    public VPHomeContent4CommonHasTypeFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            position = getArguments().getInt(ARG_PARAM1);
            classifies = getArguments().getParcelableArrayList("classifies");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home_pager_listview, container, false);
        // Injection fills mList and swipeRefreshLayout from their @ViewInject ids, so it must run
        // before any of the setup calls below touch those fields.
        ViewUtils.inject(this, rootView);


        initSwipeRefreshLayout();
        doLoadingNews(true);

        initViewFooter(inflater);
        msgListAdapter = new MsgListAdapter();
        mList.setAdapter(msgListAdapter);

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tap position is used directly as an index into contentList.
                NewsContent newsContent = contentList.get(position);

                Intent intent = new Intent(getActivity(), NewsDetailsActivity.class);
                intent.putExtra("NewsContent", newsContent);
                getActivity().startActivity(intent);
            }
        });

        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // pull-to-refresh only when the list is scrolled to the top
                swipeRefreshLayout.setEnabled(firstVisibleItem == 0 ? true : false);
            }
        });
        return rootView;
    }

    private void initSwipeRefreshLayout() {
        swipeRefreshLayout.setColorScheme(R.color.swipeRefreshLayout_color0,
                R.color.swipeRefreshLayout_color1,
                R.color.swipeRefreshLayout_color2,
                R.color.swipeRefreshLayout_color3);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                doLoadingNews(true);
            }
        });
    }

    private void doLoadingNews(final boolean isRefresh) {
        final ContentListEngine pagerEngine = new ContentListEngine();
        // Requires the arguments to be set and position to be a valid index into classifies;
        // otherwise this lookup throws.
        Classify classify = classifies.get(position);
        mContentPager.setContentId(classify.getClId());
        if (isRefresh) {
            mContentPager.setBeginPage(0);
        } else {
            mContentPager.setBeginPage(mContentPager.getYbPage());
        }
        // The end value always comes from getDefCount(), so refresh and load-more differ only in
        // the begin value: 0 for refresh, the saved ybPage otherwise.
        mContentPager.setEndPage(mContentPager.getDefCount());
        pagerEngine.doTask4Pager(mContentPager, new HttpResponseListener() {
            @Override
            public void onFailure(HttpException err, String info) {
                super.onFailure(err, info);
                if (!isRefresh) {
                    isLoadingMore = false;
                }
                // The spinner is hidden one second later on failure as well, so a failed
                // pull-to-refresh does not leave it spinning.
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
                // Returns early when the fragment is no longer attached, because the Toast and the
                // adapter's getResources calls need an activity.
                if (getActivity() == null) return;
                if (!isRefresh) {
                    isLoadingMore = false;
                }
                swipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 1000);

                List<NewsContent> contents = pagerEngine.doJson(info.result);
                // A result code of 0 is treated as success; any other code keeps the current list
                // and shows the engine's message instead.
                if (pagerEngine.resultCode == 0) {
                    // Saving ybPage here is what lets the next footer tap continue from where this
                    // page ended.
                    mContentPager.setYbPage(pagerEngine.ybPage);

                    // A refresh replaces the whole list, while a load-more appends. For example,
                    // 20 shown items plus 10 new ones become 30 after a load-more, or 10 after a
                    // refresh.
                    if (isRefresh) {
                        contentList.clear();
                    }
                    contentList.addAll(contents);
                    msgListAdapter.notifyDataSetChanged();

                } else {
                    Toast.makeText(getActivity(), pagerEngine.resultMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void initViewHeader(LayoutInflater inflater) {
        View headView = inflater.inflate(R.layout.item_home_news_common, null, false);
        ViewHolder viewHolder = new ViewHolder();
        ViewUtils.inject(viewHolder, headView);
        viewHolder.home_pager_msgImg.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.home_pager_msgHight_toutiao);
        viewHolder.home_pager_msgSign.setBackgroundResource(R.drawable.ic_msgtype_toutiao);
        mList.addHeaderView(headView);
    }

    /**
     * Each tap on the footer requests the next page; a tap while that request is still running
     * is ignored, as both would ask for the same page.
     */
    private void initViewFooter(LayoutInflater inflater) {
        View footView = inflater.inflate(R.layout.item_home_news_loading, null, false);
        footView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getNextPager();
            }
        });
        mList.addFooterView(footView);
    }

    private void getNextPager() {
        // A second tap while a load-more is running returns here; the flag is set before the
        // request so the check holds until a callback clears it.
        if (isLoadingMore) return;
        isLoadingMore = true;
        doLoadingNews(false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Attaching to an activity that does not implement HasTypePagerListener fails at once
            // with a ClassCastException.
            mCallbacks = (HasTypePagerListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    /**
     * Holds the row's child views, bound by ViewUtils.inject, and is stored as the row's tag so
     * recycled rows skip the view lookups.
     */
    class ViewHolder {
        @ViewInject(R.id.LL_content)
        LinearLayout LL_content;
        @ViewInject(R.id.home_pager_msgImg)
        ImageView home_pager_msgImg;
        @ViewInject(R.id.home_pager_msgSign)
        TextView home_pager_msgSign;
        @ViewInject(R.id.home_pager_msgDesc)
        TextView home_pager_msgDesc;
        @ViewInject(R.id.home_pager_msgFrom)
        TextView home_pager_msgFrom;
        @ViewInject(R.id.home_pager_msgPubTime)
        TextView home_pager_msgPubTime;
        @ViewInject(R.id.home_pager_msgComments)
        TextView home_pager_msgComments;
    }

    class MsgListAdapter extends BaseAdapter {
        /**
         * Taken from the activity when the adapter is built, so the adapter must be created while
         * the fragment is attached, as it is in onCreateView.
         */
        private LayoutInflater inflater = getActivity().getLayoutInflater();

        @Override
        public int getCount() {
            // A null list reports zero rows rather than throwing.
            return contentList != null ? contentList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return contentList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_home_news_common, parent, false);
                holder = new ViewHolder();
                ViewUtils.inject(holder, convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The first row is styled as a headline with no side margins, a taller image and its
            // own sign background. Because rows are recycled, both branches set all three
            // properties; otherwise a reused headline row would keep its look at another position.
            if (position == 0) {
                LinearLayout.LayoutParams layoutParams = ((LinearLayout.LayoutParams) holder.LL_content.getLayoutParams());
                layoutParams.setMargins(0, 0, 0, 0);
                holder.home_pager_msgImg.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.home_pager_msgHight_toutiao);
                holder.home_pager_msgSign.setBackgroundResource(R.drawable.ic_msgtype_toutiao);
            } else {
                LinearLayout.LayoutParams layoutParams = ((LinearLayout.LayoutParams) holder.LL_content.getLayoutParams());
                // These margins are in pixels, since LayoutParams margins take raw pixel values.
                layoutParams.setMargins(40, 0, 40, 0);
                holder.home_pager_msgImg.getLayoutParams().height = getResources().getDimensionPixelOffset(R.dimen.home_pager_msgHight_tuijian);
                holder.home_pager_msgSign.setBackgroundResource(R.drawable.ic_msgtype_tuijian);
            }
            NewsContent newsContent = contentList.get(position);
            String url = newsContent.getImgUrl();
            String title = newsContent.getContTitle();
            int commentCount = newsContent.getComCount();
            String updateTime = newsContent.getDateStatus();
            holder.home_pager_msgDesc.setText(title);
            holder.home_pager_msgFrom.setText(newsContent.getClName());
            holder.home_pager_msgPubTime.setText(updateTime);
            // Appending "" turns the count into text; passing the int alone would make setText
            // treat it as a string resource id.
            holder.home_pager_msgComments.setText(commentCount + "");
            ImageLoaderUtils.displayImg4News(getActivity(), holder.home_pager_msgImg, url, mList);
            return convertView;
        }
    }

    /**
     * Callback contract the host activity must fulfil; onAttach casts the activity to it.
     */
    public interface HasTypePagerListener {
        void onHasTypePagerCallback(int position);
    }
}
