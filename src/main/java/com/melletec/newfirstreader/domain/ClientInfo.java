/*
 * Holds four device strings (model, brand, screen resolution, network type) through plain getters
 * and setters; nothing here fills in, checks or formats them.
 */
package com.melletec.newfirstreader.domain;

/**
 * Device facts sent once to user/addCusInfo.
 */
public class ClientInfo {

	private String phoneModel;
	private String brand;
	private String resolution;
	private String networkType;

	public String getPhoneModel() {
		return phoneModel;
	}

	public void setPhoneModel(String phoneModel) {
		this.phoneModel = phoneModel;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getResolution() {
		return resolution;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public String getNetworkType() {
		return networkType;
	}

	public void setNetworkType(String networkType) {
		this.networkType = networkType;
	}
}
