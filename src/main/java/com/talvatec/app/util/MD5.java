/*
 * Hashes a string to 32 lower-case hex characters using the platform MessageDigest.
 */
package com.talvatec.app.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes of s.
	 */
	public static String MD5Encode(String s) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff maps a negative byte into 0..255, so -1 gives ff, not ffffffff.
				String hex = Integer.toHexString(b & 0xff);
				// Pads single digits, so byte 10 gives 0a and each byte adds exactly two
				// characters.
				if (hex.length() == 1) {
					sb.append('0');
				}
				sb.append(hex);
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}
}
