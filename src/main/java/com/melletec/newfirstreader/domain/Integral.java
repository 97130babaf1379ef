package com.melletec.newfirstreader.domain;

/**
 * Reply of the score server: status 0 = ok, msg the new total (or the error), change the points added.
 */
public class Integral {

	private int status;
	private String msg;
	/**
	 * Check status before treating msg as a total, because on an error msg holds the message.
	 */
	private int change;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public int getChange() {
		return change;
	}

	public void setChange(int change) {
		this.change = change;
	}
}
