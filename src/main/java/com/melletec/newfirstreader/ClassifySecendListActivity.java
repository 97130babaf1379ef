/*
 * Shows a pager of channel columns received through the intent, with an action bar whose right
 * button toggles the subscription of the column at the starting position. onCreate reads
 * "position" and "classifyList", installs the pager fragment only on first creation, builds the
 * action bar, then asks the server whether the column is subscribed and sets the button label and
 * background from the answer. A tap re-queries the server and, from rssStatus, calls either the
 * remove or the add request. Each request checks login again and, on resultCode 0, flips the
 * button, otherwise toasts resultMsg.
 */
package com.melletec.newfirstreader;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.melletec.newfirstreader.domain.Classify;
import com.melletec.newfirstreader.domain.ClassifyList;
import com.melletec.newfirstreader.domain.DzbUser;
import com.melletec.newfirstreader.domain.NewsSubscribe;
import com.melletec.newfirstreader.fragment.VPHomeContent4SubscribeFragment;
import com.melletec.newfirstreader.holder.ActionBar4SubscribeHolder;
import com.melletec.newfirstreader.listener.HttpResponseListener;
import com.melletec.newfirstreader.tasks.subscribe.SubscribeEngine;
import com.melletec.newfirstreader.utils.DzbDbHelper;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.util.ArrayList;

/**
 * 频道栏目列表界面
 */
public class ClassifySecendListActivity extends FragmentActivity implements VPHomeContent4SubscribeFragment.UnTypePagerListener {
	/**
	 * Index into classifyList's list for both the starting page and the subscription target;
	 * defaults to 0 when the extra is missing.
	 */
	private int position;
	/**
	 * Last known subscription state, written by both query callbacks: rssStatus 0 sets it true,
	 * any other value sets it false.
	 */
	private boolean isSubscribe=false;
	/**
	 * Subscription target for the button; assigned only in onCreate when classifyList is present,
	 * and the empty pager callback never changes it.
	 */
	private Classify mClassify;
	private ClassifyList classifyList;
	private ActionBar4SubscribeHolder actionBar4SubscribeHolder;
	/**
	 * Shared by isSubscribe and doSubscribeTask, and replaced on each call; their callbacks read
	 * the field rather than a captured local, so they see whichever engine was assigned last.
	 */
	private SubscribeEngine subscribeEngine4Query;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_secend_listview);
		position=getIntent().getIntExtra("position", 0);
		classifyList=getIntent().getParcelableExtra("classifyList");
		// Without the "classifyList" extra nothing below runs: no fragment, no action bar
		// listeners, no query.
		if(classifyList!=null){
			// On recreation the fragment manager restores the pager itself, so it is only
			// installed when there is no saved state.
			if (savedInstanceState == null) {
				getSupportFragmentManager().beginTransaction().replace(R.id.container, VPHomeContent4SubscribeFragment.getInstance((ArrayList<Classify>)classifyList.getClassifyList(),position)).commit();
			}
			// Must run before isSubscribe, because the query callback writes to
			// actionBar4SubscribeHolder's right button.
			initActionBar();
			
			// position must lie inside the list, or get throws; for example 3 with a list of 3
			// columns fails.
			mClassify=classifyList.getClassifyList().get(position);
			isSubscribe(mClassify);
		}
		
	}

	private void initActionBar(){
		// Looks up the action bar views under R.id.mActionBar in the layout set by onCreate.
		actionBar4SubscribeHolder=new ActionBar4SubscribeHolder(this, R.id.mActionBar);
		//后退
		actionBar4SubscribeHolder.getmActionBar_leftBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		//订阅
		actionBar4SubscribeHolder.getmActionBar_rightBtn().setBackgroundResource(R.drawable.btn_unsubscibe);
		actionBar4SubscribeHolder.getmActionBar_rightBtn().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				doSubscribeTask(mClassify);
			}
		});
		//标题
		actionBar4SubscribeHolder.getmActionBar_Title().setText(classifyList.getClassifyList().get(position).getClName());
	}
	/**
	 * 网络请求是否订阅
	 * @method
	 * @param classify
	 */
	private void isSubscribe(Classify classify){
		//1.先判断是否登录
		DzbUser dzbUser=DzbDbHelper.isLogin(this);
		// A user who is not logged in only gets a console line, and the button keeps its
		// unsubscribed look.
		if(dzbUser==null){
			System.out.println("还没有登录");
		}else{
			//2.如果已经登录,先查询是否已经订阅
			NewsSubscribe subscribe=new NewsSubscribe();
			subscribe.setUserId(dzbUser.getId());
			subscribe.setRssColumnId(classify.getClId());
			subscribeEngine4Query=new SubscribeEngine();
			subscribeEngine4Query.isAddById(subscribe, new HttpResponseListener() {
				@Override
				public void onFailure(HttpException err, String info) {
					super.onFailure(err, info);
					System.out.println("连接失败");
				}
				@Override
				public void onSuccess(ResponseInfo<String> info) {
					super.onSuccess(info);
					subscribeEngine4Query.doJson4IsAdd(info.result);
					// doJson4IsAdd must parse the response before rssStatus is read.
					if(subscribeEngine4Query.rssStatus==0){
						isSubscribe=true;
					}else {
						isSubscribe=false;
					};
					if(isSubscribe){
						System.out.println("查询结果：已订阅");
						actionBar4SubscribeHolder.getmActionBar_rightBtn().setText("已订阅");
						actionBar4SubscribeHolder.getmActionBar_rightBtn().setBackgroundResource(R.drawable.btn_subscibe);
					}else {
						System.out.println("查询结果：没订阅");
						actionBar4SubscribeHolder.getmActionBar_rightBtn().setText("订阅");
						actionBar4SubscribeHolder.getmActionBar_rightBtn().setBackgroundResource(R.drawable.btn_unsubscibe);
					};
				}
			});
		}
	}
	/**
	 * 订阅任务
	 * @method
	 */
	private void doSubscribeTask(Classify classify){
		//1.先判断是否登录
		DzbUser dzbUser=DzbDbHelper.isLogin(this);
		// Unlike isSubscribe, a missing login here is shown to the user, because the tap is a user
		// action.
		if(dzbUser==null){
			Toast.makeText(this, "请先登录后，再操作", Toast.LENGTH_SHORT).show();
		}else{
			//2.如果已经登录,先查询是否已经订阅
			NewsSubscribe subscribe=new NewsSubscribe();
			subscribe.setUserId(dzbUser.getId());
			subscribe.setRssColumnId(classify.getClId());
			subscribeEngine4Query=new SubscribeEngine();
			subscribeEngine4Query.isAddById(subscribe, new HttpResponseListener() {
				@Override
				public void onFailure(HttpException err, String info) {
					super.onFailure(err, info);
					Toast.makeText(ClassifySecendListActivity.this, "连接失败", Toast.LENGTH_SHORT).show();;
				}
				@Override
				public void onSuccess(ResponseInfo<String> info) {
					super.onSuccess(info);
					subscribeEngine4Query.doJson4IsAdd(info.result);
					// Fresh server state decides the action instead of the cached isSubscribe:
					// rssStatus 0 leads to removal, any other value such as 1 leads to adding.
					if(subscribeEngine4Query.rssStatus==0){
						isSubscribe=true;
						// Passes mClassify rather than the classify parameter; from the button
						// both are the same object.
						doRemoveSubscribe(mClassify);
					}else {
						isSubscribe=false;
						doAddSubscribe(mClassify);
					};
				}
			});
		}
	}
	/**
	 * 添加订阅
	 * @return void
	 */
	private void doAddSubscribe(Classify classify){
		//1.先判断是否登录
		DzbUser dzbUser=DzbDbHelper.isLogin(this);
		if(dzbUser==null){
			Toast.makeText(this, "请先登录后，再订阅", Toast.LENGTH_SHORT).show();
		}else{
			NewsSubscribe subscribe=new NewsSubscribe();
			subscribe.setUserId(dzbUser.getId());
			subscribe.setRssColumnId(classify.getClId());
			// A final local engine, so this callback reads the resultCode of this add request
			// only.
			final SubscribeEngine subscribeEngine=new SubscribeEngine();
			subscribeEngine.doAdd(subscribe, new HttpResponseListener() {
				@Override
				public void onFailure(HttpException err, String info) {
					super.onFailure(err, info);
					Toast.makeText(ClassifySecendListActivity.this, "连接失败", Toast.LENGTH_SHORT).show();
				}
				@Override
				public void onSuccess(ResponseInfo<String> info) {
					super.onSuccess(info);
					subscribeEngine.doJson(info.result);
					// resultCode 0 means success; anything else shows the server's resultMsg and
					// leaves the button unchanged.
					if(subscribeEngine.resultCode==0){
						actionBar4SubscribeHolder.getmActionBar_rightBtn().setText("已订阅");
						actionBar4SubscribeHolder.getmActionBar_rightBtn().setBackgroundResource(R.drawable.btn_subscibe);
					}else {
						Toast.makeText(ClassifySecendListActivity.this, subscribeEngine.resultMsg, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}
	
	/**
	 * 取消订阅
	 * @param classify
	 */
	private void doRemoveSubscribe(Classify classify){
		//1.先判断是否登录
		DzbUser dzbUser=DzbDbHelper.isLogin(this);
		if(dzbUser==null){
			Toast.makeText(this, "请先登录后，再取消订阅", Toast.LENGTH_SHORT).show();
		}else{
			NewsSubscribe subscribe=new NewsSubscribe();
			subscribe.setUserId(dzbUser.getId());
			subscribe.setRssColumnId(classify.getClId());
			// Same pattern as doAddSubscribe, with doRemove and the opposite button state on
			// success.
			final SubscribeEngine subscribeEngine=new SubscribeEngine();
			subscribeEngine.doRemove(subscribe, new HttpResponseListener() {
				@Override
				public void onFailure(HttpException err, String info) {
					super.onFailure(err, info);
					Toast.makeText(ClassifySecendListActivity.this, "连接失败", Toast.LENGTH_SHORT).show();
				}
				@Override
				public void onSuccess(ResponseInfo<String> info) {
					super.onSuccess(info);
					subscribeEngine.doJson(info.result);
					if(subscribeEngine.resultCode==0){
						actionBar4SubscribeHolder.getmActionBar_rightBtn().setText("订阅");
						actionBar4SubscribeHolder.getmActionBar_rightBtn().setBackgroundResource(R.drawable.btn_unsubscibe);
					}else {
						Toast.makeText(ClassifySecendListActivity.this, subscribeEngine.resultMsg, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		
	}

	/**
	 * Pager position changes are ignored, so the subscribe button keeps acting on the starting
	 * column.
	 */
	@Override
	public void onUnTypePagerCallback(int position) {
		
		
	}
}
