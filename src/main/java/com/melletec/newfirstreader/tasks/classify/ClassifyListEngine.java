/*
 * Fetches the full category list from the reader service and parses the reply into ClassifyList
 * objects. doTask sends a GET with no parameters and passes the caller's listener to
 * HttpUtils.send. The reply text then goes to doJson, which fills resultCode and resultMsg on the
 * instance and returns the list.
 */
package com.melletec.newfirstreader.tasks.classify;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melletec.newfirstreader.domain.ClassifyList;
import com.melletec.newfirstreader.listener.HttpResponseListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：获取分类信息列表信息
 *
 */
public class ClassifyListEngine implements HttpResponseListener.JsonAble<ClassifyList>{
	public int resultCode = HttpResponseListener.JsonAble.Result_FAIL;
	public String resultMsg = "";
	
	public static final String listActionUri = "classify/queryAllClassify.action";

	/**
	 * 获取分类信息列表
	 */
	public void doTask(HttpResponseListener responseListener){
		RequestParams params = new RequestParams();
		HttpUtils http = new HttpUtils();
		String Url = "http://app.reader.example/ReaderService/" + listActionUri;	
		HttpUtils.sHttpCache.isEnabled(HttpRequest.HttpMethod.GET);
		// The cached text is only logged; it does not stop or replace the request.
		String cache = HttpUtils.sHttpCache.get(Url);
		if (!TextUtils.isEmpty(cache)) {//判断是否有缓存数据
			System.out.println("有缓存数据：cache="+cache);
		}else{
			System.out.println("没有缓存数据：cache="+cache);
		}
		HttpResponseListener.getUrlWithQueryString(Url, params);
		http.send(HttpRequest.HttpMethod.GET, Url, params, responseListener);
	}
	
	/**
	 * 通过Json解析获得实体类
	 */
	public List<ClassifyList> doJson(String jsonStr) {
		//解析
		List<ClassifyList> classifies = new ArrayList<ClassifyList>();
		try {
			// Empty input returns an empty list and leaves resultCode at its initial failure
			// value.
			if(!TextUtils.isEmpty(jsonStr)){
				JSONObject jsonObj = JSON.parseObject(jsonStr);
				this.resultCode = jsonObj.getIntValue("result");
				this.resultMsg = jsonObj.getString("resultmsg");
				if(resultCode == HttpResponseListener.JsonAble.Result_OK){
					// The list sits under tempResultList and is read only when result equals
					// Result_OK.
					String jsonList = jsonObj.getString("tempResultList");
					if(!TextUtils.isEmpty(jsonList)){
						classifies.addAll(JSON.parseArray(jsonList, ClassifyList.class));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return classifies;
	}
	
}
