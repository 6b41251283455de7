package com.ixvivia.appiron.android;

import ai.sec.obf.AppIronServiceConnection;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.ixvivia.appiron.android.service.AppIronService;
import com.ixvivia.appiron.android.service.IAppIronService;

import java.security.InvalidParameterException;

import javax.net.ssl.TrustManager;

/**
 * AppIron class.
 * 
 * <p>
 * This class loads AppIron Library and provides an AppIron facility.
 * This class is singleton.
 * </p>
 * 
 */
public class AppIron {
	
	private static final String EMPTY_NAME = "";

	private boolean isServiceBound = false;
	private IAppIronService appIronService = null;

	private TrustManager[] trustManagers = null;

	/**
	 * Native library load mode
	 */
	private static final int MODE_DEFAULT = 2;
	private static final int MODE_RESULT_ONLY = 0;
	private static final int MODE_FULL = 1;

	private static int libraryMode = MODE_DEFAULT;

	static {
		if (libraryMode == MODE_FULL) {
			System.loadLibrary(HttpPostClient.decodeString(""));
			System.loadLibrary(AppIronResult.decode(""));
			System.loadLibrary(HttpPostClient.decodeString(""));
		} else if (libraryMode == MODE_RESULT_ONLY) {
			System.loadLibrary(AppIronResult.decode(""));
		} else if (libraryMode == MODE_DEFAULT) {
			System.loadLibrary(HttpPostClient.decodeString(""));
			System.loadLibrary(AppIronResult.decode(""));
		}

		System.loadLibrary(EMPTY_NAME);
	}

	private final Context appContext;

	// Used by the service connection to update the binding state
	public static IAppIronService setAppIronService(AppIron appIron, IAppIronService service) {
		appIron.appIronService = service;
		return service;
	}

	public static boolean setServiceBound(AppIron appIron, boolean bound) {
		appIron.isServiceBound = bound;
		return bound;
	}

	public IAppIronService getAppIronService() {
		return appIronService;
	}
	
	public boolean isAppIronServiceBound() {
		return isServiceBound;
	}

	/**
	 * Retrieves the AppIron object which is a singleton instance.
	 * 
	 * <p>
	 * Use this method to get the reference of the Appiron object to use it.
	 * </p>
	 * 
	 * @param context - Context of the application
	 * @return AppIron object
	 * 
	 */
	public static synchronized AppIron getInstance(Context context) {
		
		if (instance == null) {
			instance = new AppIron(context);
		}

		return instance;
	}

	/**
	 * AppIron constructor
	 */
	private AppIron(Context context) {
		
		appContext = context.getApplicationContext();

		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			packageName = pInfo.packageName;
			versionInfo = pInfo.versionName + HttpPostClient.decodeString("") + pInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * AppIron singleton instance
	 */
	private static AppIron instance = null;
	
	private String packageName;
	private String versionInfo;
	
	@Deprecated
	public synchronized String authenticate(String controllerUrl) {

		return authApp(appContext, controllerUrl, packageName, versionInfo,
				30000, 30000);
		
	}

	@Deprecated
	public synchronized String authenticate(String controllerUrl, int timeout) {

		if (timeout < 1000 || timeout > 60000) {
			throw new RuntimeException(AppIronResult.decode(""));
		}
		return authApp(appContext, controllerUrl, packageName, versionInfo,
				timeout, timeout);
		
	}

	@Deprecated
	public synchronized String authenticateWithParams(String controllerUrl, String appPackageName, String appVersion) {

		return authApp(appContext, controllerUrl, appPackageName, appVersion,
				30000, 30000);
		
	}
	
	/**
	 * Performs an authentication.
	 * 
	 * <p>
	 * Use this method to perform a AppIron authentication.
	 * The Timeout of connection and read is able to set up.
	 * </p>
	 * 
	 * @param controllerUrl - Controller URL
	 * @param timeout - Timeout seconds(ms in milisecond) for connection and reading
	 * @return AppIronResult object for authentication result
	 * @throws AppIronException if the error occurred 
	 */
	public synchronized AppIronResult authenticateApp(String controllerUrl, int timeout) throws AppIronException {
		String result = null;
		
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new RuntimeException(HttpPostClient.decodeString(""));
		}
		
		if (controllerUrl == null || controllerUrl.length() == 0) {
			throw new InvalidParameterException(AppIronResult.decode(""));
		}
		if (timeout < 1000 || timeout > 60000) {
			throw new InvalidParameterException(HttpPostClient.decodeString(""));
		}
		HttpPostClient client = HttpPostClient.create(controllerUrl, timeout, trustManagers);
		result = newAuthApp(appContext, packageName, versionInfo, client);

		int resultCode = Integer.parseInt(result.substring(0, 4));
		if (resultCode == 0) return new AppIronResult(getSessionId(), getToken());
		
		if (resultCode/100 == 11)
			throw new AppIronException(resultCode, String.format(AppIronResult.decode(""), result.substring(4)));
		if (resultCode == 8000)
			throw new AppIronException(resultCode, HttpPostClient.decodeString(""));
		switch (resultCode) {
			case 9001:
				throw new AppIronException(resultCode, AppIronResult.decode(""));
			case 9002:
				throw new AppIronException(resultCode, HttpPostClient.decodeString(""));
			case 9003:
				throw new AppIronException(resultCode, AppIronResult.decode(""));
			case 9004:
				throw new AppIronException(resultCode, HttpPostClient.decodeString(""));
			default:
				throw new AppIronException(resultCode, AppIronResult.decode(""));
		}
	}

	/**
	 * Sets trust store (Optional)
	 * 
	 * <p>
	 * Use this method to set trust store to support secure communication
	 * </p>
	 * 
	 * @param trustManagers - Array of TrustManager
	 */
	public void setTrustManagers(TrustManager[] trustManagers) {
		this.trustManagers = trustManagers;
	}

	private native String newAuthApp(Context context, String appPackageName, String appVersion,
									 HttpPostClient client);
	public native String authApp(Context context, String controllerUrl,
			String appPackageName, String appVersion, int connectTimeout,
			int readTimeout);	

	public native String getSessionId();
	public native String getToken();
	
	private final ServiceConnection serviceConnection = new AppIronServiceConnection(this);

	private void bindAppIronService() {
		if (!isServiceBound) {
			Intent intent = new Intent(appContext, AppIronService.class);
			appContext.getApplicationContext().bindService(intent,
					serviceConnection, Context.BIND_AUTO_CREATE);
		}
	}

	private void unbindAppIronService() {
		if (isServiceBound) {
			appContext.getApplicationContext().unbindService(serviceConnection);
			isServiceBound = false;
		}
	}

	
}
