/*
 * Drives the reader screen with a Book passed under the "BOOK" extra. The book type selects the
 * format: plain text with chapter titles for "bookType", and a JSON array of articles for
 * "newsType". The book loads asynchronously and its pager is added to the container only
 * afterwards, so tests wait for it first. The two action bar buttons step to the previous and next
 * chapter, and tapping the title opens a catalogue whose rows jump to a chapter.
 */
package com.melletec.newfirstreader.book;

import static com.melletec.newfirstreader.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melletec.newfirstreader.R;
import com.melletec.newfirstreader.domain.Book;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ViewBookActivityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ViewBookActivity open(String type, String text) throws Exception {
        return Robolectric.buildActivity(ViewBookActivity.class, intent(type, text)).setup().get();
    }

    private Intent intent(String type, String text) throws Exception {
        File f = tmp.newFile("book.txt");
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        Book book = new Book();
        book.setBookId("201");
        book.setBookName("小城故事");
        book.setType(type);
        book.setTxtPath(f.getPath());
        return new Intent(RuntimeEnvironment.getApplication(), ViewBookActivity.class).putExtra("BOOK", book);
    }

    /**
     * Null until the activity has added the pager as the container's first child.
     */
    private static ViewPager pager(ViewBookActivity a) {
        ViewGroup container = a.findViewById(R.id.container);
        return container.getChildCount() == 0 ? null : (ViewPager) container.getChildAt(0);
    }

    private static String pageText(ViewPager pager) {
        return ((TextView) pager.getChildAt(0).findViewById(R.id.txt_pager)).getText().toString();
    }

    @Test
    public void bookChaptersAreReadPageByPageWithNextPreviousAndCatalogue() throws Exception {
        ViewBookActivity a = open("bookType", "第一章 初到小城\n清晨的雾。\n第二章 老街\n茶馆。\n第三章 离别\n秋天。\n");
        waitUntil(() -> pager(a) != null);
        // The pager holds only the current chapter's pages; this short chapter fits on one.
        assertEquals(1, pager(a).getAdapter().getCount());

        // Previous on the first chapter only shows a toast.
        a.findViewById(R.id.mActionBar_rightBtn).performClick();
        assertEquals("已经是第一章", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.mActionBar_rightBtn2).performClick();
        a.findViewById(R.id.mActionBar_rightBtn2).performClick();
        // Two next taps reach the third chapter, so the third tap hits the end.
        a.findViewById(R.id.mActionBar_rightBtn2).performClick();
        assertEquals("已经是最后一章", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.mActionBar_Title).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = a.findViewById(R.id.mRecyclerView);
        // Measuring and laying out by hand makes the RecyclerView create its rows so one can be
        // clicked.
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        // One catalogue row per chapter.
        assertEquals(3, rows.getAdapter().getItemCount());
        // Jumping to the second chapter means one next reaches the third and the second next
        // toasts, which proves the jump.
        rows.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.mActionBar_rightBtn2).performClick();
        a.findViewById(R.id.mActionBar_rightBtn2).performClick();
        assertEquals("已经是最后一章", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aMagazineShowsOnePagePerChapterWithItsText() throws Exception {
        ViewBookActivity a = open("newsType", "[{\"title\":\"卷首语\",\"content\":\"读书让生活更从容。\",\"imgList\":[]},"
                + "{\"title\":\"书评\",\"content\":\"三本新书的短评。\",\"imgList\":[]}]");
        waitUntil(() -> pager(a) != null);
        // A magazine gets one page per article, and the first page shows the article's content,
        // not its title.
        assertEquals(2, pager(a).getAdapter().getCount());
        assertEquals("读书让生活更从容。", pageText(pager(a)));
        a.findViewById(R.id.mActionBar_rightBtn2).performClick();
        // Next moves the pager one page instead of loading another chapter.
        assertEquals(1, pager(a).getCurrentItem());
    }

    @Test
    public void chapterTapsBeforeAMagazineHasLoadedDoNothingAndItStillOpens() throws Exception {
        // Only create() has run, so the book has not loaded yet; the next and previous taps below
        // must be ignored without error.
        ActivityController<ViewBookActivity> c = Robolectric.buildActivity(ViewBookActivity.class, intent("newsType",
                "[{\"title\":\"卷首语\",\"content\":\"读书让生活更从容。\",\"imgList\":[]}]")).create();
        c.get().findViewById(R.id.mActionBar_rightBtn2).performClick();
        c.get().findViewById(R.id.mActionBar_rightBtn).performClick();
        // Finishing the lifecycle afterwards must still load and show the first article.
        ViewBookActivity a = c.start().resume().visible().get();
        waitUntil(() -> pager(a) != null);
        assertEquals("读书让生活更从容。", pageText(pager(a)));
    }

    @Test
    public void withoutABookTheReaderSaysSoAndCloses() {
        // With no BOOK extra the reader shows an error toast and finishes.
        ViewBookActivity a = Robolectric.buildActivity(ViewBookActivity.class).setup().get();
        assertEquals("无法加载当前书籍！", ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }
}
