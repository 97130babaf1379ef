/*
 * Holds a live page's name, address and state as Strings, so the state is matched as text such as
 * "1", not as a number.
 */
package com.melletec.newfirstreader.domain;

/**
 * Live configuration: state "1" means the live page is on.
 */
public class LiveInfo {

	private String name;
	private String url;
	private String state;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
}
