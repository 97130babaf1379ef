/*
 * Shows the comment thread of one news item in a pull-to-refresh RecyclerView and lets a logged-in
 * user post a comment or reply to a top-level comment. The news item arrives through the fragment
 * arguments, and onCreateView then sets up the action bar, the refresh layout and the list, whose
 * setup starts the first page load. doLoadingComment fetches comment groups page by page and
 * either replaces or extends newsCommentLevelList. BookCommentsAdapter renders that list as one
 * row per group plus a trailing loader row that fetches the next page. Posting goes through
 * goAddComments, and a successful post reloads the first page.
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
import com.melletec.newfirstreader.NewsDetailsActivity;
import com.melletec.newfirstreader.R;
import com.melletec.newfirstreader.custom.StaticListView;
import com.melletec.newfirstreader.domain.Comment;
import com.melletec.newfirstreader.domain.ContentPager;
import com.melletec.newfirstreader.domain.DzbUser;
import com.melletec.newfirstreader.domain.NewsCommentLevel;
import com.melletec.newfirstreader.domain.NewsContent;
import com.melletec.newfirstreader.holder.ActionBar4CommentHolder;
import com.melletec.newfirstreader.listener.HttpResponseListener;
import com.melletec.newfirstreader.tasks.comment.AddNewsCommentEngine;
import com.melletec.newfirstreader.tasks.comment.QueryNewsCommentByPagerEngine;
import com.melletec.newfirstreader.utils.AnimaUtils;
import com.melletec.newfirstreader.utils.DzbDbHelper;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻评论Fragment
 */
public class NewsCommentsFragment extends Fragment{

    @ViewInject(R.id.mActionBar)
    private View mActionBar;
    /**
     * Built in initActionBar from the injected mActionBar view; its title shows the comment count
     * after each successful load.
     */
    private ActionBar4CommentHolder actionBar4CommentHolder;

    @ViewInject(R.id.mRecyclerView)
    private RecyclerView mRecyclerView;
    /**
     * Created in initContent, so it stays null when no news item was passed in.
     */
    private BookCommentsAdapter adapter;
    /**
     * Read from the arguments in onCreate; when null, onCreateView skips all setup and no comments
     * are loaded.
     */
    private NewsContent newsContent;

    /**
     * One entry per top-level comment together with its replies; adapter row i shows entry i, and
     * the row at index size() is the loader.
     */
    private List<NewsCommentLevel> newsCommentLevelList = new ArrayList<>();
    /**
     * Flattened view of newsCommentLevelList rebuilt by processDate: each group's top-level
     * comment followed by its replies.
     */
    private List<Comment> commentList = new ArrayList<>();
    /**
     * For each group, the index in commentList where its top-level comment sits; rebuilt together
     * with commentList.
     */
    private int[] groupIndexs;

    @ViewInject(R.id.swipeRefreshLayout)
    private SwipeRefreshLayout swipeRefreshLayout;

    @ViewInject(R.id.layer_send_comment)
    private View layer_send_comment;

    @ViewInject(R.id.et_add_comment)
    private EditText et_add_comment;

    @ViewInject(R.id.tv_save_comment)
    private TextView tv_save_comment;

    @ViewInject(R.id.ll_comment)
    private LinearLayout ll_comment;

    /**
     * Replaced by a new engine on every load; the success callback reads resultCode and sumCount
     * from this field.
     */
    private QueryNewsCommentByPagerEngine pagerEngine;
    /**
     * The top-level comment being answered; null means the next post is a new top-level comment.
     * Set by a row's answer button and cleared after a successful post.
     */
    private Comment answerObj=null;
    //用于记录翻页情况，用于加载更多
    private ContentPager mContentPager = null;

    /**
     * Stores the item under the key "NewsContent", the same key onCreate reads, so the item is
     * restored when the system recreates the fragment through the empty constructor.
     */
    public static NewsCommentsFragment newInstance(NewsContent newsContent) {
        NewsCommentsFragment fragment = new NewsCommentsFragment();
        Bundle args = new Bundle();
        args.putParcelable("NewsContent",newsContent);
        fragment.setArguments(args);
        return fragment;
    }

    public NewsCommentsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            newsContent = getArguments().getParcelable("NewsContent");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_listview_comments, container, false);
        // Injection must run before any init method, because they all use the @ViewInject fields.
        ViewUtils.inject(this,view);
        if(newsContent!= null){
            initActionBar();
            initSwipeRefreshLayout();
            initContent();
        }

        return view;
    }

    /**
     * Sets up the list, ties the swipe gesture to the scroll position and starts the first load
     * with a refresh.
     */
    private void initContent(){
        //创建默认的线性LayoutManager
        final LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(llm);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        //给recyclerview添加滑动事件监听器
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Pull-to-refresh is allowed only while the first row is fully visible, so a
                // downward drag in the middle of the list scrolls it instead of refreshing.
                swipeRefreshLayout.setEnabled(llm.findFirstCompletelyVisibleItemPosition() == 0);
            }
        });
        //如果可以确定每个item的高度是固定的，设置这个选项可以提高性能
        mRecyclerView.setHasFixedSize(false);

        //创建并设置Adapter
        adapter = new BookCommentsAdapter();
        mRecyclerView.setAdapter(adapter);
        // isRefresh is true and no loader button is passed, so this request asks for the first
        // page.
        doLoadingComment(true,null);
    }

    /**
     * Sends the trimmed input. When replying, text equal to the prefilled "回复 name：" prefix alone
     * counts as empty; for example, with answerObj named Li, the input "回复 Li：" is rejected with
     * the same toast as blank input.
     */
    @OnClick({R.id.tv_save_comment})
    public void onClick(View v){
        switch (v.getId()) {
            case R.id.tv_save_comment:
                String msg = et_add_comment.getText().toString().trim();
                if(TextUtils.isEmpty(msg)){
                    Toast.makeText(getActivity(),"请输入消息",Toast.LENGTH_SHORT).show();
                }else {
                    if(answerObj==null){
                        // An empty upId marks a top-level comment; replies pass the answered
                        // comment's id instead.
                        addComment(msg,"");
                    }else {
                        String txtDel1="回复 "+answerObj.getNickName()+"：";
                        String txtDel2="回复 匿名：";
                        if(txtDel1.equals(msg) || txtDel2.equals(msg)){
                            Toast.makeText(getActivity(),"请输入消息",Toast.LENGTH_SHORT).show();
                        }else{
                            addComment(msg,answerObj.getId());
                        }
                    }
                }
                break;
        }
    }

    private void initActionBar(){
        actionBar4CommentHolder = new ActionBar4CommentHolder(getActivity(),mActionBar);
        actionBar4CommentHolder.getmActionBar_leftBtn().setVisibility(View.INVISIBLE);
    }

    /**
     * Gives the host activity access to the comment input bar.
     */
    public LinearLayout getCommentLayout(){
        return ll_comment;
    }

    /**
     * Needs a logged-in user: DzbDbHelper.isLogin returns the user or null, and null only shows a
     * toast without sending anything.
     */
    public void addComment(String msg,String upId){
        DzbUser  dzbUser = DzbDbHelper.isLogin(getActivity());
        if(dzbUser==null){
            Toast.makeText(getActivity(),"请先登录后，再评论",Toast.LENGTH_SHORT).show();
        }else {
            Comment comment = new Comment();
            comment.setContId(newsContent.getContId());
            comment.setUserId(dzbUser.getId());
            comment.setComCont(msg);
            comment.setUpId(upId);
            goAddComments(comment);
        }
    }

    /**
     * Every pull reloads the first page, replacing the whole list on success.
     */
    private void initSwipeRefreshLayout(){
        swipeRefreshLayout.setColorSchemeResources(R.color.swipeRefreshLayout_color0,
                R.color.swipeRefreshLayout_color1, R.color.swipeRefreshLayout_color2,
                R.color.swipeRefreshLayout_color3);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                doLoadingComment(true,null);
            }
        });
    }

    /**
     * Posts the comment asynchronously. Both callbacks return early once the fragment is detached,
     * since getActivity() is then null.
     */
    public void goAddComments(Comment comment){
        final AddNewsCommentEngine addNewsCommentEngine = new AddNewsCommentEngine();
        addNewsCommentEngine.doTask(comment, new HttpResponseListener() {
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
                addNewsCommentEngine.doJson(info.result);
                // On success the input and reply target are reset and the first page is reloaded
                // so the new comment shows up; otherwise the server message is shown.
                if (addNewsCommentEngine.resultCode == 0) {
                    et_add_comment.setText("");
                    answerObj=null;
                    doLoadingComment(true,null);
                } else {
                    Toast.makeText(getActivity(), addNewsCommentEngine.resultMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 加载评论
     * @param isRefresh 是否是刷新
     * @param tv_loader 加载更多按钮，可为null
     */
    private void doLoadingComment(final boolean isRefresh,final ActionProcessButton tv_loader) {
        // A refresh or first load starts at page 0, while a load-more starts where the last
        // successful page ended (ybPage). Example, if getDefCount() returns 10: a refresh asks
        // from 0 and records 10; the next load-more asks from 10 and records 20.
        pagerEngine = new QueryNewsCommentByPagerEngine();
        final ContentPager contentPager = new ContentPager();
        // Prefers getContentId and falls back to getContId when the former is empty.
        contentPager.setContentId(TextUtils.isEmpty(newsContent.getContentId()) ? newsContent.getContId() : newsContent.getContentId());
        if(isRefresh || mContentPager==null){
            contentPager.setBeginPage(0);
        }else {
            contentPager.setBeginPage(mContentPager.getYbPage());
        }
        contentPager.setEndPage(contentPager.getDefCount());
        contentPager.setYbPage(contentPager.getBeginPage()+contentPager.getDefCount());
        pagerEngine.doTask(contentPager, new HttpResponseListener() {
            @Override
            public void onFailure(HttpException err, String info) {
                super.onFailure(err, info);
                if (getActivity() == null) return;
                Toast.makeText(getActivity().getApplicationContext(), "加载数据失败", Toast.LENGTH_SHORT).show();
                // The spinner is hidden after one second rather than at once.
                swipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                }, 1000);
                if (tv_loader != null) {
                    tv_loader.setEnabled(true);
                    // Progress -1 puts the loader button into its error state and re-enables it so
                    // the user can retry.
                    tv_loader.setProgress(-1);// 设置错误状态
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
                List<NewsCommentLevel> comments = pagerEngine.doJson(info.result);
                if (pagerEngine.resultCode == 0) {
                    if (comments != null && comments.size() > 0) {
                        // The pager position advances only when a page actually returned comments,
                        // so after an empty or failed load-more the next attempt asks for the same
                        // page again.
                        mContentPager = contentPager;
                        if (isRefresh) {
                            // A refresh replaces the list; a load-more appends the new groups
                            // after the loaded ones.
                            newsCommentLevelList.clear();
                        }
                        newsCommentLevelList.addAll(comments);
                        processDate();
                        // The larger of the server total and the loaded count is shown; for
                        // example, a sumCount of 0 with 5 groups loaded shows "评论(5)".
                        int max = Math.max(pagerEngine.sumCount, newsCommentLevelList.size());
                        actionBar4CommentHolder.getmActionBar_Title().setText("评论(" + max + ")");
                        // Only NewsDetailsActivity hosts get the count pushed to them.
                        if (getActivity() instanceof NewsDetailsActivity) {
                            ((NewsDetailsActivity) getActivity()).showCommentCount(max);
                        }
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    try {
                        System.out.println("暂无更多评论");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The loader button reflects whether this page returned anything: with comments it
                // is reset to progress 0 and enabled, and without any it stays disabled in the
                // error state.
                if (comments != null && comments.size() > 0) {
                    if (tv_loader != null) {
                        tv_loader.setEnabled(true);
                        tv_loader.setProgress(0);// 设置恢复状态
                    }
                } else {
                    if (tv_loader != null) {
                        tv_loader.setEnabled(false);
                        tv_loader.setProgress(-1);// 设置错误状态
                    }
                }
            }
        });
    }

    /**
     * Flattens the groups into commentList. Example: groups with 2 and 0 replies give commentList
     * [g0, r0, r1, g1] and groupIndexs {0, 3}.
     */
    public void processDate() {
        if (newsCommentLevelList != null || !newsCommentLevelList.isEmpty()) {
            commentList.clear();
            groupIndexs = new int[newsCommentLevelList.size()];
            for (int i = 0; i < newsCommentLevelList.size(); i++) {
                groupIndexs[i] = commentList.size();
                NewsCommentLevel newsCommentLevel = newsCommentLevelList.get(i);
                commentList.add(newsCommentLevel.getDzbUserComment());
                commentList.addAll(newsCommentLevel.getChildComment());
            }
        }
    }


    /**
     * Uses one row per group, with replies nested inside the row through a StaticListView, and a
     * final loader row; getItemCount is therefore the group count plus one.
     */
    class BookCommentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        public final int TYPE_Loader = 1000;
        public final int TYPE_1=1001;
        public final int TYPE_2=1002;

        @Override
        public int getItemViewType(int position) {
            // With 3 groups, positions 0 to 2 are group rows and position 3 is the loader.
            return position==newsCommentLevelList.size() ? TYPE_Loader : TYPE_1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewtype) {
            RecyclerView.ViewHolder holder = null;
            View v = null;
            switch (viewtype) {
                case TYPE_Loader:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_other_loading, parent, false);
                    holder = new LoaderHolder(v);
                    break;
                case TYPE_1:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_groups_comments, parent, false);
                    holder = new GroupHolder(v);
                    break;
                case TYPE_2:
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_childs_comments, parent, false);
                    holder = new ChildHolder(v);
                    break;
                default:
                    break;
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int type = getItemViewType(position);
            if (type == TYPE_Loader) {
                LoaderHolder loaderHolder = (LoaderHolder) holder;
                if(newsCommentLevelList.size()==0){
                    loaderHolder.tv_loader.setText("点击立即刷新");
                }else {
                    loaderHolder.tv_loader.setText("点击加载更多...");
                }
                //自动点击加载更多
                // Not while the first page is on its way (empty list), nor again while this row's
                // own load waits (progress 50), so no page is loaded twice.
                if (newsCommentLevelList.size() > 0 && loaderHolder.tv_loader.getProgress() != 50) {
                    loaderHolder.autoLoadingMore();
                }
            }else if(type == TYPE_1){
                // Position maps directly to a group because getItemViewType returns the group type
                // for every position before the loader.
                Comment comment = newsCommentLevelList.get(position).getDzbUserComment();
                GroupHolder groupHolder = (GroupHolder) holder;
                // Every row shows the same default avatar drawable.
                groupHolder.iv_userHeader.setImageResource(R.drawable.ic_user_image);
                groupHolder.tv_userName.setText(comment.getNickName());
                groupHolder.tv_time.setText(comment.getComDate());
                groupHolder.tv_content.setText(comment.getComCont());
                List<Comment> childs = newsCommentLevelList.get(position).getChildComment();
                // A new child adapter is built on every bind, so a recycled row always lists the
                // replies of the group now bound to it.
                ChildListAdapter adapter = new ChildListAdapter(childs);
                groupHolder.LL_ChildList.setAdapter(adapter);
            }
        }

        @Override
        public int getItemCount() {
            return newsCommentLevelList.size()+1;
        }


        class GroupHolder extends RecyclerView.ViewHolder{


            @ViewInject(R.id.iv_userHeader)
            private ImageView iv_userHeader;
            @ViewInject(R.id.tv_userNickName)
            private TextView tv_userName;
            @ViewInject(R.id.tv_content)
            private TextView tv_content;
            @ViewInject(R.id.tv_time)
            private TextView tv_time;
            @ViewInject(R.id.LL_ChildList)
            private StaticListView LL_ChildList;
            @ViewInject(R.id.tv_answer)
            private TextView tv_answer;

            public GroupHolder(View itemView) {
                super(itemView);
                ViewUtils.inject(this, itemView);
                tv_answer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getPosition() picks the group this holder currently shows, so a recycled
                        // holder replies to the right comment.
                        answerObj=newsCommentLevelList.get(getPosition()).getDzbUserComment();
                        String txtDel1="回复 "+answerObj.getNickName()+"：";
                        String txtDel2="回复 匿名：";
                        // The prefix names the user, or "匿名" when the nickname is empty; onClick
                        // later compares the input against these same strings.
                        String s = TextUtils.isEmpty(answerObj.getNickName())?txtDel2:txtDel1;
                        et_add_comment.setText(s);
                        // Shakes the input field to point the user at where the reply goes.
                        AnimaUtils.doShake4Translate(getActivity(),et_add_comment);
                    }
                });
            }
        }

        class ChildHolder extends RecyclerView.ViewHolder{

            @ViewInject(R.id.iv_userHeader)
            private ImageView iv_userHeader;
            @ViewInject(R.id.tv_userNickName)
            private TextView tv_userName;
            @ViewInject(R.id.tv_content)
            private TextView tv_content;
            @ViewInject(R.id.tv_time)
            private TextView tv_time;

            public ChildHolder(View itemView) {
                super(itemView);
                ViewUtils.inject(this, itemView);
            }
        }

        /**
         * Holds the "load more" button of the trailing row; its progress value doubles as the
         * loading state that onBindViewHolder checks.
         */
        class LoaderHolder extends RecyclerView.ViewHolder {
            @ViewInject(R.id.tv_loader)
            private ActionProcessButton tv_loader;
            @ViewInject(R.id.LL_content)
            LinearLayout LL_content;

            /**
             * Marks the button busy (progress 50, disabled) at once so a rebind or click does not
             * start a second load, then waits 700 ms before asking for the next page. The button
             * is passed along so the load callbacks can reset it.
             */
            private void autoLoadingMore() {
                tv_loader.setProgress(50);
                tv_loader.setEnabled(false);
                tv_loader.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        doLoadingComment(false,tv_loader);
                    }
                },700);
            }

            public LoaderHolder(View itemView) {
                super(itemView);
                ViewUtils.inject(this, itemView);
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
     * Lists one group's replies inside a group row; a null list counts as zero rows.
     */
    public class ChildListAdapter extends BaseAdapter {

        private List<Comment> mList;

        public ChildListAdapter(List<Comment> list) {
            mList = list;
        }

        @Override
        public int getCount() {
            return mList == null ? 0 : mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, since comments are not given stable ids here.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChildHolder holder = null;
            // Standard view recycling: a fresh view gets a holder stored in its tag, and a reused
            // view takes its holder back from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_childs_comments, parent, false);
                holder = new ChildHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ChildHolder) convertView.getTag();
            }
            // The top divider is always hidden, and the bottom divider shows only between replies,
            // not under the last one.
            if (position == mList.size() - 1) {
                holder.line_bottom.setVisibility(View.INVISIBLE);
                holder.line_top.setVisibility(View.INVISIBLE);
            } else {
                holder.line_top.setVisibility(View.INVISIBLE);
                holder.line_bottom.setVisibility(View.VISIBLE);
            }
            Comment c = mList.get(position);
            // Replies without a nickname are shown as "匿名".
            holder.tv_userName.setText(TextUtils.isEmpty(c.getNickName()) ? "匿名" : c.getNickName());
            holder.tv_time.setText(c.getComDate());
            holder.tv_content.setText(c.getComCont());
            return convertView;
        }

        class ChildHolder {

            @ViewInject(R.id.iv_userHeader)
            private ImageView iv_userHeader;
            @ViewInject(R.id.tv_userNickName)
            private TextView tv_userName;
            @ViewInject(R.id.tv_content)
            private TextView tv_content;
            @ViewInject(R.id.tv_time)
            private TextView tv_time;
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
