package com.melletec.newfirstreader;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Runs the main looper while the app's background threads (network, timers) do their work.
 */
public class TestSupport {

    /**
     * Returns as soon as the condition holds; fails the test after 20 seconds of real time.
     */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // The condition is checked after the looper pass, so results that background threads
            // posted to the main thread have been applied.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("condition not reached in time");
    }

    /**
     * Scrolls the view into its window as a user would, and tells whether all of it is then shown.
     */
    public static boolean reachable(View view) {
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        Rect shown = new Rect();
        // False when no part is shown; a view clipped at the edge gives a shorter shown height.
        return view.getGlobalVisibleRect(shown) && shown.height() == view.getHeight();
    }

    /**
     * A test's own call on the stub server (README: /stub/buy, /stub/sms, /stub/reset).
     */
    public static JSONObject stub(String pathAndQuery) {
        try (InputStream in = new URL("http://app.reader.example/stub/" + pathAndQuery).openStream()) {
            return JSON.parseObject(new String(readAll(in), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** From now on requests wait at a proxy that never answers, as when the phone loses its network. */
    public static ServerSocket stallRequests() throws IOException {
        // Port 0 takes any free port. The socket accepts connections through its backlog but never
        // reads or answers, so requests hang.
        ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // HttpURLConnection reads these properties when it opens a connection, so only requests
        // made after this call are affected.
        System.setProperty("http.proxyHost", silent.getInetAddress().getHostAddress());
        System.setProperty("http.proxyPort", "" + silent.getLocalPort());
        return silent;
    }

    /** Requests go straight to the server again. */
    public static void unstallRequests() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // read returns -1 at the end of the stream.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
