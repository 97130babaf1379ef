/*
 * Robolectric tests for NewsAddCommentsActivity: posting a comment and a reply, loading more
 * through the loader row, one reload while that row waits, leaving with requests stalled, and the
 * login prompt. open builds a NewsContent for a content id, and comments reads that content's
 * comments straight from the server, so tests can compare the screen with what the server holds.
 * Tests that need many comments add them on the server before opening the screen.
 */
package com.melletec.newfirstreader;

import static com.melletec.newfirstreader.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.melletec.newfirstreader.domain.NewsContent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NewsAddCommentsActivityTest {

    private static NewsAddCommentsActivity open(String contId) {
        NewsContent news = new NewsContent();
        news.setContId(contId);
        // Both id fields carry the same value.
        news.setContentId(contId);
        Intent intent = new Intent().putExtra("NewsContent", news);
        return Robolectric.buildActivity(NewsAddCommentsActivity.class, intent).setup().get();
    }

    private static JSONObject comments(String contId) {
        // Asks for pages 0 to 100 in one call, so the response carries sumCount and the whole
        // list.
        return NewsTestSupport.server("comment/queryContIDComment", "dzbUserComment.contId=" + contId + "&beginPage=0&endPage=100");
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void postsACommentAndAReplyToIt() {
        NewsTestSupport.logIn();
        final NewsAddCommentsActivity activity = open("107");
        final RecyclerView rows = activity.findViewById(R.id.mRecyclerView);
        EditText input = activity.findViewById(R.id.et_add_comment);
        // The nanoTime suffix makes each run's comment unique, so finding it in row 0 proves this
        // post was added and shown first.
        final String comment = "写得好" + System.nanoTime();
        input.setText(comment);
        activity.findViewById(R.id.tv_save_comment).performClick();
        waitUntil(() -> rows.getChildCount() > 1 && text(rows.getChildAt(0), R.id.tv_content).equals(comment));
        // The title shows the server's sumCount as "评论(n)".
        assertEquals("评论(" + comments("107").getIntValue("sumCount") + ")",
                text(activity.getWindow().getDecorView(), R.id.mActionBar_Title));

        rows.getChildAt(0).findViewById(R.id.tv_answer).performClick();
        // Tapping answer prefills "回复 读者："; sending only that prefix counts as an empty message
        // and shows "请输入消息".
        assertEquals("回复 读者：", input.getText().toString());
        activity.findViewById(R.id.tv_save_comment).performClick();
        assertEquals("请输入消息", ShadowToast.getTextOfLatestToast());

        input.setText("回复 读者：同意");
        activity.findViewById(R.id.tv_save_comment).performClick();
        // The reply appears in row 0's child list; on the server it sits under the first comment
        // with upId equal to that comment's id, and the input is cleared.
        waitUntil(() -> ((ListView) rows.getChildAt(0).findViewById(R.id.LL_ChildList)).getAdapter().getCount() == 1);
        JSONObject group = comments("107").getJSONArray("commtents").getJSONObject(0);
        JSONObject reply = group.getJSONArray("childComment").getJSONObject(0);
        assertEquals("回复 读者：同意", reply.getString("comCont"));
        assertEquals(group.getJSONObject("dzbUserComment").getString("id"), reply.getString("upId"));
        assertEquals("", input.getText().toString());
    }

    @Test
    public void theLoaderRowLoadsTheNextPage() {
        // Tops content 108 up to 12 comments; starting from the current count means a rerun adds
        // none.
        for (int i = comments("108").getIntValue("sumCount"); i < 12; i++) {
            NewsTestSupport.server("comment/addComment", "dzbUserComment.userId=1&dzbUserComment.contId=108&dzbUserComment.comCont=c" + i);
        }
        final NewsAddCommentsActivity activity = open("108");
        final RecyclerView rows = activity.findViewById(R.id.mRecyclerView);
        waitUntil(() -> rows.getAdapter().getItemCount() == 11);
        // Scrolling to the last of the 11 items binds it, and more items must then arrive.
        rows.scrollToPosition(10);
        waitUntil(() -> rows.getAdapter().getItemCount() > 11);
    }

    @Test
    public void aCommentPostedWhileTheLoaderRowWaitsLoadsTheNextPageOnce() {
        // Tops content 110 up to 25 comments, enough for more than two pages of 10.
        for (int i = comments("110").getIntValue("sumCount"); i < 25; i++) {
            NewsTestSupport.server("comment/addComment", "dzbUserComment.userId=1&dzbUserComment.contId=110&dzbUserComment.comCont=c" + i);
        }
        NewsTestSupport.logIn();
        final NewsAddCommentsActivity activity = open("110");
        final RecyclerView rows = activity.findViewById(R.id.mRecyclerView);
        waitUntil(() -> rows.getAdapter().getItemCount() >= 11);
        // at the end of the list the loader row waits 700 ms before it loads; the clock runs no faster
        // than real time here, so the comment's reload binds the row again within them
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        // The server count plus the comment about to be posted.
        final int total = comments("110").getIntValue("sumCount") + 1;
        ((EditText) activity.findViewById(R.id.et_add_comment)).setText("再看看");
        activity.findViewById(R.id.tv_save_comment).performClick();
        // Advances the looper and real time 20 ms at a time, at most 100 times, until the title
        // shows the new total, meaning the reload after the post has finished.
        for (int i = 0; i < 100 && !text(activity.getWindow().getDecorView(), R.id.mActionBar_Title).equals("评论(" + total + ")"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            SystemClock.sleep(20);
        }
        // A looper second is longer than the loader row's 700 ms wait, so any pending load has
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil(() -> rows.getAdapter().getItemCount() >= 21);
        // More looper time for any further delayed load to run before counting.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            SystemClock.sleep(30);
        }
        // At most every comment plus one loader row; with 25 seeded comments that is 26 plus 1, so
        // a page loaded twice would go past the bound.
        assertTrue(rows.getAdapter().getItemCount() <= total + 1);
    }

    @Test
    public void leavingBeforeTheLoadAndTheCommentFailIsQuiet() throws Exception {
        // requests wait at a proxy that never answers and then goes away, as when the phone loses its network
        ServerSocket silent = TestSupport.stallRequests();
        try {
            NewsTestSupport.logIn();
            NewsContent news = new NewsContent();
            news.setContId("107");
            ActivityController<NewsAddCommentsActivity> screen =
                    Robolectric.buildActivity(NewsAddCommentsActivity.class, new Intent().putExtra("NewsContent", news)).setup();
            ((EditText) screen.get().findViewById(R.id.et_add_comment)).setText("写得好");
            screen.get().findViewById(R.id.tv_save_comment).performClick();
            // The screen is destroyed while the load and the post are still stalled; closing the
            // proxy then makes both fail, and the sleep and idle deliver those failures, which
            // must not throw.
            screen.destroy();
            silent.close();
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            TestSupport.unstallRequests();
        }
    }

    @Test
    public void notLoggedInAsksToLogIn() {
        // Without logIn, posting stops at the login prompt.
        NewsAddCommentsActivity activity = open("107");
        ((EditText) activity.findViewById(R.id.et_add_comment)).setText("写得好");
        activity.findViewById(R.id.tv_save_comment).performClick();
        assertEquals("请先登录后，再评论", ShadowToast.getTextOfLatestToast());
    }
}
