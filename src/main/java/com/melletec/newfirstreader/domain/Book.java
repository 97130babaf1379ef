/*
 * Plain data with getters and setters. writeToParcel writes all thirteen fields in one fixed
 * order, and the private Book(Parcel) constructor reads them back in that same order. A field
 * added to the class must go into both methods at the same position; otherwise every later field
 * is read from the wrong bytes. Null strings survive the trip, because writeString and readString
 * carry null.
 */
package com.melletec.newfirstreader.domain;

import android.os.Parcel;
import android.os.Parcelable;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.NoAutoIncrement;

/**
 * A book or magazine: read from the server with fastjson, passed between screens as a Parcelable
 * (every field) and stored in BookDb.db (DbUtils, keyed by bookId) once downloaded.
 */
public class Book implements Parcelable {

	@Id
	@NoAutoIncrement
	private String bookId; // 图书id
	private String bookName;
	private String bookImg; // 封面地址
	private String author;
	private String bookIntroduce;
	private String authorIntroduce;
	private float charge; // 价格，0为免费
	private long bookSize; // 文件大小，字节
	private String userId; // 阅读人数
	private String type; // "bookType"书籍，"newsType"杂志
	private int bookType; // 图书分类id
	private int version; // 版本，服务器更新后变大
	private String txtPath; // 下载后的本地文件

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public String getBookImg() {
		return bookImg;
	}

	public void setBookImg(String bookImg) {
		this.bookImg = bookImg;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getBookIntroduce() {
		return bookIntroduce;
	}

	public void setBookIntroduce(String bookIntroduce) {
		this.bookIntroduce = bookIntroduce;
	}

	public String getAuthorIntroduce() {
		return authorIntroduce;
	}

	public void setAuthorIntroduce(String authorIntroduce) {
		this.authorIntroduce = authorIntroduce;
	}

	public float getCharge() {
		return charge;
	}

	public void setCharge(float charge) {
		this.charge = charge;
	}

	public long getBookSize() {
		return bookSize;
	}

	public void setBookSize(long bookSize) {
		this.bookSize = bookSize;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getBookType() {
		return bookType;
	}

	public void setBookType(int bookType) {
		this.bookType = bookType;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getTxtPath() {
		return txtPath;
	}

	public void setTxtPath(String txtPath) {
		this.txtPath = txtPath;
	}

	@Override
	public int describeContents() {
		// 0 because no field holds a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Order must match Book(Parcel) exactly; the types matter too, e.g. charge is a float and
		// bookSize a long.
		dest.writeString(bookId);
		dest.writeString(bookName);
		dest.writeString(bookImg);
		dest.writeString(author);
		dest.writeString(bookIntroduce);
		dest.writeString(authorIntroduce);
		dest.writeFloat(charge);
		dest.writeLong(bookSize);
		dest.writeString(userId);
		dest.writeString(type);
		dest.writeInt(bookType);
		dest.writeInt(version);
		dest.writeString(txtPath);
	}

	/**
	 * Android looks for this public static field named CREATOR when it rebuilds a Book from a
	 * Parcel.
	 */
	public static final Parcelable.Creator<Book> CREATOR = new Parcelable.Creator<Book>() {
		@Override
		public Book createFromParcel(Parcel source) {
			return new Book(source);
		}

		@Override
		public Book[] newArray(int size) {
			// Only allocates the array; its entries stay null until they are filled.
			return new Book[size];
		}
	};

	/**
	 * Reads six Strings, a float, a long, two Strings, two ints and a String, mirroring
	 * writeToParcel.
	 */
	private Book(Parcel in) {
		bookId = in.readString();
		bookName = in.readString();
		bookImg = in.readString();
		author = in.readString();
		bookIntroduce = in.readString();
		authorIntroduce = in.readString();
		charge = in.readFloat();
		bookSize = in.readLong();
		userId = in.readString();
		type = in.readString();
		bookType = in.readInt();
		version = in.readInt();
		txtPath = in.readString();
	}

	/**
	 * Needed by code that creates an empty Book and fills it through setters, as fastjson and
	 * DbUtils do.
	 */
	public Book() {
	}
}
