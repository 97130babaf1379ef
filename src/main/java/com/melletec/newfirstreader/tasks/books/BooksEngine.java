/*
 * Fetches book lists from three reader-service actions: readPager for the home page and for the
 * recommended, free, newest or per-book detail lists; queryBookByType for paged books of one
 * category; and relativeBook for related books. Every request method builds its query parameters
 * and hands the call to HttpUtils, which reports to the given listener. Two parsers read the
 * replies: doJson4TypeList turns the recomment, free and newest arrays into one BookGroups, and
 * doJson turns a bookList array into Book objects. Both overwrite the public result fields
 * whenever the body is non-empty.
 */
package com.melletec.newfirstreader.tasks.books;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melletec.newfirstreader.domain.Book;
import com.melletec.newfirstreader.domain.BookGroups;
import com.melletec.newfirstreader.domain.ContentPager;
import com.melletec.newfirstreader.listener.HttpResponseListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.ArrayList;
import java.util.List;

public class BooksEngine implements HttpResponseListener.JsonAble<Book> {

    /**
     * These are the values sent as selectid by doTask; BOOKS_TYPE_DETAILS also adds the bookId
     * key.
     */
    public static final int BOOKS_TYPE_HOME = 0; // 读书首页
    public static final int BOOKS_TYPE_RECOMMENT = 1; // 推荐书籍
    public static final int BOOKS_TYPE_FREE = 2; // 限免书籍
    public static final int BOOKS_TYPE_NEWEST = 3; // 最新书籍
    public static final int BOOKS_TYPE_DETAILS = 4; // 类型书籍(分页)

    /**
     * readPager serves doTask. queryBookByType serves doTask4ByType. relativeBook serves both
     * doTask4Similar overloads.
     */
    public final static String actionUri = "read/readPager.action";
    public final static String actionUri4type = "read/queryBookByType.action";
    public final static String actionUri4similar = "read/relativeBook.action";

    /**
     * Starts at 0, which both parsers treat as failure; only a parsed result of 1 yields books.
     */
    public int resultCode = 0;
    public String resultMsg = "";

    /**
     * pager supplies the page window and, for BOOKS_TYPE_DETAILS, the id sent as bookId. For
     * example, type 4 with content id "7" and pages 1 to 10 sends bookId=7, selectid=4,
     * beginPage=1 and endPage=10.
     */
    public void doTask(ContentPager pager, HttpResponseListener listener, int booksType){

        RequestParams params = new RequestParams();
        // For the other types the content id is not sent, so the pager only needs its page bounds.
        if (BOOKS_TYPE_DETAILS == booksType) {
            params.addQueryStringParameter("bookId", pager.getContentId());
        }
        params.addQueryStringParameter("selectid", ""+booksType);
        params.addQueryStringParameter("beginPage", ""+pager.getBeginPage());
        params.addQueryStringParameter("endPage", ""+pager.getEndPage());

        HttpUtils http = new HttpUtils();
        String Url = "http://app.reader.example/ReaderService/" + actionUri;
        HttpResponseListener.getUrlWithQueryString(Url, params);
        http.send(HttpMethod.POST, Url, params, listener);
    }

    /**
     * Pages one category by its numeric id, sent as type, using GET rather than the POST used by
     * doTask.
     */
    public void doTask4ByType(ContentPager pager, HttpResponseListener listener, int bookTypeId){

        RequestParams params = new RequestParams();

        params.addQueryStringParameter("type", ""+bookTypeId);
        params.addQueryStringParameter("beginPage", ""+pager.getBeginPage());
        params.addQueryStringParameter("endPage", ""+pager.getEndPage());

        HttpUtils http = new HttpUtils();
        String Url = "http://app.reader.example/ReaderService/" + actionUri4type;
        HttpResponseListener.getUrlWithQueryString(Url, params);
        http.send(HttpMethod.GET, Url, params, listener);
    }

    /**
     * Asks for books related to a type and a relative string, which is passed through as given; no
     * paging keys are sent.
     */
    public void doTask4Similar(HttpResponseListener listener, int bookType, String relative){

        RequestParams params = new RequestParams();

        params.addQueryStringParameter("type", ""+bookType);
        params.addQueryStringParameter("relative", relative);

        HttpUtils http = new HttpUtils();
        String Url = "http://app.reader.example/ReaderService/" + actionUri4similar;
        HttpResponseListener.getUrlWithQueryString(Url, params);
        http.send(HttpMethod.GET, Url, params, listener);
    }

    /**
     * This overload pages the relativeBook results and omits the relative key; both overloads send
     * the type the same way.
     */
    public void doTask4Similar(HttpResponseListener listener, int bookType, ContentPager pager){

        RequestParams params = new RequestParams();

        params.addQueryStringParameter("type", ""+bookType);
        params.addQueryStringParameter("beginPage", ""+pager.getBeginPage());
        params.addQueryStringParameter("endPage", ""+pager.getEndPage());

        HttpUtils http = new HttpUtils();
        String Url = "http://app.reader.example/ReaderService/" + actionUri4similar;
        HttpResponseListener.getUrlWithQueryString(Url, params);
        http.send(HttpMethod.GET, Url, params, listener);
    }

    /**
     * Parsed separately from doJson because the reply holds three named arrays rather than one
     * bookList. The returned list has one BookGroups when result is 1 and is empty otherwise.
     */
    public List<BookGroups> doJson4TypeList(String jsonStr) {

        List<BookGroups> list = new ArrayList<BookGroups>();
        try {
            if(!TextUtils.isEmpty(jsonStr)){
                JSONObject all = JSON.parseObject(jsonStr);
                resultCode = all.getIntValue("result");
                // The message key is resultMsg with a capital M, the same as in doJson.
                resultMsg = all.getString("resultMsg");
                if(1 == resultCode) {
                    // All three groups go into one BookGroups, which is added only after every
                    // array has parsed.
                    BookGroups bookGroups = new BookGroups();
                    String recomment = all.getString("recomment");
                    String free = all.getString("free");
                    String newest = all.getString("newest");

                    // A missing or empty array leaves that group's list empty. A malformed array
                    // throws and is caught below; the BookGroups is then never added, so the whole
                    // result is empty.
                    if (!TextUtils.isEmpty(recomment)) {
                        bookGroups.getRecommentList().addAll(JSON.parseArray(recomment, Book.class));
                    }
                    if (!TextUtils.isEmpty(free)) {
                        bookGroups.getFreeList().addAll(JSON.parseArray(free, Book.class));
                    }
                    if (!TextUtils.isEmpty(newest)) {
                        bookGroups.getNewestList().addAll(JSON.parseArray(newest, Book.class));
                    }
                    list.add(bookGroups);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Parses the reply to the readPager, queryBookByType and relativeBook requests when it carries
     * a bookList array.
     */
    @Override
    public List<Book> doJson(String jsonStr) {

        List<Book> list = new ArrayList<Book>();
        try {
            if(!TextUtils.isEmpty(jsonStr)){
                JSONObject all = JSON.parseObject(jsonStr);
                resultCode = all.getIntValue("result");
                resultMsg = all.getString("resultMsg");
                // Books are read only when result is 1. A missing or empty bookList, or a parse
                // error, returns an empty list.
                if(1 == resultCode){
                    String bookList  = all.getString("bookList");
                    if(!TextUtils.isEmpty(bookList)) {
                        list.addAll(JSON.parseArray(bookList, Book.class));
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
