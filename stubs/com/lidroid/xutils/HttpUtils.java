// Stands in for xUtils 2 (com.lidroid.xutils) HttpUtils: sends requests and downloads files on worker
// threads (see HttpHandler), callbacks on the main thread.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpCache;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {
    public static final HttpCache sHttpCache = new HttpCache();

    /** Worker threads of HttpUtils and BitmapUtils; daemons, so they never hold the process. */
    static final ExecutorService POOL = Executors.newCachedThreadPool(new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "xUtils");
            t.setDaemon(true);
            return t;
        }
    });

    private String charset = "UTF-8";

    public void configResponseTextCharset(String charset) {
        this.charset = charset;
    }

    public HttpHandler<String> send(HttpMethod method, String url, RequestCallBack<String> callBack) {
        return send(method, url, null, callBack);
    }

    public HttpHandler<String> send(HttpMethod method, String url, RequestParams params,
                                    RequestCallBack<String> callBack) {
        return start(new HttpHandler<String>(method, url, params, charset, null, false, callBack));
    }

    /** Writes url's body to target (creating its folder); autoResume asks for the rest of an existing
     *  file. autoRename (false at every caller) is not supported. */
    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
                                      RequestCallBack<File> callBack) {
        return start(new HttpHandler<File>(HttpMethod.GET, url, null, charset, new File(target), autoResume, callBack));
    }

    private <T> HttpHandler<T> start(HttpHandler<T> handler) {
        // POOL has no bound, unlike xUtils's executor, which runs three requests at a time.
        POOL.execute(handler);
        return handler;
    }
}
