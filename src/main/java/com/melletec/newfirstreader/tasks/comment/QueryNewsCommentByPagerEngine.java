/*
 * Loads one page range of comments on a news item and parses them into NewsCommentLevel objects.
 * doTask sends the content id and page bounds as query parameters in a POST with the caller's
 * listener. doJson parses the reply, sets resultCode, resultMsg and sumCount on the instance, and
 * returns the comments.
 */
package com.melletec.newfirstreader.tasks.comment;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melletec.newfirstreader.domain.ContentPager;
import com.melletec.newfirstreader.domain.NewsCommentLevel;
import com.melletec.newfirstreader.listener.HttpResponseListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：根据新闻内容查询评论
 *
 */
public class QueryNewsCommentByPagerEngine implements HttpResponseListener.JsonAble<NewsCommentLevel>{
	public int resultCode = HttpResponseListener.JsonAble.Result_FAIL;
	public String resultMsg = "";
	/**
	 * Read from sumCount before the result check, so it is set on failure replies too; it is 0
	 * when the key is absent.
	 */
	public int sumCount; //评论的数目
	
	public static final String actionUri = "comment/queryContIDComment.action";
	
	/**
	 * 根据新闻内容查询评论
	 */
	public void doTask(ContentPager commentPager, HttpResponseListener responseListener){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("dzbUserComment.contId", commentPager.getContentId());
		params.addQueryStringParameter("beginPage", ""+commentPager.getBeginPage());
		params.addQueryStringParameter("endPage", ""+commentPager.getEndPage());
		
		HttpUtils http = new HttpUtils();
		String Url = "http://app.reader.example/ReaderService/" + actionUri;	
		HttpResponseListener.getUrlWithQueryString(Url, params);
		http.send(HttpRequest.HttpMethod.POST, Url, params, responseListener);
	}
	
	/**
	 * 通过Json解析内容实体类
	 */
	public List<NewsCommentLevel> doJson(String jsonStr) {
		//解析
		List<NewsCommentLevel> comments = new ArrayList<NewsCommentLevel>();
		try {
			if(!TextUtils.isEmpty(jsonStr)){
				JSONObject jsonObj = JSON.parseObject(jsonStr);
				this.resultCode = jsonObj.getIntValue("result");
				// This reply's message key is resultMsg, with a capital M, unlike the resultmsg
				// key read by the other comment engines.
				this.resultMsg = jsonObj.getString("resultMsg");
				this.sumCount = jsonObj.getIntValue("sumCount");
				if(resultCode == HttpResponseListener.JsonAble.Result_OK){
					// The comment array is read from the key commtents; an empty or missing value
					// leaves the returned list empty.
					String jsonList = jsonObj.getString("commtents");
					if(!TextUtils.isEmpty(jsonList)){
						comments.addAll(JSON.parseArray(jsonList, NewsCommentLevel.class));
					}
				}			
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return comments;
	}
	
}
