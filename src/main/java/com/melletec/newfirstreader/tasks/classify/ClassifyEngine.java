/*
 * Requests category data and live-stream settings from the reader service and parses the JSON
 * replies. doTask sends a GET for top-level categories or for one parent's children, and passes
 * the caller's listener to HttpUtils.send. doJson turns the reply text into Classify objects and
 * stores resultCode and resultMsg on the instance. doLiveState and doLive form a separate pair for
 * the live configuration.
 */
package com.melletec.newfirstreader.tasks.classify;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melletec.newfirstreader.domain.Classify;
import com.melletec.newfirstreader.domain.LiveInfo;
import com.melletec.newfirstreader.listener.HttpResponseListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：获取分类信息
 *
 */
public class ClassifyEngine implements HttpResponseListener.JsonAble<Classify>{
	/**
	 * Stays at the failure code until doJson parses a non-empty reply; doLive never changes it.
	 */
	public int resultCode = HttpResponseListener.JsonAble.Result_FAIL;
	public String resultMsg = "";
	
	public static final String idActionUri = "classify/queryIDClassify.action";
	public static final String topActionUri = "classify/queryTOPClassify.action";

	/**
	 * 获取顶级分类信息集合
	 */
	public void doTask(HttpResponseListener responseListener){
		// -1 is the value the two-argument doTask treats as having no parent, which selects the
		// top-level endpoint.
		doTask(-1, responseListener);
	}
	
	/**
	 * 获取下一级分类信息集合
	 * @param higherId
	 * @param responseListener
	 */
	public void doTask(int higherId, HttpResponseListener responseListener){
		RequestParams params = new RequestParams();
		String Url = null;
		// Any other id adds a higherId parameter and uses the id endpoint; for example, 5 sends
		// higherId=5 to queryIDClassify.action.
		if(higherId != -1){
			params.addBodyParameter("higherId", "" + higherId);
			Url = "http://app.reader.example/ReaderService/" + idActionUri;
		}
		else{
			Url = "http://app.reader.example/ReaderService/" + topActionUri;
		}
		HttpUtils http = new HttpUtils();
		HttpUtils.sHttpCache.isEnabled(HttpRequest.HttpMethod.GET);
		// The cached text for this URL is only printed; the request below is sent either way.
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
	 * 获取直播状态信息
	 * @param responseListener
	 */
	public void doLiveState(HttpResponseListener responseListener){
		String Url = "http://www.reader.example:81/score/api/Integral/getLiveConfig";	
		HttpUtils http = new HttpUtils();
		HttpResponseListener.getUrlWithQueryString(Url, null);
		http.send(HttpRequest.HttpMethod.GET, Url, null, responseListener);
	}
	
	/**
	 * 通过Json解析获得实体类
	 */
	public List<Classify> doJson(String jsonStr) {
		//解析
		List<Classify> classifies = new ArrayList<Classify>();
		try {
			if(!TextUtils.isEmpty(jsonStr)){
				JSONObject jsonObj = JSON.parseObject(jsonStr);
				this.resultCode = jsonObj.getIntValue("result");
				this.resultMsg = jsonObj.getString("resultmsg");
				// If the list parse below throws, resultCode is already set from the reply while
				// the returned list stays empty.
				if(resultCode == HttpResponseListener.JsonAble.Result_OK){
					String jsonList = jsonObj.getString("classifyList");
					if(!TextUtils.isEmpty(jsonList)){
						classifies.addAll(JSON.parseArray(jsonList, Classify.class));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return classifies;
	}

	/**
	 * 通过Json解析获得实体类
	 */
	public LiveInfo doLive(String jsonStr) {
		//解析
		LiveInfo liveInfo = new LiveInfo();
		try {
			// An empty reply yields a LiveInfo with no fields set, and a missing key leaves its
			// field null.
			if(!TextUtils.isEmpty(jsonStr)){
				JSONObject jsonObj = JSON.parseObject(jsonStr);
				liveInfo.setName(jsonObj.getString("name"));
				liveInfo.setUrl(jsonObj.getString("url"));
				liveInfo.setState(jsonObj.getString("state"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return liveInfo;
	}
	
}
