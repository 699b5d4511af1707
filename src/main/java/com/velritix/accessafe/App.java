/*
 * Builds signed form-encoded POST bodies and sends them through HttpUtil.sendPost, returning the
 * response text or null on any exception. Each method puts a current millisecond timestamp (and,
 * for sendReq and sendReqDES, the device ANDROID_ID as udid) before the caller's parameters. It
 * then derives a sign value from that same text: MD5 via MD5Utils, then either RSAEncrypt or Des3
 * plus Base64. The sign is appended as the last field, so it never covers itself.
 */
package com.velritix.accessafe;

import android.content.Context;
import android.provider.Settings;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class App {

	public enum ReqType {
		GET, PSOT
	}

	/**
	 * 接入服务的HTTP方法
	 */
	public static String sendReq(Context context, ReqType reqType,
			String urlPath, LinkedHashMap<String, String> parameters, int readTimeout) {
		// Returns the raw response from HttpUtil.sendPost, or null when any step throws; reqType
		// is accepted but not read here.
		try {
			StringBuffer parameterBuffer = new StringBuffer();
			String result = null;
			// 获取手机ID号
			String udid = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			// Field order in the buffer is the order that gets signed: udid, timestamp, then the
			// caller's keys in LinkedHashMap insertion order, so reordering any of them changes
			// the sign.
			parameterBuffer.append("udid=" + udid + "&");
			// 获取时间戳
			String timestamp = Long.toString(System.currentTimeMillis());
			parameterBuffer.append("timestamp=" + timestamp + "&");
			if (parameters == null) {
				parameters = new LinkedHashMap<String, String>();
			}
			// Keys and values are UTF-8 URL-encoded for the body; a null value becomes the text
			// "null" through String.valueOf.
			Iterator<String> it = parameters.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				parameterBuffer.append(URLEncoder.encode(key, "UTF-8"));
				parameterBuffer.append("=");
				parameterBuffer.append(URLEncoder.encode(String.valueOf(parameters.get(key)), "UTF-8"));
				parameterBuffer.append("&");
			}

			// 签名用未编码的参数
			String temp = URLDecoder.decode(parameterBuffer.substring(0,
					parameterBuffer.lastIndexOf("&")), "UTF-8");
			// temp holds the buffer with its trailing '&' cut and decoded back to raw text, e.g.
			// udid=U&timestamp=T&a=x y; this one-argument encode then escapes the whole string,
			// giving udid%3DU%26timestamp%3DT%26a%3Dx+y as the input to MD5.
			temp = URLEncoder.encode(temp);
			// MD5加密
			temp = MD5Utils.getInstance().getEncryptStr(temp);
			// RSA加密
			RSAEncrypt rsa = new RSAEncrypt();
			// The digest's bytes use the platform default charset before RSA encryption.
			String sign = rsa.encryptSubpackage(temp.getBytes());
			parameterBuffer.append("sign=");
			// Encoded so that reserved characters in the sign text survive as one form value.
			parameterBuffer.append(URLEncoder.encode(sign, "UTF-8"));

			// HTTP发送请求
			result = HttpUtil.sendPost(urlPath, parameterBuffer.toString(),
					"UTF-8", readTimeout);

			return result;
		} catch (Exception e) {
			// Callers must treat null as failure, because encoding, signing and network errors all
			// end here.
			e.printStackTrace();
		}

		return null;

	}

	/**
	 * 不带设备ID的接口调用
	 */
	public static String sendWebReq(String urlPath, LinkedHashMap<String, String> parameters, int readTimeout) {
		// Same flow as sendReq but with no Context or udid, so the signed text starts at
		// timestamp=.
		try {
			StringBuffer parameterBuffer = new StringBuffer();
			String result = null;

			// 获取时间戳
			String timestamp = Long.toString(System.currentTimeMillis());
			parameterBuffer.append("timestamp=" + timestamp + "&");
			if (parameters == null) {
				parameters = new LinkedHashMap<String, String>();
			}
			Iterator<String> it = parameters.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				parameterBuffer.append(URLEncoder.encode(key, "UTF-8"));
				parameterBuffer.append("=");
				parameterBuffer.append(URLEncoder.encode(String.valueOf(parameters.get(key)), "UTF-8"));
				parameterBuffer.append("&");

			}

			// 签名用未编码的参数
			String temp = URLDecoder.decode(parameterBuffer.substring(0,
					parameterBuffer.lastIndexOf("&")), "UTF-8");

			// With an empty or null map the cut '&' is the one after the timestamp, so only
			// timestamp=T is signed.
			temp = URLEncoder.encode(temp);
			// MD5加密
			temp = MD5Utils.getInstance().getEncryptStr(temp);
			// RSA加密
			RSAEncrypt rsa = new RSAEncrypt();
			String sign = rsa.encryptSubpackage(temp.getBytes());
			parameterBuffer.append("sign=");
			parameterBuffer.append(URLEncoder.encode(sign, "UTF-8"));

			// HTTP发送请求
			result = HttpUtil.sendPost(urlPath, parameterBuffer.toString(),
					"UTF-8", readTimeout);

			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;

	}
	
	/**
	 * 接入服务的HTTP方法DES加密
	 */
	public static String sendReqDES(Context context, ReqType reqType,
			String urlPath, LinkedHashMap<String, String> parameters) {
		// Same body layout as sendReq, but the sign is Des3 output wrapped in Base64, and the read
		// timeout passed to HttpUtil is fixed at 3000.
		try {
			StringBuffer parameterBuffer = new StringBuffer();
			String result = null;
			// 获取手机ID号
			String udid = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			parameterBuffer.append("udid=" + udid + "&");
			// 获取时间戳
			String timestamp = Long.toString(System.currentTimeMillis());
			parameterBuffer.append("timestamp=" + timestamp + "&");
			if (parameters == null) {
				parameters = new LinkedHashMap<String, String>();
			}
			Iterator<String> it = parameters.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				parameterBuffer.append(URLEncoder.encode(key, "UTF-8"));
				parameterBuffer.append("=");
				parameterBuffer.append(URLEncoder.encode(String.valueOf(parameters.get(key)), "UTF-8"));
				parameterBuffer.append("&");
			}

			// 签名用未编码的参数
			String temp = URLDecoder.decode(parameterBuffer.substring(0,
					parameterBuffer.lastIndexOf("&")), "UTF-8");
			temp = URLEncoder.encode(temp);
			// MD5加密
			temp = MD5Utils.getInstance().getEncryptStr(temp);
			//des加密
			Des3 des = new Des3();
			// Des3.encode returns text whose default-charset bytes are Base64-encoded on the next
			// line.
			String mi= des.encode(temp);
			
			//Base64
			String sign = Base64.encode(mi.getBytes());
			parameterBuffer.append("sign=");
			parameterBuffer.append(URLEncoder.encode(sign, "UTF-8"));

			// HTTP发送请求
			result = HttpUtil.sendPost(urlPath, parameterBuffer.toString(),
					"UTF-8", 3000);

			return result;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;

	}
}
