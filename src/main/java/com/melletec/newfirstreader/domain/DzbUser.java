package com.melletec.newfirstreader.domain;

import com.lidroid.xutils.db.annotation.Id;

/**
 * Logged-in user: read from the server's dzbUser with fastjson and stored as the single row of
 * DzbUser.db (DbUtils, keyed by the String id). "passwrod" is the server's spelling.
 */
public class DzbUser {

	@Id
	private String id; // 用户id
	private String nickname; // 昵称
	private String phone; // 手机号
	private String email; // 邮箱
	/**
	 * fastjson fills fields by matching names to the JSON keys, so correcting this spelling would
	 * leave the password empty.
	 */
	private String passwrod; // 密码
	private String qrpassword; // 确认密码
	private String status; // 状态，0在线/可用
	/**
	 * score is a String, not a number, so parse it before doing arithmetic.
	 */
	private String score; // 积分
	private String avatar; // 头像地址，可能为null

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPasswrod() {
		return passwrod;
	}

	public void setPasswrod(String passwrod) {
		this.passwrod = passwrod;
	}

	public String getQrpassword() {
		return qrpassword;
	}

	public void setQrpassword(String qrpassword) {
		this.qrpassword = qrpassword;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
}
