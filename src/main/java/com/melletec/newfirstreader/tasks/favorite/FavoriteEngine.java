/*
 * Sends the favorites requests to the reader service and parses their JSON replies into public
 * fields. Each request method builds POST query parameters from a Favorite, appends an action path
 * to the fixed service base URL and hands the reply to the given listener. The caller then passes
 * the reply text to doJson or doJson4List. Those parsers write resultCode, resultMsg and count on
 * this instance, so one engine's fields reflect only the most recent reply it parsed. An empty or
 * unparseable reply leaves the previous values in place.
 */
package com.melletec.newfirstreader.tasks.favorite;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melletec.newfirstreader.domain.Favorite;
import com.melletec.newfirstreader.listener.HttpResponseListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class FavoriteEngine implements HttpResponseListener.JsonAble<Favorite> {

	public static final String actionUri4Add = "col/addCol.action";
	public static final String actionUri4Remove = "col/delCol.action";
	public static final String actionUri4List = "col/queryAllCol.action";
	public static final String actionUri4isAdd = "col/queryByIdCol.action";
	/**
	 * Item count from the last parsed reply; 0 until set, and 0 again when the reply lacks a count
	 * key, since fastjson's getIntValue returns 0 for a missing key.
	 */
	public int count;

	/**
	 * Queries the service by user id and content id; the answer is read by passing the reply to
	 * doJson, which fills resultCode, resultMsg and count.
	 */
	public void isAddTask(Favorite fa, HttpResponseListener l) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("dzbUserCol.userId", fa.getUserId());
		params.addQueryStringParameter("dzbUserCol.contId", fa.getContId());
		HttpUtils http = new HttpUtils();
		String Url="http://app.reader.example/ReaderService/" + actionUri4isAdd;
		HttpResponseListener.getUrlWithQueryString(Url, params);
		http.send(HttpRequest.HttpMethod.POST, Url, params, l);

	}

	public void doAddTask(Favorite fa, HttpResponseListener l) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("dzbUserCol.userId", fa.getUserId());
		params.addQueryStringParameter("dzbUserCol.contId", fa.getContId());
		HttpUtils http = new HttpUtils();
		String Url="http://app.reader.example/ReaderService/" + actionUri4Add;
		HttpResponseListener.getUrlWithQueryString(Url, params);
		http.send(HttpRequest.HttpMethod.POST, Url, params, l);
	}

	/**
	 * Removal keys only on the favorite record's own id, not on the user and content ids, so
	 * fa.getId() must be set before calling this.
	 */
	public void doRemoveTask(Favorite fa, HttpResponseListener l) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("dzbUserCol.id", fa.getId());
		HttpUtils http = new HttpUtils();
		String Url="http://app.reader.example/ReaderService/" + actionUri4Remove;
		HttpResponseListener.getUrlWithQueryString(Url, params);
		http.send(HttpRequest.HttpMethod.POST, Url, params, l);
	}

	public void doListTask(Favorite fa, HttpResponseListener l) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("dzbUserCol.userId", fa.getUserId());
		HttpUtils http = new HttpUtils();
		String Url="http://app.reader.example/ReaderService/" + actionUri4List;
		HttpResponseListener.getUrlWithQueryString(Url, params);
		http.send(HttpRequest.HttpMethod.POST, Url, params, l);
	}

	/**
	 * Reads only the status fields and count; the returned list is always empty, so callers read
	 * the outcome from resultCode, resultMsg and count.
	 */
	@Override
	public List<Favorite> doJson(String jsonStr) {
		List<Favorite> list = new ArrayList<Favorite>();
		try {
			if (!TextUtils.isEmpty(jsonStr)) {
				JSONObject jsonObj = JSON.parseObject(jsonStr);
				resultCode = jsonObj.getIntValue("result");
				resultMsg = jsonObj.getString("resultmsg");
				count = jsonObj.getIntValue("count");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * On a fresh engine this starts as Result_FAIL, so a check after an empty or failed first
	 * parse sees failure rather than success.
	 */
	public int resultCode = HttpResponseListener.JsonAble.Result_FAIL;
	public String resultMsg = "";

	public List<Favorite> doJson4List(String jsonStr) {
		List<Favorite> list = new ArrayList<Favorite>();
		try {
			if (!TextUtils.isEmpty(jsonStr)) {
				JSONObject jsonObj = JSON.parseObject(jsonStr);
				resultCode = jsonObj.getIntValue("result");
				resultMsg = jsonObj.getString("resultmsg");
				count = jsonObj.getIntValue("count");
				// Favorites are parsed only on Result_OK; on any other code the list stays empty
				// even if dzbUserColList is present.
				if (resultCode == HttpResponseListener.JsonAble.Result_OK) {
					String favoritesStr = jsonObj.getString("dzbUserColList");
					if (!TextUtils.isEmpty(favoritesStr)) {
						list.addAll(JSON.parseArray(
								favoritesStr, Favorite.class));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
