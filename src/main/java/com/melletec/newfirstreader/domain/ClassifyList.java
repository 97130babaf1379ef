/*
 * Carries a group's id, name and Classify list between Android components as a Parcelable.
 * writeToParcel writes id, name, then the typed list, and the private Parcel constructor reads
 * them back in that same order; any field added or reordered must change both together.
 */
package com.melletec.newfirstreader.domain;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A group of columns (queryAllClassify); the column list starts empty. Passed as a Parcelable.
 */
public class ClassifyList implements Parcelable {

	private int id; // 分组id，337为读书
	private String name;
	/**
	 * Initialised here because the Parcel constructor passes this list to readTypedList to be
	 * filled.
	 */
	private ArrayList<Classify> classifyList = new ArrayList<Classify>();

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public ArrayList<Classify> getClassifyList() {
		return classifyList;
	}

	public void setClassifyList(ArrayList<Classify> classifyList) {
		this.classifyList = classifyList;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written into the Parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(name);
		dest.writeTypedList(classifyList);
	}

	/**
	 * Android looks up this static CREATOR by name to rebuild instances and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<ClassifyList> CREATOR = new Parcelable.Creator<ClassifyList>() {
		@Override
		public ClassifyList createFromParcel(Parcel source) {
			return new ClassifyList(source);
		}

		@Override
		public ClassifyList[] newArray(int size) {
			return new ClassifyList[size];
		}
	};

	private ClassifyList(Parcel in) {
		id = in.readInt();
		name = in.readString();
		in.readTypedList(classifyList, Classify.CREATOR);
	}

	public ClassifyList() {
	}
}
