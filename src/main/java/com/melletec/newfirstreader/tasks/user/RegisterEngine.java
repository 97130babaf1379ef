/*
 * Registers a new user with the reader service and parses the created user from the reply. doTask
 * posts the profile fields from the given DzbUser, including both passwrod and qrpassword, to the
 * add-user action and hands the reply to the listener. doJson then sets resultCode and resultMsg
 * and, on Result_OK, returns a one-element list holding the parsed dzbUser.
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

public class RegisterEngine implements HttpResponseListener.JsonAble<DzbUser> {

	public static final String actionUri = "user/addUser.action";
	public int resultCode = HttpResponseListener.JsonAble.Result_FAIL;
	public String resultMsg = "";

	public void doTask(DzbUser baseuser, HttpResponseListener l) {

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("dzbUser.nickname", baseuser.getNickname());// 用户昵称
		params.addQueryStringParameter("dzbUser.phone", baseuser.getPhone());
		params.addQueryStringParameter("dzbUser.email", baseuser.getEmail());
		params.addQueryStringParameter("dzbUser.passwrod", baseuser.getPasswrod());
		// Both password fields are sent exactly as given; nothing in this method compares them or
		// checks them for emptiness.
		params.addQueryStringParameter("dzbUser.qrpassword", baseuser.getQrpassword());
		params.addQueryStringParameter("dzbUser.status", baseuser.getStatus());
		HttpUtils http = new HttpUtils();
		String Url="http://app.reader.example/ReaderService/" + actionUri;
		HttpResponseListener.getUrlWithQueryString(Url, params);
		http.send(HttpRequest.HttpMethod.POST, Url, params, l);
	}

	@Override
	public List<DzbUser> doJson(String result) {
		List<DzbUser> list = new ArrayList<DzbUser>();
		try {
			if (!TextUtils.isEmpty(result)) {
				JSONObject jsonObj = JSON.parseObject(result);
				resultCode = jsonObj.getIntValue("result");
				resultMsg = jsonObj.getString("resultmsg");
				// A non-OK result or a missing dzbUser key yields an empty list, so callers need
				// resultCode to tell a failure from an OK reply without a user.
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
