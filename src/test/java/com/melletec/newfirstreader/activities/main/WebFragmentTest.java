/*
 * Checks the bridge between a tab's web page and native screens. The JavaScript interface is
 * fetched from the shadow of the first tab's web view under the name "android", and its methods
 * are called directly; each started intent is then popped from the activity shadow in order. The
 * second test calls the web view client's URL override to see which links leave the tab for the
 * detail screen.
 */
package com.melletec.newfirstreader.activities.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.melletec.newfirstreader.activities.detail.AvatarActivity;
import com.melletec.newfirstreader.activities.detail.ClassesActivity;
import com.melletec.newfirstreader.activities.detail.OrderActivity;
import com.melletec.newfirstreader.activities.login.LoginActivity;
import com.melletec.newfirstreader.utils.CommonUtil;
import com.melletec.newfirstreader.views.SysWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class WebFragmentTest {

    @Test
    public void pageInterfaceOpensNativeScreensAndLogsOut() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        WebFragment tab = (WebFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // The fragment's interface object is the one registered on the web view, so the calls
        // below act just as page script calls would.
        WebFragment.JsInterface page = (WebFragment.JsInterface) shadowOf(MainActivityTest.systemWebView(tab))
                .getJavascriptInterface("android");
        // Each getNextStartedActivity pops one intent, so calls and checks must alternate.
        page.login();
        assertEquals(LoginActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        page.avatar();
        assertEquals(AvatarActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        page.order("42|年卡");
        Intent order = shadow.getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
        // The order param is passed through unchanged under "param".
        assertEquals("42|年卡", order.getStringExtra("param"));
        // detail forwards its url to the started screen under "url".
        page.detail("https://newsreader.example/dydz/h5/Home/special/1");
        assertEquals("https://newsreader.example/dydz/h5/Home/special/1", shadow.getNextStartedActivity().getStringExtra("url"));

        CommonUtil.setToken("t-1", activity);
        // logout clears the stored token to an empty string and reloads the tab once, after the
        // main looper runs.
        page.logout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", CommonUtil.getToken(activity));
        assertEquals(1, shadowOf(MainActivityTest.systemWebView(tab)).getReloadInvocations());
    }

    @Test
    public void menuLinksOpenInDetailPageOthersStayInTheTab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebFragment tab = (WebFragment) activity.getSupportFragmentManager().getFragments().get(0);
        SysWebView web = tab.getX5WebView();
        String article = "https://newsreader.example/dydz/h5/Home/article/3";
        // True means the tab handled the link itself by opening the detail screen with the url,
        // instead of loading it.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, article));
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(ClassesActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(article, detail.getStringExtra("url"));
        // False leaves the load to the web view, and the null below confirms nothing was started.
        assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(web, "https://newsreader.example/dydz/h5/Book"));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
