/*
 * Builds Retrofit clients on Global.API_BASE_URL with the RxJava2 call adapter and Gson.
 * getInstance lazily creates and caches one with 15-second timeouts; getCusInstance builds a
 * fresh, uncached one for any other timeout.
 */
package com.melletec.newfirstreader.utils;

import com.melletec.newfirstreader.config.Global;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit 实例：Global.API_BASE_URL，RxJava2 + Gson
 */
public class RetrofitUtil {
    private static Retrofit instance;

    /**
     * synchronized, so two threads calling at the same time cannot both build and store an
     * instance.
     */
    public static synchronized Retrofit getInstance() {
        if (instance == null) {
            instance = getCusInstance(15);
        }
        return instance;
    }

    /**
     * @param seconds 连接和读取超时(秒)
     */
    public static Retrofit getCusInstance(int seconds) {
        // Each call makes its own OkHttpClient, with its own connection pool.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(seconds, TimeUnit.SECONDS)
                .readTimeout(seconds, TimeUnit.SECONDS)
                .build();
        return new Retrofit.Builder()
                .baseUrl(Global.API_BASE_URL)
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
