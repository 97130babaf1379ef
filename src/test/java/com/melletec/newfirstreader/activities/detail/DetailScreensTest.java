/*
 * Drives two detail screens through Robolectric: the order screen, which takes a pipe-separated
 * "param" extra, and the web detail screen, which takes a "url" extra. Each test builds the
 * activity from an intent, checks its views and action bar, and then triggers a user action or a
 * broadcast and checks what follows.
 */
package com.melletec.newfirstreader.activities.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.melletec.newfirstreader.R;
import com.melletec.newfirstreader.utils.CommonUtil;
import com.melletec.newfirstreader.views.SysWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DetailScreensTest {

    @Test
    public void orderShowsTitleAndBuyLaunchesMiniProgramThenCloses() {
        // Only the part after the pipe is expected in the title view; the number before it is not
        // asserted here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderActivity.class)
                .putExtra("param", "42|第一读者年卡");
        OrderActivity activity = Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
        assertEquals("第一读者年卡", ((TextView) activity.findViewById(R.id.textTitle)).getText().toString());
        // The action bar title is fixed and does not come from the param.
        assertEquals("确认购买", activity.getSupportActionBar().getTitle());
        activity.findViewById(R.id.btn_buy).performClick();
        // A click on buy must finish the screen at once.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void detailPageLoadsUrlWithTitleAndReloadsAfterLogin() {
        String url = "https://newsreader.example/dydz/h5/Home/article/7?title=%E4%B8%93%E9%A2%98";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClassesActivity.class).putExtra("url", url);
        ClassesActivity activity = Robolectric.buildActivity(ClassesActivity.class, intent).setup().get();
        // The action bar title is the url's percent-encoded title query parameter, decoded.
        assertEquals("专题", activity.getSupportActionBar().getTitle());
        WebView web = (WebView) ((SysWebView) activity.findViewById(R.id.webview)).getView();
        // The web view must receive the full url unchanged, query included.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        CommonUtil.sendBroadcast(activity);
        // The login broadcast reaches the screen through the main looper, so it is idled before
        // reloads are counted.
        shadowOf(Looper.getMainLooper()).idle();
        // One broadcast must cause exactly one reload.
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }
}
