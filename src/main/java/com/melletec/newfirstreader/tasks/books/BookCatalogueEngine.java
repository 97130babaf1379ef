/*
 * Fetches a book's chapter list. doTask posts the book id to the queryBookContents action. doJson
 * turns the reply's chapterList array into BookChapter objects and records result and resultMsg in
 * public fields.
 */
package com.melletec.newfirstreader.tasks.books;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melletec.newfirstreader.domain.Book;
import com.melletec.newfirstreader.domain.BookChapter;
import com.melletec.newfirstreader.listener.HttpResponseListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.ArrayList;
import java.util.List;

public class BookCatalogueEngine implements HttpResponseListener.JsonAble<BookChapter> {

    public final static String actionUri = "read/queryBookContents.action";

    /**
     * Starts at 0, which doJson treats as failure; only a parsed result of 1 yields chapters.
     */
    public int resultCode = 0;
    public String resultMsg = "";

    public void doTask(Book mBook, HttpResponseListener listener){

        RequestParams params = new RequestParams();
        // mBook is dereferenced here, so a null book throws.
        params.addQueryStringParameter("bookId", mBook.getBookId());

        HttpUtils http = new HttpUtils();
        String Url = "http://app.reader.example/ReaderService/" + actionUri;
        HttpResponseListener.getUrlWithQueryString(Url, params);
        http.send(HttpMethod.POST, Url, params, listener);
    }

    @Override
    public List<BookChapter> doJson(String jsonStr) {
        List<BookChapter> list = new ArrayList<BookChapter>();
        try {
            if(!TextUtils.isEmpty(jsonStr)){
                JSONObject all = JSON.parseObject(jsonStr);
                resultCode = all.getIntValue("result");
                // Reads the message from resultMsg with a capital M, while several other engines
                // in this package read resultmsg.
                resultMsg = all.getString("resultMsg");
                if(1 == resultCode) {
                    String chapterList = all.getString("chapterList");
                    if (!TextUtils.isEmpty(chapterList)) {
                        list.addAll(JSON.parseArray(chapterList, BookChapter.class));
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Empty when the body is empty, the result is not 1, chapterList is missing, or parsing
        // throws. When parsing throws, resultCode may already hold the new value.
        return list;
    }
}
