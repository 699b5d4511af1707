/*
 * Stand-in for the access service, which can't be had here: JDK only.
 * Start: java stubs/accessservice/AccessServer.java PORT (bound to 127.0.0.1).
 * Each POST body, a URL-encoded form, is checked against its sign (RSA or 3DES, as the library makes it);
 * the answer is "ok <signed part>" or "sign error".
 */
package accessservice;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AccessServer {

	// private half of the key pair whose public half RSAEncrypt holds
	private static final String PRIVATE_KEY = "MIICdgIBADANBgkqhkiG9w0BAQEFAASCAmAwggJcAgEAAoGBAJAZFP9zqNo5a0Itb7Lu5OBg7DDMItCO6KwdBtyWlb+XKOU5vARE4dv77JBlEPdbBHXFayU/kFMTutDrjY9qQNiI7y8swsqicVwgbhKw+ABrL5cIuZX3PTL5rJAH+duWVwCbdQBP4siH+bAW7278MpQUqH573y0kQ3o+rdKf/WYDAgMBAAECgYApcwWOu5LI/vZC6XX1ZvFwN4EJQlcLXehAxfK41hoKK+2IDlTud2/uiudP27qHJGfChsCczM1zkDvPJ8qnA73V+mVsCNA+TDWnxJT3aVWL+3GqG1ncmWet8hzums36r8C2qX4DCjLnVwD5HTA2yn3D2KgMCdv/dKPAkFsCNjXH+QJBAO6kHhKmqx3UDwQ7XKte57QbhHDypU1d2K4G0wRCr6rDisCHOzpdCxM92Fz3aR9MUMYnO4+xnK6GO2mkupVsMqkCQQCalGtNgXYFqgTeez2uIYdZnr4GOqCUaZ4hKGaCAbfWNaN3jluLrmQG/22HsR94vaCkT3tgCl/sfDO+JwzSRarLAkEAuOrFPtCVYfyzUiUpjsVwp9h2zQrI2mVxBJDXLML72kfBmaRwWa5FabiPkqJIe+8n3BQEjDkl3vq2yQrTZfu8WQJAS2bacJQV3e1xMpUrISV5wF2Ok7tFWR+r4sCyP/hWlEbV1hu6zAflAwTViLr9fwgAtCWRKOfmopRzKO4jcu5IwQJAL5ZAVN2+6tSvYzjEnmsm609U3H/Epx6Z8IhPrIzgTQWVsMo7XDleGml6MPehtuOce4zkW/+OrKgyXmXH/YhEUA==";
	// the same 3DES key and IV as Des3
	private static final String SECRET_KEY = "9ges39ivATDtrTdRFH6K4vu9";
	private static final String IV = "2ZvyJT2K";
	// 1024-bit key: 128 cipher bytes a block
	private static final int BLOCK = 128;

	public static void main(String[] args) throws Exception {
		start(Integer.parseInt(args[0]));
	}

	/** Serves on 127.0.0.1 at port (0: a free one). */
	public static HttpServer start(int port) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] answer = answer(body).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		return server;
	}

	/** "ok <signed part>" when the body's last sign matches what precedes it, else "sign error". */
	public static String answer(String body) {
		try {
			int at = body.lastIndexOf("&sign=");
			String signed = URLDecoder.decode(body.substring(0, at), StandardCharsets.UTF_8);
			byte[] digest = MessageDigest.getInstance("MD5")
					.digest(URLEncoder.encode(signed).getBytes(StandardCharsets.UTF_8));
			byte[] sign = Base64.getDecoder().decode(URLDecoder.decode(body.substring(at + 6), StandardCharsets.UTF_8));
			// RSA gives whole blocks; 3DES gives Base64 text
			String plain = sign.length % BLOCK == 0 ? decryptRsa(sign) : decryptDes(sign);
			return String.format("%032x", new BigInteger(1, digest)).equals(plain) ? "ok " + signed : "sign error";
		} catch (Exception e) {
			return "sign error";
		}
	}

	private static String decryptRsa(byte[] sign) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA")
				.generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY))));
		ByteArrayOutputStream plain = new ByteArrayOutputStream();
		for (int i = 0; i < sign.length; i += BLOCK) {
			plain.write(cipher.doFinal(sign, i, BLOCK));
		}
		return plain.toString(StandardCharsets.UTF_8);
	}

	private static String decryptDes(byte[] sign) throws Exception {
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(SECRET_KEY.getBytes(StandardCharsets.UTF_8), "DESede"),
				new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
		byte[] text = Base64.getDecoder().decode(new String(sign, StandardCharsets.UTF_8));
		return new String(cipher.doFinal(text), StandardCharsets.UTF_8);
	}
}
