/*
 * Holds one process-wide secret key and a package-visible doCypher flag in static fields. The
 * setter rejects null and accepts only strings whose GBK encoding is exactly 8 bytes, such as
 * eight ASCII characters or four two-byte Chinese characters.
 */
package com.solnetia.ledcenter3.protocolAndroid;

import java.io.UnsupportedEncodingException;

/**
 * 密钥管理
 *
 */
public class CypherManage {

	private static String secretKey;

	static boolean doCypher;

	static String getSecretKey() {
		return secretKey;
	}

	public static void setSecretKey(String secretKey) throws UnsupportedEncodingException {
		if (secretKey == null) {
			throw new IllegalArgumentException("Secret key must not be null");
		} else if (secretKey.getBytes("GBK").length != 8) {
			throw new IllegalArgumentException("Secret key's lenght must be 8 bytes");
		}
		CypherManage.secretKey = secretKey;
	}

}
