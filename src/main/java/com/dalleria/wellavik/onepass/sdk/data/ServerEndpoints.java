/*
 * Keeps process-wide server settings in static fields: a base URL, the relative paths that the URL
 * getters append to it, and flags that are only stored and returned here. Each get…Url joins
 * baseUrl and its path by plain concatenation, so setBaseUrl must run first; until then the
 * getters return bare paths. For a base B, getTokenUrl gives B + "/interfToken/processRequest.do",
 * and a base ending in "/" gives a double slash.
 */
package com.dalleria.wellavik.onepass.sdk.data;

import com.priretec.fido.uaf.metadata.MetadataTOCJwt;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.wellavik.onepass.sdk.tokenmanager.LogTags;

public class ServerEndpoints {

	/**
	 * Not final: setDevicePath replaces it, and getDevicePath returns it without the base URL.
	 */
	private static String DEVICE_PATH = "/interfDeviceBiz/processRequest.do";

	private static String uafRequestPath = "/fido/deviceUaf/processUafRequest.do";

	private static String uafResponsePath = "/fido/deviceUaf/processUafResponse.do";

	private static String tokenPath = "/interfToken/processRequest.do";

	private static String baseUrl = "";

	/**
	 * Flag defaults are secure mode, certificate checks and logging on, and test and offline modes
	 * off.
	 */
	private static boolean secureMode = true;

	private static boolean testMode = false;

	private static String bizPath = "/interfBiz/processRequest.do";

	private static boolean verifyCert = true;

	private static boolean offline = false;

	private static String appUrl;

	private static boolean logEnabled = true;
	
	/**
	 * Separate from baseUrl and not used by any of the URL getters.
	 */
	private static String host = "";

	/**
	 * Public and written directly, since there is no setter for it.
	 */
	public static int connectTimeout = 0;

	public static String getTokenUrl() {
		return baseUrl + tokenPath;
	}

	public static String getDevicePath() {
		return DEVICE_PATH;
	}

	public static String getUafRequestUrl() {
		return baseUrl + uafRequestPath;
	}

	public static String getUafResponseUrl() {
		return baseUrl + uafResponsePath;
	}

	public static String getDeviceUrl() {
		return baseUrl + DEVICE_PATH;
	}

	public static String getBizUrl() {
		return baseUrl + bizPath;
	}

	public static void setBaseUrl(String url) {
		// Logs the new URL before storing it.
		OnePassLogger.i(LogTags.decode(""), MetadataTOCJwt.decode(""), LogTags.decode("") + url);
		baseUrl = url;
	}

	public static String getBaseUrl() {
		return baseUrl;
	}

	public static void setUafRequestPath(String path) {
		uafRequestPath = path;
	}

	public static void setUafResponsePath(String path) {
		uafResponsePath = path;
	}

	public static void setDevicePath(String path) {
		DEVICE_PATH = path;
	}

	public static void setBizPath(String path) { bizPath = path; }

	public static void setTokenPath(String path) { tokenPath = path; }

	public static void setSecureMode(boolean mode) { secureMode = mode; }

	public static boolean isSecureMode() { return secureMode; }

	public static void setTestMode(boolean mode) { testMode = mode; }

	public static boolean isTestMode() { return testMode; }

	public static void setVerifyCert(boolean verify) { verifyCert = verify; }

	public static boolean isVerifyCert() { return verifyCert; }

	/**
	 * The parameter shadows the field, so the class name picks out the static field.
	 */
	public static void setOffline(boolean offline) { ServerEndpoints.offline = offline; }

	public static boolean isOffline() { return offline; }

	public static void setAppUrl(String url) {
		appUrl = url;
	}

	public static String getAppUrl() {
		return appUrl;
	}

	public static void setLogEnabled(boolean logEnabled) {
		ServerEndpoints.logEnabled = logEnabled;
	}

	public static boolean isLogEnabled() {
		return logEnabled;
	}

	public static String getHost() {
		return host;
	}

	public static void setHost(String host) {
		ServerEndpoints.host = host;
	}

}
