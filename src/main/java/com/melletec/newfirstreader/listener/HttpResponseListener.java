/*
 * Base callback for the string-valued xUtils HTTP requests. It holds the service base address, a
 * helper that prints a request URL with its encoded query string, and default handlers that only
 * log the outcome. It also declares the JsonAble contract that the task engines implement to turn
 * response text into a list plus status fields. Subclasses override onSuccess or onFailure to act
 * on the reply.
 */
package com.melletec.newfirstreader.listener;

import android.text.TextUtils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.util.URLEncodedUtils;
import com.lidroid.xutils.util.LogUtils;

import java.util.List;

import org.apache.http.NameValuePair;

public abstract class HttpResponseListener extends RequestCallBack<String> {
	public static final String HTTP_HOST = "http://app.reader.example/ReaderService/";

	
	/**
	 * Returns the url unchanged when params is null, when it has no query list, or when url is
	 * empty. Otherwise it appends "?" and the pairs form-encoded as UTF-8, giving for example
	 * base?a=1&b=x. The caller's string is not modified because Java strings are immutable, so
	 * only the return value carries the query.
	 */
	public static String getUrlWithQueryString(String url, RequestParams params) {
		if (params != null) {
			// 获得queryString
			List<NameValuePair> queryStringParams = params.getQueryStringParams();
			if (queryStringParams != null) {
				String paramsFormat =  URLEncodedUtils.format(queryStringParams, "UTF-8");		//中文转码 
				if (!TextUtils.isEmpty(url)) {
					url += "?" + paramsFormat;
				}
			}
        }
		System.out.println("请求路径：" + url);
		return url;
	}
	
	
	
	
	@Override
	public void onStart() {
        super.onStart();
    }
	

    @Override
    public void onFailure(HttpException err, String info) {
    	LogUtils.i("服务器返回信息：（请求失败）errorNo=" + err.getExceptionCode() + ",info=" + info);
    }

    @Override
    public void onSuccess(ResponseInfo<String> info) {
    	LogUtils.i("服务器返回信息（请求成功）：code:" + info.statusCode + ",length:" + info.contentLength + ",phrase:" + info.reasonPhrase + ",result:" + info.result);
    	// resultFormCache tells a reply served from the xUtils cache apart from one fetched from
    	// the network; both branches only log.
    	if (info.resultFormCache) {
    		LogUtils.i("来自缓存数据：" + info.result);
    	} else {
    		LogUtils.i("来自非缓存数据：" + info.result);
    	}
    }


    /**
     * Result_OK (0) and Result_FAIL (1) are compared with the "result" field of replies; interface
     * fields are implicitly public static final.
     */
    public static interface JsonAble<T> {
    	static int Result_OK = 0;
		static int Result_FAIL = 1;
		
		public List<T> doJson(String jsonStr);
	}
	
}
