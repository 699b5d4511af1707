/*
 * Holds a single shared instance that turns a string's UTF-8 bytes into an MD5 hex digest.
 */
package com.velritix.accessafe;

import java.math.BigInteger;
import java.security.MessageDigest;

public class MD5Utils {

	private static final MD5Utils instance = new MD5Utils();

	private MD5Utils() {
	}

	public static MD5Utils getInstance() {
		return instance;
	}

	/**
	 * UTF-8字节的MD5, 32位小写十六进制
	 */
	public String getEncryptStr(String str) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
		// BigInteger(1, …) reads the digest as a positive number. %032x adds back any leading
		// zeros, so a digest starting with byte 0x0f still gives 32 characters.
		return String.format("%032x", new BigInteger(1, digest));
	}
}
