package com.melletec.newfirstreader.utils;

import android.text.TextUtils;

/**
 * Checks of the user centre's input fields; each answers a ResultValue whose errMsg says what is
 * wrong when status is false.
 */
public class ValidateUtils {

	public static class ResultValue {
		public boolean status;
		public String errMsg;

		ResultValue(boolean status, String errMsg) {
			this.status = status;
			this.errMsg = errMsg;
		}
	}

	private static ResultValue ok() {
		return new ResultValue(true, "");
	}

	/** 11 digits beginning with 1. */
	public static ResultValue isPhone(String phone) {
		if (TextUtils.isEmpty(phone)) {
			return new ResultValue(false, "手机号码不能为空");
		}
		// matches must cover the whole string, so 12345678901 passes and any 12-digit input fails.
		return phone.matches("1\\d{10}") ? ok() : new ResultValue(false, "请输入有效的手机号码");
	}

	public static ResultValue isEmail(String email) {
		if (TextUtils.isEmpty(email)) {
			return new ResultValue(false, "邮箱不能为空");
		}
		return email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+") ? ok() : new ResultValue(false, "请输入有效的邮箱");
	}

	/** 6 to 12 characters. */
	public static ResultValue isPassword(String psw) {
		if (TextUtils.isEmpty(psw)) {
			return new ResultValue(false, "密码不能为空");
		}
		// The length counts every char, spaces included; lengths of 6 and 12 are both allowed.
		return psw.length() >= 6 && psw.length() <= 12 ? ok() : new ResultValue(false, "密码为6-12位的字符");
	}

	public static ResultValue isRePassword(String psw, String rePsw) {
		if (TextUtils.isEmpty(rePsw)) {
			return new ResultValue(false, "请再次输入密码");
		}
		// This comparison is exact and does not trim, unlike the verify code check.
		return rePsw.equals(psw) ? ok() : new ResultValue(false, "两次输入的密码不一致");
	}

	/** The typed code against the one the server sent (empty when none was sent). */
	public static ResultValue isVerifyCode(String serverCode, String verifyCode) {
		if (TextUtils.isEmpty(verifyCode)) {
			return new ResultValue(false, "验证码不能为空");
		}
		if (TextUtils.isEmpty(serverCode)) {
			return new ResultValue(false, "请先获取验证码");
		}
		// Only the typed code is trimmed, so " 1234 " matches a sent "1234" but not the reverse.
		return verifyCode.trim().equals(serverCode) ? ok() : new ResultValue(false, "验证码错误");
	}
}
