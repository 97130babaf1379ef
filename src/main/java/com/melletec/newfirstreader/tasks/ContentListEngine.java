/*
 * Builds paged article-list requests for a column, a second-level column, a user's subscriptions,
 * a title search and a city. Each request is sent through xUtils with the caller's listener.
 * doJson then turns the reply into NewsContent items and stores the status and the page count in
 * public fields. The instance keeps endpoint state in currentUrl: once doTask4SecendLevel has run,
 * every later doTask4Pager call on the same object also targets the second-level endpoint, since
 * nothing resets it.
 */
package com.melletec.newfirstreader.tasks;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melletec.newfirstreader.domain.ContentPager;
import com.melletec.newfirstreader.domain.NewsContent;
import com.melletec.newfirstreader.listener.HttpResponseListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class ContentListEngine implements HttpResponseListener.JsonAble<NewsContent> {
	public final static String actionUri = "content/queryListContent.action";
	public final static String actionUri4SecendLevel = "content/queryListTWOContent.action";
	public final static String actionUri4Subscribe = "rss/userRss.action";					//个人订阅
	public final static String actionUri4search = "content/searchContent.action";			//搜索
	public final static String actionUri4Location = "content/likeTagContent.action";		//地区
	
	public int resultCode = HttpResponseListener.JsonAble.Result_FAIL;
	public String resultMsg = "";
	/**
	 * Set from the reply's ybPage field on every parsed reply, even when result is not OK.
	 */
	public int ybPage;	//查询新闻列表的页数
	
	
	public ContentListEngine() {
	}

	
	
	// 分页查询栏目文章；未指定接口时使用默认列表接口
	public void doTask4Pager(ContentPager newsPager, HttpResponseListener listener) {
		RequestParams params = new RequestParams();
		// The pager's contentId is sent as the column id; beginPage and endPage are sent as
		// decimal strings.
		params.addQueryStringParameter("dydzContent.colId", newsPager.getContentId());
		params.addQueryStringParameter("beginPage", "" + newsPager.getBeginPage());
		params.addQueryStringParameter("endPage", "" + newsPager.getEndPage());		
		
		HttpUtils http = new HttpUtils();
		String Url;
		// On a new instance currentUrl is "", so queryListContent.action is used. After
		// doTask4SecendLevel it holds queryListTWOContent.action, and that endpoint is used from
		// then on.
		if (currentUrl != null && currentUrl.length() != 0) {
			Url = HttpResponseListener.HTTP_HOST + currentUrl;
		} else {
			Url = HttpResponseListener.HTTP_HOST + actionUri;
		}
		HttpResponseListener.getUrlWithQueryString(Url, params);		//拼接URL
		http.send(HttpRequest.HttpMethod.GET, Url, params, listener);  //GET
	}

	/**
	 * Declared with "" so the empty check in doTask4Pager selects the default endpoint until
	 * doTask4SecendLevel assigns it.
	 */
	private String currentUrl = "";
	public void doTask4SecendLevel(ContentPager newsPager, HttpResponseListener listener) {
		currentUrl = actionUri4SecendLevel;
		doTask4Pager(newsPager, listener);
	}

	
	// 文章搜索
    public void doTask4Search(String searchContent, ContentPager newsPager, HttpResponseListener listener) {
		RequestParams params = new RequestParams();
		// The search term is matched against article titles; paging works as in doTask4Pager.
		params.addQueryStringParameter("dydzContent.contTitle", searchContent);
		params.addQueryStringParameter("beginPage", "" + newsPager.getBeginPage());
		params.addQueryStringParameter("endPage", "" + newsPager.getEndPage());		
		
		HttpUtils http = new HttpUtils();
		String Url = HttpResponseListener.HTTP_HOST + actionUri4search;
		HttpResponseListener.getUrlWithQueryString(Url, params);		//拼接URL
		http.send(HttpRequest.HttpMethod.POST, Url, params, listener);  //POST
	}

    
    // 地区信息
    public void doTask4Location(String searchLocation, ContentPager newsPager, HttpResponseListener listener) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("cityName", searchLocation);
		params.addQueryStringParameter("beginPage", "" + newsPager.getBeginPage());
		params.addQueryStringParameter("endPage", "" + newsPager.getEndPage());		
		
		HttpUtils http = new HttpUtils();
		String Url = HttpResponseListener.HTTP_HOST + actionUri4Location;
		HttpResponseListener.getUrlWithQueryString(Url, params);		//拼接URL
		http.send(HttpRequest.HttpMethod.GET, Url, params, listener);  //GET
	}

    
    
    
    // 个人订阅
	public void doTask4Subscribe(ContentPager newsPager, HttpResponseListener listener) {
		RequestParams params = new RequestParams();
		// The subscription endpoint reuses the pager's contentId as the user id.
		params.addQueryStringParameter("dzbUserRss.userId", newsPager.getContentId());
		params.addQueryStringParameter("beginPage", "" + newsPager.getBeginPage());
		params.addQueryStringParameter("endPage", "" + newsPager.getEndPage());
		
		HttpUtils http = new HttpUtils();
		String Url = HttpResponseListener.HTTP_HOST + actionUri4Subscribe;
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
				
				//查询文章列表的页数
				ybPage = all.getIntValue("ybPage");
				if (resultCode == HttpResponseListener.JsonAble.Result_OK) { 	//如果有数据，就解析
					String contentList = all.getString("contentList");
					if (!TextUtils.isEmpty(contentList)) {
						list.addAll(JSON.parseArray(contentList, NewsContent.class));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return list;
	}


}
