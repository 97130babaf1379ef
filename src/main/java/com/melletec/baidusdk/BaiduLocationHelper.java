/*
 * Wraps a location client so a caller gets location fixes through its own listener. The
 * constructor builds the client and registers one inner listener. start() applies the options,
 * starts the client and asks for a fix; stop() halts it. Each result reaches the inner listener,
 * which first forwards it to the caller's listener, if there is one. It then builds a readable
 * dump of the fix and prints it.
 */
package com.melletec.baidusdk;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/** 百度定位的封装，统一管理
 * @ClassName BaiduLocationHelper
 * 
 */
public class BaiduLocationHelper {
	/**
	 * Created once in the constructor and never reassigned, so start() and stop() always act on
	 * this same instance.
	 */
	private LocationClient mLocationClient;// 声明LocationClient类
	private MyLocationListener mMyLocationListener;// 声明监听函数
	/**
	 * Caller's listener; when null, results are only printed.
	 */
	private BDLocationListener callbackListener;
	private Context context;

	public BaiduLocationHelper(Context context, BDLocationListener listener) {
		this.context = context;
		callbackListener = listener;
		mLocationClient = new LocationClient(context.getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		// Registered once here, so repeated start() and stop() cycles reuse the same listener
		// instead of adding duplicates.
		mLocationClient.registerLocationListener(mMyLocationListener);// 注册监听函数
	}

	public void start() {
		if (mLocationClient != null) {
			// Options are applied before start() on every call, so each restart picks up the
			// settings below.
			InitLocation();
			mLocationClient.start();// 启动定位
			// Asks for a fix at once instead of waiting for the first scan interval.
			mLocationClient.requestLocation();
		}
	}

	public void stop() {
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
	}

	// 初始化bdlocation的属性
	private void InitLocation() {
		// Any exception while building or applying the options is printed and swallowed, so
		// start() still goes on to start the client.
		try {
			LocationClientOption option = new LocationClientOption();
			option.setLocationMode(LocationClientOption.LocationMode.Battery_Saving); // 设置定位模式
			option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度，默认为gcj02
			// 900 ms between requests, so a running client reports roughly once per second.
			option.setScanSpan(900); // 设置发起请求的间隔时间，ms为单位
			option.setIsNeedAddress(true); // 设置是否需要地址相关的信息
			option.setNeedDeviceDirect(true);
			option.setOpenGps(true); // 打开GPS
			option.setAddrType("all"); // 设置地址信息，仅设置为“all”时有地址信息，默认为无地址信息
			option.setProdName("FirstReader");
			mLocationClient.setLocOption(option);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 实现BDLocationListener接口,BDLocationListener为结果监听接口，异步获取bdlocation
	public class MyLocationListener implements BDLocationListener {
		public void onReceiveLocation(BDLocation location) {
			// Forwarded before the dump is built, so the caller still gets the fix if building the
			// text below throws.
			if (callbackListener != null) {
				callbackListener.onReceiveLocation(location);
			}
			StringBuffer sb = new StringBuffer();
			sb.append("\n-------------------------\n");
			sb.append("时间 : " + location.getTime());
			sb.append("\n纬度坐标 : " + location.getLatitude());
			sb.append("\n经度坐标 : " + location.getLongitude());
			sb.append("\n定位精度 : " + location.getRadius() + "米");

			sb.append("\n省：" + location.getProvince());
			sb.append("\n市：" + location.getCity());
			sb.append("\n区（县）：" + location.getDistrict());
			sb.append("\n街道：" + location.getStreet());
			sb.append("\n楼层：" + location.getFloor());

			// 根据手机方向设置地图方向，例如手机上部向北的话，地图也向北显示，这个起作用需要打开option.setNeedDeviceDirect(true)
			sb.append("\n\t屏幕方向 : " + location.getDirection()
					+ "度，{获得手机方向，范围【0-360】，手机上部正朝向北的方向为0°方向}");
			sb.append("\n获取反地理编码（详细路径）：" + location.getAddrStr());

			// Reads the outer helper's client, which this non-static inner class can reach
			// directly.
			sb.append("\nSDK 版本：" + mLocationClient.getVersion());
			sb.append("\n-------------------------\n");
			sb.append("\n定位类型LocType : " + location.getLocType());
			// 定位类型，定位请求的返回码，可以通过这个判断定位的状态，如定位失败的原因。
			switch (location.getLocType()) {
			case 61:
				sb.append("\n [");
				sb.append("\n获取定位类型:" + location.getLocType() + "{GPS定位}");
				sb.append("\n\t速度 : " + location.getSpeed());
				sb.append("\n\t卫星数 : " + location.getSatelliteNumber());
				sb.append("\n ]");
				break;
			case 63:
				sb.append("\n获取定位类型: " + location.getLocType()
						+ "{网络异常，没有成功向服务器发起请求。此时定位结果无效}");
				break;
			case 161:
				sb.append("\n [");
				sb.append("\n获取定位类型:" + location.getLocType() + "{网络定位}");
				// Operator values outside 0 to 3 match no case and add nothing.
				switch (location.getOperators()) {
				case 0:
					sb.append("\n\t获取运营商信息: 未知的运营商");
					break;
				case 1:
					sb.append("\n\t获取运营商信息: 中国移动运营商");
					break;
				case 2:
					sb.append("\n\t获取运营商信息: 中国联通运营商");
					break;
				case 3:
					sb.append("\n\t获取运营商信息: 中国电信运营商");
					break;
				}
				sb.append("\n ]");
				break;
			case 68:
				sb.append("\n获取定位类型: "
						+ location.getLocType()
						+ "{ 网络连接失败时，查找本地离线定位时对应的返回结果}");
				break;
			case 65:
				sb.append("\n获取定位类型: " + location.getLocType()
						+ "{定位缓存的结果}");
				break;
			case 67:
				sb.append("\n获取定位类型: "
						+ location.getLocType()
						+ "{ 离线定位失败。通过requestOfflineLocaiton调用时对应的返回结果}");
				break;
			case 62:
				sb.append("\n获取定位类型: " + location.getLocType()
						+ "{描整合定位依据失败。此时定位结果无效}");
				break;
			case 66:
				sb.append("\n获取定位类型: "
						+ location.getLocType()
						+ "{ 离线定位结果。通过requestOfflineLocaiton调用时对应的返回结果}");
				break;
			case 0:
				sb.append("\n获取定位类型: " + location.getLocType()
						+ "{无效定位结果}");
				break;
			case 167:
				sb.append("\n获取定位类型: "
						+ location.getLocType()
						+ "{server定位失败，没有对应的位置信息}");
				break;
			}
			sb.append("\n-------------------------\n");
			// Goes to standard output, not to the Android log.
			System.out.println("百度定位结果BaiduLocation:" + sb.toString());
		}
	}
}
