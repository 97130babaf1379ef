/*
 * Robolectric tests for a column's news list, opened from a classify list with a single entry at
 * position 0. The title comes from the column and the rows come from the server. The action-bar
 * button subscribes or unsubscribes. Subscription state is read back from the server, so the test
 * holds whichever state it starts in; without a login, the button only shows a toast.
 */
package com.melletec.newfirstreader;

import static com.melletec.newfirstreader.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.melletec.newfirstreader.domain.Classify;
import com.melletec.newfirstreader.domain.ClassifyList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClassifySecendListActivityTest {

    private static ClassifySecendListActivity open() {
        Classify column = new Classify();
        column.setClId("22");
        column.setClName("国际");
        ClassifyList list = new ClassifyList();
        list.getClassifyList().add(column);
        // Position 0 picks the one column added above, and its id 22 is the column the
        // subscription query asks about.
        Intent intent = new Intent().putExtra("position", 0).putExtra("classifyList", list);
        return Robolectric.buildActivity(ClassifySecendListActivity.class, intent).setup().get();
    }

    private static boolean subscribed() {
        // An rssStatus of 0 is read as subscribed, and that is the state the button labels are
        // compared against.
        return NewsTestSupport.server("rss/queryNumRss", "dzbUserRss.userId=1&dzbUserRss.rssColumnId=22")
                .getIntValue("rssStatus") == 0;
    }

    @Test
    public void showsTheColumnsNewsAndSubscribesOrUnsubscribes() {
        NewsTestSupport.logIn();
        ClassifySecendListActivity activity = open();
        assertEquals("国际", ((TextView) activity.findViewById(R.id.mActionBar_Title)).getText().toString());
        final RecyclerView rows = activity.findViewById(R.id.mRecyclerView);
        // Waits for rows from the server before reading the first one.
        waitUntil(() -> rows.getChildCount() > 1);
        assertEquals("国际书展开幕", ((TextView) rows.getChildAt(0).findViewById(R.id.home_pager_msgDesc)).getText().toString());

        final TextView button = activity.findViewById(R.id.mActionBar_rightBtn);
        // Read before the tap so the expected labels follow the server's current state instead of
        // a fixed starting state.
        final boolean before = subscribed();
        waitUntil(() -> button.getText().toString().equals(before ? "已订阅" : "订阅"));
        button.performClick();
        waitUntil(() -> button.getText().toString().equals(before ? "订阅" : "已订阅"));
        // The tap must change the server's record, not only the label.
        assertEquals(!before, subscribed());
    }

    @Test
    public void notLoggedInAsksToLogIn() {
        ClassifySecendListActivity activity = open();
        activity.findViewById(R.id.mActionBar_rightBtn).performClick();
        assertEquals("请先登录后，再操作", ShadowToast.getTextOfLatestToast());
    }
}
