/*
 * Asks the reader service whether a user has paid for a book. doTask posts the book and user ids
 * to the checkPay action. doJson stores result, resultmsg and status in public fields and also
 * returns status as the single list element.
 */
package com.melletec.newfirstreader.tasks.books;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melletec.newfirstreader.listener.HttpResponseListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.ArrayList;
import java.util.List;

public class BookPayCheckEngine implements HttpResponseListener.JsonAble<Integer> {

    public final static String actionUri = "pay/checkPay.action";

    /**
     * Both resultCode and status start at 1 and keep that value until a reply is parsed. A parsed
     * reply lacking either key sets that field to 0.
     */
    public int resultCode = 1;
    public String resultMsg = "";

    public int status = 1;

    public void doTask(String bookId, String userId, HttpResponseListener listener){
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("bookId", bookId);
        params.addQueryStringParameter("userId", userId);
        HttpUtils http = new HttpUtils();
        String Url = "http://app.reader.example/ReaderService/" + actionUri;
        HttpResponseListener.getUrlWithQueryString(Url, params);
        http.send(HttpMethod.POST, Url, params, listener);
    }

    @Override
    public List<Integer> doJson(String jsonStr) {
        List<Integer> list = new ArrayList<Integer>();
        try {
            if(!TextUtils.isEmpty(jsonStr)){
                JSONObject all = JSON.parseObject(jsonStr);
                resultCode = all.getIntValue("result");
                resultMsg = all.getString("resultmsg");
                status = all.getIntValue("status");
                list.add(status);

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Holds one element after a successful parse, and none when the body is empty or parsing
        // throws before status is read.
        return list;
    }
}
