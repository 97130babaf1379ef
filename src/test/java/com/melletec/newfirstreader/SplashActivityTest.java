/*
 * Checks SplashActivity: it shows a splash image and a skip button counting down. It then moves on
 * to PrivacyActivity on a first run, or to MainActivity once consent is stored, and it navigates
 * once even when skip is tapped. Two tests change static fields of Global, the tab page URLs and
 * API_BASE_URL, and restore them in finally blocks.
 */
package com.melletec.newfirstreader;

import static com.melletec.newfirstreader.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.melletec.newfirstreader.activities.main.MainActivity;
import com.melletec.newfirstreader.activities.main.WebFragment;
import com.melletec.newfirstreader.config.Global;
import com.melletec.newfirstreader.utils.CommonUtil;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void firstRunShowsImageCountsDownAndOpensPrivacy() {
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final Button skip = activity.findViewById(R.id.btn_splash);
        final ShadowActivity shadow = shadowOf(activity);
        // The button becomes visible only once the splash answer has arrived, and its label counts
        // the seconds left down to 0.
        waitUntil(() -> skip.getVisibility() == View.VISIBLE && "跳过1".equals(skip.getText().toString()));
        assertNotNull(((ImageView) activity.findViewById(R.id.img_splash)).getDrawable());
        waitUntil(() -> "跳过0".equals(skip.getText().toString()));
        waitUntil(() -> shadow.peekNextStartedActivity() != null);
        // No consent is stored on a first run, so the countdown ends in PrivacyActivity and the
        // splash finishes.
        assertEquals(PrivacyActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void skipOpensMainScreenOnceOnly() {
        // Storing false marks consent as given, so the splash leads to MainActivity instead.
        CommonUtil.saveFirstEnterApp(RuntimeEnvironment.getApplication(), false);
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final Button skip = activity.findViewById(R.id.btn_splash);
        final ShadowActivity shadow = shadowOf(activity);
        waitUntil(() -> skip.getVisibility() == View.VISIBLE);
        skip.performClick();
        Intent next = shadow.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // the countdown ends after the tap: it must not navigate again
        waitUntil(() -> "跳过0".equals(skip.getText().toString()));
        // Idling after the countdown hits 0 runs any navigation it posted; null shows that the tap
        // was the only start.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreenSwitchesTheTabsToPadPages() throws Exception {
        // The URLs are saved before the splash runs, because under the "large" qualifier the
        // splash rewrites them to pad pages.
        String[] urls = {Global.URL_HOME, Global.URL_ORIGIN, Global.URL_DYNAMIC, Global.URL_BOOK, Global.URL_MY};
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            assertEquals("https://newsreader.example/dydz/pad/Book", Global.URL_BOOK);
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Tapping the My tab shows its fragment; each visible fragment is cast to WebFragment,
            // and its X5 view's inner WebView must have loaded the pad My page.
            main.findViewById(R.id.tab_my).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (!f.isHidden()) {
                    WebView web = (WebView) ((WebFragment) f).getX5WebView().getView();
                    assertEquals("https://newsreader.example/dydz/pad/My", shadowOf(web).getLastLoadedUrl());
                }
            }
        } finally {
            // Global keeps its state between tests: put the phone pages back
            Field platform = Global.class.getDeclaredField("PLATFORM");
            // PLATFORM is private, so reflection sets it back to "h5/" next to the saved URLs.
            platform.setAccessible(true);
            platform.set(null, "h5/");
            Global.URL_HOME = urls[0];
            Global.URL_ORIGIN = urls[1];
            Global.URL_DYNAMIC = urls[2];
            Global.URL_BOOK = urls[3];
            Global.URL_MY = urls[4];
        }
    }

    @Test
    public void networkErrorGoesOnAtOnce() {
        String api = Global.API_BASE_URL;
        // The test expects nothing to listen on this local port, so the splash request fails right
        // away.
        Global.API_BASE_URL = "http://127.0.0.1:9/";
        try {
            SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
            final ShadowActivity shadow = shadowOf(activity);
            waitUntil(() -> shadow.peekNextStartedActivity() != null);
            // On failure the skip button stays hidden, and a first run still goes on to
            // PrivacyActivity.
            assertEquals(View.GONE, activity.findViewById(R.id.btn_splash).getVisibility());
            assertEquals(PrivacyActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        } finally {
            // Restores the API base so later tests reach the real server address again.
            Global.API_BASE_URL = api;
        }
    }
}
