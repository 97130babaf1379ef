/*
 * Shows news search results as a paged list. onCreate reads the search text from the intent's
 * "content" extra, shows it in the search box, sets up the back bar, pull-to-refresh and the list,
 * then loads the first page. doLoadingNews builds a page request from mContentPager and sends it
 * through ContentListEngine.doTask4Search. On success it replaces or extends contentList, which
 * NewsListAdapter renders with one extra loader row at the end. Binding that loader row while the
 * list has items starts the next page, so reaching the bottom pages through results; the search
 * button and pull-to-refresh start again from the beginning.
 */
package com.melletec.newfirstreader;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.processbutton.iml.ActionProcessButton;
import com.melletec.newfirstreader.domain.ContentPager;
import com.melletec.newfirstreader.domain.NewsContent;
import com.melletec.newfirstreader.holder.ActionBar4CanBackHolder;
import com.melletec.newfirstreader.listener.HttpResponseListener;
import com.melletec.newfirstreader.tasks.ContentListEngine;
import com.melletec.newfirstreader.utils.ImageLoaderUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * "新闻搜索"页
 */
public class NewsSearchActivity extends FragmentActivity {
	
	@ViewInject(R.id.mActionBar)
	private View mActionBar;
	private ActionBar4CanBackHolder actionBar4CanBackHolder;//页面导航控制器
	
	// 搜索控件
	@ViewInject(R.id.et_searchNews)
	private EditText et_searchNews;
	@ViewInject(R.id.tv_searchNews)
	private TextView tv_searchNews;
	
	/**
	 * Every page request reads this field. The search button overwrites it before refreshing, so
	 * later "load more" pages follow the new query.
	 */
	private String searchText;
	
	//list控制器
	@ViewInject(R.id.mRecyclerView)
	private RecyclerView mRecyclerView;
	private NewsListAdapter newsListAdapter;
	
	// 下拉刷新控制器
	@ViewInject(R.id.swipeRefreshLayout)
	private SwipeRefreshLayout swipeRefreshLayout; 
	
	/**
	 * Holds the request of the last successful page that had items, and stays null until then. Its
	 * YbPage is where the next page begins, so a failed or empty page leaves the next request at
	 * the same start.
	 */
	private ContentPager mContentPager=null;//当前页码框
	/**
	 * Shared with the adapter, whose row count is always this size plus one for the loader row.
	 */
	private List<NewsContent> contentList=new ArrayList<NewsContent>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_news_search);
		
		// 接收参数
		Intent intent = getIntent();
		searchText = intent.getStringExtra("content");
		
		// Injection fills the @ViewInject fields, so it must follow setContentView and come before
		// any of those fields is used, such as et_searchNews just below.
		ViewUtils.inject(this);
		
		// 设置参数到文本框中
		et_searchNews.setText(searchText);
		
		//初始化各控件
		initActionBar();
		initSwipeRefreshLayout();
		initContent();
		
		// 刷新消息列表
		doLoadingNews(true, null);
	}
	
	@OnClick({R.id.tv_searchNews})
    public void onClick(View v){
        switch (v.getId()){
            case R.id.tv_searchNews:   // 搜索事件
            	// Input is trimmed, so text of only spaces counts as empty and shows the hint
            	// instead of searching.
            	searchText=et_searchNews.getText().toString().trim();
            	if(!TextUtils.isEmpty(searchText)){
            		doLoadingNews(true, null);
            	}else{
            		Toast.makeText(this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
            	}
            	break;
        }
    }
	
	private void initContent() {
		// 初始化RecyclerView
		LinearLayoutManager llm = new LinearLayoutManager(this);  // 线性布局
		mRecyclerView.setLayoutManager(llm);  // 设置
		mRecyclerView.setItemAnimator(new DefaultItemAnimator()); // 设置RecyclerView 的动画
		mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {  // 设置滚动监听
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				
				// 第一个完全可见的View的position是0的话才使用swipeRefreshLayout
				swipeRefreshLayout.setEnabled(llm.findFirstCompletelyVisibleItemPosition() == 0);
			}
		});
		mRecyclerView.setHasFixedSize(false);
		
		newsListAdapter = new NewsListAdapter();  // 创建Adapter
		mRecyclerView.setAdapter(newsListAdapter); // 设置Adapter
	}

	private void initActionBar() {
		// 初始化页面导航控件
		actionBar4CanBackHolder = new ActionBar4CanBackHolder(this, mActionBar);
        actionBar4CanBackHolder.getmActionBar_leftBtn().setOnClickListener(new View.OnClickListener() {// 后退点击事件
            @Override
            public void onClick(View v){
               onBackPressed();
            }
        });
        actionBar4CanBackHolder.getmActionBar_Title().setText("新闻搜索");  //页面标题设定为"新闻搜索"
	}
	
	private void initSwipeRefreshLayout() {
		// 设置刷新时动画的颜色，可以设置4个
		swipeRefreshLayout.setColorScheme(R.color.swipeRefreshLayout_color0, 
				R.color.swipeRefreshLayout_color1, R.color.swipeRefreshLayout_color2, 
				R.color.swipeRefreshLayout_color3);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){// 重写监听接口，添加监听器

				@Override
				public void onRefresh() {
					doLoadingNews(true, null);// 刷新动作
				}
		});
	}
	
	/**
	 * isRefresh true starts at position 0 and, on success, replaces the list; false continues from
	 * mContentPager and appends. tv_loader is the loader-row button whose state is updated
	 * afterwards; it is null for the calls from onCreate, the search button and pull-to-refresh.
	 */
	private void doLoadingNews(final boolean isRefresh,final ActionProcessButton tv_loader) {
		//1、创建分页引擎
		final ContentListEngine pagerEngine = new ContentListEngine();
		//2、创建分页条件
		final ContentPager contentPager = new ContentPager();//初始化分页
		// A "load more" that runs before any page has succeeded also starts at 0, because
		// mContentPager is still null.
		if (isRefresh|| mContentPager == null) {//如果是刷新或者当前页码对象为空
			contentPager.setBeginPage(0);//设置页面起始条
		} else {//如果不是刷新或者当前页码有数据
			contentPager.setBeginPage(mContentPager.getYbPage());//设置页面起始
		}
		// The end is always getDefCount() itself, not the begin plus the count. For example, if
		// getDefCount() is 10, a refresh sends begin 0, end 10, yb 10, and the following page
		// sends begin 10, end 10, yb 20.
		contentPager.setEndPage(contentPager.getDefCount());//设置显示的结束条
		contentPager.setYbPage(contentPager.getBeginPage() + contentPager.getDefCount());//计算已经显示到多少条了
		// 3、执行异步任务
		pagerEngine.doTask4Search(searchText, contentPager, new HttpResponseListener() {

			@Override
			public void onFailure(HttpException err, String info) {
				super.onFailure(err, info);
				// 设置刷新动作结束
				swipeRefreshLayout.postDelayed(new Runnable(){

					@Override
					public void run() {	
						swipeRefreshLayout.setRefreshing(false);
					}
					
				}, 1000);
				
				// 设置进度按钮状态提示错误
				if(tv_loader!=null){
					tv_loader.setEnabled(true);
					// Progress -1 is the button's error state; enabling it lets the user tap to
					// retry.
					tv_loader.setProgress(-1);
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				super.onSuccess(info);				
				// 设置刷新动作结束
				swipeRefreshLayout.postDelayed(new Runnable(){

					@Override
					public void run() {	
						swipeRefreshLayout.setRefreshing(false);
					}
					
				}, 1000);
				
				// 4、进行JSON数据解析
				List<NewsContent> contents = pagerEngine.doJson(info.result);
				// doJson sets resultCode and resultMsg as it parses, so it must run before this
				// check. A non-zero code shows the server message, and the list stays unchanged.
				if (pagerEngine.resultCode == 0) {
					if (contents != null && contents.size() > 0) {// 表示解析json成功，解析出来的新闻有值
						// 5、加载数据列表
						mContentPager = contentPager;// 将最新的页码对象赋值给成员变量
						if (isRefresh) {
							// Cleared only on refresh and only once items arrived, so a refresh
							// that returns nothing keeps the old results on screen.
							contentList.clear();
						}
						contentList.addAll(contents);
						if (isRefresh) {
							newsListAdapter.notifyDataSetChanged();
						} else {
							// The appended items follow the ones already listed.
							newsListAdapter.notifyItemRangeInserted(contentList.size() - contents.size(), contents.size());
						}
					}
				} else {
					Toast.makeText(NewsSearchActivity.this,pagerEngine.resultMsg, Toast.LENGTH_SHORT).show();
				}
				
				// 设置进度按钮状态
				if(contents!=null&&contents.size()>0){
					if(tv_loader!=null){
						tv_loader.setEnabled(true);
						tv_loader.setProgress(0);
					}
				}else{
					if(tv_loader!=null){
						tv_loader.setEnabled(false);
						tv_loader.setProgress(-1);
					}
				}
			}
		});
	}
	
	/**
	 * 内部类，新闻列表的适配器
	 */
	class NewsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		/**
		 * The two values returned by getItemViewType select the layout in onCreateViewHolder.
		 */
		public final int TYPE_Loader=1000; //加载更多按钮的视图类型
		public final int TYPE_1=1001;
		
		@Override
		public int getItemViewType(int position) {
			// 最后一项返回Loader类型，位置从零开始所以应该是length而不是(length-1)
			return (position==contentList.size())?TYPE_Loader:TYPE_1;
		}
		
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
														  int viewtype) {
			RecyclerView.ViewHolder holder = null;  //定义一个RecyclerView的ViewHolder
			View v = null;
			
			switch (viewtype) {
			case TYPE_Loader:    //加载更多按钮
				v = LayoutInflater.from(parent.getContext()).
				inflate(R.layout.item_home_news_loading, parent,false);
				holder = new LoaderHolder(v);
				break;
			case TYPE_1:
				v = LayoutInflater.from(parent.getContext()).
				inflate(R.layout.item_home_news_common, parent,false);
				holder = new ItemHoler(v);
				break;
			}
			// Stays null only for a type other than the two constants, which getItemViewType never
			// returns.
			return holder;
		}
		
		@Override
		public void onBindViewHolder(
			RecyclerView.ViewHolder holder, int position) {
			
			int margin=getResources().getDimensionPixelOffset(R.dimen.margin_item_horizontal);//获取列表项水平边距
			
			if (getItemViewType(position) == TYPE_Loader) {// 加载更多按钮
				LoaderHolder loaderHolder = (LoaderHolder) holder;
				
				// 设置margin
				LinearLayout.LayoutParams lp4 = (LinearLayout.LayoutParams) loaderHolder.LL_content.getLayoutParams();
				// The loader row gets side margins only, while news rows also get a bottom margin.
				lp4.setMargins(margin, 0, margin, 0);
				
				//设置自动加载显示文本和加载状态
				if(contentList.size()==0){
					// An empty list shows a tap-to-refresh label. In that state binding does not
					// start a load, so only a tap fetches.
					loaderHolder.tv_loader.setText("点击立即刷新");
				}else{
					loaderHolder.tv_loader.setText("点击加载更多...");
				}
				
				// 加载更多动作触发
				// Not while the first page is on its way (empty list), nor again while this row's
				// own load waits (progress 50), so no page is loaded twice.
				if (contentList.size() > 0 && loaderHolder.tv_loader.getProgress() != 50) {
					loaderHolder.autoLoadingMore();
				}
			}else{
				ItemHoler itemHoler= (ItemHoler) holder;
				
				// 设置margin
				LinearLayout.LayoutParams lp4 = (LinearLayout.LayoutParams) itemHoler.LL_content.getLayoutParams();
				lp4.setMargins(margin, 0, margin, margin);
				
				// Every news row uses the same image height from a dimension resource and hides
				// the image overlay label.
				itemHoler.home_pager_msgImg.getLayoutParams().height=getResources().getDimensionPixelOffset(R.dimen.home_pager_msgHight_tuijian);
				itemHoler.home_pager_msgSign.setVisibility(View.INVISIBLE);
				
				// position is below contentList.size() here, because the position equal to the
				// size took the loader branch.
				NewsContent newsContent=contentList.get(position);
				
				itemHoler.home_pager_msgDesc.setText(newsContent.getContTitle());
				itemHoler.home_pager_msgFrom.setText(newsContent.getClName());
				itemHoler.home_pager_msgPubTime.setText(newsContent.getDateStatus());
				itemHoler.home_pager_msgHits.setText(newsContent.getHits() + "");
				itemHoler.home_pager_msgComments.setText(newsContent.getContCount() + "");
				ImageLoaderUtils.displayImg4News(NewsSearchActivity.this,itemHoler.home_pager_msgImg, newsContent.getImgUrl(), mRecyclerView);
			}
		}
		
		@Override
		public int getItemCount() {
			// The +1 is the loader row, so an empty list still shows one row.
			return (null == contentList) ? 0 : contentList.size()+1;
		}
		
		/**
		 * 内部类，加载更多按钮的ViewHolder
		 */
		class LoaderHolder extends RecyclerView.ViewHolder { 
			@ViewInject(R.id.tv_loader)
			private ActionProcessButton tv_loader;//加载更多按钮
			@ViewInject(R.id.LL_content)
			LinearLayout LL_content;//内容容器,用于设置margin
			
			//自动加载更多
			private void autoLoadingMore(){
				// Progress 50 marks a pending load; onBindViewHolder checks for it so rebinding
				// does not start a second request. Disabling the button blocks taps meanwhile.
				tv_loader.setProgress(50);
				tv_loader.setEnabled(false);
				
				// The request starts 700 ms after the row is bound or tapped.
				tv_loader.postDelayed(new Runnable(){
					@Override
					public void run() {
						doLoadingNews(false, tv_loader);
					}					
				},700);
			}
			
			public LoaderHolder(View view) {
				super(view);
				ViewUtils.inject(this, view);
				// Tapping also loads. With an empty list this is the only trigger, and it starts
				// at 0 because mContentPager is null.
				tv_loader.setOnClickListener(new View.OnClickListener() {//加载更多按钮点击事件
						@Override
						public void onClick(View v) {
							autoLoadingMore();
						}
				});
			}
		}
		
		/**
		 * 内部类，每个列表项的ViewHolder
		 */
		class ItemHoler extends RecyclerView.ViewHolder {
			@ViewInject(R.id.LL_content)
			LinearLayout LL_content;//内容容器,用于设置margin
			@ViewInject(R.id.home_pager_msgImg)
			ImageView home_pager_msgImg;//相关图片
			@ViewInject(R.id.home_pager_msgSign)
			TextView home_pager_msgSign;//相关图片蒙层提示
			@ViewInject(R.id.home_pager_msgDesc)
			TextView home_pager_msgDesc;//消息描述
			@ViewInject(R.id.home_pager_msgFrom)
			TextView home_pager_msgFrom;//消息来源
			@ViewInject(R.id.home_pager_msgHits)
			TextView home_pager_msgHits;//浏览量
			@ViewInject(R.id.home_pager_msgComments)
			TextView home_pager_msgComments;//评论数
			@ViewInject(R.id.home_pager_msgPubTime)
			TextView home_pager_msgPubTime;//发布时间
			
			public ItemHoler(View view) {
				super(view);
				
				// 给RecyclerView的每个项注册点击事件
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Only news rows carry this listener, so the adapter position is a valid
						// contentList index.
						int pos = getPosition();
						NewsContent newsContent = contentList.get(pos);
						
						// 普通新闻项----进入新闻详情页
						Intent intent = new Intent(NewsSearchActivity.this,NewsDetailsActivity.class);
						// The whole NewsContent goes in the intent under "NewsContent", so its
						// type must be Serializable or Parcelable for putExtra to accept it.
						intent.putExtra("NewsContent", newsContent);
						startActivity(intent);
					}
				});
				ViewUtils.inject(this, view);
			}
		}
	}
}
