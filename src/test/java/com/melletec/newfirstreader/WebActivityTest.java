/*
 * Checks that WebActivity, with a stored seed user, loads SCORE_URL followed by the signed user id
 * from IntegralEngine, and that the stub server's page at that URL shows score 0. It also checks
 * that the action bar's left button finishes the activity.
 */
package com.melletec.newfirstreader;

import static com.melletec.newfirstreader.UserCenterSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.melletec.newfirstreader.tasks.IntegralEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void showsTheLoggedInUsersScorePageAndReturns() {
        resetServer();
        String user = IntegralEngine.genUserIdWithSignature(logInSeedUser("0"));
        WebActivity activity = Robolectric.buildActivity(WebActivity.class).setup().get();
        String url = shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
        assertEquals(WebActivity.SCORE_URL + user, url);
        // The URL is fetched again here so the page body itself can be checked.
        assertTrue(get(url).contains("积分 0"));
        tap(activity, R.id.mActionBar_leftBtn);
        assertTrue(activity.isFinishing());
    }
}
