/*
 * Loads the list of book categories. doTask sends a GET with the grouping mode, by type or by tag.
 * doJson decodes the reply's bookTypes array into BookType objects and keeps result and resultmsg
 * in public fields.
 */
package com.melletec.newfirstreader.tasks.books;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melletec.newfirstreader.domain.BookType;
import com.melletec.newfirstreader.listener.HttpResponseListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.ArrayList;
import java.util.List;

public class BookTypesEngine implements HttpResponseListener.JsonAble<BookType> {

    public static final int BOOKS_METHOD_BY_TYPE = 1; // 书籍数据按类型
    public static final int BOOKS_METHOD_BY_TAG = 2; // 书籍数据按标签

    public final static String actionUri = "read/queryBookType.action";

    public int resultCode = 0;
    public String resultMsg = "";

    public void doTask(HttpResponseListener listener, int booksMethod){

        RequestParams params = new RequestParams();
        // The mode is sent as text: BOOKS_METHOD_BY_TAG sends type=2. Any int is passed through
        // unchecked.
        params.addQueryStringParameter("type", ""+booksMethod);

        HttpUtils http = new HttpUtils();
        String Url = "http://app.reader.example/ReaderService/" + actionUri;
        HttpResponseListener.getUrlWithQueryString(Url, params);
        // This action is called with GET, while the pay, catalogue and image requests use POST.
        http.send(HttpMethod.GET, Url, params, listener);
    }

    @Override
    public List<BookType> doJson(String jsonStr) {
        List<BookType> list = new ArrayList<BookType>();
        try {
            if(!TextUtils.isEmpty(jsonStr)){
                JSONObject all = JSON.parseObject(jsonStr);
                resultCode = all.getIntValue("result");
                resultMsg = all.getString("resultmsg");
                // Categories are read only when result is exactly 1; resultCode starts at 0.
                if(1 == resultCode) {
                    String bookTypes = all.getString("bookTypes");
                    if (!TextUtils.isEmpty(bookTypes)) {
                        list.addAll(JSON.parseArray(bookTypes, BookType.class));
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Empty unless result is 1 and bookTypes is a non-empty array that parses.
        return list;
    }
}
