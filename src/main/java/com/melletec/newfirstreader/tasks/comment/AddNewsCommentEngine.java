/*
 * Posts a comment on a news item and reads back only the reply's status. doTask copies the
 * Comment's fields into query parameters prefixed with dzbUserComment. and sends a POST with the
 * caller's listener. doJson stores result and resultmsg on the instance.
 */
package com.melletec.newfirstreader.tasks.comment;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melletec.newfirstreader.domain.Comment;
import com.melletec.newfirstreader.listener.HttpResponseListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：添加评论接口
 *
 */
public class AddNewsCommentEngine implements HttpResponseListener.JsonAble<Comment>{
	public int resultCode = HttpResponseListener.JsonAble.Result_FAIL;
	public String resultMsg = "";
	
	public static final String actionUri = "comment/addComment.action";
	
	/**
	 * 添加新闻评论
	 */
	public void doTask(Comment mComment, HttpResponseListener responseListener){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("dzbUserComment.userId", mComment.getUserId());
		params.addQueryStringParameter("dzbUserComment.contId", mComment.getContId());
		params.addQueryStringParameter("dzbUserComment.comCont", mComment.getComCont());
		// upId is added only when non-empty; for example, an upId of 12 adds
		// dzbUserComment.upId=12, while an empty one leaves the parameter out.
		if(!TextUtils.isEmpty(mComment.getUpId())){
			params.addQueryStringParameter("dzbUserComment.upId", mComment.getUpId());
		}
		
		HttpUtils http = new HttpUtils();
		String Url = "http://app.reader.example/ReaderService/" + actionUri;
		HttpResponseListener.getUrlWithQueryString(Url, params);
		http.send(HttpRequest.HttpMethod.POST, Url, params, responseListener);
	}
	
	/**
	 * 通过Json解析获得实体类
	 */
	public List<Comment> doJson(String jsonStr) {
		//解析
		List<Comment> comments = new ArrayList<Comment>();
		// Nothing is ever added to the list, so it comes back empty; a parse failure is printed
		// and leaves resultCode and resultMsg as they were.
		try {
			if(!TextUtils.isEmpty(jsonStr)){
				JSONObject jsonObj = JSON.parseObject(jsonStr);
				this.resultCode = jsonObj.getIntValue("result");
				this.resultMsg = jsonObj.getString("resultmsg");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}		
		return comments;
	}
	
}
