/*
 * Sends the news subscription requests to the reader service and parses their JSON replies. doList
 * queries by user id, while doAdd, doRemove and isAddById all send the same user id and column id
 * pair to different actions. Each request posts to the fixed base URL, and the caller's listener
 * receives the reply. The reply text then goes to doJson for the subscription list or to
 * doJson4IsAdd for rssStatus. Both overwrite resultCode and resultMsg on this instance, so one
 * engine keeps only the state of the last reply it parsed.
 */
package com.melletec.newfirstreader.tasks.subscribe;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melletec.newfirstreader.domain.DzbUser;
import com.melletec.newfirstreader.domain.NewsSubscribe;
import com.melletec.newfirstreader.listener.HttpResponseListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class SubscribeEngine implements HttpResponseListener.JsonAble<NewsSubscribe> {

	public static final String actionUri4List = "rss/queryUserRss.action";
	// 订阅的请求
	public static final String actionUri4Add = "rss/addUserRss.action";
	public static final String actionUri4Remove = "rss/deleteUserRss.action";
	public static final String actionUri4IsAdd = "rss/queryNumRss.action";
	public int resultCode = HttpResponseListener.JsonAble.Result_FAIL;
	
	public String resultMsg = "";
	/**
	 * Status from the last doJson4IsAdd parse. doJson never touches it, so it keeps its earlier
	 * value after a list parse, and fastjson's getIntValue gives 0 when the key is absent.
	 */
	public int rssStatus;

	public void doList(DzbUser dzbUser, HttpResponseListener l) {
		RequestParams params = new RequestParams();
		// Appending an empty string turns the id into text whatever its type; a null reference id
		// becomes the text "null".
		params.addQueryStringParameter("dzbUser.id", dzbUser.getId()+"");
		HttpUtils http = new HttpUtils();
		String Url="http://app.reader.example/ReaderService/" + actionUri4List;
		HttpResponseListener.getUrlWithQueryString(Url, params);
		http.send(HttpRequest.HttpMethod.POST, Url, params, l);
	}

	public void doAdd(NewsSubscribe ns, HttpResponseListener l) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("dzbUserRss.userId", ns.getUserId());
		params.addQueryStringParameter("dzbUserRss.rssColumnId", ns.getRssColumnId());
		HttpUtils http = new HttpUtils();
		String Url="http://app.reader.example/ReaderService/" + actionUri4Add;
		HttpResponseListener.getUrlWithQueryString(Url, params);
		http.send(HttpRequest.HttpMethod.POST, Url, params, l);
		
	}

	public void doRemove(NewsSubscribe ns, HttpResponseListener l) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("dzbUserRss.userId", ns.getUserId());
		params.addQueryStringParameter("dzbUserRss.rssColumnId", ns.getRssColumnId());
		HttpUtils http = new HttpUtils();
		String Url="http://app.reader.example/ReaderService/" + actionUri4Remove;
		HttpResponseListener.getUrlWithQueryString(Url, params);
		http.send(HttpRequest.HttpMethod.POST, Url, params, l);
	}

	public void isAddById(NewsSubscribe ns, HttpResponseListener l) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("dzbUserRss.userId", ns.getUserId());
		params.addQueryStringParameter("dzbUserRss.rssColumnId", ns.getRssColumnId());
		HttpUtils http = new HttpUtils();
		String Url="http://app.reader.example/ReaderService/" + actionUri4IsAdd;
		HttpResponseListener.getUrlWithQueryString(Url, params);
		http.send(HttpRequest.HttpMethod.POST, Url, params, l);
	}

	@Override
	public List<NewsSubscribe> doJson(String jsonStr) {
		List<NewsSubscribe> list = new ArrayList<NewsSubscribe>();
		try {
			if (!TextUtils.isEmpty(jsonStr)) {
				JSONObject jsonObj = JSON.parseObject(jsonStr);
				resultCode = jsonObj.getIntValue("result");
				resultMsg = jsonObj.getString("resultmsg");
				// The list is filled only when result equals Result_OK and userRssList is a
				// non-empty string. If parseArray throws, the exception is caught before addAll
				// runs, so the list comes back empty.
				if (resultCode == HttpResponseListener.JsonAble.Result_OK) {
					String contsStr = jsonObj.getString("userRssList");
					if (!TextUtils.isEmpty(contsStr)) {
						list.addAll(JSON.parseArray(contsStr,
								NewsSubscribe.class));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Adds no list items; the answer is carried in rssStatus alongside resultCode and resultMsg,
	 * so the returned list is always empty.
	 */
	public List<NewsSubscribe> doJson4IsAdd(String jsonStr) {
		List<NewsSubscribe> list = new ArrayList<NewsSubscribe>();
		try {
			if (!TextUtils.isEmpty(jsonStr)) {
				JSONObject jsonObj = JSON.parseObject(jsonStr);
				resultCode = jsonObj.getIntValue("result");
				resultMsg = jsonObj.getString("resultmsg");
				rssStatus = jsonObj.getIntValue("rssStatus");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

}
