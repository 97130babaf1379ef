/*
 * Bean holding one comment's ids, text, date and two author names, all as Strings. No getter
 * parses, trims or checks anything, so the date and the ids arrive exactly as they were set.
 */
package com.melletec.newfirstreader.domain;

/**
 * A news or book comment; upId is the id of the comment it answers, empty for a top-level one.
 */
public class Comment {

	private String id;
	private String contId; // 新闻或图书id
	private String userId;
	private String comCont; // 评论内容
	private String upId; // 回复的评论id
	/**
	 * Kept as raw text; it is not parsed into a date here.
	 */
	private String comDate;
	private String nickName;
	/**
	 * Both nickName and userName are stored; which one is shown is left to the caller.
	 */
	private String userName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContId() {
		return contId;
	}

	public void setContId(String contId) {
		this.contId = contId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getComCont() {
		return comCont;
	}

	public void setComCont(String comCont) {
		this.comCont = comCont;
	}

	public String getUpId() {
		return upId;
	}

	public void setUpId(String upId) {
		this.upId = upId;
	}

	public String getComDate() {
		return comDate;
	}

	public void setComDate(String comDate) {
		this.comDate = comDate;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
