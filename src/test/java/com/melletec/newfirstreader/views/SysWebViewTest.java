/*
 * Checks SysWebView's client. Requests whose path names a bundled asset are answered with that
 * asset and a MIME type matching its extension. A page URL gives null, which in the WebViewClient
 * API lets the web view load it itself.
 */
package com.melletec.newfirstreader.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.melletec.newfirstreader.TestSupport;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class SysWebViewTest {

    @Test
    public void pageRequestsForLocalAssetsAreAnsweredFromAssets() throws Exception {
        SysWebView view = new SysWebView(RuntimeEnvironment.getApplication());
        WebResourceResponse js = view.getWebViewClient()
                .shouldInterceptRequest(view, "https://newsreader.example/dydz/static/js/swiper.min.js");
        assertEquals("application/javascript", js.getMimeType());
        // Compares the body byte for byte with the file in src/main/assets, read by a path
        // relative to the module directory.
        assertArrayEquals(Files.readAllBytes(Paths.get("src/main/assets/swiper.min.js")), TestSupport.readAll(js.getData()));
        assertEquals("font/ttf", view.getWebViewClient()
                .shouldInterceptRequest(view, "https://newsreader.example/fonts/yymt.ttf").getMimeType());
        // No asset matches this path, so nothing is intercepted.
        assertNull(view.getWebViewClient().shouldInterceptRequest(view, "https://newsreader.example/dydz/h5/Home"));
    }
}
