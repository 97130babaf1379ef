/*
 * Loads a magazine's chapter list from a JSON array file at the book's txt path and turns it into
 * MagazineChapter objects with fastjson. Callers construct it with a Book, call doJsonLoading,
 * then read the public chapterList. Each call appends to that list, so calling it twice adds the
 * same chapters twice. A read or parse error is printed to the log, and the list is then not
 * extended.
 */
package com.melletec.newfirstreader.book;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.melletec.newfirstreader.domain.Book;
import com.melletec.newfirstreader.domain.MagazineChapter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MagazineHelper {

	private Book mBook;
	private Context mContext;
	/**
	 * Filled only by doJsonLoading, which appends without clearing the list first.
	 */
	public List<MagazineChapter> chapterList = new ArrayList<MagazineChapter>();
	
	public MagazineHelper(Context context, Book mBook) {
		this.mBook = mBook;
		this.mContext = context;
	}
	
	public void doJsonLoading(){
		String json;
		try {
			StringBuilder builder = new StringBuilder();
			File jsonFile = new File(mBook.getTxtPath());
			// A missing file is only logged here; FileReader below then throws
			// FileNotFoundException, which is caught, and the text stays empty.
			if(!jsonFile.exists()){
				System.out.println("杂志不存在，jsonFile="+jsonFile.getAbsolutePath());
			}
			BufferedReader br = null;
			try {
				// 打开一个文件输入字符流
				br = new BufferedReader(new FileReader(jsonFile));
				// Reads in chunks of 10240 chars; len is the number of chars actually read, so a
				// short last chunk adds no stale chars.
				char[] buffer = new char[1024*10];
				int len;
				while ((len = br.read(buffer)) != -1) {
					String s = new String(buffer, 0, len);
					builder.append(s);
					System.out.print(s);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// br stays null when opening the file failed, so there is nothing to close then.
				if (null != br) {
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			json = builder.toString();
			try {
				List<MagazineChapter> list = JSON.parseArray(json,MagazineChapter.class);
				// A null or empty result leaves chapterList as it was.
				if(list !=null && list.size()>0){
					chapterList.addAll(list);	
				}
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("数据格式问题");
			}
		} catch (Throwable e) {
			throw e;
		}
	
	}
	
}
