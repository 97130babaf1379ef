// Stands in for xUtils 2 (com.lidroid.xutils) HttpHandler: one request, run on a worker thread by
// HttpUtils over HttpURLConnection, with its callbacks posted to the main thread; cancel() stops it.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.http.client.util.URLEncodedUtils;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

public class HttpHandler<T> implements Runnable {
    private final HttpMethod method;
    private final String url;
    private final RequestParams params;
    private final String charset;
    private final File target;
    private final boolean autoResume;
    private final RequestCallBack<T> callBack;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled, finished;
    private volatile HttpURLConnection conn;

    /** A null target reads the body as text in charset; a target file receives it instead. */
    public HttpHandler(HttpMethod method, String url, RequestParams params, String charset,
                       File target, boolean autoResume, RequestCallBack<T> callBack) {
        this.method = method;
        this.url = url;
        this.params = params;
        this.charset = charset;
        this.target = target;
        this.autoResume = autoResume;
        this.callBack = callBack;
    }

    public void cancel() {
        if (cancelled || finished) return;
        cancelled = true;
        main.post(new Runnable() {
            public void run() {
                callBack.onCancelled();
            }
        });
        HttpURLConnection c = conn;
        if (c != null) c.disconnect();
    }

    @SuppressWarnings("unchecked")
    public void run() {
        post(new Runnable() {
            public void run() {
                callBack.onStart();
            }
        });
        try {
            String full = url;
            if (params != null && !params.queryParams.isEmpty()) {
                full += (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(params.queryParams, "UTF-8");
            }
            HttpURLConnection c = (HttpURLConnection) new URL(full).openConnection();
            conn = c;
            if (cancelled) return;
            c.setConnectTimeout(15000);
            c.setReadTimeout(15000);
            c.setRequestMethod(method.name());
            long existing = target != null && autoResume && target.exists() ? target.length() : 0;
            if (existing > 0) c.setRequestProperty("Range", "bytes=" + existing + "-");
            if (params != null) {
                for (NameValuePair h : params.headers) c.addRequestProperty(h.getName(), h.getValue());
            }
            // Upload progress is never reported here, so onLoading always comes with isUploading
            // false; xUtils also reports progress while sending a body, with isUploading true.
            if (method == HttpMethod.POST) writeBody(c);
            final int code = c.getResponseCode();
            final String reason = c.getResponseMessage();
            if (code >= 300) throw new HttpException(code, reason);
            final long length = c.getContentLengthLong();
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            long done = append ? existing : 0;
            final long total = length < 0 ? -1 : length + done;
            if (target != null && target.getParentFile() != null) target.getParentFile().mkdirs();
            OutputStream out = target != null ? new FileOutputStream(target, append) : new ByteArrayOutputStream();
            InputStream in = c.getInputStream();
            try {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                    done += n;
                    final long current = done;
                    // One onLoading is posted for every chunk read, up to 8192 bytes each. xUtils
                    // throttles these calls by the callback's rate, about one a second by default,
                    // so a large download makes far more calls here.
                    post(new Runnable() {
                        public void run() {
                            callBack.onLoading(total, current, false);
                        }
                    });
                }
            } finally {
                in.close();
                out.close();
            }
            Object result = target;
            if (target == null) {
                result = new String(((ByteArrayOutputStream) out).toByteArray(), charset);
                // Every text GET that succeeds is stored here, whatever the expiry; xUtils keeps
                // an entry only for a set time and can answer later requests from it.
                if (method == HttpMethod.GET) HttpUtils.sHttpCache.put(full, (String) result);
            }
            final ResponseInfo<T> info = new ResponseInfo<T>((T) result, code, length, reason);
            post(new Runnable() {
                public void run() {
                    finished = true;
                    callBack.onSuccess(info);
                }
            });
        } catch (Exception e) {
            final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(0, e.getMessage());
            post(new Runnable() {
                public void run() {
                    finished = true;
                    callBack.onFailure(error, error.getMessage());
                }
            });
        }
    }

    /** Posts to the main thread; nothing more is delivered once the request is cancelled. */
    private void post(final Runnable r) {
        main.post(new Runnable() {
            public void run() {
                if (!cancelled) r.run();
            }
        });
    }

    /** Body parameters as a form, or as multipart/form-data when there are file parts. */
    private void writeBody(HttpURLConnection c) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if (params != null && !params.fileParams.isEmpty()) {
            String boundary = "xUtilsBoundary" + System.currentTimeMillis();
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            for (NameValuePair p : params.bodyParams) {
                String value = p.getValue() == null ? "" : p.getValue();
                part(body, boundary, "name=\"" + p.getName() + "\"", null, value.getBytes("UTF-8"));
            }
            for (Object[] f : params.fileParams) {
                File file = (File) f[1];
                part(body, boundary, "name=\"" + f[0] + "\"; filename=\"" + file.getName() + "\"", (String) f[2],
                        Files.readAllBytes(file.toPath()));
            }
            body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
        } else if (params != null && !params.bodyParams.isEmpty()) {
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            body.write(URLEncodedUtils.format(params.bodyParams, "UTF-8").getBytes("UTF-8"));
        }
        c.setDoOutput(true);
        c.setFixedLengthStreamingMode(body.size());
        OutputStream os = c.getOutputStream();
        body.writeTo(os);
        os.close();
    }

    private static void part(ByteArrayOutputStream body, String boundary, String disposition, String type,
                             byte[] data) throws IOException {
        String head = "--" + boundary + "\r\nContent-Disposition: form-data; " + disposition + "\r\n"
                + (type != null ? "Content-Type: " + type + "\r\n" : "") + "\r\n";
        body.write(head.getBytes("UTF-8"));
        body.write(data);
        body.write("\r\n".getBytes("UTF-8"));
    }
}
