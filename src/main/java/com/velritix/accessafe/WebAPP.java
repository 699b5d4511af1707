/*
 * Sends a signed form POST without a device ID: timestamp first, then the caller's URL-encoded
 * entries, then a sign. It derives the sign from the decoded, re-encoded body text through
 * MD5Utils and RSAEncrypt. Intermediate values are printed to standard output along the way.
 */
package com.velritix.accessafe;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class WebAPP {

	/**
	 * 不带设备ID的接口调用
	 */
	public static String sendWebReq(String urlPath, LinkedHashMap<String, String> parameters, int readTimeout) {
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

			temp = URLEncoder.encode(temp);
			// Prints the escaped string exactly as it goes into MD5, so it can be compared with
			// the peer's input.
			System.out.println("加密前:" + temp);
			// MD5加密
			temp = MD5Utils.getInstance().getEncryptStr(temp);			
			System.out.println("MD5加密:" + temp);
			// RSA加密
			RSAEncrypt rsa = new RSAEncrypt();
			// The default-charset bytes of the MD5 text are the RSA input.
			String sign = rsa.encryptSubpackage(temp.getBytes());
			System.out.println("sign:"+sign);
			parameterBuffer.append("sign=");
			parameterBuffer.append(URLEncoder.encode(sign, "UTF-8"));

			// HTTP发送请求
			result = HttpUtil.sendPost(urlPath, parameterBuffer.toString(),
					"UTF-8", readTimeout);

			return result;
		} catch (Exception e) {
			// Any failure is printed and the method returns null instead of a response.
			e.printStackTrace();
		}

		return null;

	}

}
