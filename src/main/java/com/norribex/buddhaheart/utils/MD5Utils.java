package com.norribex.buddhaheart.utils;

import java.security.MessageDigest;

/**
 * MD5 of a text (the login password is sent as this lower-case hex digest).
 */
public class MD5Utils {

	public static String addCode(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < digest.length; i++) {
				sb.append(String.format("%02x", digest[i] & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return text;
		}
	}
}
