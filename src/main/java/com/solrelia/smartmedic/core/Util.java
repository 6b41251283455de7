/*
 * Static helpers for an on-device scanner: downloading files into the app's files directory,
 * reading and writing properties files there, decoding licence strings, resolving hosts with a
 * bounded wait, copying and deleting files, and starting the antimalware engine. Both downloaders
 * record the server date header and the status code in static fields that getLastUpdateDate and
 * getLastResponseCode read later, so those values reflect the last download that got that far.
 * Licence values follow one path: fetchLicenseConfig fetches them, saveLicenseProperties stores
 * them, readLicense or readCloudLicense turns the stored hex back into text through xor, and
 * initAntimalware hands that text to the engine. Many methods report failures by printing the
 * stack trace and returning null, an empty string or nothing, rather than throwing.
 */
package com.solrelia.smartmedic.core;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.WindowManager;

import com.bitdefender.antimalware.BDOfflineAVException;
import com.bitdefender.antimalware.BDOfflineAVSDK;
import com.dalleria.mvaccine.crypto.SealedText;
import com.solrelia.smartmedic.CheckIntegrity;
import com.solrelia.smartmedic.CompressionUtil;
import com.solrelia.smartmedic.SmartMedic;
import com.solrelia.smartmedic.VLog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class Util {
	
	/**
	 * Set by both downloaders from the response date header, formatted with a decoded pattern;
	 * null until a download first reaches that step. Writes are plain static assignments, so with
	 * concurrent downloads the last writer wins.
	 */
	static private String lastUpdateDate;
	/**
	 * Key whose bytes readLicense and readCloudLicense pass to xor; nothing in this class
	 * reassigns it.
	 */
	static private String xorKey = "";
	/**
	 * Status code as a decimal string, such as "200"; downloadFile sets it only after the body has
	 * been read, downloadFileHttpClient as soon as the headers arrive.
	 */
	static private String lastResponseCode;
	
	/**
	 * Copies characters 0-3, 4-5 and 6-7 with decoded separators between them, reads characters
	 * 8-9 as a 24-hour hour and writes it as a 12-hour one after a decoded marker chosen by hour >
	 * 11, then appends characters 10-11 and the rest. Input shorter than 12 characters, or with a
	 * non-numeric hour, throws.
	 */
	public static String formatTimestamp(String source) {
		StringBuffer ret = new StringBuffer();
		ret.append(source.substring(0, 4));
		ret.append(AutoConnections.decode(""));
		ret.append(source.substring(4, 6));
		ret.append(SealedText.decodeText(""));
		ret.append(source.substring(6, 8));
		ret.append(AutoConnections.decode(""));
		int hour = Integer.parseInt(source.substring(8, 10));
		if(hour > 11) {
			ret.append(SealedText.decodeText(""));
		}	else {
			ret.append(AutoConnections.decode(""));
		}
		// Worked hours: 14 becomes 2; 12 becomes 0 and then 12 on the next line; 0 becomes 12; 9
		// stays 9.
		if(hour > 11) hour -= 12;
		if(hour == 0) hour = 12;
		ret.append(hour).append(SealedText.decodeText("")).append(source.substring(10, 12));
		ret.append(AutoConnections.decode("")).append(source.substring(12));
		return ret.toString();
	}
	
	/**
	 * Downloads source + target through HttpURLConnection to the files directory path plus
	 * localAlias and returns that File, or null on any failure. Success needs the byte count to
	 * equal Content-Length and the status not to be 404, so a response without a length header
	 * (getContentLength gives -1) also returns null.
	 */
	public static File downloadFile(Context context, final String source, final String target, final String localAlias) {
		HttpURLConnection connection = null;
		String pathFile = null;
		BufferedInputStream bufferedInputStr = null;
		FileOutputStream localOutputStr = null;
		File pathFileObj = null;
		try {

			// getAbsolutePath gives no trailing separator, so localAlias is appended to it exactly
			// as passed.
			String path = context.getFilesDir().getAbsolutePath() + "";
			File patchFile = new File(path);
			patchFile.mkdirs();
			pathFile = path + localAlias;
			URL url = new URL(source + target);
			
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod(AutoConnections.decode(""));
			connection.setDoInput(true);
			connection.setConnectTimeout(3000);
			// A readTimeoutSec of 5 gives 5000 ms; zero or a negative value falls back to 60000
			// ms. The connect timeout is always 3 seconds.
			if (Constants.readTimeoutSec > 0) {
				Long readTimeout = Long.valueOf(Constants.readTimeoutSec * 1000L);
				connection.setReadTimeout(readTimeout.intValue());
			} else {
				connection.setReadTimeout(60000);
			}
			// The socket factory is replaced only for HTTPS URLs whose source contains a decoded
			// marker; init(null, null, null) uses the platform's default key managers, trust
			// managers and random source, and the second protocol name is tried when the first is
			// unavailable.
			if (connection instanceof HttpsURLConnection){
				if (source.contains(SealedText.decodeText(""))){
					SSLContext sc;
					try {
						sc = SSLContext.getInstance(AutoConnections.decode(""));
					} catch (Exception e) {
						sc = SSLContext.getInstance(SealedText.decodeText(""));
					}
				    sc.init(null, null, null); 
				    ((HttpsURLConnection) connection).setSSLSocketFactory(sc.getSocketFactory());
				}
			}
		
			int downloadedSize = 0;
			
			// Error statuses are only logged here and execution goes on; getInputStream below
			// throws for them, and the outer catch turns that into null.
			if ( connection.getResponseCode()>=400 ) {
				Log.d(AutoConnections.decode(""), SealedText.decodeText("") + connection.getResponseCode());
				if ( connection.getErrorStream()!=null ) {
					InputStreamReader in = new InputStreamReader((InputStream) connection.getErrorStream(), AutoConnections.decode(""));
					BufferedReader buff = new BufferedReader(in);
					String errLine = "";
					while ((errLine = buff.readLine()) != null) {
						Log.d(SealedText.decodeText(""), AutoConnections.decode("") + errLine);
					}
				} else {
					Log.d(SealedText.decodeText(""), AutoConnections.decode(""));
				}
			}
			// A missing date header gives null, which the Date(String) constructor rejects, so the
			// outer catch returns null before any output file is opened.
			String strTime = connection.getHeaderField(SealedText.decodeText(""));
			SimpleDateFormat sdf = new SimpleDateFormat(AutoConnections.decode(""));
	    	Date netDate = (new Date(strTime));
	    	setLastUpdateDate(sdf.format(netDate));
        
			pathFileObj = new File(pathFile);
			localOutputStr = new FileOutputStream(pathFileObj);
			bufferedInputStr = new BufferedInputStream(connection.getInputStream());
			// Copies in 1 KB chunks and flushes after each one; the progress callback runs only
			// when Constants.flagE is set and the source contains one of two decoded markers, and
			// it receives the bytes so far and the expected total.
			byte[] data = new byte[1024];
			long tsStart = System.currentTimeMillis();
			// A read timeout or a protocol error during the body closes both streams and returns
			// null; the finally block closes them again, which has no further effect.
			try{
				int x;
				while ((x = bufferedInputStr.read(data)) > 0) {
					localOutputStr.write(data, 0, x);
					localOutputStr.flush();
					downloadedSize += x;
					if (Constants.flagE && (source.contains(SealedText.decodeText(""))
							|| source.contains(AutoConnections.decode("")))) {
						SmartMedicUpdaterImpl.reportProgress("", downloadedSize, connection.getContentLength());
					}
				}
			} catch(SocketTimeoutException ste){
				VLog.log(SealedText.decodeText(""), AutoConnections.decode("") + (System.currentTimeMillis() - tsStart));
				try {
					localOutputStr.close();
					bufferedInputStr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			} catch(ProtocolException pe){
				VLog.log(SealedText.decodeText(""), AutoConnections.decode(""));
				try {
					localOutputStr.close();
					bufferedInputStr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}
			if (Constants.debug){
				Log.d(SealedText.decodeText(""), AutoConnections.decode("") + connection.getResponseCode());
			}
			// Recorded only on this path, so the early returns in the timeout catches leave the
			// previous code in place.
			setLastResponseCode(Integer.toString(connection.getResponseCode()));
			localOutputStr.close();
			bufferedInputStr.close();
			
			// If something bad happens - return
			if ( (downloadedSize !=  connection.getContentLength()
					||  connection.getResponseCode()==404) ) {
				return null;
			}
			
		} catch (Exception e ) {
			e.printStackTrace();
			return null;

		} finally {
			try {
				if (localOutputStr!=null) {
					localOutputStr.close();
				}
				if (bufferedInputStr!=null) {
					bufferedInputStr.close();
				}
			} catch (IOException e2) {
				
				e2.printStackTrace();
			}
		}

		// Non-null here only when the file was written in full and passed the length and 404
		// checks.
		return pathFileObj;
	}
	
	/**
	 * Same contract as downloadFile, but through DefaultHttpClient with a 3 s connect timeout, a 7
	 * s socket timeout and no custom SSL setup. The date header is read as headers[0], so a
	 * response without it throws an index exception that none of the catches handle, and it
	 * reaches the caller.
	 */
	public static File downloadFileHttpClient(Context context, final String source, final String target, final String localAlias) {
		File pathFileObj = null;
		BufferedInputStream bufferedInputStr = null;
		FileOutputStream localOutputStr = null;
		try {

			String path = context.getFilesDir().getAbsolutePath() + "";
			if (Constants.debug){
				Log.d(SealedText.decodeText(""), AutoConnections.decode("") + path);
			}
			File patchFile = new File(path);
			patchFile.mkdirs();
			if (Constants.debug){
				Log.d(SealedText.decodeText(""), AutoConnections.decode("") + patchFile.getAbsolutePath());
			}
			
			// Created before the request, so when the response has no entity the method still
			// returns this object although nothing was written to its path.
			String pathFile = path + localAlias;
			pathFileObj = new File(pathFile);
			HttpClient httpclient = new DefaultHttpClient();
			HttpParams httpParameters = httpclient.getParams();
		    HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
		    HttpConnectionParams.setSoTimeout(httpParameters, 7000);
			String uri = source + target;
			HttpGet httPost = new HttpGet(uri);
			HttpResponse response = httpclient.execute(httPost);
			if (Constants.debug){
				Log.d(SealedText.decodeText(""), AutoConnections.decode("") + response);
			}
			Header[] headers = response.getHeaders(SealedText.decodeText(""));

			SimpleDateFormat sdf = new SimpleDateFormat(AutoConnections.decode(""));
			Date netDate = (new Date(headers[0].getValue()));
			setLastUpdateDate(sdf.format(netDate));
			HttpEntity resEntity = response.getEntity();
			if (Constants.debug){
				Log.d(SealedText.decodeText(""), AutoConnections.decode("") + response.getStatusLine().getStatusCode());
			}
			// Set before the body is read, so a 404 still records its code even though the method
			// then returns null.
			setLastResponseCode(Integer.toString(response.getStatusLine().getStatusCode()));
			if (resEntity != null) {
				int downloadedSize = 0;
				byte[] data = new byte[1024];
				bufferedInputStr = new BufferedInputStream(resEntity.getContent());
				localOutputStr = new FileOutputStream(pathFileObj);
				int x;
				while ((x = bufferedInputStr.read(data)) > 0) {
					localOutputStr.write(data, 0, x);
					localOutputStr.flush();
					downloadedSize += x;
				}
				localOutputStr.close();
				bufferedInputStr.close();
				if (Constants.debug){
					Log.d(SealedText.decodeText(""), AutoConnections.decode("") + resEntity.getContentLength());
					Log.d(SealedText.decodeText(""), AutoConnections.decode("") + downloadedSize);
				}
				// As in downloadFile, an unknown length (-1) never matches the byte count, and a
				// 404 fails even when the lengths agree.
				if (downloadedSize!=resEntity.getContentLength()
						|| response.getStatusLine().getStatusCode()==404) {
					return null;
				}
			}
		} catch (UnknownHostException e2) {
			e2.printStackTrace();
			return null;
		} catch (ClientProtocolException e1) {
			e1.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (localOutputStr!=null) {
					localOutputStr.close();
				}
				if (bufferedInputStr!=null) {
					bufferedInputStr.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return pathFileObj;
	}
	
	public static String getSiteId(){
		return Constants.site_id;
	}

	/**
	 * Resolves one host name on a separate thread so canResolveHost can bound the wait. The
	 * address passes through synchronized accessors, so a value set on the resolver thread is
	 * visible to the reader; it stays null when the lookup fails.
	 */
	public static final class DNSResolver implements Runnable {
		private String hostName = "";
		private InetAddress resolvedAddress = null;

		public DNSResolver(String aHostname) {
			hostName = aHostname;
		}

		public synchronized void setResolvedAddress(InetAddress anAddress) {
			resolvedAddress = anAddress;
		}

		@Override
		public void run() {
			try {
				final InetAddress hostAddress = InetAddress.getByName(hostName);
				setResolvedAddress(hostAddress);
			} catch (final UnknownHostException uhe) {
				uhe.printStackTrace();
			}
		}

		public synchronized InetAddress getResolvedAddress() {
			return resolvedAddress;
		}
	}

	public static boolean canResolveHost(String theHost) {
		try {
			final DNSResolver dnsRes = new DNSResolver(theHost);
			// start the thread
			final Thread thread = new Thread(dnsRes);
			thread.start();

			// join the thread
			if (Constants.testDNS_join_time < 1) {
				thread.join();
			} else {
				thread.join(Constants.testDNS_join_time);
			}

			// Checked after the join: a join time below 1 waits until the lookup ends, otherwise
			// the wait lasts that many milliseconds and a lookup still running is ignored, so with
			// 2000 a three-second lookup gives false even if it succeeds later. Any exception or
			// OutOfMemoryError also gives false.
			if (dnsRes.getResolvedAddress() != null) {
				return true;
			}
		} catch (final Exception ex) {
			// no logging
		} catch (final OutOfMemoryError ome) {
			// no logging
		}
		return false;
	}
	
	/**
	 * Keeps characters 0-3, 4-5 and 6-7 with decoded separators between them and drops the rest:
	 * for "ABCDEFGHIJ" the parts are ABCD, EF and GH. Null or empty input gives ""; a non-empty
	 * code shorter than 8 characters throws StringIndexOutOfBoundsException.
	 */
	public static String abbreviateCode(String code){
		String result = "";
		if(code!=null && !"".equals(code)){
			result = (new StringBuffer()).append(code.substring(0, 4))
					.append(SealedText.decodeText("")).append(code.substring(4,6))
					.append(AutoConnections.decode("")).append(code.substring(6, 8)).toString();
		}
			
		return result;
	}
	
	/**
	 * Removes every match of two decoded patterns in turn; replaceAll reads them as regular
	 * expressions, so metacharacters in them are not taken literally. A null code throws.
	 */
	public static String stripPatterns(String code) {
		return code.replaceAll(AutoConnections.decode(""), "")
				.replaceAll(SealedText.decodeText(""), "");
	}
	
    /**
     * Returns the key straight from the native layer; nothing is cached here.
     */
    public static byte[] loadMasterKey() {
		return SmartMedicJni.getMasterKey();
    }

    /**
     * Writes the two values under two decoded keys to a properties file named by a decoded suffix
     * on targetBase, creating the directory first. The whole file is rewritten after each key is
     * set, so the last write holds both, and HashMap order decides which key goes first. If
     * opening the file fails, the loop stops and the error is only printed; the final log shows
     * whether the file exists.
     */
    public static void saveLicenseProperties(String targetBase, String value, String sandbox_value) {
		new File(targetBase).mkdirs();
		String targetFile = targetBase + AutoConnections.decode("");
		VLog.log(SealedText.decodeText(""), AutoConnections.decode("") + targetFile);
		Properties formatProperties = new Properties();
		Map map = new HashMap();
		Object keys[];
		map.put(SealedText.decodeText(""), value);
		map.put(AutoConnections.decode(""), sandbox_value);
		keys = map.keySet().toArray();
		FileOutputStream out = null;
		try {
			for (int i = 0; i < map.size(); i++) {
				formatProperties.setProperty(keys[i].toString(), (String) map.get(keys[i]
						.toString()));
				out = new FileOutputStream(targetFile);
				try {
					formatProperties.store(out, "");
				} catch (IOException e1) {
					e1.printStackTrace();
				} finally {
					CompressionUtil.closeQuietly(out);
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e3) {
			e3.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e2) {
				}
			}
		}
		VLog.log(SealedText.decodeText(""), AutoConnections.decode("") + new File(targetFile).exists());
	}
	
	/**
	 * Reads the licence property from source plus a decoded suffix and decodes it; a missing file
	 * or a missing key makes it decode Constants.dual_license instead. Read errors return "".
	 */
	public static String readLicense(String source){
		String licpath = source+AutoConnections.decode("");
		String result = licpath;
		File file = new File(result);
		VLog.log(SealedText.decodeText(""), AutoConnections.decode("") + file.exists());
		if (file.exists()){
			try {
				InputStream inStream = null;
				Properties formatProperties = new Properties();
				inStream = new FileInputStream(licpath);
				formatProperties.load(inStream);
				result = formatProperties.getProperty(SealedText.decodeText(""));
				VLog.log(AutoConnections.decode(""), SealedText.decodeText("") + result);
				result = result == null ? Constants.dual_license : result;
				// The stored text is hex, parsed as a BigInteger whose signed toByteArray form is
				// xored with xorKey's bytes and trimmed. Leading zero bytes are lost and a high
				// first digit gains a sign byte: "0041" yields one byte, "ff" yields two (0x00,
				// 0xFF). Invalid hex throws NumberFormatException, which neither catch handles.
				result = new String(xor((new BigInteger(result, 0x10))
						.toByteArray(), xorKey.getBytes())).trim();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return "";
			} catch (IOException ioe) {
				ioe.printStackTrace();
				return "";
			}
		}
		else{
			result = new String(xor((new BigInteger(Constants.dual_license, 0x10))
					.toByteArray(), xorKey.getBytes())).trim();
		}
		return result;
	}
	
	/**
	 * Returns a new array as long as wabuf; with a 3-byte key the key indices run 0, 1, 2, 1, 2, 1
	 * and so on. The index sequence depends only on the two lengths, so applying xor twice with
	 * the same key restores the input.
	 */
	public static byte[] xor(byte[] wabuf, byte[] key) {
		int keyLength = key.length;
		int wabufLength = wabuf.length;
		byte result[] = new byte[wabufLength];
		int keyIndex = 0;
		int i = 0;
		while(i < wabufLength) 
		{
			result[i] = (byte) (wabuf[i] ^ key[keyIndex]);
			// the index is reset before it is advanced, so key[0] is only used for the first byte
			if(keyIndex >= keyLength - 1)
			{
				keyIndex = 0;
			}
			++i;
			++keyIndex;
		}
		return result;
	}
	
	/**
	 * Treats targets and tgtparams as parallel arrays: returns the tgtparams entry at the first
	 * index where targets equals searchTerm, or "" when no entry matches. tgtparams must reach
	 * that index, and a null entry in targets before a match throws.
	 */
	public static String lookup(String tgtparams[], String targets[], String searchTerm)
	{
		int targetIdx = -1;
		for(int i = 0; i < targets.length; i++) {
			if(targets[i].equals(searchTerm))
			{
				targetIdx = i;
				break;
			}
		}
		if(targetIdx < 0)
		{
			return "";
		} else
		{
			return tgtparams[targetIdx];
		}
	}
	
	/**
	 * Shorthand for isFlagSet with a fixed decoded key.
	 */
	public static boolean isFlagEnabled(Map params) {
		return isFlagSet(params, SealedText.decodeText(""));
	}
	
	/**
	 * True only when the value under key equals a decoded constant, ignoring case; a missing key
	 * or a null value gives false, and a non-String value throws ClassCastException.
	 */
	public static boolean isFlagSet(Map params, String key) {
		String val = (String) params.get(key);
		if(val != null) {
			if(SealedText.decodeText("").equalsIgnoreCase(val))
				return true;
			else
				return false;
		} else {
			return false;
		}
	}
	
	/**
	 * Stores the flag as "true" or "false" under a decoded key, replacing any earlier value.
	 */
	public static void putFlag(Map params, boolean flag) {
		params.put(AutoConnections.decode(""), String.valueOf(flag));
		return;
	}
	
	public static String getLicenseKey() {
		return Constants.license_key;
	}
	
	public static void setLastUpdateDate(String lastUpdateDate) {
		Util.lastUpdateDate = lastUpdateDate;
	}
	
	public static String getLastUpdateDate() {
		return lastUpdateDate;
	}
	
	public static void setLastResponseCode(String lastResponseCode) {
		Util.lastResponseCode = lastResponseCode;
	}
	
	public static String getLastResponseCode() {
		return Util.lastResponseCode;
	}
	
	/**
	 * Formats the current time with the given pattern in the default locale and time zone; an
	 * invalid pattern throws IllegalArgumentException. A fresh SimpleDateFormat per call means no
	 * instance is shared between threads, which that class does not support.
	 */
	public static String formatDate(String format) {
		SimpleDateFormat defaultSDF = new SimpleDateFormat(format);
		String currentTime = defaultSDF.format(new Date());
		return currentTime;
	}
	
	public static String getCurrentDate() {
		String pattern = SealedText.decodeText("");
		return formatDate(pattern);
	}

	/**
	 * Loads a properties resource from the classpath, resolved relative to Util's package unless
	 * sourceFile starts with '/', and returns the value for key, or null when the key is absent.
	 * I/O and argument errors become a RuntimeException without a cause; ctx is not used for the
	 * lookup.
	 */
	public static String loadResourceProperty(Context ctx, String sourceFile, String key){
		InputStream inStream = null;
		Properties formatProperties = null;
		try{
			formatProperties = new Properties();
			inStream = Util.class.getResourceAsStream(sourceFile);
			formatProperties.load(inStream);
		} catch(IllegalArgumentException iae){
			iae.printStackTrace();
			throw new RuntimeException();
		} catch (IOException ioe) {
			ioe.printStackTrace();
			throw new RuntimeException();
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (Exception e) {}
			}
		}
		return formatProperties.getProperty(key);
	}
	
	/**
	 * Follows readLicense step for step, with Constants.dual_cloud_license as the fallback value
	 * when the file or its key is missing.
	 */
	public static String readCloudLicense(String source) {
		String licpath = source + AutoConnections.decode("");
		String result = licpath;
		File file = new File(result);
		VLog.log(SealedText.decodeText(""), AutoConnections.decode("") + file.exists());
		if (file.exists()) {
			try {
				InputStream inStream = null;
				Properties formatProperties = new Properties();
				inStream = new FileInputStream(licpath);
				formatProperties.load(inStream);
				result = formatProperties.getProperty(SealedText.decodeText(""));
				VLog.log(AutoConnections.decode(""), SealedText.decodeText("") + result);
				result = result == null ? Constants.dual_cloud_license
						: result;
				result = new String(xor((new BigInteger(result, 0x10)).toByteArray(),
						xorKey.getBytes())).trim();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return "";
			} catch (IOException ioe) {
				ioe.printStackTrace();
				return "";
			}
		} else {
			result = new String(xor((new BigInteger(Constants.dual_cloud_license, 0x10)).toByteArray(), xorKey.getBytes()))
					.trim();
		}
		return result;
	}
	
	/**
	 * Returns the file named by name plus a decoded suffix under the files directory as a Map
	 * (Properties is a Hashtable). A missing file gives an empty map after a log line; a read
	 * error leaves whatever entries were loaded before it and is only printed.
	 */
	public static Map loadProperties(Context ctx, String name) {
		FileInputStream inStream = null;
		Properties formatProperties = null;
		try {
			String path = ctx.getFilesDir().getAbsolutePath() + "";
			new File(path).mkdirs();
			String sourceFile = path + name + SealedText.decodeText("");
			File file = new File(sourceFile);
			formatProperties = new Properties();
			if (!file.exists()) {
				VLog.log(AutoConnections.decode(""), sourceFile + SealedText.decodeText(""));
			} else {
				inStream = new FileInputStream(sourceFile);
				formatProperties.load(inStream);
			}
		} catch (IllegalStateException ise) {
			ise.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (Exception e) {}
			}
		}
		return formatProperties;
	}
	
	/**
	 * Reads key from the properties file at the full path sourceFile; any failure, including a
	 * missing file, becomes a RuntimeException without a cause, and a missing key returns null.
	 */
	public static String readProperty(Context ctx, String sourceFile, String key) {
		FileInputStream inStream = null;
		Properties formatProperties = null;
		try {
			String path = ctx.getFilesDir().getAbsolutePath() + "";
			new File(path).mkdirs();
			new File(sourceFile);
			formatProperties = new Properties();
			inStream = new FileInputStream(sourceFile);
			formatProperties.load(inStream);
		} catch (IllegalArgumentException iae) {
			iae.printStackTrace();
			throw new RuntimeException();
		} catch (IllegalStateException ise) {
			ise.printStackTrace();
			throw new RuntimeException();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			throw new RuntimeException();
		} catch (IOException ioe) {
			ioe.printStackTrace();
			throw new RuntimeException();
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (Exception e) {}
			}
		}
		return formatProperties.getProperty(key);
	}
	
	/**
	 * Merges properties into the stored file: existing entries load first, each given entry
	 * overwrites its key, and keys absent from the map are kept. Every value must be a String, or
	 * the cast throws and the site file is not removed. The file is rewritten after each key; an
	 * empty map writes nothing but still deletes the site file.
	 */
	public static void saveProperties(Context ctx, String name, Map properties) {
		String path = ctx.getFilesDir().getAbsolutePath() + "";
		new File(path).mkdirs();
		String sourceFile = path + name + SealedText.decodeText("");
		File file = new File(sourceFile);
		Properties formatProperties = new Properties();
		FileInputStream inStream = null;
		FileOutputStream out = null;
		try {
			// a first save starts from no properties
			if (file.exists()) {
				inStream = new FileInputStream(sourceFile);
				formatProperties.load(inStream);
			}
			Object keys[] = properties.keySet().toArray();
			for (int i = 0; i < properties.size(); i++) {
				formatProperties.setProperty(keys[i].toString(), (String) properties.get(keys[i].toString()));
				out = new FileOutputStream(sourceFile);
				try {
					formatProperties.store(out, "");
				} catch (IOException e1) {
					e1.printStackTrace();
				} finally {
					CompressionUtil.closeQuietly(out);
				}
			}
			// all properties stored: remove the site file
			File siteFile = new File(path + getSiteId() + AutoConnections.decode(""));
			if (siteFile.exists()) {
				siteFile.delete();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			try {
				if (inStream != null) {
					inStream.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {}
		}
	}
	
	/**
	 * Picks the first of four candidate directories that holds a marker file (the directory plus a
	 * decoded name): a decoded prefix plus the package name, the files directory with a decoded
	 * part removed, the native library directory, then a fixed decoded path. If none holds the
	 * marker, the last candidate is returned anyway.
	 */
	public static String resolveStorageDir(Context ctx) {
		String storageDir = SealedText.decodeText("");
		storageDir += ctx.getPackageName() + AutoConnections.decode("");
		File stFile = new File(storageDir + SealedText.decodeText(""));
		VLog.log(AutoConnections.decode(""), storageDir + SealedText.decodeText("") + stFile.exists());
		if (!stFile.exists()){
			storageDir = ctx.getFilesDir().getAbsolutePath()
					.replace(AutoConnections.decode(""), "")+SealedText.decodeText("");
			stFile = new File(storageDir + AutoConnections.decode(""));
			VLog.log(SealedText.decodeText(""), storageDir + AutoConnections.decode("") + stFile.exists());
		}
		// getNativeLibDir returns null below Gingerbread; string concatenation turns that into
		// "null", so the marker check fails and the search moves on.
		if (!stFile.exists()){
			storageDir = getNativeLibDir(ctx);
			stFile = new File(storageDir+SealedText.decodeText(""));
			VLog.log(AutoConnections.decode(""), storageDir + SealedText.decodeText("") + stFile.exists());
		}
		if (!stFile.exists()){
			storageDir = AutoConnections.decode("");
			stFile = new File(storageDir+SealedText.decodeText(""));
			VLog.log(AutoConnections.decode(""), storageDir + SealedText.decodeText("") + stFile.exists());
		}
		VLog.log(AutoConnections.decode(""), SealedText.decodeText("") + storageDir);
		return storageDir;
	}
	
	/**
	 * Joins all lines with their line breaks removed, so "a\nb\n" gives "ab". It uses the platform
	 * default charset, and errors while opening or reading propagate.
	 */
	public static String readFile(final File file) throws Exception {
		FileInputStream fis = new FileInputStream(file);
		BufferedReader reader = new BufferedReader(new InputStreamReader(fis));

		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null) {
			sb.append(line);
		}

		reader.close();

		return sb.toString();
	}
	
	/**
	 * Creates the files directory when missing, deletes six fixed file names from it, then deletes
	 * every plain file there whose name contains a decoded substring; subdirectories are left
	 * alone.
	 */
	public static void cleanupFiles(Context context) { 
        File storage = new File(context.getFilesDir().getAbsolutePath());  
        if (!storage.exists())  
            storage.mkdirs();  
        String[] delFiles = new String[] { AutoConnections.decode(""), SealedText.decodeText(""),
        		AutoConnections.decode(""), SealedText.decodeText(""),
        		AutoConnections.decode(""), SealedText.decodeText("") };  
        for (String df : delFiles) {  
            File file = new File(context.getFilesDir().getAbsolutePath()  
                    + File.separator  + df );  
            if (file.exists()) {
            	VLog.log(AutoConnections.decode(""), SealedText.decodeText("") + df );
            	file.delete();          
            }

        }  
        
        for (File file : storage.listFiles()){  
            if (!file.isDirectory()){
            	if (file.getName().contains(AutoConnections.decode(""))){
            			VLog.log(SealedText.decodeText(""), AutoConnections.decode("") + file.getName() );
            			file.delete(); 
            	}
            }
        }  
    } 
	
	/**
	 * Loads licence values as a properties body from a path under Constants.comUrl and stores them
	 * with saveLicenseProperties under targetBase. When comUrl contains a decoded marker and a
	 * decoded host does not resolve, it returns before any network call. Keys missing from the
	 * response fall back to the dual constants, and a failure before saveLicenseProperties is
	 * printed and leaves any stored file untouched.
	 */
	public static void fetchLicenseConfig(String targetBase) {
		if(Constants.comUrl.contains(AutoConnections.decode(""))
				&& !Util.canResolveHost(SealedText.decodeText(""))){
			return;
		}
		SSLContext sc;
		String url = Constants.comUrl + AutoConnections.decode("");
		Properties formatProperties = new Properties();
		BufferedInputStream bufferedInputStr = null;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(SealedText.decodeText(""));
			connection.setDoOutput(true);
			connection.setDoInput(true);
			// Only the connect timeout is set here; the read uses the connection's default.
			connection.setConnectTimeout(3000);
			if (connection instanceof HttpsURLConnection){
				if (url.contains(AutoConnections.decode(""))){
					try {
						sc = SSLContext.getInstance(SealedText.decodeText(""));
					} catch (Exception e) {
						sc = SSLContext.getInstance(AutoConnections.decode(""));
					}
				    sc.init(null, null, null); 
				    ((HttpsURLConnection) connection).setSSLSocketFactory(sc.getSocketFactory());
				}
			}
			bufferedInputStr = new BufferedInputStream(connection.getInputStream());

			formatProperties.load(bufferedInputStr);
			String res = formatProperties.getProperty(SealedText.decodeText(""));
			VLog.log(AutoConnections.decode(""), SealedText.decodeText("") + res);
			String cloudRes = formatProperties.getProperty(AutoConnections.decode(""));
			VLog.log(SealedText.decodeText(""), AutoConnections.decode("") + cloudRes);
			res = res == null ? Constants.dual_license : res;
			cloudRes = cloudRes == null ? Constants.dual_cloud_license : cloudRes;
			VLog.log(SealedText.decodeText(""), AutoConnections.decode("") + res);
			VLog.log(SealedText.decodeText(""), AutoConnections.decode("") + cloudRes);
			saveLicenseProperties(targetBase, res, cloudRes);
			bufferedInputStr.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (bufferedInputStr != null) {
					bufferedInputStr.close();
				}
			} catch (IOException e) {
				if (Constants.debug){
					e.printStackTrace();
				}
			}
		}
    }
	
	/**
	 * nativeLibraryDir exists from API 9 (Gingerbread); older releases get null, and a null field
	 * becomes "null" through the concatenation.
	 */
	public static String getNativeLibDir(Context ctx) {
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
	        return ctx.getApplicationContext().getApplicationInfo().nativeLibraryDir+"";
	    }
	    return null;
	}
	
	/**
	 * Deletes only the plain files directly inside the directory, then the directory itself;
	 * File.delete fails on a non-empty directory, so one with subdirectories remains. Errors while
	 * listing are ignored.
	 */
	public static void deleteDirectory(final String pathToDirectory) {
		final File dir = new File(pathToDirectory);
		if (!dir.exists()) return;
		try {
			for (final File file : dir.listFiles()) {
				if (!file.isDirectory()) {
					file.delete();
				}
			}
		} catch (final Exception e) {
		}
		dir.delete();
	}
	
	/**
	 * dst is opened in append mode, so an existing dst keeps its content and src's bytes follow
	 * it. copyStream already closes both streams before the finally block runs.
	 */
	public static void copyFile(final File src, final File dst) {
		FileInputStream fromFile = null;
		FileOutputStream toFile;
		try {
			fromFile = new FileInputStream(src);
			toFile = new FileOutputStream(dst, true);
		} catch (final IOException fe) {
			toFile = null;
		}
		try {
			copyStream(fromFile, toFile);
		} catch (final IOException ioe) {
			ioe.printStackTrace();
		} finally {
			CompressionUtil.closeQuietly(fromFile);
			CompressionUtil.closeQuietly(toFile);
		} 
	}
	
	/**
	 * Null-safe close that prints an I/O error instead of throwing it; the FileOutputStream
	 * overload below works the same way.
	 */
	public static void closeQuietly(FileInputStream input) {
		try {
			if (input != null) {
				input.close();
			}
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}
	
	public static void closeQuietly(FileOutputStream output) {
		try {
			if (output != null) {
				output.close();
			}
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies through a 0xa000-byte (40960) buffer until read returns -1, then flushes and closes
	 * the output before the input, so callers must not use either stream afterwards.
	 */
	private static void copyStream(final InputStream from, final OutputStream to) throws IOException {
		final byte[] b = new byte[0xa000];
		int count;
		while ((count = from.read(b)) != -1) {
			to.write(b, 0, count);
		}
		to.flush();
		to.close();
		from.close();
	}
	
	/**
	 * Reads the licence with readLicense from primaryKey plus a decoded suffix (readLicense adds
	 * its own suffix on top), passes it to the static BDOfflineAVSDK.init, and returns the
	 * instance created before that call. Native load failures and SDK exceptions reach the caller.
	 */
	public static BDOfflineAVSDK initAntimalware(Context context, String primaryKey, String resKey) throws UnsatisfiedLinkError, BDOfflineAVException {
		BDOfflineAVSDK av = new BDOfflineAVSDK();
		BDOfflineAVSDK.init(context, primaryKey, resKey, Util.readLicense(primaryKey+SealedText.decodeText("")));
		return av;
	}
	
	/**
	 * With ignore false it returns true without running any check. Otherwise it runs
	 * CheckIntegrity.verify; if that fails or throws, it makes a file in the files directory
	 * writable by its owner, reinstalls a file and restores the libraries through SmartMedic, then
	 * verifies once more, and any exception in that retry gives false.
	 */
	public static boolean verifyIntegrity(Context context, boolean ignore) {
		if (!ignore) return true;
		boolean flag = false;
		try {
			flag = CheckIntegrity.verify(context, ignore);
		} catch(Exception e) {
			e.printStackTrace();
		}
		VLog.log(AutoConnections.decode(""), SealedText.decodeText("") + flag);
		if (flag){
			return flag;
		}
		boolean retryResult = false;
		try {
			VLog.log(AutoConnections.decode(""), SealedText.decodeText(""));
			String path = context.getFilesDir().getAbsolutePath()+"";
			File checkMd5 = new File(path + AutoConnections.decode(""));
			if (checkMd5.exists()){
				if (!checkMd5.canWrite()){
					checkMd5.setWritable(true, true);
				}
			}
			SmartMedic.installFile(context, SealedText.decodeText(""));
			SmartMedic.restoreLibs(context);
			retryResult = CheckIntegrity.verify(context, ignore);
		} catch(Exception e) {
			
		}
		VLog.log(AutoConnections.decode(""), SealedText.decodeText("") + retryResult);
		return retryResult;
	}
	
	/**
	 * FLAG_SECURE keeps this activity's window out of screenshots and off non-secure displays;
	 * other windows are not affected.
	 */
	public static void setSecureFlag(Activity activity) {
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
	}

	/**
	 * The 64-bit check wins; otherwise the two CPU_ABI substring tests run in order, and an ABI
	 * matching neither falls through to the default name.
	 */
	public static String getAbiName(Context ctx) {
		if(SmartMedic.isUsing64Bit(ctx))
			return SealedText.decodeText("");
		else
			if(Build.CPU_ABI.contains(AutoConnections.decode("")))
				return SealedText.decodeText("");
			else
				if(Build.CPU_ABI.contains(AutoConnections.decode("")))
					return SealedText.decodeText("");
		return AutoConnections.decode("");
	}
	

	// Other names of loadProperties, saveProperties, readFile and initAntimalware, used by the callers.
	public static Map loadMap(Context ctx, String name) {
		return loadProperties(ctx, name);
	}

	public static void saveUpdateMap(Context ctx, String name, Map properties) {
		saveProperties(ctx, name, properties);
	}

	public static String readFileText(final File file) throws Exception {
		return readFile(file);
	}

	public static BDOfflineAVSDK loadAvEngine(Context context, String primaryKey, String resKey) throws UnsatisfiedLinkError, BDOfflineAVException {
		return initAntimalware(context, primaryKey, resKey);
	}

	// Name of the licence file that saveLicenseProperties writes under the files directory.
	public static String getLicenseFileName() {
		// Returns Constants.site_id through getSiteId; saveProperties joins the same value with a
		// decoded suffix to name the site file it deletes.
		return getSiteId();
	}

	// Another name of canResolveHost, used by the callers.
	public static boolean isAvailable(String host) {
		return canResolveHost(host);
	}

	// Another name of verifyIntegrity (the integrity gate before a scan), used by the callers.
	public static boolean isReady(Context context, boolean ignore) {
		return verifyIntegrity(context, ignore);
	}
}
