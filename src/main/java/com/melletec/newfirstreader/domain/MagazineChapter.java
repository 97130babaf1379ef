/*
 * Bean for one chapter. imgList has no default and stays null until setImgList is called, so
 * readers must allow a null list.
 */
package com.melletec.newfirstreader.domain;

import java.util.ArrayList;

/**
 * One chapter of a downloaded magazine: title, text and image URLs.
 */
public class MagazineChapter {

	private String title;
	private String content;
	private ArrayList<String> imgList;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public ArrayList<String> getImgList() {
		return imgList;
	}

	public void setImgList(ArrayList<String> imgList) {
		this.imgList = imgList;
	}
}
