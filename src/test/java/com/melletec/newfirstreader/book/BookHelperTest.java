/*
 * Tests how a plain-text book is split into chapters. scan writes the text to a temp file, points
 * a Book at it and starts scanning with a callback that records each event name in order. The
 * tests then read the chapter list and compare the recorded event order. isTitle is checked on its
 * own: in these cases a title line starts, after leading spaces, with a numbered chapter, section
 * or volume marker.
 */
package com.melletec.newfirstreader.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.melletec.newfirstreader.domain.Book;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookHelperTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Event names in arrival order; JUnit makes a new instance per test, so each test starts
     * empty.
     */
    private final List<String> calls = new ArrayList<String>();

    /**
     * Callers read chapters and events right after this returns, so scanning has completed by
     * then.
     */
    private BookHelper scan(String text) throws Exception {
        File f = tmp.newFile("book.txt");
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        Book book = new Book();
        book.setBookId("1");
        book.setTxtPath(f.getPath());
        BookHelper helper = new BookHelper(RuntimeEnvironment.getApplication(), book);
        helper.openBookScanning(new BookHelper.DisplayInterface() {
            public void onStart(List<Chapter> l) { calls.add("start"); }
            public void onUpdate(List<Chapter> l) { calls.add("update"); }
            public void onFinish(List<Chapter> l) { calls.add("finish"); }
            public void onErr(List<Chapter> l) { calls.add("err"); }
            public void onDisplay(List<Chapter> l) { calls.add("display"); }
        });
        return helper;
    }

    @Test
    public void titlesAreChapterNumbersBeforeChapterSectionOrVolume() {
        assertTrue(BookHelper.isTitle("第十二章 归来"));
        assertTrue(BookHelper.isTitle("  第3节"));
        assertTrue(BookHelper.isTitle("第一卷"));
        // A number followed by other text before the marker is not a title.
        assertFalse(BookHelper.isTitle("第一部分之章"));
        // The marker must open the line; the same words mid-line do not count.
        assertFalse(BookHelper.isTitle("这是第一章"));
    }

    @Test
    public void titleLinesSplitTheTextAndTheFirstChapterKeepsTheLeadingText() throws Exception {
        BookHelper helper = scan("序\n第一章 出发\n背包\n第二章 高原\n天很近\n");
        assertEquals(2, helper.getChapterList().size());
        // Text before the first title stays in chapter 0 together with the first titled section.
        assertEquals("序\n第一章 出发\n背包\n", helper.getChapter(0).getContent());
        assertEquals("第二章 高原\n天很近\n", helper.getChapter(1).getContent());
        // Order is zero-based: the second chapter has order 1.
        assertEquals(1, helper.getChapter(1).getOrder());
        // An index past the end gives null rather than throwing.
        assertNull(helper.getChapter(2));
        assertEquals("[start, display, finish]", calls.toString());
    }

    @Test
    public void withoutTitlesTheWholeTextIsOneChapterNamedByItsFirstLine() throws Exception {
        BookHelper helper = scan("春雨落在窗台上。\n院子里的桃花开了。\n");
        assertEquals(1, helper.getChapterList().size());
        // The single chapter's title is the first line, newline included.
        assertEquals("春雨落在窗台上。\n", helper.getChapterList().get(0).getTitle());
        assertEquals("春雨落在窗台上。\n院子里的桃花开了。\n", helper.getChapter(0).getContent());
        // Without titles an err event is reported, and display comes after finish.
        assertEquals("[start, err, finish, display]", calls.toString());
    }

    @Test
    public void threeSeparatorLinesWithoutTitlesSplitAtTheSeparators() throws Exception {
        // "FirstReaderEnd" lines act as separators when no title line exists.
        BookHelper helper = scan("甲\nFirstReaderEnd\n乙\nFirstReaderEnd\n丙\nFirstReaderEnd\n丁\n");
        List<Chapter> chapters = helper.getChapterList();
        assertEquals(3, chapters.size());
        // Separator chapters are numbered from 1.
        assertEquals("第1章", chapters.get(0).getTitle());
        assertEquals("第3章", chapters.get(2).getTitle());
        // The middle chapter starts at the second separator line and includes it.
        assertEquals("FirstReaderEnd\n丙\n", helper.getChapter(1).getContent());
    }
}
