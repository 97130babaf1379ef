/*
 * Exercises NewsFavoriteListActivity for the seed user against the server's favourites store. Each
 * test clears the server through TestSupport.stub("reset"), adds favourites with col/addCol, opens
 * the list and waits for its RecyclerView to fill. stored reads server state to learn when a
 * delete has been applied, and title reads a row's title text. In these tests the favourite added
 * last shows first, and one more loader row follows the items.
 */
package com.melletec.newfirstreader;

import static com.melletec.newfirstreader.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.melletec.newfirstreader.domain.NewsContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsFavoriteListActivityTest {

    /**
     * Scans the favourites of user id 1 on the server; true as soon as any entry has the given
     * contId, false for an empty list.
     */
    private static boolean stored(String contId) {
        for (Object f : NewsTestSupport.server("col/queryAllCol", "dzbUserCol.userId=1").getJSONArray("dzbUserColList")) {
            if (contId.equals(((JSONObject) f).getString("contId"))) {
                return true;
            }
        }
        return false;
    }

    private static String title(RecyclerView rows, int i) {
        return ((TextView) rows.getChildAt(i).findViewById(R.id.tv_favorite_title)).getText().toString();
    }

    @Test
    public void listsEditsDeletesAndOpensFavourites() {
        // favourites that earlier tests of the run stored would stand in the list too
        TestSupport.stub("reset");
        NewsTestSupport.logIn();
        NewsTestSupport.server("col/addCol", "dzbUserCol.userId=1&dzbUserCol.contId=106");
        NewsTestSupport.server("col/addCol", "dzbUserCol.userId=1&dzbUserCol.contId=105");
        NewsFavoriteListActivity activity = Robolectric.buildActivity(NewsFavoriteListActivity.class).setup().get();
        final RecyclerView rows = activity.findViewById(R.id.rv_book);
        waitUntil(() -> rows.getChildCount() >= 2);
        // Row 0 holds 105, the favourite added last.
        assertEquals("国内旅游市场回暖", title(rows, 0));

        TextView edit = activity.findViewById(R.id.mActionBar_rightBtn);
        // The right action-bar button toggles its label between cancel and edit on each tap.
        edit.performClick();
        assertEquals("取消", edit.getText().toString());
        edit.performClick();
        assertEquals("编辑", edit.getText().toString());

        // Row 1 holds 106; the delete is first awaited on the server, then the Looper is idled so
        // the list update posted after the answer is applied before rows are read.
        rows.getChildAt(1).findViewById(R.id.trash).performClick();
        waitUntil(() -> !stored("106"));
        shadowOf(Looper.getMainLooper()).idle();
        // the last row is the loader row
        for (int i = 0; i < rows.getChildCount() - 1; i++) {
            assertFalse("新能源汽车销量增长".equals(title(rows, i)));
        }

        // After the delete, row 0 is still 105, and tapping it opens its article.
        rows.getChildAt(0).performClick();
        Intent article = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsDetailsActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("105", article.<NewsContent>getParcelableExtra("NewsContent").getContId());
    }

    @Test
    public void theLoaderRowBelowTheListReloadsIt() {
        TestSupport.stub("reset");
        NewsTestSupport.logIn();
        NewsTestSupport.server("col/addCol", "dzbUserCol.userId=1&dzbUserCol.contId=106");
        NewsFavoriteListActivity activity = Robolectric.buildActivity(NewsFavoriteListActivity.class).setup().get();
        final RecyclerView rows = activity.findViewById(R.id.rv_book);
        // With one favourite there are two children: the item and the loader row.
        waitUntil(() -> rows.getChildCount() == 2);
        TextView loader = rows.getChildAt(1).findViewById(R.id.tv_loader);
        assertEquals("点击加载更多...", loader.getText().toString());

        // 105 is added on the server after the list has loaded; tapping the loader fetches again,
        // and 105 shows first.
        NewsTestSupport.server("col/addCol", "dzbUserCol.userId=1&dzbUserCol.contId=105");
        loader.performClick();
        waitUntil(() -> rows.getChildCount() == 3);
        assertEquals("国内旅游市场回暖", title(rows, 0));
    }

    @Test
    public void deletingTwoRowsOneAfterTheOtherRemovesThoseTwo() throws Exception {
        TestSupport.stub("reset");
        NewsTestSupport.logIn();
        // Added in this order, the rows read 104, 105, 106 from the top.
        for (String contId : new String[]{"106", "105", "104"}) {
            NewsTestSupport.server("col/addCol", "dzbUserCol.userId=1&dzbUserCol.contId=" + contId);
        }
        NewsFavoriteListActivity activity = Robolectric.buildActivity(NewsFavoriteListActivity.class).setup().get();
        final RecyclerView rows = activity.findViewById(R.id.rv_book);
        waitUntil(() -> rows.getChildCount() >= 3);
        // the second tap comes before the first delete's answer has updated the rows
        rows.getChildAt(0).findViewById(R.id.trash).performClick();
        // This loop waits only for the server to drop 104 and never idles the Looper, so the rows
        // still show all three when row 1, holding 105, is tapped.
        while (stored("104")) {
            Thread.sleep(20);
        }
        rows.getChildAt(1).findViewById(R.id.trash).performClick();
        waitUntil(() -> !stored("105"));
        shadowOf(Looper.getMainLooper()).idle();
        // Only 106 is left, so it is row 0; this checks that each tap deletes the item of the row
        // it was made on.
        assertEquals("新能源汽车销量增长", title(rows, 0));
    }

    @Test
    public void notLoggedInAsksToLogIn() {
        // No user is stored here, so opening the list only shows the log-in-first toast.
        Robolectric.buildActivity(NewsFavoriteListActivity.class).setup();
        assertEquals("请先登录后，再查询", ShadowToast.getTextOfLatestToast());
    }
}
