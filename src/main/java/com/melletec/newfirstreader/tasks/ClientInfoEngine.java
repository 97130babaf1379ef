/*
 * Uploads this device's phone model, brand, resolution and network type to the reader service with
 * a POST through the caller's listener. doJson reads the reply's result, resultmsg and count into
 * public fields. The list it returns is always empty, so callers read the status from the fields.
 */
package com.melletec.newfirstreader.tasks;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melletec.newfirstreader.domain.ClientInfo;
import com.melletec.newfirstreader.listener.HttpResponseListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传本机客户端信息（操作）
 *
 */
public class ClientInfoEngine implements HttpResponseListener.JsonAble<Object> {
	public final static String actionUri = "user/addCusInfo.action";
	
	/**
	 * Starts as FAIL and stays FAIL until doJson parses a reply with a result field.
	 */
	public int resultCode = HttpResponseListener.JsonAble.Result_FAIL;
	public String resultMsg = "";
	public int update_count;	//返回变量

	
	public ClientInfoEngine() {
	}
	
	public void doTask(ClientInfo clientInfo, HttpResponseListener listener) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("cusInfo.phoneModel", clientInfo.getPhoneModel());
		params.addQueryStringParameter("cusInfo.brand", clientInfo.getBrand());
		params.addQueryStringParameter("cusInfo.resolution", clientInfo.getResolution());
		params.addQueryStringParameter("cusInfo.networkType", clientInfo.getNetworkType());
		
		
		HttpUtils http = new HttpUtils();
		String Url = HttpResponseListener.HTTP_HOST + actionUri;
		// Only prints the joined URL; the return value is not kept, and send receives the bare Url
		// with params passed separately.
		HttpResponseListener.getUrlWithQueryString(Url, params);				//拼接URL
		http.send(HttpRequest.HttpMethod.POST, Url, params, listener);		//POST
	}

	
	
	@Override
	public List<Object> doJson(String jsonStr) {
		List<Object> list = new ArrayList<Object>();
		
		try {
			if (!TextUtils.isEmpty(jsonStr)) {
				JSONObject all = JSON.parseObject(jsonStr);
				
			    resultCode = all.getIntValue("result");
				resultMsg = all.getString("resultmsg");
				
				update_count = all.getIntValue("count");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return list;
	}
	
	
}
