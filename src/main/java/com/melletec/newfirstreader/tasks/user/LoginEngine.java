/*
 * Sends login and phone lookup requests to the reader service and parses the returned user.
 * doLogin4App and doLogin4Third post to the same login action and differ in the loginType value,
 * "0" or "1", and in the extra third-party fields. isEnbleTask posts to the query action instead.
 * Every request hands the reply to the given listener. doJson then records resultCode and
 * resultMsg on this instance and, on Result_OK, returns the single parsed dzbUser.
 */
package com.melletec.newfirstreader.tasks.user;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melletec.newfirstreader.domain.DzbUser;
import com.melletec.newfirstreader.listener.HttpResponseListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class LoginEngine implements HttpResponseListener.JsonAble<DzbUser> {

	public static final String actionUri = "user/loginUser.action";

	/**
	 * Values meant for the platformFlag argument of doLogin4Third; that method sends whatever int
	 * it is given, so other values are not rejected here.
	 */
	public static final int LOGIN_SINA = 1;
	public static final int LOGIN_QQ = 2;

	public void doLogin4App(DzbUser user, HttpResponseListener l) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("dzbUser.phone", user.getPhone());
		params.addQueryStringParameter("dzbUser.email", user.getEmail());
		params.addQueryStringParameter("dzbUser.passwrod", user.getPasswrod());
		params.addQueryStringParameter("dzbUser.loginType", "0");
		
		HttpUtils http = new HttpUtils();
		String Url="http://app.reader.example/ReaderService/" + actionUri;
		HttpResponseListener.getUrlWithQueryString(Url, params);
		http.send(HttpRequest.HttpMethod.POST, Url, params, l);
	}

	public void doLogin4Third(DzbUser user, int platformFlag,
			HttpResponseListener l) {

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("dzbUser.phone", user.getPhone());
		params.addQueryStringParameter("dzbUser.email", user.getEmail());
		params.addQueryStringParameter("dzbUser.passwrod", user.getPasswrod());
		params.addQueryStringParameter("dzbUser.platformFlag", platformFlag + "");
		// For a third-party login the user's id field carries the platform's user id, sent as
		// platformUserId.
		params.addQueryStringParameter("dzbUser.platformUserId", user.getId());
		params.addQueryStringParameter("dzbUser.nickname", user.getNickname());
		params.addQueryStringParameter("dzbUser.loginType", "1");
		
		HttpUtils http = new HttpUtils();
		String Url="http://app.reader.example/ReaderService/" + actionUri;
		HttpResponseListener.getUrlWithQueryString(Url, params);
		http.send(HttpRequest.HttpMethod.POST, Url, params, l);

	}

	public static final String actionUri4Query = "user/queryUser.action";

	public void isEnbleTask(DzbUser dzbUser, HttpResponseListener l) {
		RequestParams params = new RequestParams();
		// The phone is sent only when non-empty; with no phone the request goes out with no
		// parameters at all.
		if (!TextUtils.isEmpty(dzbUser.getPhone())) {
			params.addQueryStringParameter("dzbUser.phone", dzbUser.getPhone());
		}
		
		HttpUtils http = new HttpUtils();
		String Url="http://app.reader.example/ReaderService/" + actionUri4Query;
		HttpResponseListener.getUrlWithQueryString(Url, params);
		http.send(HttpRequest.HttpMethod.POST, Url, params, l);
	}

	public int resultCode = HttpResponseListener.JsonAble.Result_FAIL;
	public String resultMsg = "";

	@Override
	public List<DzbUser> doJson(String jsonStr) {
		List<DzbUser> list = new ArrayList<DzbUser>();
		try {
			if (!TextUtils.isEmpty(jsonStr)) {
				JSONObject jsonObj = JSON.parseObject(jsonStr);
				resultCode = jsonObj.getIntValue("result");
				resultMsg = jsonObj.getString("resultmsg");
				// At most one user comes back: the list is empty unless result is Result_OK and
				// dzbUser is a non-empty string.
				if (resultCode == HttpResponseListener.JsonAble.Result_OK) {
					String userStr = jsonObj.getString("dzbUser");
					if (!TextUtils.isEmpty(userStr)) {
						list.add(JSON.parseObject(userStr, DzbUser.class));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

}
