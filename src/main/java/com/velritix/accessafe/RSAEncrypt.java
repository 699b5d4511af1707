/*
 * Encrypts input of any length with a fixed RSA public key. It cuts the data into chunks, encrypts
 * each with PKCS#1 v1.5, joins the cipher blocks and Base64-encodes the result.
 */
package com.velritix.accessafe;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSAEncrypt {

	// 接入服务的RSA公钥(1024位, X.509, Base64)
	private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCQGRT/c6jaOWtCLW+y7uTgYOwwzCLQjuisHQbclpW/lyjlObwEROHb++yQZRD3WwR1xWslP5BTE7rQ642PakDYiO8vLMLKonFcIG4SsPgAay+XCLmV9z0y+ayQB/nbllcAm3UAT+LIh/mwFu9u/DKUFKh+e98tJEN6Pq3Sn/1mAwIDAQAB";

	// 1024位密钥每块最多加密117字节
	private static final int MAX_ENCRYPT_BLOCK = 117;

	/**
	 * 分段RSA加密后Base64
	 */
	public String encryptSubpackage(byte[] data) throws Exception {
		// The key is decoded and parsed again on every call.
		PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(
				android.util.Base64.decode(PUBLIC_KEY, android.util.Base64.DEFAULT)));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Example: 250 bytes give chunks of 117, 117 and 16. These become three 128-byte blocks,
		// 384 bytes in all. Empty input encrypts no block.
		for (int i = 0; i < data.length; i += MAX_ENCRYPT_BLOCK) {
			// doFinal resets the cipher to its initialized state, so one cipher serves every
			// chunk.
			out.write(cipher.doFinal(data, i, Math.min(MAX_ENCRYPT_BLOCK, data.length - i)));
		}
		return Base64.encode(out.toByteArray());
	}
}
