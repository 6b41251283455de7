/*
 * Sends HTTP GET and POST requests through HttpURLConnection and keeps the last response, its
 * headers and a per-instance cookie store between calls. Each public request method converts its
 * varargs with StringUtil.objectParamCast and hands off to post2. post2 attaches cookies from
 * makeCookie and the stored referer, writes the body, reads and optionally gunzips the reply, then
 * calls saveCookies. Redirects with 301, 302 or 303 are followed by a recursive GET, and some SSL
 * failures retry with another osmode_ while retryCount stays at two or below. The getters expose
 * only the most recent request's result, and the read timeout is static, so it is shared by every
 * instance.
 */
package kr.co.solledor.sasapi.http;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManagerFactory;

import kr.co.solledor.sasapi.SASManager;
import kr.co.solledor.sasapi.cert.SASASN1SP;
import kr.co.solledor.sasapi.common.Logger;
import kr.co.solledor.sasapi.util.Base64;
import kr.co.solledor.sasapi.util.Convertor;
import kr.co.solledor.sasapi.util.GZip;
import kr.co.solledor.sasapi.util.StringUtil;
import kr.co.solledor.sasapi.util.byteCompress;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class HttpManager {

	/**
	 * Host of the last response, set by saveCookies and used by getCookie to pick matching
	 * cookies.
	 */
	private String lastUrl;
	/**
	 * Last request target without its query string, sent as the Referer header on the next
	 * request.
	 */
	private String referer;
	/**
	 * Cookies are added and read straight through its CookieStore, keyed by a bare host URI such
	 * as "a.com".
	 */
	private CookieManager cookieManager = null;
	/**
	 * While true, post2 returns false at once without sending anything.
	 */
	private boolean disconnected = false;
	/**
	 * Connection of the request in progress, kept so setDisconnected can abort it.
	 */
	private HttpURLConnection connection = null;
	private long totalElapsedTime = 0;
	/**
	 * Counts consecutive SSL retries; reset to 0 on success, before following a redirect, and when
	 * retrying gives up.
	 */
	private int retryCount = 0;
	private static int timeout = 30000;

	public String result;

	/**
	 * Response body after any gunzip, kept so GetResult can re-decode it and getB64Result can
	 * encode it.
	 */
	private byte[] responseBytes = null;
	private String responseHeaders = "";
	private String prevResponseHeaders = "";
	private int statusCode = 0;

	public HttpManager() {
		cookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ORIGINAL_SERVER);
	}

	/**
	 * Tries each pattern in order and, for the first that parses, returns whole seconds from now
	 * until that instant, negative if already past; returns 0 when no pattern fits. Integer
	 * division truncates toward zero, so 1500 ms ahead gives 1 and 1500 ms behind gives -1.
	 */
	private static long expiryDate2DeltaSeconds(String dateStr) {
		// also including legacy date formats
		System.out.println("expiryDate2DeltaSecondsZoneOffset:[" + dateStr + "]");
		// Variants differ in dash or space separators, four- or two-digit year and an optional
		// numeric offset or zone name; Locale.ROOT makes name parsing independent of the default
		// locale.
		String[] DATE_FORMATS = new String[] { "EEE',' dd-MMM-yyyy HH:mm:ss [Z][z]",
				"EEE',' dd MMM yyyy HH:mm:ss [Z][z]", "EEE',' dd-MMM-yy HH:mm:ss [Z][z]",
				"EEE',' dd MMM yy HH:mm:ss [Z][z]", "EEE MMM dd yyyy HH:mm:ss [Z][z]", "EEE MMM dd yy HH:mm:ss [Z][z]" };

		int count = 0;
		while (count < DATE_FORMATS.length) {
			DateTimeFormatter parser = new DateTimeFormatterBuilder().parseCaseInsensitive()
					.appendPattern(DATE_FORMATS[count]).toFormatter(Locale.ROOT);
			try {

				Date dDate = Date.from(ZonedDateTime.parse(dateStr, parser).toInstant());

				long current = System.currentTimeMillis();
				long expires = dDate.getTime();

				long number = expires - current;

				return number / 1000;
			} catch (Exception e) {

			}
			count++;
		}
		return 0;
	}

	/**
	 * Joins the stored cookies as "a=1; b=2". The host matches a stored URI string when it equals
	 * it or is a subdomain of it, and the path matches when either path is empty or the request
	 * path contains the cookie path.
	 */
	private String makeCookie(String url, String path) {
		Logger.log("makeCookie host : (" + url + ")");
		// Reducing to a host lets callers pass either a full URL or a bare host with port.
		String host = extractHost(url);
		String cookie = "";
		if (cookieManager != null) {
			try {
				List<URI> keys = cookieManager.getCookieStore().getURIs();
				if (keys != null && keys.size() > 0) {
					for (URI urii : keys) {
						String r = urii.toString();
						if (host.equalsIgnoreCase(r)
								|| host.toLowerCase(Locale.ROOT).endsWith("." + r.toLowerCase(Locale.ROOT))) {
							List<HttpCookie> cookies = cookieManager.getCookieStore().get(new URI(r));

							if (cookies != null && cookies.size() > 0) {
								for (HttpCookie el : cookies) {
									// A null path, as getCookie passes, accepts every cookie;
									// otherwise "/app/login" accepts a cookie path "/app".
									if (StringUtil.isNull(el.getPath()) || StringUtil.isNull(path)
											|| path.contains(el.getPath())) {
										cookie += el + "; ";
									}
								}
							}
						}
					}
				}
			} catch (Exception e) {
				Logger.log("HttpCookieManager makeCookie - Exception : " + e.getMessage());
			}

			// Strips the trailing "; " separator left by the loop.
			if (cookie.length() > 1) {
				cookie = cookie.substring(0, cookie.length() - 2);
			}
		}
		Logger.log("makeCookie cookie : (" + cookie + ")");
		return cookie;
	}

	/**
	 * strArray[0] is the value and an optional strArray[1] the charset, UTF-8 by default. "+"
	 * decodes to a space, and on any decoding failure the input is returned undecoded.
	 */
	private static String decodeString(String[] strArray) throws UnsupportedEncodingException {
		String str_result = strArray[0];
		String charset = "UTF-8";
		if (strArray.length == 2) {
			charset = strArray[1];
		}
		try {
			str_result = URLDecoder.decode(str_result, charset);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str_result;
	}

	/**
	 * Null or empty input gives "". With nameYN false, "=" is restored after encoding, so "a=b c"
	 * gives "a=b+c"; with nameYN true it gives "a%3Db+c".
	 */
	private static String encodeString(String[] strArray, boolean nameYN) throws UnsupportedEncodingException {
		String str_result = strArray[0];
		if (StringUtil.isNull(str_result))
			return "";

		String charset = "UTF-8";

		if (strArray.length == 2 && !StringUtil.isNull(strArray[1]))
			charset = strArray[1];

		str_result = URLEncoder.encode(str_result, charset);

		if (!nameYN)
			str_result = str_result.replaceAll("%3D", "=");

		return str_result;
	}

	/**
	 * Stores each Set-Cookie header of the response whose domain matches the request host in
	 * cookieManager under a bare host URI with
	 * no scheme, which makeCookie relies on. It also records all headers as JSON in
	 * responseHeaders.
	 */
	private void saveCookies(HttpURLConnection httpUrlConnection) throws URISyntaxException {
		if (httpUrlConnection == null) {
			return;
		}
		String thisUrl = extractHost(httpUrlConnection.getURL().toString());
		boolean v1Flag = false;
		// Keyed by the 1-based position of each Set-Cookie value in cookieValueList, which idx
		// tracks in the second loop.
		HashMap<Integer, Boolean> versionFlagMap = new HashMap<Integer, Boolean>();

		// 'Set-Cookie' header 값을 가져온다.
		String key;
		String cookieValue;
		lastUrl = thisUrl;

		// 쿠키값만 별도로 관리하지위한 리스트
		List<String> cookieValueList = new ArrayList<String>();
		List<String> cookieList2 = new ArrayList<String>();

		int i = 0;
		JSONObject obj = new JSONObject();
		// Header index 0 is usually the status line with a null key, and it is stored in obj as
		// well; the loop stops at the first index where both key and value are null.
		do {
			key = httpUrlConnection.getHeaderFieldKey(i);
			cookieValue = httpUrlConnection.getHeaderField(i);

			if (key == null && cookieValue == null) {
				break;
			}

			Logger.log(" Key : " + key + " ,Value : " + cookieValue);

			obj.put(key, cookieValue);
			// The case-insensitive substring test also catches Set-Cookie2 headers.
			if (!StringUtil.isNull(key) && key.toUpperCase().indexOf("SET-COOKIE") >= 0) {
				// 따옴표 없는 Version=1 쿠키는 Version 0으로 저장한다.
				if (cookieValue.indexOf("Version=1;") >= 0 && cookieValue.indexOf("\"") == -1) {
					v1Flag = true;
				} else {
					v1Flag = false;

				}
				cookieValueList.add(cookieValue);

				versionFlagMap.put(cookieValueList.size(), v1Flag);
			}
			i++;
		} while (key != null || cookieValue != null);

		// prevResponseHeaders shifts only when new headers arrive; with none, only responseHeaders
		// is cleared.
		if (!obj.isEmpty()) {
			prevResponseHeaders = responseHeaders;
			responseHeaders = obj.toJSONString();
		} else {
			responseHeaders = "";
		}

		if (cookieValueList.size() > 0) {
			// HTTP 응답 헤더에서 가져온 쿠기값이 있으면
			int idx = 1; // SET-COOKIE 번호를 따로 관리하기 위한 변수
			for (String s : cookieValueList) {
				// 각 쿠기값들을 순회하면서
				try {
					// Only the first cookie parsed from each header value is kept.
					List<HttpCookie> cookieList = HttpCookie.parse(s);

					if (cookieList != null && cookieList.size() > 0) {
						HttpCookie hc = cookieList.get(0);

						// Every branch below advances idx exactly once per header value, keeping
						// it aligned with the versionFlagMap keys.
						if (versionFlagMap.get(idx) == true) {
							hc.setVersion(0);
						}

						if (hc != null) {
							int version = 0;
							String domain;
							try {
								version = hc.getVersion();
							} catch (Exception e) {
							}
							domain = hc.getDomain();
							// A fresh cookie copies name, value, version, domain, path and max-age
							// from the parsed one.
							HttpCookie cookie = new HttpCookie(hc.getName(), hc.getValue());

							cookie.setVersion(version);
							cookie.setDomain(domain);
							cookie.setPath(hc.getPath());
							cookie.setMaxAge(hc.getMaxAge());
							// A zero max-age deletes the cookie unless its own expires date lies ahead.
							if (hc.getMaxAge() == 0 && parseMaxAge(s) > 0)
								cookie.setMaxAge(parseMaxAge(s));
							// A missing domain, or one without a dot such as "localhost", falls
							// back to the request host.
							if (domain == null || "".equals(domain) || domain.indexOf(".") == -1)
								domain = thisUrl;

							// ".a.com" becomes "a.com", the key form that makeCookie compares
							// against.
							if (domain.startsWith(".")) {
								domain = domain.substring(1, domain.length());

							}
							if (!thisUrl.equalsIgnoreCase(domain) && !thisUrl.toLowerCase(Locale.ROOT)
									.endsWith("." + domain.toLowerCase(Locale.ROOT))) {
								idx++;
								continue;
							}
							// A value of two double quotes or one containing "delete" removes the
							// stored cookie, which HttpCookie matches by name, domain and path,
							// instead of adding it.
							if (cookie.getValue().equals("\"\"") || cookie.getValue().contains("delete"))// 만료
							{
								cookieManager.getCookieStore().remove(new URI(domain), cookie);
								idx++;
								continue;
							} else {
								cookieManager.getCookieStore().add(new URI(domain), cookie);
								cookieList2.add(domain);
							}
						}
					}
					idx++;
				} catch (NullPointerException e) {
					e.printStackTrace();
					Logger.log("HttpCookieManager saveCookie - NullPointerException : " + e.getMessage());
					idx++;
				} catch (Exception e) {
					e.printStackTrace();
					Logger.log("HttpCookieManager saveCookie - Exception : " + e.getMessage());
					idx++;
				}
			}

			// Duplicates are dropped only so each domain's stored cookies are logged once.
			if (cookieList2.size() > 0) {
				HashSet<String> hs = new HashSet<>(cookieList2);
				List<String> list1 = new ArrayList<>(hs);
				for (int j = 0; j < list1.size(); j++) {

					Logger.log("cookieManager saveCookie - getCookieStore() URI : " + list1.get(j) + ", COOKIE : "
							+ cookieManager.getCookieStore().get(new URI(list1.get(j))));
				}

			}
		}

	}

	/**
	 * reqMethod "POST" posts, anything else GETs. osmode_ 0 and 1 choose the SSL setup below, and
	 * -1 leaves it as is. bodyType 0 writes UTF-8 text, 1 hex-decoded bytes and 2 the output of
	 * byteCompress.xPlatformDeFlate. Returns true once a response has been read and handled.
	 */
	private boolean post2(String reqMethod, String userAgent, String target, String param, int osmode_, int bodyType) {
		long startTime = 0L;

		if (this.disconnected) {
			return false;
		}
		startTime = System.currentTimeMillis();

		// The JVM-wide default CookieHandler is cleared so it neither adds nor stores cookies on
		// this request; the finally block restores it.
		CookieHandler cookieHandlerBackup = CookieHandler.getDefault();

		InputStream in = null;
		HttpURLConnection httpUrlConnection = null;
		ByteArrayOutputStream bos = null;
		boolean response = false;

		try {
			CookieHandler.setDefault(null);



			if (userAgent != null) {
				Logger.log("postWithUserAgent(" + target + ") + data(" + param + ")");
			} else {
				Logger.log("post(" + target + ") + data(" + param + ")");
			}

			String host = "";
			String uri = "";
			if (target.startsWith("http://")) {
				host = target.substring(7);
			} else if (target.startsWith("https://")) {
				host = target.substring(8);
			}

			if (host.indexOf("/") > 0) {
				uri = host.substring(host.indexOf("/"));

				host = host.substring(0, host.indexOf("/"));
			}

			URL url = new URL(target);


			 {
				Proxy proxy = SASManager.getProxy();
				if (proxy == null)
					httpUrlConnection = (HttpURLConnection) url.openConnection();
				else {

					httpUrlConnection = (HttpURLConnection) url.openConnection(proxy);
				}
			}

			// Stored before any blocking I/O so setDisconnected can abort this request.
			this.connection = httpUrlConnection;

			// Replaces the JVM-wide default HTTPS factory with a TLSOnlySocketFactory wrapping the
			// current default.
			if (osmode_ == 0) {
				TLSOnlySocketFactory factory = new TLSOnlySocketFactory(
						HttpsURLConnection.getDefaultSSLSocketFactory());
				HttpsURLConnection.setDefaultSSLSocketFactory(factory);
			}
			// Builds a TLS context trusting only the authorities from
			// SASManager.getTrustedCertificateAuthority, applied to this connection alone.
			if (osmode_ == 1) {
				SSLContext sslContext = SSLContext.getInstance("TLS");

				TrustManagerFactory trustFactory = TrustManagerFactory.getInstance("X509");
				trustFactory.init(SASManager.getTrustedCertificateAuthority());
				sslContext.init(null, trustFactory.getTrustManagers(), null);
				((HttpsURLConnection) httpUrlConnection).setSSLSocketFactory(sslContext.getSocketFactory());
			}


			// Connect timeout is fixed at 30 seconds; the read timeout comes from the shared
			// static field.
			httpUrlConnection.setConnectTimeout(30000);
			httpUrlConnection.setReadTimeout(timeout);

			// Redirects are followed manually below so each hop's Set-Cookie headers reach
			// saveCookies.
			httpUrlConnection.setInstanceFollowRedirects(false);

			String cookie = makeCookie(host, uri);


			if (!StringUtil.isNull(cookie)) {
				httpUrlConnection.setRequestProperty("Cookie", cookie);
			}

			if (this.referer != null && this.referer.length() > 0) {
				httpUrlConnection.setRequestProperty("Referer", this.referer);
			}

			JSONParser parser = new JSONParser();

			// A null userAgent or the string "undefined" sets no headers; a JSON object sets each
			// entry as a header.
			if (userAgent != null) {
				if (!userAgent.equals("undefined")) {

					try {

						JSONObject jsonUser = (JSONObject) parser.parse(userAgent);

						for (Object k : jsonUser.keySet()) {
							Logger.log("key: " + k + " value: " + jsonUser.get(k));

							httpUrlConnection.setRequestProperty((String) k, (String) jsonUser.get(k));
						}

					} catch (Exception e) {
						e.printStackTrace();
						httpUrlConnection.setRequestProperty("User-Agent", userAgent);
					}
				}
			}

			// The method is set before the body is written: the connection is open after that.
			if (reqMethod.equals("POST")) {
				httpUrlConnection.setRequestMethod("POST");
			} else {
				httpUrlConnection.setRequestMethod("GET");
			}

			// An empty param sends no body; a null param throws here and ends in the generic
			// catch, returning false.
			if (param.equals("") == true) {
			} else {
				httpUrlConnection.setDoInput(true);
				httpUrlConnection.setDoOutput(true);
				BufferedWriter writer = null;
				OutputStream os = null;

				byte[] b_postdata = null;
				BufferedOutputStream bos_post = null;

				os = httpUrlConnection.getOutputStream();

				try {

					if (bodyType == 0) {
						writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));

						writer.write(param);
						writer.flush();
					} else {
						if (bodyType == 1)
							b_postdata = Convertor.hexToByteArray(param);
						else if (bodyType == 2) {
							b_postdata = byteCompress.xPlatformDeFlate(param);
						}

						bos_post = new BufferedOutputStream(httpUrlConnection.getOutputStream());
						bos_post.write(b_postdata, 0, b_postdata.length);
						bos_post.flush();
					}

				} finally {
					SASASN1SP.streamClose(bos_post);
					SASASN1SP.streamClose(writer);
					SASASN1SP.streamClose(os);
				}
			}

			// Reading a header sends the request if it has not gone yet. "text/html;
			// charset=EUC-KR; x=1" loses its spaces and yields "EUC-KR"; with no charset, UTF-8 is
			// used.
			String enc = httpUrlConnection.getHeaderField("content-type");
			String charset = "";
			if (enc != null && enc.indexOf("charset=") > 0) {
				enc = enc.replace(" ", "");
				if (enc.indexOf(";", enc.indexOf("charset=") + 8) > 0) {
					charset = enc.substring(enc.indexOf("charset=") + 8, enc.indexOf(";", enc.indexOf("charset=") + 8));
				} else {
					charset = enc.substring(enc.indexOf("charset=") + 8);
				}
			}
			if (charset.length() == 0) {
				charset = "UTF-8";
			}

			String gzipStr = httpUrlConnection.getHeaderField("Content-Encoding");
			boolean gzipFlag = false;
			if (gzipStr != null) {
				gzipStr.replace(" ", "");

				if (gzipStr.contains("gzip") == true) {
					gzipFlag = true;
				}
			}

			// getInputStream throws for error statuses, so the error stream is read instead and
			// result holds the error body; an SSLException is rethrown to reach the retry
			// handling.
			try {
				in = httpUrlConnection.getInputStream();

			} catch (SSLException se) {
				Logger.log("SSLException : " + se.getMessage());

				throw se;

			} catch (Exception e) {
				Logger.log("Logger var14 : " + e.getMessage());
			}

			if (in == null) {
				in = httpUrlConnection.getErrorStream();
			}
			if (in != null) {
				bos = new ByteArrayOutputStream();

				byte[] buffer = new byte[1024];
				int len = -1;
				while ((len = in.read(buffer)) >= 0) {
					bos.write(buffer, 0, len);
				}
				bos.flush();
				byte[] uncompressed = null;
				if (gzipFlag == true) {
					uncompressed = GZip.unzip(bos.toByteArray());
				} else {
					uncompressed = bos.toByteArray();
				}
				this.responseBytes = uncompressed;

				// A charset name the JVM rejects falls back to UTF-8.
				try {
					this.result = new String(uncompressed, charset).trim();
				} catch (Exception e) {
					e.printStackTrace();
					this.result = new String(uncompressed, "UTF-8").trim();
				}
			} else {

				this.result = "";
			}

			if (!target.contains("api-vendor.example")) {
				if (target.indexOf("?") > 0)
					this.referer = target.substring(0, target.indexOf("?"));
				else {
					this.referer = target;
				}
			}
			saveCookies(httpUrlConnection);

			Logger.log("_responseHeaders : " + responseHeaders);

			this.statusCode = httpUrlConnection.getResponseCode();

			Logger.log("connection.getResponseCode() : " + this.statusCode);
			Logger.log("connection.getHeaderField(Location) : " + httpUrlConnection.getHeaderField("Location"));

			if ((this.statusCode == java.net.HttpURLConnection.HTTP_MOVED_PERM)
					|| (this.statusCode == java.net.HttpURLConnection.HTTP_MOVED_TEMP)
					|| (this.statusCode == java.net.HttpURLConnection.HTTP_SEE_OTHER)) {
				URL baseURL = httpUrlConnection.getURL();
				String location = httpUrlConnection.getHeaderField("Location");
				if ((location != null) && (location.length() > 0)) {
					this.retryCount = 0;
					String newUrl = new URL(baseURL, location).toString();
					response = post2("GET", userAgent, newUrl, "", -1, bodyType);
					return response;
				}
			}
			this.retryCount = 0;
			return true;
		} catch (SSLException e) {
			this.retryCount += 1;
			String message = e.getMessage().toUpperCase();
			if ((message.contains("CERTIFICATION PATH")) && (this.retryCount <= 2))
				return post2(reqMethod, userAgent, target, param, 1, bodyType);
			if (((message.contains("HANDSHAKE")) || (message.contains("CONNECTION CLOSED BY PEER")))
					&& (this.retryCount <= 2))
				return post2(reqMethod, userAgent, target, param, 0, bodyType);
			if ((message.contains("PROTOCOL_VERSION")) && (this.retryCount <= 2)) {
				// Sets the JVM-wide system property before retrying, affecting later HTTPS
				// connections as well.
				System.setProperty("https.protocols", "TLSv1.1,TLSv1.2");
				return post2(reqMethod, userAgent, target, param, 0, bodyType);
			}
			e.printStackTrace();
			this.retryCount = 0;

		} catch (Exception e) {

			// Aborting through setDisconnected makes the I/O throw, so the trace is printed only
			// when not disconnected.
			if (!this.disconnected)
				e.printStackTrace();
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			CookieHandler.setDefault(cookieHandlerBackup);

			long elapsedTime = System.currentTimeMillis() - startTime;
			this.totalElapsedTime += elapsedTime;
			Logger.log("HttpManager.post elapsed time : [" + elapsedTime + "], total : [" + this.totalElapsedTime + "]");

			if (httpUrlConnection != null) {
				httpUrlConnection.disconnect();
			}
			try {
				SASASN1SP.streamClose(in);
				SASASN1SP.streamClose(bos);
			} catch (Throwable t) {
				return false;
			}

		}
		return response;
	}

	/**
	 * Scans the ";"-separated attributes for one named exactly "expires" and returns its seconds
	 * from now; returns -1 when absent. The name test is case-sensitive, so "Expires=" is not
	 * found.
	 */
	private static long parseMaxAge(String headerValue) {
		StringTokenizer st = new StringTokenizer(headerValue, ";");

		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			String attrName;
			String attrValue;
			int index = token.indexOf('=');
			if (index != -1) {
				attrName = token.substring(0, index).trim();
				attrValue = token.substring(index + 1).trim();
			} else {
				attrName = token.trim();
				attrValue = null;
			}

			if (attrName.equals("expires")) {
				return expiryDate2DeltaSeconds(attrValue);
			}

		}

		return -1;
	}

	private static String extractHost(String url) {

		if (StringUtil.isNull(url))
			return "";

		if (!url.startsWith("http") && !url.startsWith("https"))
			url = "http://" + url;

		try {
			URL u = new URL(url.trim());
			return u.getHost().trim();
		} catch (MalformedURLException e) {
			Logger.log("HttpManager getHost - MalformedURLException : " + e.getMessage());
		} catch (Exception e) {
			Logger.log("HttpManager getHost - Exception : " + e.getMessage());
		}

		return url;
	}

	/**
	 * Re-decodes the stored bytes with the given charset; a null body, empty name or unsupported
	 * charset returns result as decoded by post2.
	 */
	public String GetResult(String charsetName) {
		if (this.responseBytes == null || StringUtil.isNull(charsetName)) {
			return this.result;
		}

		try {
			return new String(this.responseBytes, charsetName).trim();
		} catch (UnsupportedEncodingException e) {
		}

		return this.result;
	}

	/**
	 * First argument is the text and an optional second the charset.
	 */
	public String URLDecode(Object... params) throws UnsupportedEncodingException {

		List<String> paramList = StringUtil.objectParamCast(params);
		String str_result = decodeString(paramList.toArray(new String[paramList.size()]));
		return str_result;
	}

	/**
	 * Keeps "=" readable, suited to whole "name=value" strings.
	 */
	public String URLEncode(Object... params) throws UnsupportedEncodingException {

		List<String> paramList = StringUtil.objectParamCast(params);
		String str_result = encodeString(paramList.toArray(new String[paramList.size()]), false);
		return str_result;
	}

	/**
	 * Encodes "=" as well.
	 */
	public String URLEncodeAll(Object... params) throws UnsupportedEncodingException {

		List<String> paramList = StringUtil.objectParamCast(params);
		String str_result = encodeString(paramList.toArray(new String[paramList.size()]), true);
		return str_result;
	}

	/**
	 * The argument is ignored; every stored cookie is removed.
	 */
	public void clearCookie(String target) {
		if (cookieManager != null)
			cookieManager.getCookieStore().removeAll();
	}

	/**
	 * Delegates to StringUtil.clearString; the result field itself is not reassigned here.
	 */
	public void clearResult() {
		if (result != null && result.length() > 0) {
			StringUtil.clearString(this.result);
		}
	}

	public boolean get(String target) {
		boolean result = post2("GET", null, target, "", -1, 0);
		return result;
	}

	public String getB64Result() {
		if (responseBytes == null)
			return "";

		return new String(Base64.encode(responseBytes));
	}

	/**
	 * Uses the host of the last response and a null path, so cookies with any path are included.
	 */
	public String getCookie() {
		if (cookieManager != null) {
			String cookie = makeCookie(this.lastUrl, null);
			return cookie;
		}
		return "";
	}

	public CookieManager getCookieManager() {
		return cookieManager;
	}

	public String getPrevResponseHeaders() {
		return prevResponseHeaders;
	}

	public String getResponseHeaders() {
		return responseHeaders;
	}

	public String getResult() {
		return this.result;
	}

	/**
	 * Returns "0" before any response has been read.
	 */
	public String getStatusCode() {
		return String.valueOf(this.statusCode);
	}

	/**
	 * Arguments are the header specification, as post2 reads it, followed by the target URL.
	 */
	public boolean getWithUserAgent(Object... params) {

		List<String> paramList = StringUtil.objectParamCast(params);
		boolean result = post2("GET", paramList.get(0), paramList.get(1), "", -1, 0);
		return result;
	}

	/**
	 * Arguments are the target URL and the UTF-8 body, with no extra headers.
	 */
	public boolean post(Object... params) {
		List<String> paramList = StringUtil.objectParamCast(params);
		boolean result = post2("POST", null, paramList.get(0), paramList.get(1), -1, 0);
		return result;
	}

	/**
	 * Arguments are the header specification, target URL and hex-encoded body.
	 */
	public boolean postHex(Object... params) {

		List<String> paramList = StringUtil.objectParamCast(params);
		boolean result = post2("POST", paramList.get(0), paramList.get(1), paramList.get(2), -1, 1);
		return result;
	}

	public boolean postHexWithUserAgent(Object... params) {
		List<String> paramList = StringUtil.objectParamCast(params);
		boolean result = post2("POST", paramList.get(0), paramList.get(1), paramList.get(2), -1, 1);
		return result;
	}

	public boolean postWithUserAgent(Object... params) {
		List<String> paramList = StringUtil.objectParamCast(params);
		boolean result = post2("POST", paramList.get(0), paramList.get(1), paramList.get(2), -1, 0);
		return result;
	}

	/**
	 * Arguments are the target URL and the body to pass through byteCompress.xPlatformDeFlate.
	 */
	public boolean postX(Object... params) {
		List<String> paramList = StringUtil.objectParamCast(params);
		boolean result = post2("POST", null, paramList.get(0), paramList.get(1), -1, 2);
		return result;
	}

	public boolean postXWithUserAgent(Object... params) {
		List<String> paramList = StringUtil.objectParamCast(params);
		boolean result = post2("POST", paramList.get(0), paramList.get(1), paramList.get(2), -1, 2);
		return result;
	}

	public void setCookieManager(CookieManager cookieManager) {
		this.cookieManager = cookieManager;
	}

	/**
	 * Setting true aborts the connection in progress and blocks every later request until it is
	 * reset to false.
	 */
	public void setDisconnected(boolean flag) {
		this.disconnected = flag;
		if ((this.connection != null) && (this.disconnected))
			this.connection.disconnect();
	}

	/**
	 * Writes the static field, so the new read timeout applies to all instances.
	 */
	public void setReadTimeout(int timeout) {
		HttpManager.timeout = timeout;
	}
}
