/*
 * Loads remote images into ImageViews through xUtils BitmapUtils, with one entry point per screen.
 * The entry points differ in bitmap format, placeholder drawables and whether the list pauses
 * loading while it scrolls. Each call builds a fresh BitmapUtils on the shared disk cache folder,
 * adds a 0.5-to-1.0 alpha fade lasting ConstantValues.delayTime (700 ms) and starts an
 * asynchronous display. The static readModel and hasWifi flags, set elsewhere, decide through
 * isShowPic whether news, book and common images are shown or hidden. Menu icons and splash images
 * skip that check.
 */
package com.melletec.newfirstreader.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.melletec.newfirstreader.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.PauseOnScrollListener;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

/**
 * Description: <ImgLoader><br>
 */
public class ImageLoaderUtils {

	/**
	 * When readModel is 0, pictures are allowed on any network; any other value allows them only
	 * while hasWifi is true.
	 */
	public static int readModel = 0;
	public static boolean hasWifi = true;
	/**
	 * Built once when the class loads; every loader below keeps its disk cache in this folder.
	 */
	public static String cachePath = Environment
			.getExternalStorageDirectory()
			+ "/MelleTec/cache";

	/**
	 * Example: hasWifi false and readModel 1 gives false, so the caller hides the view with GONE
	 * instead of loading.
	 */
	private static boolean isShowPic() {

		return hasWifi || (readModel == 0);
	}

	/**
	 * 纠正URL地址 - -
	 * 
	 * @param url
	 * @return
	 */
	private static String correctUrl(String url) {
        // Removes the "/DZB" segment before "/upload" for the two hosts it checks; any other URL
        // is returned unchanged.
        if(url.contains("203.0.113.10:80/DZB/upload")){
            url = url.replace("203.0.113.10:80/DZB/upload","203.0.113.10:80/upload");
        }
        if(url.contains("www.news-reader.example/DZB/upload")){
            url = url.replace("www.news-reader.example/DZB/upload","www.news-reader.example/upload");
        }
        return url;
	}

	/**
	 * 测试加载图片
	 * */
	public static void displayTest(Context context, View imageView, String url,
			ListView mListView) {

		BitmapUtils bitmapUtils = new BitmapUtils(context);
		// 根据url获取sd卡上的缓存路径
		bitmapUtils.getBitmapFileFromDiskCache("");

		// The arguments (false, true) keep loading while the list is dragged and pause it only
		// during a fling.
		mListView.setOnScrollListener(new PauseOnScrollListener(bitmapUtils,
				false, true));
	}

	public class MyBitmapLoadCallBack extends BitmapLoadCallBack<ImageView> {
		@Override
		public void onLoadCompleted(ImageView container, String uri,
				Bitmap bitmap, BitmapDisplayConfig config,
				BitmapLoadFrom from) {

			container.setImageBitmap(bitmap);
		}

		@Override
		public void onLoadFailed(ImageView container, String uri,
				Drawable drawable) {

			container.setImageDrawable(drawable);
		}
	}

	/**
	 * 新闻正文的显示图片（ListView）
	 * 
	 * @param context
	 * @param imageView
	 * @param url
	 * @param mRefreshListView
	 */
	public static void displayImg4News(Context context, ImageView imageView,
                                       String url, ListView mRefreshListView) {
		url = correctUrl(url);// URL纠错

		if (isShowPic()) {
			imageView.setVisibility(View.VISIBLE);// 显示图片
			// Each call builds a new BitmapUtils, but all of them share cachePath, so images
			// cached by one screen are found by the others.
			BitmapUtils bitmapUtils = new BitmapUtils(context, cachePath);
			BitmapDisplayConfig config = new BitmapDisplayConfig();
			// This ListView version decodes to ARGB_8888, while the RecyclerView overload uses the
			// smaller RGB_565.
			config.setBitmapConfig(Config.ARGB_8888);
			config.setLoadFailedDrawable(context.getResources().getDrawable(
					R.drawable.news_load_def));
			config.setLoadingDrawable(context.getResources().getDrawable(
					R.drawable.news_loading));
			// This replaces whatever scroll listener the list had before, on every image bound.
			mRefreshListView.setOnScrollListener(new PauseOnScrollListener(
					bitmapUtils, false, true));

			// 动画
			AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
			alphaAnimation.setDuration(ConstantValues.delayTime);
			config.setAnimation(alphaAnimation);

			// 加载网络图片
			bitmapUtils.display(imageView, url, config);
		} else {
			imageView.setVisibility(View.GONE);// 隐藏图片
		}

	}

	/**
	 * 新闻正文的显示图片（RecyclerView）
	 *
	 * @param context
	 * @param imageView
	 * @param url
	 * @param mRecyclerView
	 */
	public static void displayImg4News(Context context, ImageView imageView,
									   String url, RecyclerView mRecyclerView) {
		// Same flow as the ListView overload, but it decodes to RGB_565 and attaches no
		// pause-on-scroll listener, because the RecyclerView parameter is never used.
		url = correctUrl(url);// URL纠错

		if (isShowPic()) {
			imageView.setVisibility(View.VISIBLE);// 显示图片
			BitmapUtils bitmapUtils = new BitmapUtils(context, cachePath);
			BitmapDisplayConfig config = new BitmapDisplayConfig();
			config.setBitmapConfig(Config.RGB_565);
			config.setLoadFailedDrawable(context.getResources().getDrawable(
					R.drawable.news_load_def));
			config.setLoadingDrawable(context.getResources().getDrawable(
					R.drawable.news_loading));

			// 动画
			AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
			alphaAnimation.setDuration(ConstantValues.delayTime);
			config.setAnimation(alphaAnimation);

			// 加载网络图片
			bitmapUtils.display(imageView, url, config);
		} else {
			imageView.setVisibility(View.GONE);// 隐藏图片
		}

	}

	/**
	 * 左侧菜单的显示图片（GridView）
	 * 
	 * @param context
	 * @param imageView
	 * @param url
	 * @param mGridView
	 */
	public static void displayImg4MenuIcon(Context context,
			ImageView imageView, String url, GridView mGridView,
			int loadDef) {

		// This method applies no URL correction and no isShowPic check. loadDef is a drawable
		// resource id that serves as both the loading image and the failure image.
		BitmapUtils bitmapUtils = new BitmapUtils(context, cachePath);
		BitmapDisplayConfig config = new BitmapDisplayConfig();
		config.setBitmapConfig(Config.RGB_565);
		config.setLoadFailedDrawable(context.getResources().getDrawable(
				loadDef));
		config.setLoadingDrawable(context.getResources().getDrawable(loadDef));
		mGridView.setOnScrollListener(new PauseOnScrollListener(
				bitmapUtils, false, true));

		// 动画
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
		alphaAnimation.setDuration(ConstantValues.delayTime);
		config.setAnimation(alphaAnimation);

		// 加载网络图片
		bitmapUtils.display(imageView, url, config);
	}

	/**
	 * 正文阅读的图片
	 * 
	 * @param context
	 * @param imageView
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void displayImg4Book(Context context,
			ImageView imageView, String url) {
		// books_def serves as both the placeholder and the failure image. The view is switched to
		// a software layer before display, which uses setLayerType from API 11; that is why the
		// method carries the Honeycomb target annotation.
		url = correctUrl(url);// URL纠错

		if (isShowPic()) {
			imageView.setVisibility(View.VISIBLE);
			BitmapUtils bitmapUtils = new BitmapUtils(context, cachePath);
			BitmapDisplayConfig config = new BitmapDisplayConfig();
			config.setBitmapConfig(Config.ARGB_8888);// 避免图片失真
			config.setLoadFailedDrawable(context.getResources().getDrawable(
					R.drawable.books_def));
			config.setLoadingDrawable(context.getResources().getDrawable(
					R.drawable.books_def));

			// 动画
			AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
			alphaAnimation.setDuration(ConstantValues.delayTime);
			config.setAnimation(alphaAnimation);

			// 关闭硬件加速器
			imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

			// 加载网络图片
			bitmapUtils.display(imageView, url, config);
		} else {
			imageView.setVisibility(View.GONE);// 隐藏图片
		}

	}


	/**
	 * 闪屏页的图片
	 *
	 * @param context
	 * @param imageView
	 */
	public static void displayImg4Splash(Context context,
										 ImageView imageView, String url) {
		url = correctUrl(url);// URL纠错

		// Unlike the news and book loaders, this one always loads, whatever the network or reading
		// mode.
		BitmapUtils bitmapUtils = new BitmapUtils(context, cachePath);
		BitmapDisplayConfig config = new BitmapDisplayConfig();
		config.setBitmapConfig(Config.RGB_565);
		config.setLoadFailedDrawable(context.getResources().getDrawable(
				R.drawable.app_splash_def));
		config.setLoadingDrawable(context.getResources().getDrawable(
				R.drawable.app_splash_def));

		// 动画
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
		alphaAnimation.setDuration(ConstantValues.delayTime);
		config.setAnimation(alphaAnimation);


			// 加载网络图片
			bitmapUtils.display(imageView, url, config);

	}

	/**
	 * 通用的图片加载方法
	 * 
	 * @param context
	 * @param iv
	 * @param url
	 */
	public static void displayImg4Common(Context context, ImageView iv,
			String url) {
		// The general loader uses news_load_def for both the loading state and the failure state.
		url = correctUrl(url);// URL纠错

		if (isShowPic()) {
			iv.setVisibility(View.VISIBLE);// 显示图片
			BitmapUtils bitmapUtils = new BitmapUtils(context, cachePath);
			BitmapDisplayConfig config = new BitmapDisplayConfig();
			config.setBitmapConfig(Config.RGB_565);
			config.setLoadFailedDrawable(context.getResources().getDrawable(
					R.drawable.news_load_def));
			config.setLoadingDrawable(context.getResources().getDrawable(
					R.drawable.news_load_def));

			// 动画
			AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
			alphaAnimation.setDuration(ConstantValues.delayTime);
			config.setAnimation(alphaAnimation);

			// 加载网络图片
			bitmapUtils.display(iv, url, config);
		} else {
			iv.setVisibility(View.GONE);// 隐藏图片
		}
	}

}
