// Stands in for xUtils 2 (com.lidroid.xutils) ResponseInfo: what a finished request hands its callback.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {
    public final T result;
    public final int statusCode;
    public final long contentLength;
    public final String reasonPhrase;
    /** Answers are never served from HttpCache, so this stays false. */
    public final boolean resultFormCache = false;

    public ResponseInfo(T result, int statusCode, long contentLength, String reasonPhrase) {
        this.result = result;
        this.statusCode = statusCode;
        this.contentLength = contentLength;
        this.reasonPhrase = reasonPhrase;
    }
}
