/*
 * Opens the comments screen for a single news item: it reads the "NewsContent" parcelable from the
 * intent and adds a NewsCommentsFragment built from it into the container layout.
 */
package com.melletec.newfirstreader;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.melletec.newfirstreader.domain.NewsContent;
import com.melletec.newfirstreader.fragment.NewsCommentsFragment;

/**
 * 新闻评论-活动
 */
public class NewsAddCommentsActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 布局无侧边栏的界面
		setContentView(R.layout.activity_fragment_container);
		// 新闻数据
		NewsContent newsContent=getIntent().getParcelableExtra("NewsContent");
		System.out.println("当前新闻内容："+newsContent);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// Uses add, so the fragment is placed on each onCreate without checking for saved state.
		ft.add(R.id.container, NewsCommentsFragment.newInstance(newsContent)).commit();
	}

}
