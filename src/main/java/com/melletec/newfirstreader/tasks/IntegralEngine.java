/*
 * Calls a separate score service on its own host, putting arguments into path segments rather than
 * query parameters. addScore and myScore identify the user as userId/signature, built by
 * genUserIdWithSignature. scanQrCode records a download, adding the user's phone only when a user
 * is given. doJson maps a reply onto Integral and returns null when there is nothing to map.
 */
package com.melletec.newfirstreader.tasks;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.melletec.newfirstreader.domain.DzbUser;
import com.melletec.newfirstreader.domain.Integral;
import com.melletec.newfirstreader.listener.HttpResponseListener;
import com.melletec.newfirstreader.utils.MD5Util;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;

/**
 * 用户积分类
 *
 */
public class IntegralEngine {	
	public static final String HTTP_HOST = "http://www.reader.example:81/score/api/Integral/";
	
	/**
	 * These codes are sent as the last path segment of add requests.
	 */
	public final static int LOGIN = 0;
	public final static int SHARE = 1;
	public final static int REGISTER = 2;
	
	
    public static void addScore(DzbUser user, int type, HttpResponseListener listener) {
		HttpUtils http = new HttpUtils();
		// add/{userId}/{sig}/{type}
		String Url = HTTP_HOST + "add/" + genUserIdWithSignature(user) + "/" +type;
		System.out.println("IntegralEngine请求地址:" + Url);
		http.send(HttpRequest.HttpMethod.GET, Url, listener);	//GET
	}

    public static void myScore(DzbUser user, HttpResponseListener listener) {
		HttpUtils http = new HttpUtils();
		// myscore/{userId}/{sig}
		String Url = HTTP_HOST + "myscore/" + genUserIdWithSignature(user);
		System.out.println("IntegralEngine请求地址:" + Url);
		http.send(HttpRequest.HttpMethod.GET, Url, listener);	//GET
	}
    
    
	/**
	 * Because the device's local hour enters the hash, the signature changes every hour and
	 * depends on the device clock and time zone. For id 42 at 9:30 the result is "42/" +
	 * md5(md5("42" + salt) + "9"), each digest lowercased. The hour is appended unpadded, so 9
	 * becomes "9", not "09".
	 */
	public static String genUserIdWithSignature(DzbUser user) {
		/*
		签名规则：两次MD5加密，
		第一次加密内容为userid加上签名盐，
		第二次加密内容为第一次计算的字符串加上当前小时（24小时制，例如9），
		最终生成一个小写字母的密文与用户编码拼接返回
		 */
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);	//当前小时（24小时）
		
        String sig = MD5Util.EncodeMd5(user.getId() + "YOUR_SIGN_SALT").toLowerCase();
        sig = MD5Util.EncodeMd5(sig + hour).toLowerCase();
        
		return user.getId() + "/" + sig;
	}
	
	
	/*
	 * 扫描二维码下载文件时，记录积分和下载信息
	 */
    public static void scanQrCode(String uniqId, String qrId, DzbUser user, HttpResponseListener listener) {
    	// 将中文转码
    	try {
			// If encoding fails, qrId is sent as it was; uniqId is never encoded.
			qrId = URLEncoder.encode(qrId, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// recordDownload/{resourceId}/{name}(/{Phone})?
		String url = HTTP_HOST + "recordDownload/" + uniqId + "/" + qrId;
		// A null user omits the phone segment, producing recordDownload/{uniqId}/{qrId}.
		if (user != null) {
			url = url + "/" + user.getPhone();
		}
		
		HttpUtils http = new HttpUtils();
		System.out.println("IntegralEngine请求地址:" + url);
		http.send(HttpRequest.HttpMethod.GET, url, listener);	//GET
    }
    
	
	
	/*
	 * fastjson 解析
	 */
	public static Integral doJson(String jsonStr) {
		// Returns null for null or empty input and for unparsable text, so callers must check for
		// null.
		Integral ret = null;
		
		try {
			if (!TextUtils.isEmpty(jsonStr)) {
				ret = JSON.parseObject(jsonStr, Integral.class); 
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return ret;
	}
	
}
