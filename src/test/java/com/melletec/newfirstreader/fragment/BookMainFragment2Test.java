/*
 * Tests the home book fragment in a bare host activity. The test adds the fragment, waits for its
 * RecyclerView to fill, then lays the list out at a fixed size. It then checks the section titles,
 * book names, the first two prices and the ad row's place and layout. Finally, clicking a book and
 * a section's "more" link must start the details and list activities with the expected extras.
 * texts() is also used by BooksCommentsFragmentTest.
 */
package com.melletec.newfirstreader.fragment;

import static com.melletec.newfirstreader.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.melletec.newfirstreader.BookDetailsActivity;
import com.melletec.newfirstreader.BookListActivity;
import com.melletec.newfirstreader.R;
import com.melletec.newfirstreader.domain.Book;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookMainFragment2Test {

    /**
     * An activity for the fragment to attach to; it implements BooksPagerListener with an empty
     * callback, so the test ignores pager callbacks.
     */
    public static class Host extends FragmentActivity implements BookMainFragment2.BooksPagerListener {
        @Override
        public void onBooksPagerCallback(int position) {
        }
    }

    /**
     * Forces measure and layout at a fixed 1080 by 8000 px, so the children the list binds do not
     * depend on the test's screen size. It returns, in child order, the text of the view with the
     * given id. Children without that view are skipped, so the result can be shorter than the
     * child count.
     */
    public static List<String> texts(RecyclerView rv, int id) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 8000);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView tv = rv.getChildAt(i).findViewById(id);
            if (tv != null) {
                texts.add(tv.getText().toString());
            }
        }
        return texts;
    }

    @Test
    public void homeShowsTheThreeListsUnderTheAdAndOpensBooksAndLists() {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // commitNow adds the fragment synchronously, so its RecyclerView can be found on the next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, BookMainFragment2.getInstance(5)).commitNow();
        RecyclerView rv = host.findViewById(R.id.rv_book);
        // Loading is asynchronous, so the checks below must wait until the adapter has items.
        waitUntil(() -> rv.getAdapter().getItemCount() > 0);

        assertEquals("[推荐, 免费, 最新]", texts(rv, R.id.tv_type_name).toString());
        assertEquals("[小城故事, 山河记, 小城故事, 读书月刊, 春日短章, 读书月刊, 山河记, 小城故事, 春日短章]", texts(rv, R.id.tv_bookName).toString());
        // Only the first two prices are compared.
        assertEquals("[免费, ￥2.50]", texts(rv, R.id.tv_bookPrice).subList(0, 2).toString());
        assertEquals(R.id.iv_ads, rv.getChildAt(0).getId());
        // the first books of a section share a line, a third of the width each
        assertEquals(rv.getChildAt(2).getTop(), rv.getChildAt(3).getTop());
        // 360 is a third of the 1080 px width set in texts(), so child 3 starts in the second
        // column.
        assertEquals(360, rv.getChildAt(3).getLeft());

        rv.getChildAt(3).performClick();
        // getNextStartedActivity removes the intent it returns, so the later call sees only the
        // intent from the next click.
        Intent details = shadowOf(host).getNextStartedActivity();
        assertEquals(BookDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("202", ((Book) details.getParcelableExtra("BOOK")).getBookId());

        // Clicks the "more" link inside child 4; the expected list type is 2 and the title is that
        // section's name.
        rv.getChildAt(4).findViewById(R.id.tv_type_more).performClick();
        Intent list = shadowOf(host).getNextStartedActivity();
        assertEquals(BookListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(2, list.getIntExtra("BooksType", 0));
        assertEquals("免费", list.getStringExtra("Title"));
    }
}
