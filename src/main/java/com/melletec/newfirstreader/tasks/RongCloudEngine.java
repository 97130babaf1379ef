/*
 * Requests a user token from the messaging service's getToken endpoint. getToken fills the POST
 * body with the user's id, name and portrait, and getSignedParam supplies the signing headers,
 * built from a secret, a random nonce and the current second. HttpUtils sends the request and
 * reports the response to the given listener.
 */
package com.melletec.newfirstreader.tasks;

import com.melletec.newfirstreader.domain.DzbUser;
import com.melletec.newfirstreader.listener.HttpResponseListener;
import com.melletec.newfirstreader.utils.EncrypSHA;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.security.NoSuchAlgorithmException;
import java.util.Random;

/**
 * 融云http访问.
 */
public class RongCloudEngine{

    // 获取token的URI
    private static final String HTTP_TOKEN = "http://api.cn.ronghub.com/user/getToken.json";

    public static void getToken(DzbUser user, HttpResponseListener listener){

        HttpUtils http = new HttpUtils();
        RequestParams params = getSignedParam();
        // A null user falls back to fixed id and name values, so the request is still sent.
        params.addBodyParameter("userId", null == user ? "336":user.getId());
        params.addBodyParameter("name", null == user ? "匿名":user.getNickname());
        params.addBodyParameter("portraitUri", "http://a3.topitme.com/4/c0/4f/1118302129b214fc04o.jpg");
        http.send(HttpMethod.POST, HTTP_TOKEN, params, listener);

    }

    /**
     * The signature is the SHA-1 of secret + nonce + timestamp, and the same nonce and timestamp
     * go into the headers so the server can recompute it. For example, nonce 42 at 12345678 ms
     * signs the secret followed by "4212345".
     */
    private static RequestParams getSignedParam(){

        RequestParams params = new RequestParams();

        // 1000以内随机数
        int nonce = new Random().nextInt(1000);
        // 以秒为单位的当前时间
        long timestamp = System.currentTimeMillis()/1000;

        // 要加密的字符串，secret key + nonce + timestamp
        String tosignStr = "YOUR_RONGCLOUD_APP_SECRET" + nonce + timestamp;

        try {
            // 获取sha1加密字符串
            String sigStr = EncrypSHA.getSHA1Str(tosignStr);
            // 将签名数据添加到header中
            params.addHeader("RC-App-Key", "YOUR_RONGCLOUD_APP_KEY");
            params.addHeader("RC-Nonce", "" + nonce);
            params.addHeader("RC-Timestamp", "" + timestamp);
            params.addHeader("RC-Signature", sigStr);
            return params;

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when SHA-1 is unavailable. The params then carry no signing headers, and
        // getToken still sends them.
        return params;

    }
}
