/*
 * Hashes a password by applying MD5.MD5Encode twice, feeding the first digest into the second.
 */
package com.talvatec.app.util;

public class PassWordMD5 {
	public static String createMD5PassWord(String password) {
		return MD5.MD5Encode(MD5.MD5Encode(password));
	}

	public static void main(String[] args) {
		System.out.println(PassWordMD5.createMD5PassWord("PASSWORD_PLACEHOLDER"));
	}

}
