/*
 * Drives the comments fragment through BookDetailsActivity. Posting while logged out only shows a
 * toast. After login the same text is posted, appears as a row, and the input box is cleared. The
 * row's reply action then prefills the box with an address to the commenter, and the posted reply
 * shows in that row's nested ListView.
 */
package com.melletec.newfirstreader.fragment;

import static com.melletec.newfirstreader.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;

import com.melletec.newfirstreader.BookDetailsActivity;
import com.melletec.newfirstreader.BookDetailsActivityTest;
import com.melletec.newfirstreader.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BooksCommentsFragmentTest {

    /**
     * Uses BookDetailsActivityTest's server reset, so comments posted here do not show up in later
     * tests.
     */
    @After
    public void resetServer() throws Exception {
        new BookDetailsActivityTest().resetServer();
    }

    @Test
    public void commentsAndRepliesArePostedWhenLoggedIn() {
        BookDetailsActivity a = BookDetailsActivityTest.open(BookDetailsActivityTest.book("204", "春日短章", "bookType"));
        RecyclerView rows = a.findViewById(R.id.mRecyclerView);
        EditText box = a.findViewById(R.id.et_add_comment);
        box.setText("写得真好");
        // This click comes before login: only a toast, and the text stays in the box for the next
        // click.
        a.findViewById(R.id.tv_save_comment).performClick();
        assertEquals("请先登录后，再评论", ShadowToast.getTextOfLatestToast());

        BookDetailsActivityTest.login();
        a.findViewById(R.id.tv_save_comment).performClick();
        // Waits for two adapter items, although the check below finds a tv_content in only one of
        // them.
        waitUntil(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals("[写得真好]", BookMainFragment2Test.texts(rows, R.id.tv_content).toString());
        assertEquals("", box.getText().toString());

        rows.getChildAt(0).findViewById(R.id.tv_answer).performClick();
        assertEquals("回复 读者：", box.getText().toString());
        box.append("谢谢");
        a.findViewById(R.id.tv_save_comment).performClick();
        // texts() is called inside the wait because its forced layout rebinds row 0, so the nested
        // list is read with the new reply data.
        waitUntil(() -> {
            BookMainFragment2Test.texts(rows, R.id.tv_content);
            return ((ListView) rows.getChildAt(0).findViewById(R.id.LL_ChildList)).getAdapter().getCount() == 1;
        });
        ListView replies = rows.getChildAt(0).findViewById(R.id.LL_ChildList);
        // getView inflates the first reply row directly instead of relying on the nested ListView
        // having laid out children.
        assertEquals("回复 读者：谢谢", ((android.widget.TextView) replies.getAdapter().getView(0, null, replies).findViewById(R.id.tv_content)).getText().toString());
    }
}
