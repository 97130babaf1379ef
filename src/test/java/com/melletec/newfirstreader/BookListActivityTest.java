/*
 * Robolectric test of the book list screen, opened for type 2 with a title and a source screen. It
 * waits for the first page and checks the names, then lets the trailing loader row try for more.
 * It opens details from a row, then picks a type in the drawer and checks the new title and the
 * reloaded list.
 */
package com.melletec.newfirstreader;

import static com.melletec.newfirstreader.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.dd.processbutton.iml.ActionProcessButton;
import com.melletec.newfirstreader.fragment.BookMainFragment2;
import com.melletec.newfirstreader.fragment.BookMainFragment2Test;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookListActivityTest {

    @Test
    public void aListPagesItsBooksAndTheDrawerReloadsItForAType() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BookListActivity.class)
                .putExtra("BooksType", 2).putExtra("Title", "免费").putExtra("SRC", BookMainFragment2.class.getSimpleName());
        BookListActivity a = Robolectric.buildActivity(BookListActivity.class, intent).setup().get();
        RecyclerView books = a.findViewById(R.id.rv_book);
        // Four items are three books plus the loader row at the end, which is why only three names
        // are listed.
        waitUntil(() -> books.getAdapter().getItemCount() == 4);
        assertEquals("[小城故事, 读书月刊, 春日短章]", BookMainFragment2Test.texts(books, R.id.tv_bookName).toString());

        // The fourth child is the loader row.
        ActionProcessButton loader = books.getChildAt(3).findViewById(R.id.tv_loader);
        // The loader ends in its error state and the count stays at four, so no further page was
        // added.
        waitUntil(() -> loader.getProgress() == -1);
        assertEquals(4, books.getAdapter().getItemCount());

        books.getChildAt(1).performClick();
        assertEquals(BookDetailsActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        RecyclerView types = a.findViewById(R.id.rv_booksType);
        waitUntil(() -> types.getAdapter().getItemCount() == 6);
        assertEquals("[推荐, 免费, 最新, 小说, 散文, 杂志]", BookMainFragment2Test.texts(types, R.id.tv_bookType).toString());
        // Index 4 is the fifth type in the list above, which matches the title checked next.
        types.getChildAt(4).performClick();
        assertEquals("散文", ((android.widget.TextView) a.findViewById(R.id.mActionBar_Title)).getText().toString());
        // Three items are now two books plus the loader row.
        waitUntil(() -> books.getAdapter().getItemCount() == 3);
        assertEquals("[山河记, 春日短章]", BookMainFragment2Test.texts(books, R.id.tv_bookName).toString());
    }
}
