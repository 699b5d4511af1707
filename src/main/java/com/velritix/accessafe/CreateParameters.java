/*
 * Builds a parameter map for callers that send requests themselves: udid, timestamp, the caller's
 * entries and a final sign, without sending anything. The signed text is udid=U&timestamp=T&k=v...
 * with raw values, which is then URL-encoded, hashed with MD5Utils and encrypted. The DES variant
 * Base64-encodes Des3 output; the other puts the RSAEncrypt result in as it is.
 */
package com.velritix.accessafe;

import android.content.Context;
import android.provider.Settings;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class CreateParameters {

	public LinkedHashMap<String, String> getParametersDES(Context context,
			LinkedHashMap<String, String> paramers) throws Exception {

		LinkedHashMap<String, String> restParamer = new LinkedHashMap<String, String>();

		StringBuffer sb = new StringBuffer();
		// 获取手机ID号

		String udid = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		sb.append("udid=" + udid + "&");
		restParamer.put("udid", udid);
		// 获取时间戳
		String timestamp = Long.toString(System.currentTimeMillis());
		// No trailing '&' here; each business entry below adds its own leading '&'.
		sb.append("timestamp=" + timestamp);
		restParamer.put("timestamp", timestamp);

		// 添加业务参数
		if (paramers == null) {
			paramers = new LinkedHashMap<String, String>();
		}

		Iterator<String> it = paramers.keySet().iterator();
		while (it.hasNext()) {

			String key = it.next();
			// Values go in unencoded, and a null value appears as "null" in the signed text, while
			// the map keeps the null itself.
			sb.append("&" + key + "=" + paramers.get(key));
			// A caller key named udid or timestamp overwrites that entry's value but keeps its
			// first position, while the signed text carries both pairs.
			restParamer.put(key, paramers.get(key));

		}
		// 加密
		
		String temp = URLEncoder.encode(sb.toString());

		// MD5加密
		temp = MD5Utils.getInstance().getEncryptStr(temp);

		// DES加密后Base64
		Des3 des=new Des3();
		String sign=Base64.encode(des.encode(temp).getBytes());
		
		// sign is inserted after every other key, so iteration order puts it last.
		restParamer.put("sign", sign);
		return restParamer;
	
	}

	/**
	 * Same construction as getParametersDES, with the MD5 digest encrypted by
	 * RSAEncrypt.encryptSubpackage instead of Des3 and Base64.
	 */
	public LinkedHashMap<String, String> getParameters(Context context,
			LinkedHashMap<String, String> paramers) throws Exception {

		LinkedHashMap<String, String> restParamer = new LinkedHashMap<String, String>();

		StringBuffer sb = new StringBuffer();
		// 获取手机ID号

		String udid = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		sb.append("udid=" + udid + "&");
		restParamer.put("udid", udid);
		// 获取时间戳
		String timestamp = Long.toString(System.currentTimeMillis());
		sb.append("timestamp=" + timestamp);
		restParamer.put("timestamp", timestamp);

		// 添加业务参数
		if (paramers == null) {
			paramers = new LinkedHashMap<String, String>();
		}

		Iterator<String> it = paramers.keySet().iterator();
		while (it.hasNext()) {

			String key = it.next();
			sb.append("&" + key + "=" + paramers.get(key));
			restParamer.put(key, paramers.get(key));

		}
		// 加密

		String temp = URLEncoder.encode(sb.toString());

		// MD5加密
		temp = MD5Utils.getInstance().getEncryptStr(temp);

		// RSA加密
		RSAEncrypt rsa = new RSAEncrypt();

		String sign = rsa.encryptSubpackage(temp.getBytes());
		restParamer.put("sign", sign);
		return restParamer;
	}
}
