// Stands in for xUtils 2 (com.lidroid.xutils) HttpCache (HttpUtils.sHttpCache): keeps the last body of
// each successful GET by URL. Callers only look it up and clear it; requests are always sent.
package com.lidroid.xutils.http;

import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class HttpCache {
    private final Map<String, String> bodies = new ConcurrentHashMap<String, String>();

    public boolean isEnabled(HttpMethod method) {
        return method == HttpMethod.GET;
    }

    public String get(String url) {
        return bodies.get(url);
    }

    public void put(String url, String body) {
        // Kept forever here; xUtils's cache expires entries.
        bodies.put(url, body);
    }

    public void clear() {
        bodies.clear();
    }
}
