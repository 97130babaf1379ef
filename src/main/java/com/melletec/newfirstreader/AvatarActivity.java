/*
 * Lets a logged-in user take a profile picture from the gallery or the camera, crop it to a
 * square, preview it and upload it. Each picker is launched with its own request code.
 * onActivityResult sends gallery and camera results on to the crop screen. The crop result's
 * bitmap is kept in photo and shown, which also reveals the confirm button. Confirming writes
 * photo to a file and posts it to the server. When the reply carries error "0", the returned image
 * is saved to the user record in the database and in preferences. A login notification is then
 * broadcast and the screen closes.
 */
package com.melletec.newfirstreader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.melletec.newfirstreader.domain.AvatarResult;
import com.melletec.newfirstreader.domain.DzbUser;
import com.melletec.newfirstreader.listener.HttpResponseListener;
import com.melletec.newfirstreader.utils.DzbDbHelper;
import com.melletec.newfirstreader.utils.FileUtils;
import com.melletec.newfirstreader.utils.SPUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;

public class AvatarActivity extends Activity {

	/**
	 * Three distinct request codes let onActivityResult tell the gallery, camera and crop results
	 * apart.
	 */
	private static final int CODE_GALLERY_REQUEST = 0xa0;
	private static final int CODE_CAMERA_REQUEST = 0xa1;
	private static final int CODE_RESULT_REQUEST = 0xa2;

	/**
	 * The camera shot is written under this name at the external storage root and is read back
	 * from the same place for cropping.
	 */
	private static final String IMAGE_FILE_NAME = "temp_head_image.jpg";

	/**
	 * Crop output size in pixels; with the 1:1 aspect set in cropRawPhoto the result is 480 by
	 * 480.
	 */
	private static int output_X = 480;
	private static int output_Y = 480;

	@ViewInject(R.id.buttonAvatarOK)
	private Button buttonAvatarOK;

	@ViewInject(R.id.imageView)
	private CircleImageView headImage;

	@ViewInject(R.id.progressBar)
	private ProgressBar pb;

	/**
	 * Bitmap from the last crop result. uploadAvatar() compresses it, so a crop must set it before
	 * the user confirms.
	 */
	private Bitmap photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_avatar_native);
		// Must run after setContentView so the annotated views and click handlers are found in the
		// inflated layout.
		ViewUtils.inject(this);
	}

	@OnClick({ R.id.imageReturn, R.id.tvTitleReturn })
	public void onActionBarClick(View view) {
		finish();
	}

	@OnClick({ R.id.buttonLocal, R.id.buttonCamera, R.id.buttonAvatarOK })
	public void onButtonClick(View view) {
		switch (view.getId()) {
		case R.id.buttonLocal:
			choseHeadImageFromGallery();
			break;
		case R.id.buttonCamera:
			choseHeadImageFromCameraCapture();
			break;
		case R.id.buttonAvatarOK:
			uploadAvatar();
			break;
		default:
			break;
		}
	}

	private void choseHeadImageFromGallery() {
		Intent intentFromGallery = new Intent();
		intentFromGallery.setType("image/*");
		intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(intentFromGallery, CODE_GALLERY_REQUEST);
	}

	private void choseHeadImageFromCameraCapture() {
		Intent intentFromCapture = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);

		// Without mounted external storage no output file is given. The camera branch of
		// onActivityResult then shows a toast instead of cropping.
		if (hasSdcard()) {
			intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri
					.fromFile(new File(Environment
							.getExternalStorageDirectory(), IMAGE_FILE_NAME)));
		}

		startActivityForResult(intentFromCapture, CODE_CAMERA_REQUEST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A cancel from any of the three screens returns here, before super is called.
		if (resultCode == RESULT_CANCELED) {
			Toast.makeText(getApplication(), "取消", Toast.LENGTH_LONG).show();
			return;
		}

		switch (requestCode) {
		case CODE_GALLERY_REQUEST:
			// The gallery returns a content address, which is turned into a file path so the crop
			// screen gets a file address.
			String path = FileUtils.url2Path(data.getData(), this);
			cropRawPhoto(Uri.fromFile(new File(path)));
			break;

		case CODE_CAMERA_REQUEST:
			if (hasSdcard()) {
				File tempFile = new File(
						Environment.getExternalStorageDirectory(),
						IMAGE_FILE_NAME);
				cropRawPhoto(Uri.fromFile(tempFile));

			} else {
				Toast.makeText(getApplication(), "没有SDCard!",
						Toast.LENGTH_LONG).show();
			}

			break;

		case CODE_RESULT_REQUEST:
			if (data != null) {
				setImageToHeadView(data);
				// The confirm button appears only after a crop delivers data, which is also what
				// sets photo.
				buttonAvatarOK.setVisibility(View.VISIBLE);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 裁剪原始的图片
	 */
	public void cropRawPhoto(Uri uri) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");

		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);// 1
		intent.putExtra("aspectY", 1);// 1
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", output_X);
		intent.putExtra("outputY", output_Y);
		// Asks the crop screen to return the bitmap in the result extras under "data", which
		// setImageToHeadView reads.
		intent.putExtra("return-data", true);

		startActivityForResult(intent, CODE_RESULT_REQUEST);
	}

	/**
	 * 
	 * 提取保存裁剪之后的图片数据，并设置头像部分的View
	 */
	private void setImageToHeadView(Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras != null) {
			// The cropped bitmap arrives in the extras rather than as a file.
			photo = extras.getParcelable("data");
			headImage.setImageBitmap(photo);
		}
	}

	public static boolean hasSdcard() {
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	private void uploadAvatar() {

		// Gives the logged-in user or null. The same user object is updated in the callback with
		// the new avatar.
		final DzbUser user = DzbDbHelper.isLogin(this);
		if (user == null) {
			Toast.makeText(this, "请先登录", Toast.LENGTH_LONG).show();
			return;
		}
		pb.setVisibility(View.VISIBLE);

		// For a user id of 42 the address ends in "/Welcome/upload/42".
		String upUrl = AVATAR_HOST + "/Welcome/upload/" + user.getId();
		HttpUtils http = new HttpUtils();

		String filePath = SplashActivity.COVER_PATH + "avatar.jpg";
		final File file = new File(filePath);
		// A file left from an earlier upload is removed before the new one is written.
		if (file.exists())
			file.delete();

		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				photo.compress(Bitmap.CompressFormat.PNG, 90, out);
				out.flush();
			} finally {
				out.close();
			}

			RequestParams params = new RequestParams();
			// The file just written is sent as the "upfile" form field.
			params.addBodyParameter("upfile", new File(filePath), "image/jpeg");

			http.send(HttpRequest.HttpMethod.POST, upUrl, params,
					new HttpResponseListener() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							super.onSuccess(responseInfo);
							pb.setVisibility(View.GONE);
							try {
								// The temp file is removed as soon as the server replies, whatever
								// the reply says.
								file.delete();
								if (!TextUtils.isEmpty(responseInfo.result)) {
									AvatarResult avatarResult = JSON
											.parseObject(responseInfo.result,
													AvatarResult.class);
									// An error value of "0" counts as success. An empty body
									// neither shows a toast nor finishes the screen.
									if (avatarResult.getError().equals("0")) {
										// upload succeed.
										user.setAvatar(avatarResult.getImg());
										DzbDbHelper.replaceUser(
												DzbDbHelper.getDzbUserDb(AvatarActivity.this),
												user);
										SPUtil.saveUser(
												AvatarActivity.this, user);
										// Sent only after the user is saved, so any receiver of
										// this action reads the new avatar.
										sendBroadcast(new Intent(
												"com.melletec.newfirstreader.Notification_Login"));
										finish();
									} else {
										Toast.makeText(AvatarActivity.this,
												"网络错误，上传失败",
												Toast.LENGTH_LONG).show();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(HttpException e, String s) {
							super.onFailure(e, s);
							pb.setVisibility(View.GONE);
							Toast.makeText(AvatarActivity.this, "网络错误，上传失败",
									Toast.LENGTH_LONG).show();
						}
					});
		} catch (Exception e) {
			// Reached if writing the file or setting up the request throws. The spinner is hidden
			// and a toast explains the failure.
			e.printStackTrace();
			pb.setVisibility(View.GONE);
			Toast.makeText(this, "头像保存失败，上传失败", Toast.LENGTH_LONG).show();
		}
	}

	public static final String AVATAR_HOST = "http://www.reader-server.example:81/score";
}
