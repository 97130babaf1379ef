package com.melletec.newfirstreader.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 该工具类为自定义日志工具
 */
public class LogUtil {

	/**
	 * Appending stream opened once in the static block. It stays null when storage is missing or
	 * the open fails, and file logging is then skipped.
	 */
	static private FileOutputStream outputStream;//日志文件输出流
	static private File file;//文件对象
	static private String path;//日志保存路径

	/**
	 * DEVELOP logs to logcat tagged with the caller's class name. DEBUG uses the tag "LOG". BETA
	 * appends to the file. RELEASE logs nothing.
	 */
	private static int currentStage = LogUtil.DEVELOP;

	private static String pattern = "yyyy-MM-dd HH:mm:ss";
	private static String logDir = "/yjb/";//文件夹名称
	private static String filename = "log.txt";//文件名称
	private static String Tag = "LOG";//默认TAG

	private static final int DEVELOP = 0;
	private static final int DEBUG = 1;
	private static final int BETA = 2;
	private static final int RELEASE = 3;

	static {
		try {
		// Runs once when the class loads. Any failure is logged and swallowed, so the class still
		// loads without a file stream.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File sdDir = Environment.getExternalStorageDirectory();//获取根目录
			path = sdDir.getAbsolutePath()+logDir;

			File dir = new File(path);
			if(! dir.exists())
				dir.mkdirs();
			//日志文件
			file = new File(new File(path),filename);

			Log.i(Tag, path);

			try {
				outputStream = new FileOutputStream(file, true);
			} catch (FileNotFoundException e) {

			}
		}else {
			Log.w(Tag, "日志文件创建失败！path="+path);
		}
		} catch (Exception e) {
			e.printStackTrace();
			Log.w(Tag, "日志文件创建失败！path="+path);
		}
	}


	/**
	 * 使用TAG日志输出内容
	 * @param msg 日志内容
	 */
	public static void info(String msg){
		// Uses LogUtil itself as the class whose name becomes the tag.
		info(LogUtil.class,msg);
	}

	/**
	 * 使用类名作为TAG日志输出内容
	 * @param msg 日志内容
	 */
	public static void info(Class clazz, String msg){

		switch (currentStage) {
			case DEVELOP:
				// clazz must not be null here, though the BETA branch allows it.
				Log.i(clazz.getSimpleName(), msg);
				break;
			case DEBUG:
				Log.i(Tag, msg);
				break;
			case BETA:
				Date date = new Date();

				SimpleDateFormat sdf = new SimpleDateFormat(pattern);

				String time = sdf.format(date);

				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

					if(outputStream!=null) {
						try {
							outputStream.write(time.getBytes());
							String className = "";
							if(clazz != null){
								className = clazz.getSimpleName();
							}
							// Each entry is a line with the time and class name, followed by the
							// message line.
							outputStream.write(("    "+ className+ "\r\n").getBytes());
							outputStream.write(msg.getBytes());
							outputStream.write("\r\n".getBytes());
							outputStream.flush();
						} catch (IOException e) {
							e.printStackTrace();
							Log.w(Tag, "日志文件保存失败！path="+path);
						}
					}else {
						Log.w(Tag, "SDcard不存在！");
					}
				}
				break;
			case RELEASE:
				break;
		}
	}
}
