/*
 * Fetches the view and share counts of one article by its content id with a POST. doJson returns
 * at most one NewsContent, parsed from the reply's dydzContent object, and stores the result code
 * and message in public fields.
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
 * 获取新闻浏览数，转发数数（仅获取）
 *
 */
public class PraiseAndCommentCountEngine implements HttpResponseListener.JsonAble<NewsContent> {
	public final static String actionUri = "content/queryHitsContent.action";
	
	public int resultCode = HttpResponseListener.JsonAble.Result_FAIL;
	public String resultMsg = "";

	
	public PraiseAndCommentCountEngine() {
	}
	
	//1.用contId；2.新闻浏览数 3.新闻转发数
	public void doTask(NewsContent content, HttpResponseListener listener) {
		RequestParams params = new RequestParams();
		// The id goes under the "dydzContent.contId" name, unlike the bare "contId" that
		// PraiseEngine sends.
		params.addQueryStringParameter("dydzContent.contId", content.getContentId());
		
		HttpUtils http = new HttpUtils();
		String Url = HttpResponseListener.HTTP_HOST + actionUri;
		HttpResponseListener.getUrlWithQueryString(Url, params);	//拼接URL
		http.send(HttpRequest.HttpMethod.POST, Url, params, listener);  //POST
	}

	
	
	@Override
	public List<NewsContent> doJson(String jsonStr) {
		// The list stays empty unless result is Result_OK and dydzContent is non-empty. In that
		// case it holds exactly one item.
		List<NewsContent> list = new ArrayList<NewsContent>();
		
		try {
			if (!TextUtils.isEmpty(jsonStr)) {
				JSONObject all = JSON.parseObject(jsonStr);
				
			    resultCode = all.getIntValue("result");
				resultMsg = all.getString("resultmsg");
				if (resultCode == HttpResponseListener.JsonAble.Result_OK) { 	//如果有数据，就解析
					String dydzContent = all.getString("dydzContent");
					if (!TextUtils.isEmpty(dydzContent)) {
						list.add(JSON.parseObject(dydzContent, NewsContent.class));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return list;
	}

	
}
