/*
 * A plain holder with no logic. Every field has a setter, but only order, title, the byte range
 * and content have getters. titleBreak and the three book fields can therefore be set but not read
 * through this class.
 */
package com.melletec.newfirstreader.book;

/**
 * One chapter of a book's text file: its title, order and byte range [startIndex, endIndex); the
 * text is read into content by BookHelper.getChapter.
 */
public class Chapter {
    private boolean titleBreak;
    /**
     * BookPage finds the neighbouring chapters by asking BookHelper for order + 1 and order − 1.
     */
    private int order;
    private String title;
    private long startIndex;
    private long endIndex;
    /**
     * Null until filled; BookPage lays out null as empty text.
     */
    private String content;
    private String bookId;
    private String bookName;
    private String bookPath;

    public void setTitleBreak(boolean titleBreak) {
        this.titleBreak = titleBreak;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(long startIndex) {
        this.startIndex = startIndex;
    }

    public long getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(long endIndex) {
        this.endIndex = endIndex;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setBookPath(String bookPath) {
        this.bookPath = bookPath;
    }
}
