/*
 * Tests the bookshelf fragment against books saved in the xUtils database from DzbDbHelper. Each
 * test saves Book rows, hosts the fragment in a bare FragmentActivity and lays out the grid by
 * hand so item views exist. The first test opens books, toggles edit mode, which swipes the cells
 * open, and deletes through a cell's back view. The second checks that detaching and reattaching
 * the fragment does not duplicate grid items.
 */
package com.melletec.newfirstreader.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.GridView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.lidroid.xutils.DbUtils;
import com.melletec.newfirstreader.R;
import com.melletec.newfirstreader.book.ViewBookActivity;
import com.melletec.newfirstreader.domain.Book;
import com.melletec.newfirstreader.utils.DzbDbHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class BookCaseFragmentTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Every test book is of text type, with an image URL built from its id.
     */
    private Book book(String id, String name, String path) {
        Book b = new Book();
        b.setBookId(id);
        b.setBookName(name);
        b.setType("bookType");
        b.setTxtPath(path);
        b.setBookImg("http://app.reader.example/ReaderService/img/book" + id + ".png");
        return b;
    }

    @Test
    public void storedBooksOpenInTheReaderAndTheTrashDeletesRowAndFile() throws Exception {
        File file = tmp.newFile("小城故事.txt");
        DbUtils db = DzbDbHelper.getBooksDb(RuntimeEnvironment.getApplication());
        db.save(book("201", "小城故事", file.getPath()));
        // This book's file is never created, to trigger the invalid-path case.
        db.save(book("204", "春日短章", new File(tmp.getRoot(), "gone.txt").getPath()));

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, BookCaseFragment.newInstance()).commitNow();
        GridView grid = activity.findViewById(R.id.gv_books);
        grid.measure(0, 0);
        // Without a manual layout the grid would have no child views to read or click.
        grid.layout(0, 0, 1080, 1920);
        // The first cell shows the first saved book.
        assertEquals("小城故事", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_bookName)).getText());

        grid.performItemClick(grid.getChildAt(1), 1, 1);
        // A missing file only toasts; the reader is not started for it.
        assertEquals("文件路径无效", ShadowToast.getTextOfLatestToast());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals(ViewBookActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        TextView edit = activity.findViewById(R.id.mActionBar_rightBtn);
        edit.performClick();
        assertEquals("取消", edit.getText());
        // Laid out again so the cells pick up the edit-mode change.
        grid.layout(0, 0, 1080, 1920);
        Canvas canvas = new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888));
        // The swipe opens with an animation; 60 frames of 16 ms, about one second, are stepped and
        // drawn so it can finish.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            grid.draw(canvas);
        }
        assertEquals(SwipeLayout.Status.Open, ((SwipeLayout) grid.getChildAt(0).findViewById(R.id.swipe)).getOpenStatus());
        edit.performClick();
        // Tapping again leaves edit mode and restores the label.
        assertEquals("编辑", edit.getText());

        grid.getChildAt(0).findViewById(R.id.back).performClick();
        // Deleting through the back view removes the book's file as well as its row.
        assertFalse(file.exists());
        assertEquals("春日短章", db.findAll(Book.class).get(0).getBookName());
        // Only the other book's row remains.
        assertEquals(1, db.findAll(Book.class).size());
    }

    @Test
    public void aRecreatedViewShowsEachBookOnce() throws Exception {
        DzbDbHelper.getBooksDb(RuntimeEnvironment.getApplication()).save(book("201", "小城故事", tmp.newFile().getPath()));
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BookCaseFragment shelf = BookCaseFragment.newInstance();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, shelf).commitNow();
        // Detaching destroys the fragment's view and attaching builds it again, so the grid is
        // filled a second time.
        activity.getSupportFragmentManager().beginTransaction().detach(shelf).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(shelf).commitNow();
        // The rebuilt grid must still hold the single saved book once.
        assertEquals(1, ((GridView) activity.findViewById(R.id.gv_books)).getAdapter().getCount());
    }
}
