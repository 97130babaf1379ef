/*
 * Holds app-wide constants and the page URLs, each built from the base URL, a platform segment
 * that starts as h5/, and a page path. initPad switches the segment to pad/ and rebuilds every
 * page URL, so it must run before the URLs are read; strings read earlier keep their old value.
 * isInMenuActivity sorts a URL into one of three kinds by substring.
 */
package com.melletec.newfirstreader.config;

/**
 * 全局配置
 *
 */

public class Global {
    public static final String BASE_URL = "https://newsreader.example/dydz/";
    public static final String LOG_TAG = "dydz";
    private static String PLATFORM = "h5/";
    public static String API_BASE_URL = "https://newsreader.example/dydz/api/client/";
    public static final String WX_APPID = "YOUR_WX_APPID";

    //首页
    public static String URL_HOME = BASE_URL + PLATFORM + "Home";
    //原创
    public static String URL_ORIGIN = BASE_URL + PLATFORM + "Home/origin";
    //动态
    public static String URL_DYNAMIC = BASE_URL + PLATFORM + "Home/dynamic";
    //图书
    public static String URL_BOOK = BASE_URL + PLATFORM + "Book";
    //我的
    public static String URL_MY = BASE_URL + PLATFORM + "My";

    /**
     * Example: after this call URL_BOOK ends in pad/Book instead of h5/Book.
     */
    public static void initPad(){
        PLATFORM = "pad/";
        API_BASE_URL = "https://newsreader.example/dydz/api/client/";
        URL_HOME = BASE_URL + PLATFORM + "Home";
        URL_ORIGIN = BASE_URL + PLATFORM + "Home/origin";
        URL_DYNAMIC = BASE_URL + PLATFORM + "Home/dynamic";
        URL_BOOK = BASE_URL + PLATFORM + "Book";
        URL_MY = BASE_URL + PLATFORM + "My";
    }

    public static final String[] LOCAL_ASSECTS = {
          "swiper.min.js",
          "swiper.min.css",
            "Sortable.min.js",
          "yymt.ttf"
    };

    public static final String[] MENU_ACTIVITY = {
            "/Home/article/",
    };

    public static final String[] SHARE_ACTIVITY = {
            "xinhuaapp.com",
            "/Live/video/",
    };

    /**
     * Returns 1 for a MENU_ACTIVITY match, 2 for a SHARE_ACTIVITY match and 0 otherwise. Menu
     * patterns are checked first, so a URL matching both gives 1. The url must not be null.
     */
    public static int isInMenuActivity(String url) {
        for (String local : MENU_ACTIVITY) {
            if (url.contains(local)) {
                return 1;
            }
        }
        for (String local : SHARE_ACTIVITY) {
            if (url.contains(local)) {
                return 2;
            }
        }
        return 0;
    }
}
