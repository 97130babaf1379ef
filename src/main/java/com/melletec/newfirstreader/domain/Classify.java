/*
 * Carries one category record as nine strings, set and read through plain accessors, and lets it
 * pass between Android components as a Parcelable. writeToParcel writes the fields in declaration
 * order. The private constructor, reached through CREATOR, reads them back in that same order.
 */
package com.melletec.newfirstreader.domain;

import android.os.Parcel;
import android.os.Parcelable;

public class Classify implements Parcelable{

	private String clId;  //id
	private String clName; // 名称
	private String clParameter; // 参数
	private String clRemark; // 备注
	private String clSort; // 排序
	private String clUrl; // 地址
	private String funMark; // 标识
	private String higherId; // 上级
	private String numPrefix; // 前缀
	
	public String getClId() {
		return clId;
	}
	public void setClId(String clId) {
		this.clId = clId;
	}
	public String getClName() {
		return clName;
	}
	public void setClName(String clName) {
		this.clName = clName;
	}
	public String getClParameter() {
		return clParameter;
	}
	public void setClParameter(String clParameter) {
		this.clParameter = clParameter;
	}
	public String getClRemark() {
		return clRemark;
	}
	public void setClRemark(String clRemark) {
		this.clRemark = clRemark;
	}
	public String getClSort() {
		return clSort;
	}
	public void setClSort(String clSort) {
		this.clSort = clSort;
	}
	public String getClUrl() {
		return clUrl;
	}
	public void setClUrl(String clUrl) {
		this.clUrl = clUrl;
	}
	public String getFunMark() {
		return funMark;
	}
	public void setFunMark(String funMark) {
		this.funMark = funMark;
	}
	public String getHigherId() {
		return higherId;
	}
	public void setHigherId(String higherId) {
		this.higherId = higherId;
	}
	public String getNumPrefix() {
		return numPrefix;
	}
	public void setNumPrefix(String numPrefix) {
		this.numPrefix = numPrefix;
	}
	/**
	 * Returns 0 because only strings are written to the parcel and no file descriptors.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * A Parcel keeps no field names, so this sequence must match the constructor's reads one for
	 * one. Inserting a field on only one side shifts every later value. Null strings come back as
	 * null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(clId);
		dest.writeString(clName);
		dest.writeString(clParameter);
		dest.writeString(clRemark);
		dest.writeString(clSort);
		dest.writeString(clUrl);
		dest.writeString(funMark);
		dest.writeString(higherId);
		dest.writeString(numPrefix);
	}
	/**
	 * Android looks this static field up by the name CREATOR when it rebuilds a Classify from a
	 * parcel.
	 */
	public static final Parcelable.Creator<Classify> CREATOR=new Parcelable.Creator<Classify>(){
		@Override
		public Classify createFromParcel(Parcel source) {
			return new Classify(source);
		}
		@Override
		public Classify[] newArray(int size) {
			return new Classify[size];
		}
	};
	private Classify(Parcel in){
		clId = in.readString();
		clName = in.readString();
		clParameter = in.readString();
		clRemark = in.readString();
		clSort = in.readString();
		clUrl = in.readString();
		funMark = in.readString();
		higherId = in.readString();
		numPrefix = in.readString();
	}
	/**
	 * Leaves every field null, for callers that fill the record through setters.
	 */
	public Classify(){}
	
}
