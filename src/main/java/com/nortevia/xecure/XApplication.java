/*
 * An Application subclass that exposes itself through a static instance set in onCreate and keeps
 * process-wide state in static fields. A concurrent key/value map holds shared data such as the
 * login flag and the user JSON, which the login and user-info helpers read back. An activity
 * lifecycle callback counts started activities to derive the foreground, background and terminate
 * status that the status getters report. Preference helpers read the "ONBANK" preference file, and
 * a pair of methods registers and unregisters a receiver for package broadcasts and clears two
 * notifications.
 */
package com.nortevia.xecure;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.multidex.MultiDex;

import com.WellaVik.mVaccine.b2b2c.receiver.ScanReceiver;
import com.nortevia.xecure.util.EnvironmentConfig;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import kr.co.cu.commonmodule.define.AppDefine;
import kr.co.cu.commonmodule.utils.LogUtil;
import kr.co.cu.onbank.cookie.CookieManager;
import kr.co.cu.onbank.utils.PreferenceUtil;
import kr.co.cu.onbank.utils.StringUtil;
import kr.co.cu.onbank.web.SHWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class XApplication extends Application {

	private static final String TAG = XApplication.class.getName();
	private boolean isInit = false;

	protected int mResultValueFromVerifyErrorWindow = -1;
	protected int mMediaIDForSignCertSelectWindow = -1;
	protected String m_P_assW_ordForSignCertSelectWindow = "";
	protected String mSubjectDNForSignCertSelectWindow = "";

	// Key for passing and receiving value by using Intent(Sign certificate
	// storage selection window)
	public static final String mRandomValueKey = "random_value_key";

	/**
	 * These are Intent extra keys, and a sender and a receiver must use the same string, so
	 * changing a value here changes what both sides exchange.
	 */
	public static final String mCallModeForSignCertSelectWindowKey = "call_mode_for_sign_cert_select_window";
	public static final String m_P_assW_ordKey = "password_key";
	public static final String mMediaIDKey = "media_id_key";
	public static final String mSubjectRDNKey = "subject_rdn_key";
	public static final String mSignFileCertInfo = "sign_file_cert_info";
	public static final String mUsimSignCertResultKey = "usim_sign_cert_result";

	public static final String mICCertificateIndex = "iccertificate_index_key";
	public static final String mICToken = "ictoken_connect_key";

	// For changing mobile E-signature password
	public static final String mIssuerRDN = "issuer_rdn_key";
	public static final String mCertSerial = "cert_serial_key";
	public static final String mNewE_ncryptedDataKey = "new_e_ncrypted_data_key";
	public static final String mE_ncryptedDataKey = "e_ncrypted_data_key";
	public static final String mOldPasswordKey = "old_password_key";


	public static SHWebView mMainWebview;

	/**
	 * These are public mutable flags shared across the process: onCreate resets isStart to true,
	 * while isSplash and isLogout keep their values until other code sets them.
	 */
	public static boolean isStart = true;
	public static boolean	isSplash	= false;
	public static boolean	isLogout 	= false;

	/**
	 * Backs setGlobalData, getGlobalData and removeGlobalData. As a ConcurrentHashMap it rejects
	 * null keys and values, so storing null throws NullPointerException and removeGlobalData must
	 * be used to clear an entry.
	 */
	private static ConcurrentHashMap<String, Object> globalData = new ConcurrentHashMap<>();

	public void setInit(boolean init) {
		isInit = init;
	}

	public boolean isInit() {
		return isInit;
	}

	private static XApplication mInstance;
	private PreferenceUtil mPreferenceUtil;

	/**
	 * Returns null until onCreate has stored the instance.
	 */
	public static Context getContext() {
		return mInstance;
	}

	public static XApplication getInstance() {
		return mInstance;
	}

	/**
	 * Read from EnvironmentConfig once, when this class is initialized.
	 */
	public static final Class<?> mMainActivityClass = EnvironmentConfig.mMainActivityClass;

	/* App 종료 감지 */
	public enum	AppStatus {
		BACKGROUND,
		RETURNED_TO_FOREGROUND,
		FOREGROUND,
		TERMINATE;
	}

	/**
	 * Null until the first activity starts; only the lifecycle callbacks registered in onCreate
	 * assign it.
	 */
	private static AppStatus mAppStatus;
	/**
	 * Number of activities started but not yet stopped; every status change is decided from this
	 * count.
	 */
	private static int running = 0;

	public AppStatus getAppStatus() {
		return mAppStatus;
	}

	public boolean	isBackground() {
		// A null status means no activity has started yet, which counts as not background.
		if(null == mAppStatus) {
			return	false;
		}

		return	mAppStatus.ordinal() == AppStatus.BACKGROUND.ordinal();
	}

	/**
	 * 백그라운드에서 포그라운드로 돌아온 상태인지 반환한다.
     */
	public boolean	isReturnedForeground() {
		return (mAppStatus == AppStatus.RETURNED_TO_FOREGROUND);
	}

	/**
	 * 종료를 알려주기 위한 상태를 제공한다.
	 */
	public boolean	isTerminate() {
		return (mAppStatus == AppStatus.TERMINATE);
	}
	/* //App 종료 감지 */

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.d(TAG, "XApplication : onCreate ");
		// Set first so that getInstance and getContext work for everything that follows, including
		// the callbacks.
		mInstance = this;

		isStart = true;

		CookieManager.setCookieManager(getApplicationContext());
		// The app context that push and the integrity check take from WebRTC's ContextUtils.
		org.webrtc.ContextUtils.initialize(getApplicationContext());

		/* App 라이프사이클 감지 */
		registerActivityLifecycleCallbacks (new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				LogUtil.i("Application_Lifecycle", ":::::::::: onActivityCreated(" + (activity == null ? "NULL" : activity.getLocalClassName()) + ", " + (savedInstanceState != null ? savedInstanceState.toString() : "NULL") + ")" );
			}

			// Counting up from zero, the first started activity gives running 1 and
			// RETURNED_TO_FOREGROUND, both at launch and after a return from background. A second
			// activity starting before the first stops gives 2 and FOREGROUND. A drop from 2 back
			// to 1 on stop leaves FOREGROUND in place, because only the zero case changes status
			// there.
			@Override
			public void onActivityStarted(Activity activity) {
				running++;
				// FG --> BG --> FG
				if(running == 1) {
					// BG --> FG
					mAppStatus = AppStatus.RETURNED_TO_FOREGROUND;
				} 
				else if (running > 1) {
					// FG 상태
					mAppStatus = AppStatus.FOREGROUND;
				} 	

				LogUtil.i("Application_Lifecycle", ":::::::::: onActivityStarted(" + (activity == null ? "NULL" : activity.getClass().getSimpleName()) + ") - AppStatus : " + mAppStatus.name());
			}

			@Override
			public void onActivityResumed(Activity activity) {
				LogUtil.i("Application_Lifecycle", ":::::::::: onActivityResumed(" + (activity == null ? "NULL" : activity.getClass().getSimpleName()) + ")" + ", running : " + running);
			}

			@Override
			public void onActivityPaused(Activity activity) {
				LogUtil.i("Application_Lifecycle", ":::::::::: onActivityPaused(" + (activity == null ? "NULL" : activity.getClass().getSimpleName()) + ")");
			}

			// The status becomes BACKGROUND only when the count reaches 0 after the last visible
			// activity stops. Moving between activities does not reach 0, because the next
			// activity starts before the previous one stops.
			@Override
			public void onActivityStopped(Activity activity) {
				running--;

				if (running == 0) {
					// FG --> BG
					mAppStatus = AppStatus.BACKGROUND;
				}

				LogUtil.i("Application_Lifecycle", ":::::::::: onActivityStopped(" + (activity == null ? "NULL" : activity.getClass().getSimpleName()) + ") - AppStatus : " + mAppStatus.name());
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
				LogUtil.i("Application_Lifecycle", ":::::::::: onActivitySaveInstanceState(" + (activity == null ? "NULL" : activity.getLocalClassName()) + (outState != null ? outState.toString() : "NULL") + ")" );
			}

			// TERMINATE is set only when an activity is destroyed while none is started, for
			// example after the last activity is stopped (BACKGROUND) and then destroyed.
			// Destroying one activity while another is visible keeps the status.
			@Override
			public void onActivityDestroyed(Activity activity) {
				LogUtil.i("Application_Lifecycle", ":::::::::: onActivityDestroyed(" + (activity == null ? "NULL" : activity.getLocalClassName()) + ")" + ", running : " + running);

				if(running == 0) {
					mAppStatus = AppStatus.TERMINATE;
				}
			}
		});
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Installing MultiDex here, before onCreate, lets classes from secondary dex files load
		// during the rest of startup.
		MultiDex.install(this);
	}

    /**
     * Only flips the flag the first time and does no other setup; setInit(false) lets it run
     * again.
     */
    public void init() {
		if(isInit) { return; }

		isInit = true;
	}

	public String getServerType() {
		// Uses a fresh PreferenceUtil on each call for the same "ONBANK" file; when nothing was
		// saved, the name of AppDefine.SERVER_TYPE is returned.
		PreferenceUtil preferenceUtil = new PreferenceUtil(getApplicationContext(), "ONBANK");
		return preferenceUtil.getString("PREF_SERVER_TYPE", AppDefine.SERVER_TYPE.name());
	}

	public void setServerType(String serverType) {
		PreferenceUtil preferenceUtil = new PreferenceUtil(getApplicationContext(), "ONBANK");
		preferenceUtil.setString("PREF_SERVER_TYPE", serverType);
	}

	/**
	 * Drops the cached helper so that the next getPreference call builds a new one.
	 */
	public void resetPreference() {
		mPreferenceUtil = null;
	}

	public PreferenceUtil getPreference() {
		// Created lazily on first use and reused afterwards.
		if(mPreferenceUtil == null) {
			mPreferenceUtil = new PreferenceUtil(getApplicationContext(), "ONBANK");
		}

		return	mPreferenceUtil;
	}

	public String getPreferenceValue(String key) {
		return	getPreference().getString(key);
	}

	public static boolean isLogin() {
		// A missing flag counts as logged out, and only the exact string "Y" counts as logged in.
		// Any stored value must be a String because of the cast.
		String loginYn = XApplication.getGlobalData("PREF_LOGIN_YN") != null ? (String) XApplication.getGlobalData("PREF_LOGIN_YN") : "";
		return	loginYn.equals("Y");
	}

	public static JSONObject getUserInfo() {
		String isLogin = XApplication.getGlobalData("PREF_LOGIN_YN") != null ? (String) XApplication.getGlobalData("PREF_LOGIN_YN") : "";

		// The user JSON is not read unless the flag says logged in, so user info left in the map
		// after logout is not returned.
		if(!"Y".equals(isLogin)) {
			return	new JSONObject();
		}

		Object userInfo = XApplication.getGlobalData("ONBANK_USER_INFO");
		// A stored value that fails to parse is logged and falls through to an empty object, so
		// every path returns a non-null JSONObject.
		if(StringUtil.isNotEmpty(userInfo)) {
			try {
				return new JSONObject(userInfo.toString());
			} catch (JSONException e) {
                LogUtil.e(TAG, e.getMessage(), e);
			}
		}

		return new JSONObject();
	}
	/**
	 * An empty subKey selects the top-level lookup in the static overload.
	 */
	public String getUserGlobalDataValue(String key) {
		return	getUserGlobalDataValue(key, "");
	}

	/**
	 * With stored user info {"a":{"b":"1"}}, key "a" with subKey "b" gives "1", while key "a" with
	 * an empty subKey returns the nested object as text through optString. Missing stored info, a
	 * missing top-level key under an empty subKey, or a parse error (logged) all yield "".
	 */
	public static String getUserGlobalDataValue(String key, String subKey) {
		if(XApplication.getGlobalData("ONBANK_USER_INFO") != null) {
			String userInfo = (String) XApplication.getGlobalData("ONBANK_USER_INFO");
			try {
				JSONObject jsonObject = new JSONObject(userInfo);
				LogUtil.d(TAG, "getUserGlobalDataValue : " + jsonObject);
				if(StringUtil.isNotEmpty(jsonObject)) {
					if(StringUtil.isEmptyString(subKey)) {
						return jsonObject.optString(key);
					}

					JSONObject subObj = jsonObject.optJSONObject(key);
					if(StringUtil.isNotEmpty(subObj)) {
						return subObj.optString(subKey);
					}
				}
			} catch (JSONException e) {
                LogUtil.e(TAG, e.getMessage(), e);
			}
		}

		return "";
	}

	/**
	 * Reads a map stored in preferences rather than the in-memory global data, so its result can
	 * differ from getUserGlobalDataValue. A key absent from the map returns null, while a missing
	 * map returns "".
	 */
	public String getUserPreferenceValue(String key) {
		HashMap<String, String> info = getPreference().getHashMap("ONBANK_USER_INFO");
		if(info != null) {
			return info.get(key);
		}

		return "";
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		LogUtil.d(TAG, "XApplication : onLowMemory ");
	}

	// 백그라운드로 가거나, 메모리 부족이 발생했을 때 호출되며, 이를 통해 앱의 상태를 알 수 있다.
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		LogUtil.d(TAG, "XApplication : onTrimMemory " + level);
	}

	private static String webUrl = "";

	public static void setGlobalData(String key, Object value) {
		globalData.put(key, value);
	}

	public static Object getGlobalData(String key) {
		return globalData.get(key);
	}

	public static void removeGlobalData(String key) {
		globalData.remove(key);
	}

	/**
	 * @desc mVaccine 서비스 시작
	 */
	public void mVaccineServiceStart() {
		// Returns early when a receiver is already registered, so repeated calls do not register a
		// second one.
		if (mScanReceiver != null) {
			return;
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_INSTALL);
		filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
		filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
		// Package broadcasts carry a package: data URI, and a filter with actions but no data
		// scheme would not match them.
		filter.addDataScheme("package");

		mScanReceiver = new ScanReceiver();
		registerReceiver(mScanReceiver, filter);
	}

	/**
	 * @desc mVaccine 서비스 종료
	 */
	public void mVaccineServiceStop() {
		// Unregister failures are logged and swallowed, and the field is cleared either way so
		// that a later start registers afresh.
		if (mScanReceiver != null) {
			try {
				unregisterReceiver(mScanReceiver);
			}
			catch (Exception e) {
                LogUtil.e(TAG, e.getMessage(), e);
			}
			mScanReceiver = null;
		}
		// Cancels any notifications posted under these two fixed ids; this step runs even when no
		// receiver was registered.
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager != null) {
			notificationManager.cancel(12345);
			notificationManager.cancel(123456);
		}
	}

	private ScanReceiver mScanReceiver;
}
