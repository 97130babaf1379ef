package com.melletec.newfirstreader.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * A top-level news comment with all its replies; the reply list is never null.
 */
public class NewsCommentLevel {

	private Comment dzbUserComment;
	private List<Comment> childComment = new ArrayList<Comment>();

	public Comment getDzbUserComment() {
		return dzbUserComment;
	}

	public void setDzbUserComment(Comment dzbUserComment) {
		this.dzbUserComment = dzbUserComment;
	}

	public List<Comment> getChildComment() {
		return childComment;
	}

	public void setChildComment(List<Comment> childComment) {
		// A null list is replaced by an empty one, so callers can iterate the replies without a
		// null check.
		this.childComment = childComment != null ? childComment : new ArrayList<Comment>();
	}
}
