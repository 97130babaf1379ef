package com.melletec.newfirstreader.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * A top-level book comment with all its replies; the reply list is never null.
 */
public class BookCommentLevel {

	private Comment bookComment;
	private List<Comment> childComment = new ArrayList<Comment>();

	public Comment getBookComment() {
		return bookComment;
	}

	public void setBookComment(Comment bookComment) {
		this.bookComment = bookComment;
	}

	public List<Comment> getChildComment() {
		return childComment;
	}

	public void setChildComment(List<Comment> childComment) {
		// A null list is replaced by an empty one, so getChildComment never returns null.
		this.childComment = childComment != null ? childComment : new ArrayList<Comment>();
	}
}
