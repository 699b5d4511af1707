/*
 * Encrypts a UTF-8 string with triple DES in CBC mode under a fixed key and IV, then
 * Base64-encodes it. Because key and IV never change, equal inputs always give equal output.
 */
package com.velritix.accessafe;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Des3 {

	// 3DES密钥(24字节)与向量(8字节)
	private static final String SECRET_KEY = "9ged40piURPjpUtOJZ3C8oq2";
	private static final String IV = "2ZvyJT2K";

	/**
	 * 3DES加密后Base64
	 */
	public String encode(String plainText) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(SECRET_KEY.getBytes("UTF-8"), "DESede"),
				new IvParameterSpec(IV.getBytes("UTF-8")));
		// PKCS5 padding always adds 1 to 8 bytes, so 32 plain bytes become 40 cipher bytes before
		// Base64.
		return Base64.encode(cipher.doFinal(plainText.getBytes("UTF-8")));
	}
}
