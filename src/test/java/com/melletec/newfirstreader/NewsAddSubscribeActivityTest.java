/*
 * Robolectric tests for NewsAddSubscribeActivity: its tabs come from the groups passed in, each
 * row toggles a subscription on the server, it broadcasts a subscription change when stopped, it
 * asks an anonymous user to log in, and it closes quietly when requests stall. groups builds the
 * intent from the server's classify list, and subscribed reads user 1's status for one column from
 * the server, so the screen's effect can be checked there. logIn has to come before start, which
 * loads the subscriptions on setup.
 */
package com.melletec.newfirstreader;

import static com.melletec.newfirstreader.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.melletec.newfirstreader.domain.ClassifyList;
import com.melletec.viewpagerindicator.TabPageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class NewsAddSubscribeActivityTest {

    private static ActivityController<NewsAddSubscribeActivity> start() {
        return Robolectric.buildActivity(NewsAddSubscribeActivity.class, groups()).setup();
    }

    private static Intent groups() {
        // the groups as MainActivity passes them: queryAllClassify's list
        ArrayList<ClassifyList> groups = new ArrayList<>(JSON.parseArray(
                NewsTestSupport.server("classify/queryAllClassify", "").getString("tempResultList"), ClassifyList.class));
        // The list goes in as the parcelable ArrayList extra "listList".
        return new Intent().putParcelableArrayListExtra("listList", groups);
    }

    private static boolean subscribed(String clId) {
        // An rssStatus of 0 counts as subscribed.
        return NewsTestSupport.server("rss/queryNumRss", "dzbUserRss.userId=1&dzbUserRss.rssColumnId=" + clId)
                .getIntValue("rssStatus") == 0;
    }

    @Test
    public void tabsFromTheGroupsAndEachRowTogglesItsSubscription() {
        NewsTestSupport.logIn();
        ActivityController<NewsAddSubscribeActivity> controller = start();
        NewsAddSubscribeActivity activity = controller.get();
        TabPageIndicator indicator = activity.findViewById(R.id.vp_indicator);
        ViewGroup tabs = (ViewGroup) indicator.getChildAt(0);
        // One tab per group: three here, with "要闻" first and "文化" last.
        assertEquals(3, tabs.getChildCount());
        assertEquals("要闻", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("文化", ((TextView) tabs.getChildAt(2)).getText().toString());

        final ListView rows = activity.findViewById(R.id.lv_subscribe);
        // The first tab's list holds 2 rows; row 1 is column 22.
        waitUntil(() -> rows.getChildCount() == 2);
        boolean before = subscribed("22");
        final ImageView status = rows.getChildAt(1).findViewById(R.id.iv_add_status);
        // the first tap may only finish the list's sync ("数据同步中...")
        waitUntil(() -> {
            // Taps again on every poll until the server's state differs from before, then stops.
            if (subscribed("22") == before) {
                status.performClick();
                return false;
            }
            return true;
        });
        // The row's icon then shows the opposite action: a column that was subscribed now shows
        // the add icon, otherwise the delete icon.
        waitUntil(() -> shadowOf(rows.getChildAt(1).<ImageView>findViewById(R.id.iv_add_status).getDrawable()).getCreatedFromResId()
                == (before ? R.drawable.icon_add_subscribe : R.drawable.icon_del_subscribe));

        tabs.getChildAt(2).performClick();
        assertEquals(2, activity.<ViewPager>findViewById(R.id.vp_subscribe).getCurrentItem());

        // Pausing and stopping the screen sends the Notification_Subscribe broadcast.
        controller.pause().stop();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.melletec.newfirstreader.Notification_Subscribe".equals(i.getAction())));
    }

    @Test
    public void notLoggedInAsksToLogIn() {
        start();
        // The login toast is posted during setup and shows once the looper idles.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请先登录后，再订阅", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingBeforeTheSubscriptionsArriveEndsThePageQuietly() throws Exception {
        NewsTestSupport.logIn();
        // The groups are fetched before the stall, since groups() itself asks the server.
        Intent intent = groups();
        // requests wait at a proxy that never answers and then goes away, as when the phone loses its network
        ServerSocket silent = TestSupport.stallRequests();
        try {
            ActivityController<NewsAddSubscribeActivity> page = Robolectric.buildActivity(NewsAddSubscribeActivity.class, intent).setup();
            // Back and destroy happen while the subscription request waits; closing the proxy then
            // fails it, and the sleep and idle deliver that failure, which must not throw.
            page.get().onBackPressed();
            page.destroy();
            silent.close();
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            TestSupport.unstallRequests();
        }
    }
}
