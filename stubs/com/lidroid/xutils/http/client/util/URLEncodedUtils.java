// Stands in for xUtils 2 (com.lidroid.xutils) URLEncodedUtils: name=value pairs as a query string.
package com.lidroid.xutils.http.client.util;

import org.apache.http.NameValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class URLEncodedUtils {
    public static String format(List<? extends NameValuePair> pairs, String charset) {
        StringBuilder sb = new StringBuilder();
        for (NameValuePair p : pairs) {
            if (sb.length() > 0) sb.append('&');
            // A null value gives "name=" here; the Apache-derived format writes only the name,
            // with no "=".
            sb.append(encode(p.getName(), charset)).append('=').append(encode(p.getValue(), charset));
        }
        return sb.toString();
    }

    private static String encode(String s, String charset) {
        try {
            return s == null ? "" : URLEncoder.encode(s, charset);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
