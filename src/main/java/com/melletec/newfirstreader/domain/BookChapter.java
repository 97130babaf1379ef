package com.melletec.newfirstreader.domain;

/**
 * An entry of a book's chapter list (read/queryBookContents); nothing reads its fields.
 */
public class BookChapter {
}
