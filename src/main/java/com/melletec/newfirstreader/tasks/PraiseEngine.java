/*
 * Sends an article's id with a POST to increment its hit count. doJson stores the reply's result,
 * resultmsg and update_count in public fields. The list it returns is always empty.
 */
package com.melletec.newfirstreader.tasks;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melletec.newfirstreader.domain.NewsContent;
import com.melletec.newfirstreader.listener.HttpResponseListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 赞：更新新闻的点击数，返回更新后的计数
 *
 */
public class PraiseEngine implements HttpResponseListener.JsonAble<NewsContent> {
	public final static String actionUri = "content/updateHitsContent.action";
	
	public int resultCode = HttpResponseListener.JsonAble.Result_FAIL;
	public String resultMsg = "";
	public int update_count;	//返回变量

	
	public PraiseEngine() {
	}
	
	
	//传一次1.用contId；2.新闻浏览数 3.新闻转发数
	public void doTask(NewsContent content, HttpResponseListener listener) {
		RequestParams params = new RequestParams();
		// The id is sent as the bare "contId", unlike the "dydzContent.contId" name that
		// PraiseAndCommentCountEngine uses.
		params.addQueryStringParameter("contId", content.getContentId());
		
		HttpUtils http = new HttpUtils();
		String Url = HttpResponseListener.HTTP_HOST + actionUri;
		HttpResponseListener.getUrlWithQueryString(Url, params);		//拼接URL
		http.send(HttpRequest.HttpMethod.POST, Url, params, listener);  //POST
	}

	
	@Override
	public List<NewsContent> doJson(String jsonStr) {
		List<NewsContent> list = new ArrayList<NewsContent>();
		
		try {
			if (!TextUtils.isEmpty(jsonStr)) {
				JSONObject all = JSON.parseObject(jsonStr);
				
			    resultCode = all.getIntValue("result");
				resultMsg = all.getString("resultmsg");
				
				// Holds the count returned after the update. It is 0 when the key is missing and
				// keeps its old value when the input is empty or fails to parse.
				update_count = all.getIntValue("update_count");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return list;
	}
	
	
}
