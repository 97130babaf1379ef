/*
 * Opens the OnekeyShare menu of the ShareSDK library for a NewsContent item and rewards the
 * sharing user. showShare and showShare2 build a link from actionUrl with the content id and the
 * user id from DzbDbHelper.isLogin, or -1 when no one is logged in. A per-platform callback then
 * appends &shareAddress= and the platform id. MyPlatformActionListener posts each result, with its
 * Context, to the static handler for a toast, and on success asks IntegralEngine to add score for
 * a logged-in user.
 */
package com.melletec.newfirstreader.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.email.Email;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.melletec.newfirstreader.R;
import com.melletec.newfirstreader.domain.DzbUser;
import com.melletec.newfirstreader.domain.NewsContent;
import com.melletec.newfirstreader.tasks.IntegralEngine;
import com.melletec.newfirstreader.tasks.SimpleIntegralResponseListener;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

import java.io.File;
import java.util.HashMap;

/***
 * app内部的分享功能，管理所有分享平台，实现调用和配置
 */
public class ShareSDKUtils {
	// 要执行的网络链接
	public  static  String actionUrl = "content/queryInfoContent.action";
	
	public static final int SHARE_SUCCESS = 1000;
	public static final int SHARE_ERROR = 1001;
	public static final int SHARE_CANCEL = 1002;
	public static final int NOT_LOGIN = 1003;

	/**
	 * Built without an explicit Looper, so it delivers on the looper of the thread that first
	 * loads this class; every case casts msg.obj to Context, so each message sent here must carry
	 * one.
	 */
	public static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Context context = (Context) msg.obj;
			switch (msg.what) {
			case SHARE_SUCCESS:
				Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
				break;
			case SHARE_ERROR:
				Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
				break;
			case SHARE_CANCEL:
				Toast.makeText(context, "分享取消", Toast.LENGTH_SHORT).show();
				break;
			case NOT_LOGIN:
				Toast.makeText(context, "登陆后分享可获得积分哦", Toast.LENGTH_SHORT)
						.show();
				break;

			default:
				break;
			}
		}
	};

	public static void showShare2(Context context, NewsContent newsContent) {
		ShareSDK.initSDK(context);
		OnekeyShare oks = new OnekeyShare();
		// 获取用户
		String userId = "-1";// 预设没有登录的标志
		// A null result leaves userId at -1, so a guest still gets a working link; for example
		// contId 12 gives a link ending in ?contId=12&userId=-1.
		DzbUser dzbUser = DzbDbHelper.isLogin(context);
		if (dzbUser != null) {
			// 登录后的id
			userId = dzbUser.getId();
		}
		// 分享的链接
		String url = "http://app.reader-service.example/ReaderService/"+actionUrl+"?contId=" + newsContent.getContId()
				+ "&userId=" + userId;

		oks.setNotification(R.drawable.ic_launcher,
				context.getString(R.string.app_name));
		// title标题，微信、QQ和QQ空间等平台使用
		oks.setTitle("分享：" + newsContent.getContTitle());
		oks.setTitleUrl(url);
		oks.setUrl(url);
		oks.setComment("我正在关注“" + newsContent.getContTitle() + "”");
		oks.setSite(context.getString(R.string.app_name));
		oks.setSiteUrl(url);

		// text是分享文本，所有平台都需要这个字段
		oks.setText(url);
		oks.setImageUrl(newsContent.getImgUrl());

		oks.setSilent(false);
		oks.setDialogMode();
		oks.setTheme(OnekeyShareTheme.SKYBLUE);
		// 分享后逻辑回调
		oks.setCallback(new MyPlatformActionListener(context));
		// 去自定义不同平台的字段内容
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, Platform.ShareParams shareParams) {
				// 增加分享 来源
				String shareAddress = "&shareAddress=" + platform.getId();
				// Runs with the chosen platform's params, so each link records the platform id it
				// was shared to.
				shareParams.setUrl(shareParams.getUrl() + shareAddress);
				shareParams.setTitleUrl(shareParams.getTitleUrl() + shareAddress);
				shareParams.setSiteUrl(shareParams.getSiteUrl() + shareAddress);
				// Here the text is the link itself, so it gets the same suffix; with platform id 1
				// the earlier example becomes ...?contId=12&userId=-1&shareAddress=1 in all four
				// fields.
				shareParams.setText(shareParams.getText() + shareAddress);
				// 微信平台以网页形式分享
				if (platform.getName().equals(Wechat.NAME)
						|| platform.getName().equals(WechatMoments.NAME)
						|| platform.getName().equals(WechatFavorite.NAME)) {
					// Only the three Wechat platform names get the web page type and a blank image
					// url; every other platform keeps getImgUrl as its image.
					shareParams.setShareType(Platform.SHARE_WEBPAGE);

					shareParams.setImageUrl("");// 微信分享在imagepath或者imageurl不为空时，分享就会有缩略图，所以这里清空
				}

			}
		});
		oks.show(context);
	}

	/****
	 * 显示分享菜单
	 * 
	 * @param context
	 *            ，自动登录所用
	 * @param newsContent
	 *            ，分享内容
	 */
	public static void showShare(Context context, NewsContent newsContent) {
		System.out.println("newsContent=" + newsContent);
		// 获取用户
		String userId = "-1";// 预设没有登录的标志
		DzbUser dzbUser = DzbDbHelper.isLogin(context);
		if (dzbUser != null) {
			// 登录后的id
			userId = dzbUser.getId();
		}
		// 分享的链接
		String url = "http://app.reader-service.example/ReaderService/"+actionUrl+"?contId=" + newsContent.getContId()
				+ "&userId=" + userId;

		// 利用bitmapUtil的缓存
		BitmapUtils bitmapUtils = new BitmapUtils(context,
				ImageLoaderUtils.cachePath);

		BitmapDisplayConfig config = new BitmapDisplayConfig();
		// 使用ARGB_8888加载图片，能最大限度地保证清晰度
		config.setBitmapConfig(Bitmap.Config.ARGB_8888);

		config.setLoadFailedDrawable(context.getResources().getDrawable(
				R.drawable.news_load_def));
		config.setLoadingDrawable(context.getResources().getDrawable(
				R.drawable.news_loading));

		// 从图片缓存中读取数据
		File cacheImage = null;
		// A null image url skips the lookup and leaves cacheImage null; in this method the image
		// comes only from the disk cache under ImageLoaderUtils.cachePath and is never downloaded.
		if (newsContent.getImgUrl() != null) {
			cacheImage = bitmapUtils.getBitmapFileFromDiskCache(newsContent
					.getImgUrl());
		}

		ShareSDK.initSDK(context);

		OnekeyShare oks = new OnekeyShare();

		oks.setDialogMode();
		oks.setTheme(OnekeyShareTheme.CLASSIC);

		oks.setNotification(R.drawable.ic_launcher,
				context.getString(R.string.app_name));

		// title标题，微信、QQ和QQ空间等平台使用
		oks.setTitle(newsContent.getContTitle());
		oks.setTitleUrl(url);
		// text是分享文本，所有平台都需要这个字段
		oks.setText(newsContent.getContContent());

		String imgUrl = newsContent.getImgUrl();
		System.out.println("新闻imagUrl=" + imgUrl);
		// Needs both a cache hit and a file that still exists; otherwise the path is set empty,
		// and no image url is set in this method as a fallback.
		if (cacheImage != null && cacheImage.exists()) {
			String imgpath = cacheImage.getAbsolutePath();
			System.out.println("分享的图片路径：imgpath=" + imgpath);
			oks.setImagePath(imgpath);// 使用本地缓存的图片
		} else {
			// 没有缓存图片时置为空
			oks.setImagePath("");
		}
		oks.setUrl(url);
		oks.setComment("我正在关注");
		// site、siteUrl是分享此内容的网站名称和网站地址
		oks.setSite("第一读者");
		oks.setSiteUrl(url);

		// 去自定义不同平台的字段内容
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {

				// 通过链接来标记是从哪个平台分享的
				String shareAddress = "&shareAddress=" + platform.getId();
				// The url gets its suffix before the text step below reads it, so a link added to
				// the text already carries shareAddress; unlike showShare2, the text itself gets
				// no suffix.
				paramsToShare.setUrl(paramsToShare.getUrl() + shareAddress);
				paramsToShare
						.setTitleUrl(paramsToShare.getTitleUrl() + shareAddress);
				paramsToShare
						.setSiteUrl(paramsToShare.getSiteUrl() + shareAddress);

				// 这些平台需要把链接附加到文本中
				if (platform.getName().equals(SinaWeibo.NAME)
						|| platform.getName().equals(TencentWeibo.NAME)
						|| platform.getName().equals(Douban.NAME)
						|| platform.getName().equals(Email.NAME)) {
					// Only these four platform names get the link after a newline; the others
					// share the article text alone, with the link only in the url fields.
					paramsToShare.setText(paramsToShare.getText() + "\n"
							+ paramsToShare.getUrl());
				}

			}
		});
		oks.setCallback(new MyPlatformActionListener(context));
		oks.show(context);

	}

	public static void showShare3(Context context, NewsContent newsContent) {
		// 获取用户
		String userId = "-1";// 预设没有登录的标志
		DzbUser dzbUser = DzbDbHelper.isLogin(context);
		if (dzbUser != null) {
			// 登录后的id
			userId = dzbUser.getId();
		}
		// 分享的链接
		String url = "http://app.reader-service.example/ReaderService/"+actionUrl+"?contId=" + newsContent.getContId()
				+ "&userId=" + userId;

		ShareSDK.initSDK(context);
		// No callback is set here, so results from this menu bypass MyPlatformActionListener: no
		// toast and no score reward.
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题，微信、QQ和QQ空间等平台使用
		oks.setTitle("分享：标题");
		// titleUrl QQ和QQ空间跳转链接
		oks.setTitleUrl(url);
		// text是分享文本，所有平台都需要这个字段
		oks.setText("分享：我是分享文\n本");
		// 网络图片的url：所有平台
		oks.setImageUrl("http://bbs.mob.com/uc_server/data/avatar/000/02/39/21_avatar_small.jpg");
		// url：仅在微信（包括好友和朋友圈）中使用
		oks.setUrl("http://www.baidu.com/");
		// comment：我对这条分享的评论，仅在人人网和QQ空间使用
		oks.setComment("分享：我是测试评论文本");
		// site：分享此内容的网站名称，仅在QQ空间使用
		oks.setSite("分享：网站名称");
		// siteUrl：分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl(url);

		// 启动分享GUI
		oks.show(context);
	}

	/****
	 * 提前授权，
	 * 
	 * @param platform
	 *            指定被授权客户端
	 * @param platformActionListener
	 *            授权回调，完成时调用onComplete(Platform
	 *            platform, int action, HashMap<String, Object> res)
	 */
	public static void authorize(Context context, Platform platform,
			PlatformActionListener platformActionListener) {
		// A null platform only prints a message; the listener is never called.
		if (platform == null) {
			System.out.println("请先指定平台：platform=" + platform);
		} else {
			// A valid platform with a stored user id short-circuits: onComplete runs at once on
			// the calling thread with action -1 and a map holding id and name, and no platform
			// request is made.
			if (platform.isValid()) {
				// 如果用户曾授权过
				String userId = platform.getDb().getUserId();
				if (userId != null) {
					Toast.makeText(context, "已经授权", Toast.LENGTH_SHORT).show();
					System.out.println("plat已经授权 userId=" + userId);
					// 已经存在就直接执行完成部分
					HashMap<String, Object> res = new HashMap<String, Object>();

					res.put("id", userId);
					res.put("name", platform.getDb().getUserName());
					platformActionListener.onComplete(platform, -1, res);
					return;
				}
			}
			// Reached also by a valid platform whose stored user id is null; the listener is
			// attached before the request so that it receives the result.
			platform.setPlatformActionListener(platformActionListener);

			// 关闭SSO授权
			platform.SSOSetting(false);
			// Asks the platform for the current account's profile; the outcome arrives later
			// through the listener set above.
			platform.showUser(null);

		}

	}

	/**
	 * Turns share results into handler messages; the Context given to the constructor goes out as
	 * msg.obj and is also used for the login lookup on success.
	 */
	public static class MyPlatformActionListener implements
			PlatformActionListener {
		private Context context;

		public MyPlatformActionListener(Context context) {
			this.context = context;
		}

		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> stringObjectHashMap) {
			System.out.println(platform.getName() + "分享成功：" + action);
			System.out.println("用户信息：" + stringObjectHashMap.toString());

			// The success toast is posted before the login check, so a guest gets the success
			// toast followed by the NOT_LOGIN toast.
			handler.sendMessage(Message.obtain(handler, SHARE_SUCCESS, context));

			// 分享成功奖励积分
			DzbUser dzbUser = DzbDbHelper.isLogin(context);
			if (dzbUser != null) {

				// For a logged-in user the request goes to IntegralEngine with 1 and a
				// SimpleIntegralResponseListener carrying the prefix text; its outcome is handled
				// there, not here.
				IntegralEngine
						.addScore(
								dzbUser,
								1,
								new SimpleIntegralResponseListener(context,
										dzbUser, "分享成功，积分+"));
			} else {
				handler.sendMessage(Message.obtain(handler, NOT_LOGIN, context));
			}
		}

		@Override
		public void onError(Platform platform, int action, Throwable throwable) {
			System.out.println(platform.getName() + "分享失败：" + action
					+ ", throwable=" + throwable);

			// Error and cancel only post their toast; no score is requested.
			handler.sendMessage(Message.obtain(handler, SHARE_ERROR, context));
		}

		@Override
		public void onCancel(Platform platform, int action) {
			System.out.println(platform.getName() + "分享已取消：" + action);

			handler.sendMessage(Message.obtain(handler, SHARE_CANCEL, context));
		}
	}

	/****
	 * 使APP内部具备登录功能
	 * 
	 * @param userId
	 */
	public static void doLogin(String userId) {
		System.out.println("app内部登录 userId=" + userId);
	}
}
