package com.melletec.newfirstreader.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.text.DecimalFormat;

/**
 * File sizes for display, a folder's size, and the file path behind a picked image's Uri.
 */
public class FileUtils {

	/** e.g. 0B, 512.00B, 1.50KB, 2.00MB, 1.00GB */
	public static String FormetFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		// Zero returns a plain 0B rather than 0.00B.
		if (size == 0) {
			return "0B";
		} else if (size < 1024) {
			return df.format((double) size) + "B";
		} else if (size < 1048576) {
			// The thresholds are powers of 1024, so 1536 bytes gives 1.50KB.
			return df.format((double) size / 1024) + "KB";
		} else if (size < 1073741824) {
			return df.format((double) size / 1048576) + "MB";
		}
		return df.format((double) size / 1073741824) + "GB";
	}

	/** Bytes of all files below dir (a plain file: its length). */
	public static long getDirSize(File dir) {
		if (dir.isFile()) {
			return dir.length();
		}
		long size = 0;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				// This recurses into subfolders; a folder that cannot be listed gives null from
				// listFiles and adds 0.
				size += getDirSize(f);
			}
		}
		return size;
	}

	/** A file Uri's path, or the MediaStore path of a content Uri; null when none is known. */
	public static String url2Path(Uri uri, Context context) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
		if (cursor != null) {
			// A query with no rows leaves path null.
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			// The cursor is closed whether or not a row was found.
			cursor.close();
		}
		return path;
	}
}
