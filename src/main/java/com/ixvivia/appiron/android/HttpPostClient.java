package com.ixvivia.appiron.android;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * HTTP client that the AppIron library uses to talk to its controller.
 *
 * <p>
 * The native side builds the request body and calls {@link #post(String)}.
 * </p>
 */
public class HttpPostClient {

	private final String url;
	private final int timeout;
	private final TrustManager[] trustManagers;

	private HttpPostClient(String url, int timeout, TrustManager[] trustManagers) {
		this.url = url;
		this.timeout = timeout;
		this.trustManagers = trustManagers;
	}

	public static HttpPostClient create(String url, int timeout, TrustManager[] trustManagers) {
		return new HttpPostClient(url, timeout, trustManagers);
	}

	/**
	 * Posts a form body to the controller.
	 *
	 * @param body - application/x-www-form-urlencoded body
	 * @return response body
	 * @throws IOException if the controller can't be reached or answers other than 200
	 */
	public String post(String body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (conn instanceof HttpsURLConnection && trustManagers != null) {
				SSLContext sslContext = SSLContext.getInstance("TLS");
				sslContext.init(null, trustManagers, null);
				((HttpsURLConnection) conn).setSSLSocketFactory(sslContext.getSocketFactory());
			}
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream os = conn.getOutputStream();
			os.write(body.getBytes("UTF-8"));
			os.close();

			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = is.read(buf)) > 0) {
				bos.write(buf, 0, n);
			}
			is.close();
			return bos.toString("UTF-8");
		} catch (java.security.GeneralSecurityException e) {
			throw new IOException(e);
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Gives back the text it is given.
	 */
	public static String decodeString(String str) {
		return str;
	}
}
