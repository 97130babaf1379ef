/*
 * The constructor lays out the given chapter at once. nextChapter and preChapter ask BookHelper
 * for the chapter whose order is one higher or one lower. They lay it out only when one is
 * returned, and otherwise return false and keep the current pages. Every layout leaves at least
 * one page, and drawPager draws one entry of those pages.
 */
package com.melletec.newfirstreader.book;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Vector;

/**
 * Lays one chapter's text out in pages of lines that fit a w × h screen, draws a page onto a
 * canvas, and moves to the next or previous chapter through BookHelper.
 */
public class BookPage {
    private BookHelper bookHelper;
    private Chapter chapter;
    private int w;
    private int h;
    private int margin;
    private int lineHeight;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Vector<Vector<String>> pagesVe = new Vector<Vector<String>>();

    public BookPage(Context context, int w, int h, Chapter chapter, BookHelper bookHelper) {
        float density = context.getResources().getDisplayMetrics().density;
        this.w = w;
        this.h = h;
        this.chapter = chapter;
        this.bookHelper = bookHelper;
        // Sizes scale with screen density; at density 2 the margin is 32 px and the text 36 px.
        margin = (int) (16 * density);
        paint.setTextSize(18 * density);
        paint.setColor(Color.rgb(0x33, 0x33, 0x33));
        // Rounds the font spacing to the nearest pixel, e.g. 41.6 becomes 42.
        lineHeight = (int) (paint.getFontSpacing() + 0.5f);
        layout();
    }

    public Vector<Vector<String>> getPagesVe() {
        return pagesVe;
    }

    public boolean nextChapter() {
        return openChapter(chapter.getOrder() + 1);
    }

    public boolean preChapter() {
        return openChapter(chapter.getOrder() - 1);
    }

    private boolean openChapter(int order) {
        Chapter c = bookHelper.getChapter(order);
        if (c == null) {
            return false;
        }
        chapter = c;
        layout();
        return true;
    }

    private void layout() {
        pagesVe = new Vector<Vector<String>>();
        // Both guards keep the count at least 1; e.g. h 800, margin 32, lineHeight 42 gives (800 −
        // 64) / 42 = 17 lines per page.
        int linesPerPage = Math.max(1, (h - 2 * margin) / Math.max(1, lineHeight));
        float width = w - 2 * margin;
        Vector<String> page = new Vector<String>();
        String content = chapter.getContent() == null ? "" : chapter.getContent();
        // Removing carriage returns makes CRLF text split like LF text; each paragraph starts on a
        // new line.
        for (String para : content.replace("\r", "").split("\n")) {
            // do-while runs at least once, so an empty paragraph still adds one blank line.
            do {
                // At least one character per line, so a character wider than the page still moves
                // the loop forward.
                int n = Math.max(1, paint.breakText(para, true, width, null));
                page.add(para.substring(0, Math.min(n, para.length())));
                para = para.substring(Math.min(n, para.length()));
                if (page.size() == linesPerPage) {
                    pagesVe.add(page);
                    page = new Vector<String>();
                }
            } while (para.length() > 0);
        }
        // Keeps a partly filled last page. It also adds an empty page when no lines were made,
        // e.g. content of only newlines, which splits into no paragraphs.
        if (page.size() > 0 || pagesVe.isEmpty()) {
            pagesVe.add(page);
        }
    }

    public void drawPager(Canvas canvas, int position) {
        canvas.drawColor(Color.rgb(0xF5, 0xEF, 0xDC));
        // drawText places the baseline at y, so the first line sits one line height below the top
        // margin.
        int y = margin + lineHeight;
        // position must be from 0 to getPagesVe().size() − 1.
        for (String line : pagesVe.get(position)) {
            canvas.drawText(line, margin, y, paint);
            y += lineHeight;
        }
    }
}
