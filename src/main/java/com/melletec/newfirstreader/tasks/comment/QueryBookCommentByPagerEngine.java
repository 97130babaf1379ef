/*
 * Loads one range of reader comments for a book and parses them into BookCommentLevel objects.
 * doTask reads the book id and page bounds from a ContentPager and sends a POST with the caller's
 * listener. doJson takes the reply text, records resultCode, resultMsg and dataCount on the
 * instance, and returns the comments.
 */
package com.melletec.newfirstreader.tasks.comment;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melletec.newfirstreader.domain.BookCommentLevel;
import com.melletec.newfirstreader.domain.ContentPager;
import com.melletec.newfirstreader.listener.HttpResponseListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：根据图书阅读评论
 *
 */
public class QueryBookCommentByPagerEngine implements HttpResponseListener.JsonAble<BookCommentLevel>{
	/**
	 * Starts at a failure code, so an empty or unparsed reply does not read as success.
	 */
	public int resultCode = HttpResponseListener.JsonAble.Result_FAIL;//返回结果码，0为成功
	/**
	 * Set from the reply's dataCount even when result is not Result_OK; a missing key gives 0.
	 */
	public int dataCount;  //记录数
	public String resultMsg = "";
	
	public static final String actionUri = "read/queryReview.action";
	
	/**
	 * 根据图书阅读评论
	 */
	public void doTask(ContentPager commentPager, HttpResponseListener responseListener){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("bookId", commentPager.getContentId());
		params.addQueryStringParameter("selectid", "1");
		// The page bounds are turned into strings by concatenation, so beginPage 1 and endPage 10
		// are sent as "1" and "10".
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
	public List<BookCommentLevel> doJson(String jsonStr) {
		//解析
		List<BookCommentLevel> comments = new ArrayList<BookCommentLevel>();
		try {
			if(!TextUtils.isEmpty(jsonStr)){
				JSONObject jsonObj = JSON.parseObject(jsonStr);
				this.resultCode = jsonObj.getIntValue("result");
				this.resultMsg = jsonObj.getString("resultmsg");
				this.dataCount = jsonObj.getIntValue("dataCount");
				if(resultCode == HttpResponseListener.JsonAble.Result_OK){
					// Comments are parsed only on Result_OK; if parseArray throws, the fields
					// above are already set but the list stays empty.
					String jsonList = jsonObj.getString("comments");
					if(!TextUtils.isEmpty(jsonList)){
						comments.addAll(JSON.parseArray(jsonList, BookCommentLevel.class));
					}
				}			
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return comments;
	}
	
}
