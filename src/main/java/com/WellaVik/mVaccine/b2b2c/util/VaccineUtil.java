/*
 * Static helpers for an on-device package scanner that gather details of installed packages (an
 * APK digest from getFileHash, label, version, installer), wrap them with a hashed device id in a
 * nested JSON object, and post them through ServerRequestThread. Each request method starts the
 * thread, blocks on join and only then reads getResult, so the caller's thread waits for the whole
 * exchange. checkPackageList feeds package names returned by the server back into checkPackage,
 * while reportPackageMaps and requestPackageList hand the parsed code, message and data array to a
 * JsonResultCallback. Other helpers keep package maps in a serialized file and a Properties file
 * under the app files directory, check for an emulator through Build fields, files and a reflected
 * call, and bind the isolated service. The methods near the end pass straight through to these
 * under other names.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.util.Log;

import com.WellaVik.mVaccine.b2b2c.IMvcIsolService;
import com.WellaVik.mVaccine.b2b2c.service.MvcIsolService;
import com.dalleria.mvaccine.crypto.Base64Codec;
import com.solrelia.smartmedic.NetworkNotAvailableException;
import com.solrelia.smartmedic.SmartMedicUpdater;
import com.solrelia.smartmedic.VLog;
import com.solrelia.smartmedic.core.Constants;
import com.solrelia.smartmedic.core.SmartMedicJni;
import com.solrelia.smartmedic.core.SmartMedicUpdaterImpl;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 서버 리퀘스트 스레드 생성, 서버 리퀘스트 결과 반환 위한 리스너 인터페이스 변수 생성은 생성 후 이 클래스 이용 작성
 */
public final class VaccineUtil {
	public static final String TAG = VaccineUtil.class.getSimpleName();

	/**
	 * Sends the digested device id with Constants.site_id and Constants.license_key to urlStr plus
	 * a fixed suffix. The response code is only logged, nothing is returned, and the calling
	 * thread blocks until the request thread ends.
	 */
	public static void reportStatus(Context mContext, String urlStr) {	
		String strServerUrl = urlStr + CommonStrings.getString((Object) "");

		VLog.log(TAG, 
				CommonStrings.getString((Object) "") + strServerUrl);

		String deviceId;
		// If the digest algorithm is unavailable, the raw stored id is sent in place of its hex
		// digest, so the server may see either form for the same device.
		try {
			deviceId = VaccineUtil
					.digestToHex(VaccineUtil.getDeviceId(mContext));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			deviceId = VaccineUtil.getDeviceId(mContext);
		}

		JSONObject jsonObjParameter = new JSONObject();
		JSONObject jsonObjHead = new JSONObject();

		try {
			jsonObjHead.put(CommonStrings.getString((Object) ""),
					deviceId);

			jsonObjHead.put(CommonStrings.getString((Object) ""),
					Constants.site_id);

			jsonObjHead.put(CommonStrings.getString((Object) ""),
					Constants.license_key);

			jsonObjParameter.put(CommonStrings.getString((Object) ""),
					jsonObjHead);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// getResult is read only after join returns, so the request thread has finished. If join
		// is interrupted, the result is read anyway and may be incomplete.
		ServerRequestThread vServerRequestThread = new ServerRequestThread(
				strServerUrl, jsonObjParameter.toString());
		vServerRequestThread.start();
		try {
			vServerRequestThread.join();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		JSONObject vResultJsonObject = vServerRequestThread.getResult();
		try {
			// A null result, a missing key or a non-numeric code all land in the catch and are
			// only printed, so the caller cannot tell success from failure.
			int responseCode = Integer.parseInt(vResultJsonObject
					.getString(CommonStrings.getString((Object) "")));

			VLog.log(TAG,
					CommonStrings.getString((Object) "")
					+ responseCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reports one package: the digested device id, its name and the digest of its APK at
	 * publicSourceDir. If the package is not found or hashing throws, the catch leaves the head
	 * partly filled or empty and the request is still sent. The package name and PackageManager go
	 * to the thread's four-argument constructor.
	 */
	public static void checkPackage(final Context mContext,
			final String strPackageName, final String urlStr) {
		// threadLabel is only logged. appName is computed but not placed in the JSON.
		final String threadLabel = CommonStrings.getString((Object) "");
		VLog.log(TAG, 
				threadLabel);

		JSONObject jsonObjParameter = new JSONObject();
		JSONObject jsonObjHead = new JSONObject();

		String strServerUrl = urlStr + CommonStrings.getString((Object) "");

		PackageManager pm = mContext.getPackageManager();

		try {
			ApplicationInfo ai = pm.getApplicationInfo(strPackageName, 0);

			String strApkPath = ai.publicSourceDir;

			String deviceID = VaccineUtil
					.digestToHex(VaccineUtil.getDeviceId(mContext));

			final String appName = (String) pm.getApplicationLabel(ai);
			final String hashValue = VaccineUtil.getFileHash(strApkPath);

			jsonObjHead.put(CommonStrings.getString((Object) ""), deviceID);
			jsonObjHead.put(CommonStrings.getString((Object) ""), strPackageName);
			jsonObjHead.put(CommonStrings.getString((Object) ""), hashValue);

			jsonObjParameter.put(CommonStrings.getString((Object) ""),
					jsonObjHead);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		ServerRequestThread vServerRequestThread = new ServerRequestThread(
				strServerUrl, jsonObjParameter.toString(), strPackageName, pm);
		vServerRequestThread.start();
		try {
			vServerRequestThread.join();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		JSONObject vResultJsonObject = vServerRequestThread.getResult();

		try {
			int responseCode = Integer.parseInt(vResultJsonObject
					.getString(CommonStrings.getString((Object) "")));

			VLog.log(TAG, 
					CommonStrings.getString((Object) "") + responseCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @param mContext
	 * @param strServerUrl : 서버 주소
	 * @param arrayList : 수집된 위협 패키지 list
	 */
	public static void checkPackageList(final Context mContext,
			final String strServerUrl, final ArrayList arrayList) {
		VLog.log(TAG, 
				CommonStrings.getString((Object) ""));

		JSONObject jsonObjParameter = new JSONObject();
		JSONObject jsonObjHead = new JSONObject();
		JSONArray arrayJsonObject = new JSONArray();

		PackageManager pm = mContext.getPackageManager();

		Map newThreatInfo = null;

		String strServerAddress = strServerUrl
				+ CommonStrings.getString((Object) "");
		if (arrayList != null && arrayList.size() > 0) {
			String packageName = null;
			String appLabel = null;
			String hash = null;
			String versionName = null;

			String installerName = null;
			String threatName = null;

			try {
				for (int i = 0; i < arrayList.size(); i++) {

					newThreatInfo = new HashMap();
					newThreatInfo = (Map) arrayList.get(i);

					packageName = (String) newThreatInfo
							.get(CommonStrings.getString((Object) ""));
					VLog.log(TAG, 
							CommonStrings.getString((Object) "")
							+ packageName);

					threatName = (String) newThreatInfo
							.get(CommonStrings.getString((Object) ""));
					// The raw threat name goes through CommonUtil.convertVirusName before it is
					// logged and sent.
					threatName = CommonUtil.convertVirusName(threatName);
					VLog.log(TAG, 
							CommonStrings.getString((Object) "")
							+ threatName);

					// 설치앱 정보 수집 시작...
					ApplicationInfo ai = null;
					ai = pm.getApplicationInfo(packageName, 0);
					hash = VaccineUtil.getFileHash(ai.publicSourceDir);
					String applicationName = (String) pm.getApplicationLabel(ai);
					appLabel = applicationName;
					versionName = mContext.getPackageManager().getPackageInfo(
							ai.packageName, 0).versionName;

					// getInstallerPackageName gives null when the installer is unknown. The empty
					// string keeps the key in the JSON, because org.json's put with a null value
					// removes the key instead of storing it.
					installerName = pm.getInstallerPackageName(packageName);
					if (installerName == null)
						installerName = "";

					JSONObject jsonObject = new JSONObject();

					jsonObject.put(CommonStrings.getString((Object) ""),
							threatName);
					jsonObject.put(CommonStrings.getString((Object) "")
							, hash);
					jsonObject.put(CommonStrings.getString((Object) ""),
							packageName);
					jsonObject.put(CommonStrings.getString((Object) ""),
							appLabel);
					jsonObject.put(CommonStrings.getString((Object) ""),
							versionName);
					jsonObject.put(CommonStrings.getString((Object) ""),
							installerName);

					arrayJsonObject.put(jsonObject);
				}

				String deviceId;
				// The device id is digested once, after all packages are collected, and goes into
				// the shared head, not into each package entry.
				deviceId = VaccineUtil
						.digestToHex(VaccineUtil.getDeviceId(mContext));
				String site_id = Constants.site_id;
				String pkgName = mContext.getPackageName();

				jsonObjHead.put(CommonStrings
						.getString((Object) ""), deviceId);
				jsonObjHead.put(CommonStrings
						.getString((Object) ""), site_id);
				jsonObjHead.put(CommonStrings
						.getString((Object) ""), pkgName);

				jsonObjHead.put(CommonStrings.getString((Object) ""),
						arrayJsonObject);
				jsonObjParameter.put(CommonStrings
						.getString((Object) ""), jsonObjHead);

			} catch (Exception e1) {
				VLog.log(TAG, 
						CommonStrings.getString((Object) ""));
				e1.printStackTrace();
			}

			ServerRequestThread vServerRequestThread = new ServerRequestThread(
					strServerAddress, jsonObjParameter.toString());
			vServerRequestThread.start();
			try {
				vServerRequestThread.join();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

			JSONObject vResultJsonObject = vServerRequestThread.getResult();

			try {
				int responseCode = Integer
						.parseInt(vResultJsonObject
								.getString(CommonStrings
										.getString((Object) "")));

				VLog.log(TAG, 
						CommonStrings.getString((Object) "")
						+ responseCode);

				// Only code 200 triggers follow-up. Each entry of the returned array names a
				// package that is sent again on its own through checkPackage, using the caller's
				// base URL, since checkPackage appends its own suffix. Two entries mean two more
				// blocking requests.
				if (responseCode == 200) {
					JSONArray ds = vResultJsonObject
							.getJSONArray(CommonStrings
									.getString((Object) ""));

					for (int i = 0; i < ds.length(); i++) {
						JSONObject datas = ds.getJSONObject(i);
						String strPkgName = datas
								.getString(CommonStrings
										.getString((Object) ""));
						checkPackage(mContext, strPkgName, strServerUrl);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Digests the file in 16 KiB chunks. A 40000-byte file is read as 16384, 16384, then 7232
	 * bytes, and the last chunk is trimmed so no stale buffer bytes enter the digest. A missing
	 * file returns an empty string, while other I/O errors and an unknown algorithm propagate.
	 */
	public static String getFileHash(final String strApkPath)
			throws NoSuchAlgorithmException, IOException {
		try {
			RandomAccessFile raf = new RandomAccessFile(strApkPath,
					CommonStrings.getString((Object) ""));
			MessageDigest md5Digest = MessageDigest
					.getInstance(CommonStrings.getString((Object) ""));

			byte[] buffer = new byte[16 * 1024];
			long readLen = 0;
			long raflen = raf.length();
			int bufLen;
			while (readLen < raflen) {
				if ((raflen - readLen) >= (long) buffer.length)
					bufLen = buffer.length;
				else
					bufLen = (int) (raflen - readLen);

				raf.read(buffer, 0, bufLen);
				md5Digest.update(buffer, 0, bufLen);
				readLen += bufLen;
			}
			raf.close();

			byte[] digestFile = new byte[md5Digest.getDigestLength()];
			digestFile = md5Digest.digest();

			StringBuffer md5HexString = new StringBuffer();
			for (int i = 0; i < digestFile.length; i++) {
				// Adding 0x100 forces three hex digits so the leading zero survives: byte 0x0a
				// becomes "10a", and substring(1) keeps "0a". Each digest byte yields exactly two
				// lowercase characters.
				String hex = Integer.toString((digestFile[i] & 0xff) + 0x100,
						16).substring(1);
				md5HexString.append(hex);
			}
			return md5HexString.toString();

		} catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
		}
		return "";
	}

	/**
	 * 구분자 뒤의 값을 잘라 반환하는 함수
	 */
	public static String extractValue(String _mn) {
		// Starts three characters past the index of the first delimiter, then cuts at the first
		// end marker if one follows. If the delimiter is absent, indexOf gives -1 and the result
		// starts at index 2 of the input.
		String res = _mn.substring(3 + _mn
				.indexOf(CommonStrings.getString((Object) "")));
		if (res.contains(CommonStrings.getString((Object) ""))) {
			res = res.substring(0,
					res.indexOf(CommonStrings.getString((Object) "")));
		}
		return res;
	}

	/**
	 * 구분자로 문자열을 나누는 함수
	 */
	public static String[] splitValue(String str) {
		if (str != null && !str.equalsIgnoreCase("")) {
			// String.split treats its argument as a regular expression and drops trailing empty
			// fields. A null or empty input returns null, not an empty array.
			return str.split(CommonStrings.getString((Object) ""));
		}
		return null;
	}

	/**
	 * 시스템 앱 여부를 확인하는 함수
	 */
	public static boolean isSystemApp(PackageManager packageManager, String pkgName) {
		// A package that cannot be looked up counts as not a system app, so callers get false for
		// both user apps and missing packages.
		boolean isSystemApp = false;
		try {
			ApplicationInfo appInfo = packageManager.getPackageInfo(pkgName, 0).applicationInfo;
			if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) { // 시스템 앱
				isSystemApp = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return isSystemApp;
	}

	public static boolean isPackageInstalled(Context context, String packageName) {
		boolean installed = false;

		// Only names containing the marker are checked. The value extracted after the marker must
		// be the package of a launchable, non-system activity. Every other name gives false
		// without any package lookup.
		if (packageName.contains(CommonStrings.getString((Object) ""))) {
			String signature = extractValue(packageName);
			installed = hasBrowserActivity(context, signature);
		} else
			installed = false;

		return installed;
	}

	/**
	 * Flags the device when an installed app shares its first signature with the reference package
	 * of hasSameSignature and its name matches one of the two listed ids, case-insensitively. The
	 * loop does not stop at a match, so each match is logged.
	 */
	public static boolean scanSuspiciousApps(Context appContext) {
		boolean infected = false;
		List<ApplicationInfo> appList = appContext.getPackageManager()
				.getInstalledApplications(0);
		for (int i = 0; i < appList.size(); i++) {
			ApplicationInfo app = appList.get(i);
			String.valueOf(app.loadLabel(appContext.getPackageManager()));
			String pkgName = app.packageName;
			String[] appManipulationIDs = {
					CommonStrings.getString((Object) ""),
					CommonStrings.getString((Object) "")
			};
			if (VaccineUtil.hasSameSignature(pkgName, appContext.getPackageManager())) {
				for (int j = 0; j < appManipulationIDs.length; j++) {
					if (appManipulationIDs[j].equalsIgnoreCase(pkgName)) {
						VLog.log(TAG,
								CommonStrings
										.getString((Object) "")
										+ pkgName);
						infected = true;
					}
				}
			}
		}
		return infected;
	} 

	public static void reportPackageMaps(Context context, String serverUrl,
			final JsonResultCallback jsonResultCallback, ArrayList packageMaps) {
		VLog.log(TAG,
				CommonStrings.getString((Object) ""));

		JSONObject jsonObjParameter = new JSONObject();
		JSONObject jsonObjHead = new JSONObject();
		JSONArray jsonArrayList = new JSONArray();

		// Each map contributes two fields under fixed keys. A map that throws is skipped silently,
		// so the array may hold fewer entries than packageMaps.
		for (Map map : (ArrayList<Map>) packageMaps) {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put(CommonStrings.getString((Object) ""),
						map.get(CommonStrings.getString((Object) "")));
				jsonObject.put(CommonStrings.getString((Object) ""),
						map.get(CommonStrings.getString((Object) "")));
				Log.d(TAG,
						CommonStrings.getString((Object) "")
								+ jsonObject.toString());

				jsonArrayList.put(jsonObject);
			} catch (Exception e) {
			}
		}

		try {
			String type = CommonStrings.getString((Object) "");
			jsonObjHead.put(CommonStrings.getString((Object) ""), type);
			jsonObjHead.put(CommonStrings.getString((Object) ""),
					jsonArrayList);
			jsonObjParameter.put(CommonStrings
					.getString((Object) ""), jsonObjHead);
		} catch (Exception e) {
		}

		ServerRequestThread vServerRequestThread = new ServerRequestThread(serverUrl,
				jsonObjParameter.toString());
		vServerRequestThread.start();
		try {
			vServerRequestThread.join();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		JSONObject vResultJsonObject = vServerRequestThread.getResult();
		try {
			// The callback runs only if code, message and data array all parse. On any failure it
			// is never called, so callers must not wait on it without a timeout of their own.
			int ResultCode = Integer
					.parseInt(vResultJsonObject.getString(CommonStrings
							.getString((Object) "")));
			String ResultMessage = vResultJsonObject
					.getString(CommonStrings.getString((Object) ""));
			JSONArray ds = vResultJsonObject
					.getJSONArray(CommonStrings.getString((Object) ""));
			Log.d(TAG,
					CommonStrings.getString((Object) "")
							+ ResultCode);
			Log.d(TAG,
					CommonStrings.getString((Object) "")
							+ ResultMessage);
			Log.d(TAG,
					CommonStrings.getString((Object) "")
							+ ds.toString());
			jsonResultCallback.onResult(ResultCode, ResultMessage, ds);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static void requestPackageList(Context context, String serverUrl,
			final JsonResultCallback jsonResultCallback) {
		Log.d(TAG, CommonStrings.getString((Object) ""));
		// This overload sends nothing itself. It gives the URL and callback to
		// NativePkgListenerAlt and starts the native package query.
		SmartMedicJni smartMedicJni = new SmartMedicJni(context, null,
				new NativePkgListenerAlt(context, serverUrl, jsonResultCallback));
		smartMedicJni.callNatvieGetPkgInfo();
	}

	/**
	 * Sends the package info list to the server and passes the result to the callback.
	 * 
	 * @param serverUrl
	 *            the server url
	 */
	public static void requestPackageList(Context context, String serverUrl,
			final JsonResultCallback jsonResultCallback,
			ArrayList pkgInfoList) {
		VLog.log(TAG, CommonStrings.getString((Object) ""));
		PackageManager pm = context.getPackageManager();

		JSONObject jsonObjParameter = new JSONObject();
		JSONObject jsonObjHead = new JSONObject();
		JSONArray arrayJsonObject = new JSONArray();

		String packageName = null;
		String hash = null;
		String appLabel = null;
		String versionCode = null;

		// Each element is a delimited string: field 1 is the package name and field 3 the hash.
		// For the fields [t, pkg, v, h], the entry uses pkg and h. Entries with fewer than four
		// fields, or whose package is gone, are dropped silently.
		for (int i = 0; i < pkgInfoList.size(); i++) {
			try {
				String threatInfo = (String) pkgInfoList.get(i);
				String[] infos = threatInfo
						.split(CommonStrings.getString((Object) ""));

				packageName = infos[1];
				hash = infos[3];

				appLabel = pm.getApplicationLabel(
						pm.getPackageInfo(packageName, 0).applicationInfo)
						.toString();
				versionCode = String.valueOf(pm.getPackageInfo(packageName, 0).versionCode);
				String installPkgName = pm.getInstallerPackageName(packageName.trim());

				// Entries with an empty hash are left out of the request. A null installer name
				// makes put drop that key rather than store it.
				if (!hash.equals("")) {
					JSONObject jsonObject = new JSONObject();

					jsonObject.put(CommonStrings.getString((Object) ""),
							packageName);
					jsonObject.put(CommonStrings.getString((Object) ""),
							hash);
					jsonObject.put(CommonStrings.getString((Object) ""),
							appLabel);
					jsonObject.put(CommonStrings.getString((Object) ""),
							versionCode);
					jsonObject.put(CommonStrings.getString((Object) ""),
							installPkgName);
					arrayJsonObject.put(jsonObject);
				}

			} catch (Exception e) {
			}

		}

		try {
			String deviceId = VaccineUtil
					.digestToHex(VaccineUtil.getDeviceId(context));
			// Unlike checkPackageList, this head carries a fixed constant in place of the site id
			// and calling package name.
			String headValue = CommonStrings.getString((Object) "");
			jsonObjHead.put(CommonStrings.getString((Object) ""),
					deviceId);
			jsonObjHead.put(CommonStrings.getString((Object) ""),
					headValue);
			jsonObjHead.put(CommonStrings.getString((Object) ""),
					arrayJsonObject);
			jsonObjParameter.put(CommonStrings
					.getString((Object) ""), jsonObjHead);
		} catch (Exception e) {
		}

		ServerRequestThread vServerRequestThread = new ServerRequestThread(serverUrl,
				jsonObjParameter.toString());
		vServerRequestThread.start();
		try {
			vServerRequestThread.join();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		JSONObject vResultJsonObject = vServerRequestThread.getResult();
		try {
			int ResultCode = Integer
					.parseInt(vResultJsonObject.getString(CommonStrings
							.getString((Object) "")));
			String ResultMessage = vResultJsonObject
					.getString(CommonStrings.getString((Object) ""));
			JSONArray ds = vResultJsonObject
					.getJSONArray(CommonStrings.getString((Object) ""));

			Log.d(TAG,
					CommonStrings.getString((Object) "")
							+ ResultCode);
			Log.d(TAG,
					CommonStrings.getString((Object) "")
							+ ResultMessage);
			Log.d(TAG,
					CommonStrings.getString((Object) "")
							+ ds.toString());
			jsonResultCallback.onResult(ResultCode, ResultMessage, ds);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Save serialized list.
	 * 
	 * @param appContext
	 *            the app context
	 * @param list
	 *            the list
	 * @param filename
	 *            the filename
	 * @param append
	 *            the append
	 */
	public static void saveSerializedList(Context appContext, List list,
			String filename, boolean append) {
		FileOutputStream fos = null;
		try {
			String dirPath = appContext.getFilesDir().getAbsolutePath()
					+ "";
			File dir = new File(dirPath);
			dir.mkdirs();

			String path = dirPath + CommonStrings.getString((Object) "");
			File file = new File(path);
			if (!file.exists())
				file.createNewFile();
			if (file.exists()) {
				// For that one file name with append false, the saved entries are added to the
				// caller's list, so the list is changed in place before duplicates are removed.
				if (filename.equals(CommonStrings
						.getString((Object) ""))) { 
					ArrayList<Object> tempList = loadSerializedList(appContext);
					if (append == false) {
						for (int i = 0; i < tempList.size(); i++)
							list.add(tempList.get(i));
					}
				}
			}

			fos = new FileOutputStream(path);
			BufferedOutputStream bos = new BufferedOutputStream(fos);

			ObjectOutputStream oos = new ObjectOutputStream(bos);

			if (Global.debug) {
				Log.d(TAG,
						CommonStrings
								.getString((Object) ""));
			}

			// 중복된 패키지정보 삭제 Start
			for (int i = 0; i < list.size(); i++) {
				String packageName = (String) ((Map) list.get(i))
						.get(CommonStrings.getString((Object) ""));
				// When i is the last index, there is nothing left to compare against.
				if (i + 1 >= list.size())
					break;
				for (int j = i + 1; j < list.size(); j++) {
					String packageName2 = (String) ((Map) list.get(j))
							.get(CommonStrings.getString((Object) ""));
					if (packageName.compareToIgnoreCase(packageName2) == 0) {
						list.remove(j);
						if (Global.debug)
							Log.d(TAG,
									CommonStrings
											.getString((Object) "")
											+ j
											+ CommonStrings
													.getString((Object) "")
											+ packageName2);
						// Resetting j to i rescans from i+1 after the removal shifts later
						// elements down one place.
						j = i;
					}
				}
			}
			// 중복된 패키지정보 삭제 End

			if (Global.debug) {
				Log.d(TAG,
						CommonStrings.getString((Object) "")
								+ list.size());
			}

			oos.writeObject(list.size());
			for (int i = 0; i < list.size(); i++) {
				((Map) list.get(i)).remove(CommonStrings
						.getString((Object) ""));
				oos.writeObject(list.get(i));
			}
			oos.writeObject(list);

			oos.flush();

			oos.close();
			bos.close();
			fos.close();

			if (Global.debug) {
				Log.d(TAG,
						CommonStrings
								.getString((Object) ""));
			}
		} catch (IOException ioe) {
			if (Global.debug) {
				Log.d(TAG,
						CommonStrings.getString((Object) "")
								+ ioe.getMessage());
			}
		} finally {
			try {
				if (fos != null)
					fos.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
	}

	private static byte[] decryptBytes(byte[] ostring) {
		return Base64Codec.decode(ostring);
	}

	private static byte[] encodeBytes(byte[] data) {
		return Base64Codec.encode(data);
	}
		
	private static byte[] xorBytes(String string, String key) {
		byte[] t_key = key.getBytes();
		byte[] t_string = string.getBytes();
		for (int i = 0; i < t_string.length; i++) {
			t_string[i] ^= t_key[i % t_key.length];
		}
		return t_string;
	}
	
	/**
	 * A null input returns null. The input is encoded with the platform default charset, and each
	 * digest byte becomes two hex characters, as in getFileHash.
	 */
	public static String digestToHex(String str) throws NoSuchAlgorithmException {
		if (str == null)
			return null;

		MessageDigest md = MessageDigest.getInstance(CommonStrings.getString((Object) ""));
		md.update(str.getBytes());
        
		byte[] mdByte = md.digest();
        StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < mdByte.length; i++) {
        	String hex = Integer.toString((mdByte[i] & 0xff) + 0x100, 16).substring(1);
			hexString.append(hex);
		}
        return hexString.toString();
	}
	
	/**
	 * Read file.
	 * 
	 * @param targetFile
	 *            the target file
	 * @return the string
	 * @throws Exception
	 *             the exception
	 */
	public static String readFile(File targetFile) throws Exception {
		FileInputStream fis = new FileInputStream(targetFile);
		BufferedReader in = new BufferedReader(new InputStreamReader(fis));
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = in.readLine()) != null) {
			sb.append(line);
		}
		in.close();
		return sb.toString();
	} 

	public static String getNativeLibraryDir(Context appContext) {
		String soPath = null;
		// nativeLibraryDir exists from API level 9. Below that the method returns null.
		if (Build.VERSION.SDK_INT >= 9) {
			soPath = appContext.getApplicationContext().getApplicationInfo()
					.nativeLibraryDir + "";
		}
		return soPath;
	}

	/**
	 * 후보 경로를 차례로 확인해 표시 파일이 있는 경로를 반환하는 함수 (확인 결과는 로그로 남김)
	 */
	public static String resolveDataPath(Context mContext) {
		String dataPath = CommonStrings.getString((Object) "")
				+ mContext.getPackageName()
				+ CommonStrings.getString((Object) ""); 
		File markerFile = new File(dataPath
				+ CommonStrings.getString((Object) "")); 
		VLog.log(CommonStrings.getString((Object) ""), 
				dataPath + CommonStrings.getString((Object) "") 
						+ markerFile.exists());
		if (!markerFile.exists()) {
			dataPath = mContext
					.getFilesDir()
					.getAbsolutePath()
					.replace(
							CommonStrings.getString((Object) ""), 
							"")
					+ CommonStrings.getString((Object) "");
			markerFile = new File(dataPath
					+ CommonStrings.getString((Object) "")); 
			VLog.log(CommonStrings.getString((Object) ""), 
					dataPath + CommonStrings.getString((Object) "") 
							+ markerFile.exists());
		}

		if (!markerFile.exists()) {
			dataPath = getNativeLibraryDir(mContext);
			markerFile = new File(dataPath
					+ CommonStrings.getString((Object) "")); 
			VLog.log(CommonStrings.getString((Object) ""), 
					dataPath + CommonStrings.getString((Object) "") 
							+ markerFile.exists());
		}

		if (!markerFile.exists()) {
			dataPath = CommonStrings
					.getString((Object) "");
			markerFile = new File(dataPath
					+ CommonStrings.getString((Object) "")); 
			VLog.log(CommonStrings.getString((Object) ""), 
					dataPath + CommonStrings.getString((Object) "") 
							+ markerFile.exists());
		}
		VLog.log(CommonStrings.getString((Object) ""), 
				CommonStrings.getString((Object) "")
						+ dataPath);
		return dataPath;
	}

	/** 현재 앱의 라벨을 가져오는 함수 */
	public static String getAppLabel(Context context) {
		PackageManager pm = context.getPackageManager();
		ApplicationInfo ai = null;
		try {
			// If the app's own package cannot be resolved, the label falls back to an empty
			// string.
			ai = pm.getApplicationInfo(context.getApplicationInfo().packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			ai = null;
		}
		return (String) (ai != null ? pm.getApplicationLabel(ai) : "");
	}

	/** 캐시 디렉터리에 해당 파일이 있는지 확인하는 함수 */
	public static boolean isCacheFilePresent(Context mContext, String filename) {
		// Builds the path by plain string joining of the cache directory and filename, so filename
		// must form a valid path on its own when appended.
		boolean res = false;
		String dir = mContext.getCacheDir().getAbsolutePath()
				+ "" + filename;
		File file = new File(dir);

		if (file.exists())
			res = true;
		else
			res = false;
		return res;
	}

	/**
	 * Load serialized list.
	 * 
	 * @param appContext
	 *            the app context
	 * @return the array list
	 */
	public static ArrayList<Object> loadSerializedList(Context appContext) {
		// Reads the count, then that many maps, each cast to HashMap. A missing or corrupt file
		// returns the entries read so far, which may be none. Errors while closing are ignored.
		ArrayList<Object> packageList = new ArrayList<Object>();

		FileInputStream fin = null;
		ObjectInputStream in = null;
		BufferedInputStream bis = null;
		try {
			String dirPath = appContext.getFilesDir().getAbsolutePath()
					+ "";
			File dir = new File(dirPath);
			dir.mkdirs();

			String filename = CommonStrings.getString((Object) "");
			String path = dirPath + filename;
			File file = new File(path);
			if (file.exists()) {
				if (Global.debug) {
					Log.d(TAG,
							CommonStrings
									.getString((Object) ""));
				}
			}
			fin = new FileInputStream(path);
			bis = new BufferedInputStream(fin);
			in = new ObjectInputStream(bis);
			int size = (Integer) in.readObject();

			for (int i = 0; i < size; i++) {
				packageList.add((HashMap) in.readObject());
			}
			in.close();
		} catch (Exception e) {
			if (Global.debug) {
				Log.d(TAG,
						CommonStrings
								.getString((Object) ""));
			}
			e.printStackTrace();
		} finally {
			try {
				fin.close();
				bis.close();
				in.close();
			} catch (Exception e) {
			}
		}

		return packageList;
	}

	/**
	 * Checks whether there is an active network.
	 * 
	 * @return the boolean
	 */
	public boolean isNetworkAvailable(Context mContext) {
		boolean ret = false;

		final ConnectivityManager connectivity = (ConnectivityManager) mContext
				.getSystemService(CommonStrings.getString((Object) "")); 
		NetworkInfo netInfo = connectivity.getActiveNetworkInfo();
		if (netInfo != null) { 
			ret = true;
		}
		return ret;
	}

	/**
	 * Open browser.
	 * 
	 * @param appContext
	 *            the app context
	 * @param url
	 *            the url
	 */
	public static void openBrowser(Context appContext, String url) {
		// Null or empty URLs are ignored. A URL that starts with neither of the two prefixes gets
		// a default prefix. FLAG_ACTIVITY_NEW_TASK is required because appContext may not be an
		// Activity.
		if (url != null && !url.equalsIgnoreCase("")) {
			String firstPrefix = CommonStrings.getString((Object) "");
			String secondPrefix = CommonStrings
					.getString((Object) "");
			String targetUrl = "";
			if (!url.startsWith(firstPrefix) && !url.startsWith(secondPrefix)) {
				targetUrl = CommonStrings.getString((Object) "") + url;
			} else {
				targetUrl = url;
			}

			Intent i = new Intent(CommonStrings.getString((Object) ""),
					Uri.parse(targetUrl));
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			appContext.startActivity(i);
		}
	}

	/**
	 * Starts an activity for the given uri in a new task.
	 * 
	 * @param appContext
	 *            the app context
	 * @param uri
	 *            the uri
	 */
	public static void openUri(Context appContext, String uri) {
		// Like openBrowser, but the URI is used unchanged and the intent action comes from a
		// constant.
		if (uri != null && !uri.equalsIgnoreCase("")) {
			Intent i = new Intent(CommonStrings.getString((Object) ""));
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setData(Uri.parse(uri));
			appContext.startActivity(i);
		}
	}

	/**
	 * 해당 프로세스가 포그라운드에서 실행 중인지 확인하는 함수
	 * 
	 * @param processName
	 */
	public static boolean isProcessRunning(Context context, String processName) {
		// Only processes at foreground importance whose name matches exactly count. A null process
		// list returns false.
		ActivityManager manager = (ActivityManager) context
				.getSystemService(CommonStrings.getString((Object) ""));

		List<ActivityManager.RunningAppProcessInfo> procList;
		if ((procList = manager.getRunningAppProcesses()) == null) { 
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo appProcess : procList) {
			if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
					&& appProcess.processName.equals(processName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 저장된 기기 ID를 반환하고, 없으면 새로 만들어 저장하는 함수
	 */
	public static String getDeviceId(Context mContext) {
		// Expects getStoredId to return an empty string, not null, when nothing is stored. On
		// first use a random UUID is stored, and the value is then read back so the caller gets
		// what the store holds.
		String deviceId = null;
		deviceId = DeviceIdStore.getStoredId(mContext);
		if (deviceId.equalsIgnoreCase(""))
		{
			deviceId = UUID.randomUUID().toString();;
			DeviceIdStore.storeId(mContext, deviceId);
		}
		deviceId = DeviceIdStore.getStoredId(mContext);
		return deviceId;
	}

	/**
	 * Gets the string resource.
	 * 
	 * @param appContext
	 *            the app context
	 * @param nameName
	 *            the name name
	 * @param defaultValue
	 *            the default value
	 * @return the string resource
	 */
	public static String getStringResource(final Context appContext,
			String nameName, String defaultValue) {
		String resType = CommonStrings.getString((Object) "");
		String nameValue = defaultValue;
		// getIdentifier returns 0 for an unknown name, and getString(0) then throws. That lands in
		// the catch, so defaultValue is returned.
		try {
			Resources mResources = appContext.getResources();
			int resId = mResources.getIdentifier(nameName, resType,
					appContext.getPackageName());
			nameValue = appContext.getString(resId);
		} catch (Exception e) {
		}
		return nameValue;
	}

	private static String hashToHex(String sourceString) {
		MessageDigest mdEnc;
		try {
			mdEnc = MessageDigest.getInstance(CommonStrings.getString((Object) ""));
			mdEnc.update(sourceString.getBytes());
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
		BigInteger b = new BigInteger(1, mdEnc.digest());
		String hex = b.toString(16);
		while (hex.length() < 32) {

			hex = CommonStrings.getString((Object) "")
					+ hex;
		}

		return hex;
	}

	/**
	 * Queries activities for a fixed action and category and returns true only when a non-system
	 * app whose package equals str, ignoring case, handles it. The flags set on the intent do not
	 * change the query.
	 */
	public static boolean hasBrowserActivity(Context mContext, String str) {
		String act = CommonStrings.getString((Object) "");
		Intent intent = new Intent(act, null);

		intent.addCategory(CommonStrings.getString((Object) ""));

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		PackageManager pm = mContext.getPackageManager();

		List<ResolveInfo> lri = pm.queryIntentActivities(intent, 0);

		for (ResolveInfo ri : lri) {
			ActivityInfo ai = ri.activityInfo;
			boolean isSystemApp = isSystemActivity(ri);

			String pName = ai.applicationInfo.packageName;

			if (!isSystemApp) {
				if (pName.equalsIgnoreCase(str))
					return true;
			}
		}
		return false;
	}

	private static boolean isSystemActivity(ResolveInfo ri) {
		ActivityInfo ai = ri.activityInfo;
		int mask = ApplicationInfo.FLAG_SYSTEM;
		return (ai.applicationInfo.flags & mask) != 0;
	}

	/**
	 * Compares the first signature of the given package with that of a fixed reference package.
	 * Either package missing gives false.
	 */
	public static boolean hasSameSignature(String str_signature, PackageManager pm) {
		boolean isGoodSignature = false;
		PackageInfo pi = null;
		PackageInfo pi2 = null;

		try {
			pi = pm.getPackageInfo(str_signature, PackageManager.GET_SIGNATURES);
			pi2 = pm.getPackageInfo(CommonStrings.getString((Object) ""), PackageManager.GET_SIGNATURES);
			if (pi != null && pi.signatures != null) {
				if (pi2.signatures[0].equals(pi.signatures[0])) {
					isGoodSignature = true;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			isGoodSignature = false;
		}
		return isGoodSignature;
	}

	/**
	 * Checks if is network connected.
	 * 
	 * @return true, if is network connected
	 */
	public static boolean isNetworkConnected(Context mContext) {
		// Type 1 is ConnectivityManager.TYPE_WIFI and 0 is TYPE_MOBILE. Any other active type, or
		// no network at all, is logged and gives false.
		final ConnectivityManager connectivity = (ConnectivityManager) mContext
				.getSystemService(CommonStrings.getString((Object) ""));

		NetworkInfo info = connectivity.getActiveNetworkInfo();
		if (info != null) {
			if (info.getType() == 1) { // wifi
				return true;
			} else if (info.getType() == 0) { // mobile
				return true;
			}
		}
		VLog.log(TAG, 
				CommonStrings.getString((Object) ""));
		return false;
	}

	/**
	 * Reads a system file and returns its content without the last character.
	 * 
	 * @return the content
	 */
	private static String readDeviceSerial() {
		// Drops the final character of the text readFileLines joins. An empty read, including an
		// unreadable file, yields a fixed constant.
		String res = "";
		String read = readFileLines(CommonStrings.getString((Object) ""));
		
		try {
			if (read.length() > 0) {
				res = read.substring(0, read.length() - 1);
			} else {
				res = CommonStrings.getString((Object) "");
			}
		} catch (Exception e) {
			res = CommonStrings.getString((Object) "");
		}
		
		return res;
	}

	/**
	 * Read file lines.
	 * 
	 * @param fileName
	 *            the file name
	 * @return the string
	 */
	static private String readFileLines(String fileName) {
		// Each line is followed by a constant separator. Any failure, such as a missing or
		// unreadable file, returns an empty string, not a partial read.
		RandomAccessFile r = null;
		String retVal = "";
		try {
			r = new RandomAccessFile(fileName, CommonStrings.getString((Object) ""));
			String str;
			while ((str = r.readLine()) != null) {
				retVal += str + CommonStrings.getString((Object) "");
			}
			r.close();
		} catch (Exception e) { // can't find the file, or can't read the file
			retVal = "";
		}

		return retVal;
	}

	/**
	 * 목록 중 설치된 패키지 이름을 이어 붙여 반환하는 함수
	 */
	private static String joinInstalledPackages(String[] packagesList,
			Context context) {
		// Each name that resolves is wrapped in two constants and appended. Names that are not
		// installed are skipped without error.
		String vmPackages = "";
		for (int i = 0; i < packagesList.length; i++) {
			try {
				context.getPackageManager().getPackageInfo(packagesList[i],
						PackageManager.GET_ACTIVITIES);
				vmPackages += CommonStrings.getString((Object) "") + packagesList[i]
						+ CommonStrings.getString((Object) "");
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		return vmPackages;
	}

	/**
	 * Checks run in order and the method returns at the first hit: fingerprint prefixes, model
	 * substrings, manufacturer, brand with device, or product, and then a reflected call. Every
	 * hit is logged with the Build values behind it.
	 */
	public static boolean isEmulator(Context context) {
		boolean isRunInEmulator = false;

		if (Build.FINGERPRINT.startsWith(CommonStrings.getString((Object) ""))
				|| Build.FINGERPRINT.startsWith(CommonStrings.getString((Object) ""))) {
			isRunInEmulator = true;
		} else {
			isRunInEmulator = false;
		}
		if (isRunInEmulator) {
			VLog.log(TAG, 
					CommonStrings.getString((Object) "")
							+ Build.FINGERPRINT);
			return true;
		} else {
			isRunInEmulator = false;
		}

		if (Build.MODEL.contains(CommonStrings.getString((Object) ""))
				|| Build.MODEL.contains(CommonStrings.getString((Object) ""))
				|| Build.MODEL.contains(CommonStrings.getString((Object) ""))
				|| Build.MODEL.contains(CommonStrings.getString((Object) ""))) {
			isRunInEmulator = true;
		}
		if (isRunInEmulator) {
			VLog.log(TAG, 
					CommonStrings.getString((Object) "")
							+ Build.MODEL);
			return true;
		}

		if (Build.MANUFACTURER.contains(CommonStrings.getString((Object) ""))
				|| Build.MANUFACTURER.contains(CommonStrings.getString((Object) ""))
				|| (Build.BRAND.startsWith(CommonStrings.getString((Object) "")) && Build.DEVICE
						.startsWith(CommonStrings.getString((Object) "")))
				|| CommonStrings.getString((Object) "").equals(
						Build.PRODUCT)) {
			isRunInEmulator = true;
		} else {
			isRunInEmulator = false;
		}
		if (isRunInEmulator) {
			VLog.log(TAG, 
					CommonStrings.getString((Object) "")
							+ Build.MANUFACTURER
							+ CommonStrings.getString((Object) "")
							+ Build.BRAND
							+ CommonStrings.getString((Object) "")
							+ Build.DEVICE
							+ CommonStrings.getString((Object) "")
							+ Build.PRODUCT);
			return true;
		}

		if (!isRunInEmulator) {
			String st = VaccineUtil.joinInstalledPackages(new String[] {}, context);
			if (!st.equalsIgnoreCase("")) {
				VLog.log(TAG, 
						CommonStrings.getString((Object) "")
								+ st);
				isRunInEmulator = true;
			}
		}

		if (!isRunInEmulator) {
			try {
				ClassLoader cl = context.getClassLoader();

				// 클래스와 메서드를 이름으로 찾아 호출
				Class loadedClass = cl.loadClass(CommonStrings.getString((Object) ""));
				// Looks up a one-String-argument method by name. Passing the Class as receiver
				// works only because invoke ignores the receiver for static methods. Reflection
				// failures fall into the catch and leave the result false.
				Method method = loadedClass.getMethod(CommonStrings.getString((Object) ""), new Class[] { String.class });
				String r = (String) method.invoke(loadedClass,
						new String(CommonStrings.getString((Object) "")));

				// When the reflected value is non-empty and not the first constant, only an exact
				// match with the second constant marks an emulator. Otherwise the result rests on
				// a missing file together with the serial read from a system file.
				if (!r.isEmpty() && !r.equals(CommonStrings.getString((Object) ""))) {
					if (r.equals(CommonStrings.getString((Object) ""))) {
						isRunInEmulator = true;
						VLog.log(TAG, 
								CommonStrings.getString((Object) "") + r);
					}
				} else {
					File file = new File(CommonStrings.getString((Object) ""));
					if (!file.exists()) {
						String serial = readDeviceSerial();
						if (serial.equals(CommonStrings.getString((Object) ""))) {
							isRunInEmulator = true;
							VLog.log(TAG, 
									CommonStrings.getString((Object) "") + r);
							VLog.log(TAG, 
									CommonStrings.getString((Object) "")
											+ readDeviceSerial());
						}
					}
				}
				// A separate rule: for that reflected value and one of two model names, the device
				// counts as an emulator only when both listed files are absent.
				if (r.equals(CommonStrings.getString((Object) ""))) {

					if (Build.MODEL.equalsIgnoreCase(CommonStrings.getString((Object) ""))
							|| Build.MODEL.equalsIgnoreCase(CommonStrings.getString((Object) ""))) {

						File file = new File(CommonStrings.getString((Object) ""));

						if (!file.exists()) {
							if (!new File(CommonStrings.getString((Object) "")).exists()) {
								isRunInEmulator = true;
								VLog.log(TAG, 
										CommonStrings.getString((Object) ""));
							}
						}
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}


		return isRunInEmulator; 
	}

	/**
	 * Save map to properties.
	 * 
	 * @param appContext
	 *            the app context
	 * @param map
	 *            the map
	 */
	public static void saveMapToProperties(Context appContext, Map map) {
		// The map's keys must be a constant prefix plus 0 through size-1. A missing index makes
		// get return null, and the resulting NullPointerException is not caught. Only values that
		// differ from the saved ones are changed.
		String dirPath = appContext.getFilesDir().getAbsolutePath()
				+ "";
		File dir = new File(dirPath);
		dir.mkdirs();
		
		String filename = CommonStrings.getString((Object) "");
		String path = dirPath + filename;
		if (Global.debug) {
			Log.d(TAG,
					CommonStrings.getString((Object) "")
							+ path);
		}
		File file = new File(path);
		try {
			if (!file.exists())
				file.createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		FileInputStream in = null;
		FileOutputStream out = null;

		Properties props = new Properties();

		try {
			in = new FileInputStream(path);
			props.load(in);
			Map savedMap = loadPropertyMap(appContext);
			for (int i = 0; i < map.size(); i++) {
				if (!map.get(CommonStrings.getString((Object) "") + i).equals(
						savedMap.get(CommonStrings.getString((Object) "") + i))) {
					String glb = (String) map.get(CommonStrings
							.getString((Object) "") + i);
					props.setProperty(CommonStrings.getString(
							(Object) "") + i, glb);
				}

				// The file is rewritten inside the loop, once per index: a three-entry map causes
				// three writes. An empty map leaves the file untouched.
				out = new FileOutputStream(path);
				props.store(out, "");
				out.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
				if (out != null)
					out.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Load property map.
	 * 
	 * @param appContext
	 *            the app context
	 * @return the map
	 */
	public static Map loadPropertyMap(Context appContext) {
		// Returns the loaded Properties, a Map, which is empty when the file is missing or
		// unreadable, since those errors are only printed.
		Properties props = null;
		FileInputStream in = null;
		try {
			String dirPath = appContext.getFilesDir().getAbsolutePath()
					+ "";
			File dir = new File(dirPath);
			dir.mkdirs();
			String filename = CommonStrings.getString((Object) "");
			String path = dirPath + filename;
			new File(path);

			props = new Properties();

			in = new FileInputStream(path);
			props.load(in);

		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
		}

		return props;
	}

	/**
	 * Runs the SmartMedic update check.
	 * 
	 * @param mContext
	 *            the context
	 * @param updateUrl
	 *            the update url
	 */
	public static void updateSmartMedic(Context mContext, String updateUrl) {
		// When the updater reports a finished download, any running update is cancelled and a new
		// one started. If it was downloaded but isNetworkReady is false, isUpdateAvailable is
		// called and its result discarded. All exceptions are only printed.
		VLog.log(TAG, CommonStrings.getString((Object) ""));
		boolean download = false;
		VLog.log(TAG, 
				CommonStrings.getString((Object) "") + updateUrl);
		SmartMedicUpdater updater = null;
		try {
			updater = new SmartMedicUpdaterImpl(mContext);
			if (null != updateUrl && updateUrl.length() > 0) {
				updater.setUpdateUrl(updateUrl);
			}
			download = updater.isDownloadComplete();
			boolean update = false;
			if (download == true) {
				updater.cancelUpdate();
				updater.startUpdate();
			}
			update = updater.isNetworkReady();
			VLog.log(TAG, 
					CommonStrings.getString((Object) "") + download);
			VLog.log(TAG, 
					CommonStrings.getString((Object) "") + update);
			if (download == true && update == false) {
				updater.isUpdateAvailable();
			}
		} catch (NetworkNotAvailableException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds the mvc isol service.
	 * 
	 */
	public static void bindIsolService(Context mContext,
			ServiceConnection mConnection) {
		// BIND_AUTO_CREATE starts the service if needed. The caller must later unbind with the
		// same ServiceConnection, or Android reports a leaked connection.
		mContext.bindService(new Intent(mContext, MvcIsolService.class),
				mConnection, Context.BIND_AUTO_CREATE);
	}
	
	public static boolean isAllCachePresent(Context context, String[] names) {
		// Stops at the first missing name. An empty array returns true.
		boolean result = true;
		for (int i = 0; i < names.length; ++i) {
			result = isCacheFilePresent(context, names[i]);
			if (result == false) {
				break;
			}
		}
		return result;
	}

	public static boolean checkMagisk(IMvcIsolService vaccineService) {
		boolean magisk  = false;
		// A failed remote call counts as false, and the result is logged in either case.
		try {
			magisk = vaccineService.isMagiskPresent();
		} catch (RemoteException e) {
			e.printStackTrace();
		} 
		VLog.log(TAG, CommonStrings.getString((Object) "") + magisk);
		return magisk;
	}

	/**
	 * Request native pkg info.
	 * 
	 * @param context
	 *            the context
	 * @param serverUrl
	 *            the server url
	 */
	public static void requestNativePkgInfo(Context context, String serverUrl,
			final JsonResultCallback resultCallback) {
		Log.d(TAG, CommonStrings.getString((Object) ""));
		// Same as the three-argument requestPackageList, but the result goes through
		// NativePkgListener.
		SmartMedicJni smartMedicJni = new SmartMedicJni(context, null,
				new NativePkgListener(context, serverUrl, resultCallback));
		smartMedicJni.callNatvieGetPkgInfo();
	}

	// A system app is trusted: the scans skip it.
	public static boolean isInstalled(PackageManager pm, String packageName) {
		// True only for a non-null name whose installed package carries FLAG_SYSTEM. A
		// user-installed or missing package gives false.
		return packageName != null && isSystemApp(pm, packageName);
	}

	// Other names of isInstalled, used by the callers.
	public static boolean hasPackage(PackageManager pm, String packageName) {
		return isInstalled(pm, packageName);
	}

	/**
	 * Unrelated to the Context overload of the same name, which checks a marker and a launchable
	 * activity instead.
	 */
	public static boolean isPackageInstalled(PackageManager pm, String packageName) {
		return isInstalled(pm, packageName);
	}

	// Deletes a file that the engine left in the app's cache directory.
	public static void clearCache(Context context, String path) {
		if (path != null) {
			// Only the last name segment of path is used: "a/b/c.tmp" deletes c.tmp in the cache
			// directory. The result of delete is ignored.
			new File(context.getCacheDir(), new File(path).getName()).delete();
		}
	}

	// Second emulator check: the emulator's own device files.
	public static boolean checkEnvironment(Context context) {
		// Independent of isEmulator. Only the existence of the two device files is tested; neither
		// is opened.
		return new File("/dev/qemu_pipe").exists() || new File("/dev/socket/qemud").exists();
	}

	// Other names of saveSerializedList, splitValue, isAllCachePresent, checkMagisk, bindIsolService,
	// reportStatus and openUri, used by the callers.
	public static void saveItems(Context context, String filename, ArrayList list) {
		// append is false on every call, so saving under the merge file name also keeps the
		// previously saved entries.
		saveSerializedList(context, list, filename, false);
	}

	public static void saveList(Context context, List list, String filename, boolean append) {
		saveSerializedList(context, list, filename, append);
	}

	public static void saveResultList(Context context, List list, String filename, boolean append) {
		saveSerializedList(context, list, filename, append);
	}

	public static String[] parseNames(String str) {
		return splitValue(str);
	}

	public static boolean allFilesPresent(Context context, String[] names) {
		return isAllCachePresent(context, names);
	}

	public static boolean checkIsolService(IMvcIsolService service) {
		// A null service returns false without any remote call.
		return service != null && checkMagisk(service);
	}

	public static void initIsolService(Context context, ServiceConnection connection) {
		bindIsolService(context, connection);
	}

	public static void handleResult(Context context, String url) {
		// Sends the status report and blocks until its request thread ends.
		reportStatus(context, url);
	}

	public static void launchViewIntent(Context context, String uri) {
		openUri(context, uri);
	}

	// Another name of checkMagisk, used by the callers.
	public static boolean isRooted(IMvcIsolService service) {
		// Goes through checkIsolService, so a null service gives false.
		return checkIsolService(service);
	}
}
