/*
 * Posts an already-built form body over HttpURLConnection and returns the whole response body,
 * decoded in the caller's encoding.
 */
package com.velritix.accessafe;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {

	/**
	 * POST表单请求, 返回应答内容
	 */
	public static String sendPost(String urlPath, String params, String encoding,
			int readTimeout) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(urlPath).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// readTimeout is in milliseconds and bounds each read. Only reading is limited here,
			// not connecting.
			conn.setReadTimeout(readTimeout);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			// params are written exactly as given, so the caller must URL-encode keys and values
			// first.
			out.write(params.getBytes(encoding));
			out.close();
			// For an HTTP error status, HttpURLConnection throws here instead of returning a
			// stream, so the caller gets an exception, not the error page.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int n; (n = in.read(buffer)) != -1;) {
				answer.write(buffer, 0, n);
			}
			// The bytes are decoded only once, at the end, so a multibyte character split across
			// two 1024-byte reads stays intact.
			return answer.toString(encoding);
		} finally {
			// Runs on every exit, including exceptions thrown while writing or reading.
			conn.disconnect();
		}
	}
}
