package com.melletec.newfirstreader.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 of a string's UTF-8 bytes as lowercase hex (RongCloud's request signature).
 */
public class EncrypSHA {

	public static String getSHA1Str(String str) throws NoSuchAlgorithmException {
		byte[] digest = MessageDigest.getInstance("SHA-1").digest(str.getBytes(StandardCharsets.UTF_8));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// The 0xff mask stops negative bytes from printing sign-extended, and %02x keeps
			// leading zeros, so the hex is always 40 characters.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
