/*
 * Retrieves the image entries of a book's content. doTask posts the book id, plus a testRead flag
 * when asked. doJson maps the reply's contentImg array to ImageInfo pairs of content id and file
 * path. The result code and message go into public fields for the caller to check after parsing.
 */
package com.melletec.newfirstreader.tasks.books;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melletec.newfirstreader.domain.Book;
import com.melletec.newfirstreader.listener.HttpResponseListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.ArrayList;
import java.util.List;

public class BookImageDownloadEngine implements HttpResponseListener.JsonAble<BookImageDownloadEngine.ImageInfo> {

    public final static String actionUri = "read/queryBookContentImg.action";

    public int resultCode = 0;
    public String resultMsg = "";

    public void doTask(Book mBook, boolean testRead, HttpResponseListener listener){

        RequestParams params = new RequestParams();
        params.addQueryStringParameter("bookId", mBook.getBookId());
        // When testRead is false the key is left out entirely rather than sent as 0, so the
        // request carries only bookId.
        if (testRead) {
            params.addQueryStringParameter("testRead", "1");
        }

        HttpUtils http = new HttpUtils();
        String Url = "http://app.reader.example/ReaderService/" + actionUri;
        HttpResponseListener.getUrlWithQueryString(Url, params);
        http.send(HttpMethod.POST, Url, params, listener);
    }

    @Override
    public List<ImageInfo> doJson(String jsonStr) {
        List<ImageInfo> list = new ArrayList<ImageInfo>();
        try {
            if(!TextUtils.isEmpty(jsonStr)){
                JSONObject all = JSON.parseObject(jsonStr);
                resultCode = all.getIntValue("result");
                // The message key is resultMsg with a capital M.
                resultMsg = all.getString("resultMsg");
                // Images are read only when result is exactly 1. resultCode starts at 0, so an
                // empty or unparsed reply counts as failure.
                if(1 == resultCode) {
                    String contentImg = all.getString("contentImg");
                    if (!TextUtils.isEmpty(contentImg)) {
                        list.addAll(JSON.parseArray(contentImg, ImageInfo.class));
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Holds one ImageInfo per contentImg element, or none on failure or when parsing throws.
        return list;
    }

    /**
     * fastjson fills this bean through its setters, so each element's keys must be contentId and
     * filePath to be picked up.
     */
    public static class ImageInfo {
        private String contentId;
        private String filePath;

        public String getContentId() {
            return contentId;
        }

        public void setContentId(String contentId) {
            this.contentId = contentId;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }
    }
}
