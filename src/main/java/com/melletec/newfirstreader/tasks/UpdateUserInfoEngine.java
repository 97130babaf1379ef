/*
 * Sends a user's id and nickname to the reader service's update action and parses the reply.
 * doTask posts the request through HttpUtils to the listener. doJson reads result and resultmsg
 * into public fields and, when the result equals Result_OK, decodes the returned dzbUser object.
 */
package com.melletec.newfirstreader.tasks;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melletec.newfirstreader.domain.DzbUser;
import com.melletec.newfirstreader.listener.HttpResponseListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.ArrayList;
import java.util.List;

/**
 * 更新用户信息.
 */
public class UpdateUserInfoEngine
        implements HttpResponseListener.JsonAble<DzbUser> {

    public final static String actionUri = "user/updateInfoUser.action";

    public int resultCode = HttpResponseListener.JsonAble.Result_FAIL;
    public String resultMsg = "";

    /**
     * dzbUser is dereferenced at once, so a null argument throws before any request is built.
     */
    public void doTask(DzbUser dzbUser, HttpResponseListener listener){
        RequestParams params = new RequestParams();
        // The keys carry the dzbUser. prefix as written.
        params.addQueryStringParameter("dzbUser.id", dzbUser.getId());
        params.addQueryStringParameter("dzbUser.nickname", dzbUser.getNickname());
        HttpUtils http = new HttpUtils();
        String Url = "http://app.reader.example/ReaderService/" + actionUri;
        HttpResponseListener.getUrlWithQueryString(Url, params);
        http.send(HttpMethod.POST, Url, params, listener);
    }

    @Override
    public List<DzbUser> doJson(String jsonStr) {

        List<DzbUser> list = new ArrayList<DzbUser>();
        try {
            if(!TextUtils.isEmpty(jsonStr)){
                JSONObject all = JSON.parseObject(jsonStr);
                resultCode = all.getIntValue("result");
                resultMsg = all.getString("resultmsg");

                // The list holds at most one user. It is empty on failure, when dzbUser is
                // missing, or when a parse error is caught below; in that last case resultCode
                // keeps whatever was already read.
                if(HttpResponseListener.JsonAble.Result_OK == resultCode){
                    String dzbUser = all.getString("dzbUser");
                    if(!TextUtils.isEmpty(dzbUser)) {
                        list.add(JSON.parseObject(dzbUser, DzbUser.class));
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
