/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns 32 lowercase hex digits.
 */
package cn.pg.app.common.util;

import java.security.MessageDigest;

/**
 * MD5加密
 */
public class MD5Check {
	/**
	 * 32位小写MD5
	 */
	public static String get32MD5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff and using %02x keeps leading zeros: byte -1 gives "ff" and
				// byte 10 gives "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			// Any failure, including a null input, is rethrown unchecked.
			throw new IllegalStateException(e);
		}
	}
}
