package com.melletec.newfirstreader.domain;

/**
 * A book list or book type of the book drawer.
 */
public class BookType {

	/**
	 * Unset fields stay at their defaults: clId 0, clName null.
	 */
	private int clId;
	private String clName;

	public int getClId() {
		return clId;
	}

	public void setClId(int clId) {
		this.clId = clId;
	}

	public String getClName() {
		return clName;
	}

	public void setClName(String clName) {
		this.clName = clName;
	}
}
