/*
 * Holds three lists of Book, each starting as an empty ArrayList, so a getter returns a usable
 * list until a setter stores another one, which may be null. Getters return the stored list
 * itself, so adding to it changes this object.
 */
package com.melletec.newfirstreader.domain;

import java.util.ArrayList;
import java.util.List;

public class BookGroups {
    private List<Book> recommentList = new ArrayList<Book>();
    private List<Book> freeList = new ArrayList<Book>();
    private List<Book> newestList = new ArrayList<Book>();

    public List<Book> getRecommentList() {
        return recommentList;
    }

    public void setRecommentList(List<Book> recommentList) {
        this.recommentList = recommentList;
    }

    public List<Book> getFreeList() {
        return freeList;
    }

    public void setFreeList(List<Book> freeList) {
        this.freeList = freeList;
    }

    public List<Book> getNewestList() {
        return newestList;
    }

    public void setNewestList(List<Book> newestList) {
        this.newestList = newestList;
    }


}
