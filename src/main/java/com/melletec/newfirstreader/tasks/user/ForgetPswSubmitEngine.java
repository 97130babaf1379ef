/*
 * Submits a password change for a user id to the reader service and parses the reply status.
 * doTask posts the id and new password, with nickname and phone passed as null, and the listener
 * gets the reply. doJson then sets resultCode and resultMsg, keeping earlier values when the reply
 * is empty or fails to parse, and always returns an empty list.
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

public class ForgetPswSubmitEngine implements HttpResponseListener.JsonAble<DzbUser> {
	public static final String actionUri = "user/editPassWordUser.action";
	public int resultCode = HttpResponseListener.JsonAble.Result_FAIL;
	public String resultMsg = "";

	public void doTask(DzbUser dzbUser, HttpResponseListener l) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("dzbUser.id", dzbUser.getId()+"");
		params.addQueryStringParameter("dzbUser.passwrod", dzbUser.getPasswrod());
		params.addQueryStringParameter("dzbUser.nickname", null);// 昵称
		params.addQueryStringParameter("dzbUser.phone", null);// 手机号码
		HttpUtils http = new HttpUtils();
		String Url="http://app.reader.example/ReaderService/" + actionUri;
		HttpResponseListener.getUrlWithQueryString(Url, params);
		http.send(HttpRequest.HttpMethod.POST, Url, params, l);
		
	}

	@Override
	public List<DzbUser> doJson(String jsonStr) {
		List<DzbUser> list = new ArrayList<DzbUser>();

		// Any exception from parsing, including a reply that is not a JSON object, is printed and
		// swallowed, so callers must check resultCode rather than expect an error.
		try {
			if (!TextUtils.isEmpty(jsonStr)) {
				JSONObject jsonObj = JSON.parseObject(jsonStr);
				resultCode = jsonObj.getIntValue("result");
				resultMsg = jsonObj.getString("resultmsg");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
