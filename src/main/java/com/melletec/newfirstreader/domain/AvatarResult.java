package com.melletec.newfirstreader.domain;

/**
 * Reply of the avatar upload: error "0" = ok, img the path of the stored picture.
 */
public class AvatarResult {

	/**
	 * A string, so compare it with "0" by equals, not as a number.
	 */
	private String error;
	private String img;

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}
}
