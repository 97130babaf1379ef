/*
 * Posts a comment on a book to the reader service and reads back only the status of the reply.
 * doTask maps the Comment's fields to query parameters and sends a POST through HttpUtils with the
 * caller's listener. doJson then stores result and resultmsg on the instance.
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
public class AddBookCommentEngine implements HttpResponseListener.JsonAble<Comment>{
	public int resultCode = HttpResponseListener.JsonAble.Result_FAIL;
	public String resultMsg = "";
	
	public static final String actionUri = "read/saveReview.action";
	
	/**
	 * 添加评论
	 */
	public void doTask(Comment mComment, HttpResponseListener responseListener){
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", mComment.getUserId());
		// The comment's content id is sent under the name bookId.
		params.addQueryStringParameter("bookId", mComment.getContId());
		params.addQueryStringParameter("comCont", mComment.getComCont());
		// comUp is sent only when the comment has a non-empty upId, so a comment without one goes
		// out with three parameters.
		if(!TextUtils.isEmpty(mComment.getUpId())){
			params.addQueryStringParameter("comUp", mComment.getUpId());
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
		// The returned list is always empty; callers read resultCode and resultMsg instead.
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
