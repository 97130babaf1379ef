/*
 * Asks the reader service to send an SMS to a phone number for registration or a password change.
 * doTask posts the request through HttpUtils to the listener. doJson parses a reply into the
 * public resultCode, resultMsg and smsNum fields and always returns an empty list, so callers read
 * the fields after calling it.
 */
package com.melletec.newfirstreader.tasks;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melletec.newfirstreader.domain.NewsContent;
import com.melletec.newfirstreader.listener.HttpResponseListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.ArrayList;
import java.util.List;

public class SMSEngine implements HttpResponseListener.JsonAble<NewsContent> {

    public final static String Flag_Register = "1";

    public final static String Flag_Update_Psw = "2";

    public final static String actionUri = "sms/sendSMS.action";

    /**
     * Stays at Result_FAIL until doJson parses a non-empty body. A body without "result" sets it
     * to 0, since getIntValue returns 0 for a missing key.
     */
    public int resultCode = HttpResponseListener.JsonAble.Result_FAIL;
    public String resultMsg = "";

    public String smsNum;
    /**
     * @param smsTpye Flag_Register|Flag_Update_Psw
     */
    public void doTask(String smsTpye, String phone, HttpResponseListener listener){
        RequestParams params = new RequestParams();
        // Sent under the key smsTpye exactly as spelled, so renaming it changes the request.
        params.addQueryStringParameter("smsTpye", smsTpye);
        params.addQueryStringParameter("phone", phone);
        HttpUtils http = new HttpUtils();
        String Url = "http://app.reader.example/ReaderService/" + actionUri;
        HttpResponseListener.getUrlWithQueryString(Url, params);
        http.send(HttpMethod.POST, Url, params, listener);
    }

    @Override
    public List<NewsContent> doJson(String jsonStr) {
        List<NewsContent> list = new ArrayList<NewsContent>();
        try {
            if(!TextUtils.isEmpty(jsonStr)){
                JSONObject all = JSON.parseObject(jsonStr);
                resultCode = all.getIntValue("result");
                resultMsg = all.getString("resultmsg");
                smsNum = all.getString("smsNum");

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Always empty: the parsed values live only in the fields, and a parse error leaves any
        // fields already set.
        return list;
    }
}
