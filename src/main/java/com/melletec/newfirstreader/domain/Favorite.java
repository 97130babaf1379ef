/*
 * Holds one saved-article entry as five strings: title, save date, article id, its own id and user
 * id. It has plain getters and setters and does no parsing, so unlike NewsContent the date getter
 * returns the stored text unchanged.
 */
package com.melletec.newfirstreader.domain;

public class Favorite {

	private String contTitle;
	private String colDate; // 收藏日期
	private String contId; // 对应的文章id
	private String id; // id
	private String userId; // 用户id
	
	public String getContTitle() {
		return contTitle;
	}
	public void setContTitle(String contTitle) {
		this.contTitle = contTitle;
	}
	public String getColDate() {
		return colDate;
	}
	public void setColDate(String colDate) {
		this.colDate = colDate;
	}
	public String getContId() {
		return contId;
	}
	public void setContId(String contId) {
		this.contId = contId;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
}
