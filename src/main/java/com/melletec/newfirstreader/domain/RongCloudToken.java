package com.melletec.newfirstreader.domain;

/**
 * Reply of RongCloud's getToken: the token the chat client connects with.
 */
public class RongCloudToken {

	/**
	 * token stays null until a reply has been parsed into this object.
	 */
	private String token;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
