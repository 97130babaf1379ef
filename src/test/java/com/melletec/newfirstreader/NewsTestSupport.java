package com.melletec.newfirstreader;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.melletec.newfirstreader.domain.DzbUser;
import com.melletec.newfirstreader.utils.DzbDbHelper;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/**
 * Logs the stub server's seed user in the way LoginFragment stores it, and reads the stub
 * server's ReaderService to see what the app changed there.
 */
public class NewsTestSupport {

    /**
     * Id "1" is the user the server queries below use as userId=1. replaceUser stores this as the
     * logged-in user.
     */
    public static DzbUser logIn() {
        DzbUser user = new DzbUser();
        user.setId("1");
        user.setPhone("13800000000");
        user.setNickname("读者");
        DzbDbHelper.replaceUser(DzbDbHelper.getDzbUserDb(RuntimeEnvironment.getApplication()), user);
        return user;
    }

    /** GET http://app.reader.example/ReaderService/{action}.action?{query} as JSON. */
    public static JSONObject server(String action, String query) {
        try (InputStream in = new URL("http://app.reader.example/ReaderService/" + action + ".action?" + query).openStream()) {
            // The "\A" delimiter makes Scanner return the whole body as one token. An empty body
            // throws, which surfaces as the RuntimeException below.
            return JSON.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        } catch (Exception e) {
            // Wraps checked IO errors so tests need no throws clause.
            throw new RuntimeException(e);
        }
    }
}
