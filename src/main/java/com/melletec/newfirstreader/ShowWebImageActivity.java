/*
 * Shows a zoomable image downloaded from the URL in the "image" intent extra. onCreate starts a
 * worker thread that fetches and decodes the image through loadImageFromUrl, then posts the
 * Drawable to ShowHandler. The handler sets it on imageView on the main thread and holds the
 * activity only weakly, so a late download skips a closed screen.
 */
package com.melletec.newfirstreader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.melletec.newfirstreader.custom.ZoomableImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;

/**
 * 用来展示网络图片
 */
public class ShowWebImageActivity extends Activity {

	protected ZoomableImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showwebimage);
		
		Intent intent = getIntent();
		final String imagePath = intent.getStringExtra("image");
		imageView = (ZoomableImageView) findViewById(R.id.show_webimage_imageview); // 将要显示的图片
		
		// Created in onCreate on the main thread, so handleMessage runs there and may touch the
		// view.
		final ShowHandler handler = new ShowHandler(this);
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Drawable drawable = loadImageFromUrl(imagePath);
					Message msg = new Message();
					msg.obj = drawable;
					
					handler.sendMessage(msg);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * 从网络上下载图片
	 * 这里的url是图片的地址
	 * return 一个Drawable对象
	 * @throws IOException 
	 */
	public static Drawable loadImageFromUrl(String url) throws IOException {
		URL m = new URL(url);
		// try-with-resources closes the network stream after decoding, whether or not decoding
		// succeeds.
		try (InputStream i = m.openStream()) {
			return Drawable.createFromStream(i, "src");
		}
	}
	
	public static class ShowHandler extends Handler {
		
		private WeakReference<ShowWebImageActivity> content = null;

		public ShowHandler(ShowWebImageActivity content) {
			this.content = new WeakReference<ShowWebImageActivity>(content);
		}
		
		@Override
		public void handleMessage(Message msg) {
			// The cast assumes the decoded Drawable is a BitmapDrawable; a null result casts to
			// null and is skipped below.
			BitmapDrawable bd = (BitmapDrawable) msg.obj; // 子线程利用 handler 将消息传递过来了
			
			ShowWebImageActivity activity = content.get();
			
			// A download that is no image decodes to null and leaves the view empty.
			if (activity != null && bd != null) {
				activity.imageView.setImageBitmap(bd.getBitmap());
			}
		}
	}
}
