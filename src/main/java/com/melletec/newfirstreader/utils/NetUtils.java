/*
 * Reports the device's connectivity through ConnectivityManager: whether any network is connected,
 * whether the active one is Wi-Fi or mobile, and which TYPE_ code it maps to. checkNetworkType
 * classifies a mobile link by the APN name from getExtraInfo. When that name is empty or unknown,
 * it uses the preferred APN row from the telephony provider instead. getNetworkType turns that
 * code into a Chinese label, but only after isNetworkConnected confirms a connection.
 * showNoNetWork shows a dialog that can open the system wireless settings.
 */
package com.melletec.newfirstreader.utils;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.melletec.newfirstreader.R;

/**
 * 该工具类主要用于获取网络连接状态
 */
public class NetUtils {

	/**
	 * These are the return codes of checkNetworkType. TYPE_NETWORK_DISABLED is also returned for
	 * any exception and for a mobile link that cannot be classified.
	 */
	public static final int TYPE_NETWORK_DISABLED = 0;
	public static final int TYPE_CM_CU_WAP = 4;// 移动联通wap
	public static final int TYPE_CT_WAP = 5;// 电信wap
	public static final int TYPE_NET = 6;
	public static final int TYPE_WIFI = 7;
	public static final String CMWAP = "cmwap";// 移动wap
	public static final String CTWAP = "ctwap";// 电信wap
	public static final String WAP_3G = "3gwap";// 联通wap
	public static final String UNIWAP = "uniwap";// 联通wap

	/**
	 * apn查询
	 */
	public static Uri PREFERRED_APN_URI = Uri
			.parse("content://telephony/carriers/preferapn");

	/**
	 * 判断网络是否连接状态 可以正常连接两个网络 但是其中一个可能不可用：所以判断每个网络是否可用
	 * 
	 * @return true or false
	 */
	public static boolean isNetworkConnected(Context context) {
		boolean status = false;

		ConnectivityManager connectivityMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// The active network must exist and be available first. Then every interface is scanned,
		// and the result is true as soon as one is CONNECTED. If none is connected, for example
		// when all of them are CONNECTING, the result is false.
		if (connectivityMgr != null
				&& connectivityMgr.getActiveNetworkInfo() != null
				&& connectivityMgr.getActiveNetworkInfo().isAvailable()) {
			NetworkInfo[] info = connectivityMgr.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						status = true;
						break;
					}
					status = false;
				}
			}
		}

		return status;
	}

	/**
	 * check if IS 3rd net
	 * 
	 * @return
	 */
	public static boolean is3rd(Context context) {
		// Returns true only when the active network is of type TYPE_MOBILE; with no active network
		// it returns false.
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo != null
				&& networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
			return true;
		}
		return false;
	}

	/**
	 * check is wifi
	 * 
	 * @return
	 */
	public static boolean isWifi(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		if (networkInfo != null
				&& networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		return false;
	}

	/**
	 * 获得网络连接类型
	 * 
	 * @return
	 */
	public static String getNetworkType(Context context) {
		// This failure label is returned only when isNetworkConnected is false. A connected device
		// whose type cannot be classified gets the "无网络" label through TYPE_NETWORK_DISABLED.
		String netType = "获取网络失败";
		boolean isConn = isNetworkConnected(context);
		if (isConn) {
			int type = checkNetworkType(context);
			switch (type) {
			case TYPE_WIFI:
				netType = "WIFI网络";
				break;
			case TYPE_NET:
				netType = "Net网络";
				break;
			case TYPE_CT_WAP:
				netType = "电信wap网络";
				break;
			case TYPE_CM_CU_WAP:
				netType = "联通或移动wap网络";
				break;
			case TYPE_NETWORK_DISABLED:
				netType = "无网络";
				break;
			default:
				break;
			}
		}
		LogUtil.info("获取网络类型：" + netType);
		return netType;
	}

	/**
	 * 显示网络错误提示，并有去设置
	 * 
	 * @param context
	 */
	public static void showNoNetWork(final Context context) {
		// 当前无网络
		new AlertDialog.Builder(context)
				.setIcon(R.drawable.ic_launcher)
				.setTitle(R.string.app_name)
				.setMessage("当前无网络")
				.setPositiveButton("设置",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								// On SDK above 10 the generic wireless-settings action is used;
								// older systems open the settings component by its class name.
								Intent intent = null;
								// 判断手机系统的版本 即API大于10 就是3.0或以上版本
								if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
									intent = new Intent(
											Settings.ACTION_WIRELESS_SETTINGS);
								} else {
									intent = new Intent();
									ComponentName component = new ComponentName(
											"com.android.settings",
											"com.android.settings.WirelessSettings");
									intent.setComponent(component);
									intent.setAction(Intent.ACTION_VIEW);
								}
								context.startActivity(intent);
							}
						}).setNegativeButton("知道了", null).show();
	}

	/**
	 * 检查当前的网络连接状态
	 */
	public static int checkNetworkType(Context mContext) {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) mContext
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();

			// Only Wi-Fi and mobile types are classified; any other available type falls through
			// to TYPE_NETWORK_DISABLED.
			if (netInfo != null && netInfo.isAvailable()) {

				/* 判断是否为WIFI */
				int netType = netInfo.getType();
				if (netType == ConnectivityManager.TYPE_WIFI) {
					LogUtil.info("=====================>wifi网络");
					return TYPE_WIFI;
				} else if (netType == ConnectivityManager.TYPE_MOBILE) {

					String extraName = netInfo.getExtraInfo();

					// Any APN name containing "net" in any letter case returns TYPE_NET before the
					// exact lists are checked; for example, "CMNET" gives TYPE_NET.
					if (extraName != null
							&& extraName.toLowerCase().contains("net")) {
						LogUtil.info("=====================>移动/联通/电信的net网络");
						return TYPE_NET;
					} else if (extraName != null
							&& extraName.trim().length() != 0) {
						// 统计手机的联网方式
						if (extraName.equals("cmnet")
								|| extraName.equals("3gnet")
								|| extraName.equals("uninet")
								|| extraName.equals("ctnet")
								|| extraName.equals("ctnet:CDMA")
								|| extraName.equals("CTC")) {
							LogUtil.info("=====================>移动/联通/电信的net网络");
							return TYPE_NET;
						} else if (extraName.equals("cmwap")
								|| extraName.equals("3gwap")
								|| extraName.equals("uniwap")) {
							LogUtil.info("====>移动，联通wap网络");
							return TYPE_CM_CU_WAP;
						} else if (extraName.equals("ctwap:CDMA")
								|| extraName.equals("ctwap")
								|| extraName.equals("#777")) {
							LogUtil.info("====>电信wap网络");
							return TYPE_CT_WAP;
						}
					}

					// Used when the APN name is empty or matches none of the lists. A non-empty
					// "user" column in the preferred APN row means CT wap, otherwise CM/CU wap. A
					// null cursor falls through to TYPE_NETWORK_DISABLED. An empty cursor makes
					// getString throw, and the catch below then returns TYPE_NETWORK_DISABLED.
					Cursor c = mContext.getContentResolver().query(
							PREFERRED_APN_URI, null, null, null, null);
					if (c != null) {
						c.moveToFirst();
						String user = c.getString(c.getColumnIndex("user"));

						LogUtil.info("代理："
								+ c.getString(c.getColumnIndex("proxy")));
						LogUtil.info("端口："
								+ c.getString(c.getColumnIndex("port")));
						c.close();

						if (!TextUtils.isEmpty(user)) {
							LogUtil.info("====>电信wap网络");
							return TYPE_CT_WAP;
						}else{
							LogUtil.info("====>移动，联通wap网络");
							return TYPE_CM_CU_WAP;
						}
					}
				}
			} else {
				LogUtil.info("=====================>无网络");
			}
		} catch (Exception ex) {
			// Any exception, including one from the provider query, ends in TYPE_NETWORK_DISABLED.
			ex.printStackTrace();
		}
		return TYPE_NETWORK_DISABLED;
	}
}
