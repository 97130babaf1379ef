/*
 * Keeps the logged-in user and a separate u_rc_token string in the private SP_USER preferences
 * file. saveUser writes each DzbUser field under its own u_ key, and getUser rebuilds a new
 * DzbUser from those keys, treating an empty u_id as logged out. upUserScore rewrites only
 * u_score, and deleteUser clears the whole file, token included.
 */
package com.melletec.newfirstreader.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.melletec.newfirstreader.domain.DzbUser;

public class SPUtil {

	/**
	 * 登录后将登录用户保存到本地
	 * 
	 * @param context
	 * @param user
	 */
	public static void saveUser(Context context, DzbUser user) {
		SharedPreferences sp = context.getSharedPreferences("SP_USER",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		editor.putString("u_id", user.getId());// 登录id，唯一字段
		editor.putString("u_nick", user.getNickname());
		editor.putString("u_phone", user.getPhone());
		editor.putString("u_score", user.getScore());
		editor.putString("u_status", user.getStatus());
		editor.putString("u_pwd", user.getPasswrod());
		// 可能为null，做额外判断
		if(!TextUtils.isEmpty(user.getAvatar())){
			// An empty or null avatar skips this put, so any avatar saved earlier under u_avatar
			// stays in place.
			editor.putString("u_avatar", user.getAvatar());
		}
		
		editor.apply();// 耗时不多
	}

	/***
	 * 获取用户
	 * 
	 * @param context
	 * @return 没有登录时为null
	 */
	public static DzbUser getUser(Context context) {
		DzbUser u = null;
		SharedPreferences sp = context.getSharedPreferences("SP_USER",
				Context.MODE_PRIVATE);
		// u_id alone decides login state: getUser returns null when it is missing or empty,
		// whatever the other keys hold.
		String id = sp.getString("u_id", "");
		// 说明获取失败,没有登录
		if (TextUtils.isEmpty(id)) {

		} else {
			// 说明已经登录了，将用户注入u中
			u = new DzbUser();
			u.setId(id);
			u.setNickname(sp.getString("u_nick", ""));
			u.setPhone(sp.getString("u_phone", ""));
			u.setScore(sp.getString("u_score", ""));
			u.setStatus(sp.getString("u_status", ""));
			u.setPasswrod(sp.getString("u_pwd", ""));
			
			// Unlike the other fields, which default to "", the avatar defaults to null when its
			// key is absent.
			u.setAvatar(sp.getString("u_avatar", null));//选择性获取，可能为null

		}

		return u;
	}

	/****
	 * 更新积分 在更新积分成功后，重新设置用户的积分
	 * 
	 * @param context
	 * @param score
	 */
	public static void upUserScore(Context context, String score) {
		SharedPreferences sp = context.getSharedPreferences("SP_USER",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		// Only the stored value changes; a DzbUser already returned by getUser keeps its old score
		// until getUser is called again.
		editor.putString("u_score", score);
		editor.apply();// 耗时不多
	}

	/***
	 * 获取本地积分
	 * 
	 * @param context
	 * @return 有可能为空字符串
	 */
	public static String getUserScore(Context context) {
		SharedPreferences sp = context.getSharedPreferences("SP_USER",
				Context.MODE_PRIVATE);

		return sp.getString("u_score", "");
	}

	/***
	 * 删除用户保存信息,在退出时，删除
	 * 
	 * @param context
	 */
	public static void deleteUser(Context context) {
		SharedPreferences sp = context.getSharedPreferences("SP_USER",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// clear() wipes every key in SP_USER, so the u_rc_token saved by saveRongcloudToken is
		// removed along with the user fields.
		editor.clear();// 清空
		editor.apply();
	}

	public static String getRongcloudToken(Context context) {
		SharedPreferences sp = context.getSharedPreferences("SP_USER",
				Context.MODE_PRIVATE);
		// 获得融云的token
		return sp.getString("u_rc_token", "");

	}

	public static void saveRongcloudToken(Context context, String token) {
		SharedPreferences sp = context.getSharedPreferences("SP_USER",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("u_rc_token", token);
		editor.apply();
	}

	/****
	 * 删除保存的融云token
	 */
	public static void delRongcloudToken(Context context) {
		SharedPreferences sp = context.getSharedPreferences("SP_USER",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Removes only the token key; the saved user stays logged in.
		editor.remove("u_rc_token");
		editor.apply();
	}
}
