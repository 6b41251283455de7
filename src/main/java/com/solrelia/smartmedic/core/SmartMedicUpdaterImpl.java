/*
 * Runs the update cycle of an anti-malware engine on Android. It compares stored remote update
 * information with locally recorded state, checks the license either through RSLicenseChecker or
 * by matching a key and a date window, then downloads, unpacks, verifies and records pattern and
 * engine files. State is held in two maps. updateInfo is loaded from UpdateDao by cancelUpdate.
 * configMap is reloaded from UpdateDao by many getters, and the update steps fill it and persist
 * it with Util.saveUpdateMap. performUpdate runs isUpdateAvailable, verifyUpdate and
 * isUpdateDownloaded in that order, and results reach the user as message codes posted to a
 * handler on the main looper.
 */
package com.solrelia.smartmedic.core;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.bitdefender.antimalware.BDOfflineAVException;
import com.bitdefender.antimalware.BDOfflineAVSDK;
import com.bitdefender.antimalware.BDOfflineUpdateException;
import com.bitdefender.antimalware.BDOfflineUpdater;
import com.bitdefender.antimalware.DebuggingLogInterface;
import com.bitdefender.antimalware.UpdaterProgressInterface;
import com.dalleria.license.RSLicenseChecker;
import com.dalleria.mvaccine.crypto.CryptoSession;
import com.dalleria.mvaccine.crypto.SealedText;
import com.dalleria.mvaccine.crypto.BerCodec;
import com.dalleria.mvaccine.crypto.CryptoException;
import com.solrelia.smartmedic.CheckIntegrity;
import com.solrelia.smartmedic.CompressionUtil;
import com.solrelia.smartmedic.NetworkNotAvailableException;
import com.solrelia.smartmedic.SmartMedic;
import com.solrelia.smartmedic.SmartMedicUpdater;
import com.solrelia.smartmedic.VLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Map;

/**
 * Also serves as the BDOfflineUpdater progress listener: isUpdateDownloaded registers the instance
 * itself, so the updater calls downloadingFile while it runs.
 */
public final class SmartMedicUpdaterImpl implements SmartMedicUpdater,
		UpdaterProgressInterface {

	/**
	 * Static, so one progress handler is shared by every instance and by the static sendProgress;
	 * it stays null until setProgressHandler is called, and progress is then dropped.
	 */
	static Handler progressHandler = null;
	/**
	 * Turns the numeric codes posted by the update methods into toasts or debug logs. The codes
	 * used here are 8 for expiry or license code -308, 9 for no valid license, 10 and 11 for
	 * failed downloads, 12 and 13 for empty or missing update info, and 14 for other negative
	 * license codes.
	 */
	final class UpdateHandler extends Handler {
		public UpdateHandler(Looper looper) {
			super(looper);
		}

		public UpdateHandler() {
			super();
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			VLog.log("SmartMedic", SealedText.decode((Object) ""));
			// Only msg.what is examined, except for code 14, which also reads msg.obj; any code
			// not listed falls to default and does nothing.
			switch (msg.what) {
			case 7:
			case 8:
				String text = toastMessage;
				// toastMessage is static and set by setUpdateMessage, so whichever instance set it
				// last controls this text; a message of five characters or fewer is replaced by a
				// fixed decoded text.
				if (toastMessage.length() <= 5) {
					text = CryptoException.decode("");
				}
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
				break;
			case 9:
				Toast.makeText(context, SealedText.decode((Object) ""),
						Toast.LENGTH_SHORT).show();
				return;
			case 10:
				if (Constants.debug)
					Log.e("SmartMedic",
							CryptoException.decode(""));
				break;
			case 11:
			case 12:
				if (Constants.debug)
					Log.e("SmartMedic", SealedText.decode((Object) ""));
				break;
			case 13:
				text = CryptoException.decode("");
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
				return;
			case 14: // obj는 라이센스 검사 결과 코드
				// The cast assumes the sender used Message.obtain with an Integer, as the license
				// failure branches below do; sending code 14 without an obj would throw here.
				int code = (Integer) msg.obj;
				text = SealedText.decode((Object) "") + code + CryptoException.decode("");
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Created anew on each isUpdateDownloaded call; avEngine holds the engine loaded afterwards
	 * only until it is destroyed in that same call.
	 */
	BDOfflineUpdater updater;
	BDOfflineAVSDK avEngine;

	/**
	 * Candidate servers selected by setServerType; each one is passed through
	 * Constants.localServer before it is stored in updateUrl.
	 */
	private static final String DEFAULT_URL = "http://upgrade.bitdefender.com";
	private static final String DEV_URL = "https://download.updates.example/VACCINE/BD3_PAT_DEV";
	private static final String RELEASE_URL = "https://download.updates.example/VACCINE/BD3_PAT_REL";

	/**
	 * Static, so a value set by setUpdateUrl or setServerType before construction survives; the
	 * constructor fills in the default only while it is still null.
	 */
	private static String updateUrl;

	// 업데이트시 UI 아래에 현황 토스트출력을위한 문자열
	private static String toastMessage = "";

	/**
	 * Remote update description loaded from UpdateDao by cancelUpdate; it stays null until that
	 * load succeeds, and every reader assumes it is non-null.
	 */
	Map updateInfo = null;
	/**
	 * Locally recorded update state. It is replaced, not merged, whenever a getter reloads it, so
	 * any entries put into it must be saved before such a reload.
	 */
	Map configMap = null;
	/**
	 * Always set by the constructor, so the null checks before each send never fail in practice.
	 */
	UpdateHandler handler = null;
	ConfigDao configDao;

	Context context;

	boolean updateFlag;

	AutoConnections autoConnections;
	String lastVersion;
	String localVersion;

	int errorCount = 0;

	Map pendingMap = null;

	boolean debugFlag;
	OnUpdateListener listener;

	/**
	 * Only isUpdateDownloaded reads this flag; when it is false that method returns false before
	 * touching the engine updater.
	 */
	boolean enabled;

	UpdateDao updateDao;

	/**
	 * URL 설정하는 메서드.
	 */
	@Override
	public void setUpdateUrl(String url) {
		// Stored in the static field, so the new URL applies to every instance on its next
		// isUpdateDownloaded call.
		updateUrl = url;
		VLog.log(null, CryptoSession.decode("") + updateUrl);
	}

	/**
	 *
	 * @return 새로운 버전이 있으면 false
	 */
	@Override
	public boolean isNetworkReady() throws NetworkNotAvailableException {
		// Returns false only when the remote version, after a regex strip and integer parse, is
		// greater than the local one; missing or empty update info, equal strings and a matching
		// sentinel version all return true. A NumberFormatException from either parse reaches the
		// caller.
		if (Constants.debug)
			Log.d("SmartMedic", CryptoSession.decode(""));
		// Loads updateInfo lazily; if the load fails, the field stays null and the else branch
		// posts code 12.
		if (updateInfo == null) {
			cancelUpdate();
		}

		if (updateInfo != null) {
			// An empty map combined with a license key equal to one decoded value posts code 13
			// instead of 12, so the user sees a different toast for that key.
			if (updateInfo.isEmpty()
					&& Util.getLicenseKey().equals(BerCodec.decode(""))) {
				if (handler != null)
					handler.sendEmptyMessage(13); // Differentiate error
				return true;
			}
			if (updateInfo.isEmpty()) {
				if (handler != null)
					handler.sendEmptyMessage(12); // Differentiate error
				return true;
			}

			String version = null;
			String localver = null;

			// getVersionInfo calls init, which throws when there is no connection; the exception
			// is rethrown with an empty message, so the original text is lost.
			try {
				version = getVersionInfo();
				localver = getLocalPath();
				if (Constants.debug) {
					Log.d("SmartMedic", CryptoSession.decode("") + version);
					Log.d("SmartMedic", BerCodec.decode("") + localver);
				}
			} catch (NetworkNotAvailableException e) {
				e.printStackTrace();
				throw new NetworkNotAvailableException("");
			}

			// Equal strings short-circuit before parsing, so identical versions in any format
			// never reach Integer.parseInt.
			if (version.equals(localver)) { // 버젼 정보가 동일하면
				if (Constants.debug)
					Log.d("SmartMedic", CryptoSession.decode(""));
				return true;
			}
			if(Constants.debug)
			Log.d("SmartMedic", BerCodec.decode("") );
			if (version.equals(CryptoSession.decode(""))) {
				return true;
			}

			// Example: if stripping leaves "105" remote and "104" local, 105 > 104 and false is
			// returned; "104" against "104" falls through to true. A NullPointerException here,
			// from a null local version, is swallowed and also yields true.
			try {
				String remote = version.replaceAll(BerCodec.decode(""), "");
				String local = localver
						.replaceAll(CryptoSession.decode(""), "");

				if (Constants.debug) {
					Log.d("SmartMedic", BerCodec.decode("") + remote);
					Log.d("SmartMedic", CryptoSession.decode("") + local);
				}

				int rm = Integer.parseInt(remote);
				int lm = Integer.parseInt(local);
				if (rm > lm) { // 새로운 버전이 있으면
					VLog.log("SmartMedic", BerCodec.decode(""));
					return false;
				} else { // 새로운 버전이 없으면
					VLog.log("SmartMedic", CryptoSession.decode(""));
				}
			} catch (NullPointerException e) {}

			return true;

		} else {
			if (handler != null)
				handler.sendEmptyMessage(12); // Differentiate error
			return true;
		}
	}

	/**
	 *
	 * @return 업데이트 여부
	 */
	@Override
	public boolean isUpdateNeeded() throws NetworkNotAvailableException {
		// Same decision as isNetworkReady, but the remote value comes from getUpdateInfo and the
		// local one from getUpdateUrl, which reads configMap without reloading it, so the local
		// side reflects the map as it was last loaded or modified in memory.
		if (Constants.debug)
			Log.d("SmartMedic", BerCodec.decode(""));
		if (updateInfo == null) {
			cancelUpdate();
		}

		if (updateInfo != null) {
			if (updateInfo.isEmpty()
					&& Util.getLicenseKey().equals(CryptoSession.decode(""))) {
				if (handler != null)
					handler.sendEmptyMessage(13); // Differentiate error
				return true;
			}
			if (updateInfo.isEmpty()) {
				if (handler != null)
					handler.sendEmptyMessage(12); // Differentiate error
				return true;
			}

			String version = null;
			String localver = null;

			if (Constants.debug) {
				Log.d("SmartMedic", BerCodec.decode("") + configMap);
				Log.d("SmartMedic", CryptoSession.decode("") + updateInfo);
			}

			try {
				version = getUpdateInfo();
				localver = getUpdateUrl();
				if (Constants.debug) {
					Log.d("SmartMedic", BerCodec.decode("") + version);
					Log.d("SmartMedic", CryptoSession.decode("") + localver);
				}
			} catch (NetworkNotAvailableException e) {
				e.printStackTrace();
				throw new NetworkNotAvailableException("");
			}

			if (version.equals(localver)) { // 버젼 정보가 동일하면
				if (Constants.debug)
					Log.d("SmartMedic", BerCodec.decode(""));
				return true;
			}
			if (Constants.debug)
				Log.d("SmartMedic", CryptoSession.decode(""));
			if (version.equals(BerCodec.decode(""))) {
				return true;
			}

			try {
				String remote = version.replaceAll(CryptoSession.decode(""), "");
				String local = localver
						.replaceAll(BerCodec.decode(""), "");

				if (Constants.debug) {
					Log.d("SmartMedic", CryptoSession.decode("") + remote);
					Log.d("SmartMedic", BerCodec.decode("") + local);
				}

				// A remote number greater than the local one returns false; everything else,
				// including a swallowed NullPointerException, reaches the return of true below.
				int rm = Integer.parseInt(remote);
				int lm = Integer.parseInt(local);
				if (rm > lm) { // 새로운 버전이 있으면
					return false;
				}
			} catch (NullPointerException e) {}

			return true;

		} else {
			if (handler != null)
				handler.sendEmptyMessage(12); // Differentiate error
			return true;
		}

	}

	/**
	 * Order matters here: updateDao must exist before loadConfigMap uses it, and loadProperties
	 * runs before the license key is logged, so a key stored in preferences is already copied into
	 * Constants.
	 */
	public SmartMedicUpdaterImpl(Context context) {
		this.context = context;

		// DB셋팅
		configDao = new ConfigDao();
		// A failure to load the configuration DB is only printed, and construction continues with
		// an unloaded ConfigDao.
		try {
			configDao.load(context);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// url지정값이 없으면 bd서버 결정
		if (updateUrl == null) {
			updateUrl = Constants.localServer(DEFAULT_URL);
		}
		loadProperties(context);

		VLog.log("SmartMedic", CryptoSession.decode("") + (Constants.license_key.length() > 0));
		VLog.log("SmartMedic", BerCodec.decode("") + Constants.site_id);

		// 업데이트 인터넷 접속 관련 정보 저장용
		updateDao = new UpdateDao();

		// 와이파이 연결시 정보 저장용
		autoConnections = new AutoConnections(context);
		enabled = true;

		VLog.log("SmartMedic", CryptoSession.decode(""));
		loadConfigMap();

		// On the main thread the no-argument constructor binds to the current looper, which is the
		// main one; from a background thread the main looper is given explicitly so the toasts
		// always run on the UI thread.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			// UI
			handler = new UpdateHandler();
		} else {
			// 백그라운드 서비스
			handler = new UpdateHandler(Looper.getMainLooper());
		}

	}

	@Override
	public String getUpdateMessage() {
		VLog.log("SmartMedic", BerCodec.decode(""));

		// Reloads configMap from storage on every call, replacing whatever the shared field held
		// before.
		configMap = updateDao.loadUpdateMap(context);
		VLog.log("SmartMedic", CryptoSession.decode("") + configMap.get(BerCodec.decode("")));
		return (String) configMap.get(CryptoSession.decode(""));

	}

	/**
	 * Synchronises the license key and site id in both directions: a non-empty value in Constants
	 * is written to ShareProperty, otherwise a non-empty stored value is copied back into
	 * Constants. Empty values on both sides leave the constant unchanged.
	 */
	void loadProperties(Context c) {
		ShareProperty props = ShareProperty.getInstance(c);

		if (Constants.license_key.length() > 0) {
			props.setProperty(CryptoSession.decode(""),
					Constants.license_key);
		} else {
			String key = props.getProperty(BerCodec.decode(""));
			if (key != null && key.length() > 0)
				Constants.license_key = key;
		}

		if (Constants.site_id.length() > 0) {
			props.setProperty(CryptoSession.decode(""),
					Constants.site_id);
		} else {
			String sid = props.getProperty(BerCodec.decode(""));
			if (sid != null && sid.length() > 0)
				Constants.site_id = sid;
		}

	}

	@Override
	public String getDownloadPath() {
		VLog.log("SmartMedic", BerCodec.decode(""));

		// Same reload-and-read pattern as getUpdateMessage; the shared configMap field is
		// overwritten.
		configMap = updateDao.loadUpdateMap(context);
		VLog.log("SmartMedic", CryptoSession.decode("") + configMap.get(BerCodec.decode("")));

		return (String) configMap.get(CryptoSession.decode(""));
	}

	@Override
	public void setPathPrefix(String prefix) {
		if (!prefix.endsWith(""))
			prefix = prefix + "";

		// The three static URLs built here are shared by all instances; engUrl feeds the downloads
		// in verifyUpdate and patUrl those in isUpdateAvailable.
		Constants.comUrl = prefix + BerCodec.decode("");
		Constants.patUrl = prefix + CryptoSession.decode("");
		Constants.engUrl = prefix + BerCodec.decode("");
	}

	/**
	 * Precondition check for getVersionInfo and getUpdateInfo: it throws
	 * NetworkNotAvailableException when AutoConnections reports no connection, and otherwise loads
	 * updateInfo if it has not been loaded yet.
	 */
	void init() throws NetworkNotAvailableException {
		VLog.log("SmartMedic", BerCodec.decode(""));
		// 네트워크 연결 확인이 안되었을경우 종료.
		if (!autoConnections.isConnected()) {
			throw new NetworkNotAvailableException(CryptoSession.decode(""));
		}
		// 업데이트 정보 확인
		if (updateInfo == null) {
			cancelUpdate();
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * @return 업데이트 버전 정보
	 */
	@Override
	public String getVersionInfo() throws NetworkNotAvailableException {
		VLog.log("SmartMedic", BerCodec.decode(""));
		init();

		VLog.log("SmartMedic", CryptoSession.decode("") + updateInfo.get(BerCodec.decode("")));
		return (String) updateInfo.get(CryptoSession.decode(""));
	}

	/**
	 * 업데이트메서드 서버설정 메서드.
	 */
	@Override
	public void setServerType(int server) {
		// Codes 1, 2 and 3 choose the release, development and default server; any other value
		// leaves updateUrl unchanged but still logs it.
		switch (server) {
		case 1:
			updateUrl = Constants.localServer(RELEASE_URL);
			break;
		case 2:
			updateUrl = Constants.localServer(DEV_URL);
			break;
		case 3: // bd서버웹러 직접 업데이트하는 메서드.
			updateUrl = Constants.localServer(DEFAULT_URL);
			break;
		}

		VLog.log(null, BerCodec.decode("") + updateUrl);
	}

	/**
	 * Called once from the constructor; on failure configMap keeps its previous value, which is
	 * null on first construction.
	 */
	private void loadConfigMap() {
		VLog.log("SmartMedic", CryptoSession.decode(""));
		try {
			configMap = updateDao.loadUpdateMap(context);
			VLog.log("SmartMedic", BerCodec.decode("") + configMap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void cancelUpdate() {
		VLog.log("SmartMedic", CryptoSession.decode(""));
		try {
			// Despite the method name, this reloads updateInfo from UpdateDao; isNetworkReady,
			// isUpdateNeeded and init all call it to load the map when it is null. An exception is
			// printed and leaves the field as it was.
			updateInfo = updateDao.loadUpdateInfo(context);
			if (updateInfo != null) {
				VLog.log("SmartMedic", BerCodec.decode("") + updateInfo);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * @return 현재 설치된 업데이트 버전 정보
	 */
	@Override
	public String getLocalPath() {
		VLog.log("SmartMedic", BerCodec.decode(""));
		// Reloads configMap before reading it, so the value returned is the one last persisted by
		// Util.saveUpdateMap or UpdateDao.
		configMap = updateDao.loadUpdateMap(context);
		VLog.log("SmartMedic",CryptoSession.decode("")+configMap.get(BerCodec.decode("")));
		return (String) configMap.get(CryptoSession.decode(""));
	}

	/**
	 * 저장된 설정 맵에서 값을 읽는다 (다시 로드하지 않음).
	 */
	@Override
	public String getUpdateUrl() {
		// Reads the in-memory configMap without reloading it, so it throws NullPointerException if
		// no earlier load succeeded.
		VLog.log("SmartMedic", BerCodec.decode(""));
		VLog.log("SmartMedic", CryptoSession.decode("") + configMap.get(BerCodec.decode("")));
		return (String) configMap.get(CryptoSession.decode(""));
	}

	/**
	 * @return 업데이트 버전 정보
	 */
	@Override
	public String getUpdateInfo() throws NetworkNotAvailableException {
		VLog.log("SmartMedic", BerCodec.decode(""));
		// Behaves like getVersionInfo: init runs first, and if updateInfo is still null afterwards
		// the get throws NullPointerException.
		init();

		VLog.log("SmartMedic", CryptoSession.decode("") + updateInfo.get(BerCodec.decode("")));
		return (String) updateInfo.get(CryptoSession.decode(""));
	}

	@Override
	public void setShowProgress(boolean flag) {
		VLog.log("SmartMedic", CryptoSession.decode(""));
		// Only forwards the flag to AutoConnections.setForceWifi.
		autoConnections.setForceWifi(flag);
	}

	@Override
	public void setUpdateSilent(boolean flag) {
		VLog.log("SmartMedic", BerCodec.decode(""));
		// Only forwards the flag to AutoConnections.setWifiAutoEnable.
		autoConnections.setWifiAutoEnable(flag);
	}

	/**
	 * 업데이트 캐시를 초기화한다.
	 */
	@Override
	public void startUpdate() {
		VLog.log("SmartMedic", CryptoSession.decode(""));

		// Clears only the stored cache; the in-memory updateInfo and configMap are left untouched.
		updateDao.clearUpdateCache(context);
	}

	@Override
	public OnUpdateListener getUpdateListener() {
		return listener;
	}

	@Override
	public void setUpdateMessage(String message) {
		toastMessage = message;
	}

	/**
	 * @param listener
	 *            업데이트 리스너 등록
	 */
	@Override
	public void setUpdateListener(OnUpdateListener listener) {
		this.listener = listener;
	}

	/**
	 * 업데이트 검증 및 후처리
	 */
	@Override
	@SuppressWarnings("resource")
	public boolean verifyUpdate() throws NetworkNotAvailableException {
		// Returns false only after the engine file has passed both integrity checks and been moved
		// into place; every other path returns true and may post a message code. It does not call
		// init, so updateInfo must already be loaded.
		VLog.log("SmartMedic", BerCodec.decode(""));

		boolean licensePassed = false;
		// -999 marks that the license checker produced no code, either because licenseCheck is
		// off, the license file is missing, or checkLicenseData threw; the failure branch below
		// treats it differently from a real negative code.
		int licCode = -999;
		File mVersionFile = null;

		String filesDir = context.getFilesDir().getAbsolutePath() + "";
		String abiStr = "";

		if (Build.CPU_ABI.contains(CryptoSession.decode(""))) {
			abiStr = BerCodec.decode("");
		}
		String downABI = Util.getAbiName(context);


		if (SmartMedic.licenseCheck) {
			// trigger new license checking

			String licenseConfigPath = context.getFilesDir().getAbsolutePath() + ""
						+ Util.getLicenseFileName() + CryptoSession.decode("");
			File mLicenseConfig = new File(licenseConfigPath);
			// Update configuration file
			RSLicenseChecker acx = RSLicenseChecker.getInstance(context);
			VLog.log("SmartMedic", BerCodec.decode("") + mLicenseConfig.exists());
			if (mLicenseConfig.exists()) {
				try {
					licCode = acx.checkLicenseData(Util
							.readFileText(mLicenseConfig));
					licensePassed = licCode >= 0 ? true : false;
					VLog.log("SmartMedic", CryptoSession.decode("") + licCode);
					// A non-negative code is not enough on its own: doubleCheckLicense must also
					// return true, so a code of 0 with a failed double check still leaves
					// licensePassed false.
					if (licCode >= 0)
						licensePassed = acx.doubleCheckLicense();
				} catch (Exception e) {
					// Failed to perform license check, licensePassed is still
					// false
					e.printStackTrace();
				}
			}
			VLog.log("SmartMedic", BerCodec.decode("") + licensePassed);

		}

		// oldVersion is read from configMap before any reload; it names the file deleted after a
		// successful install, or the one passed to verifySignature after a failed check.
		String oldVersion = (String) configMap.get(CryptoSession.decode(""));
		String pvkfile = (String) updateInfo.get(BerCodec.decode(""));
		String pvk = (String) updateInfo.get(CryptoSession.decode(""));
		String minDate = (String) updateInfo.get(BerCodec.decode(""));
		String maxDate = (String) updateInfo.get(CryptoSession.decode(""));

		if (Constants.debug) {
			Log.d("SmartMedic", BerCodec.decode("") + oldVersion);
			Log.d("SmartMedic", CryptoSession.decode("") + pvkfile);
			Log.d("SmartMedic", BerCodec.decode("") + pvk);
			Log.d("SmartMedic", CryptoSession.decode("")+ minDate);
			Log.d("SmartMedic", BerCodec.decode("") + maxDate);
			Log.d("SmartMedic", CryptoSession.decode("") + Util.getLastUpdateDate());
		}

		boolean normalLicense = pvk.equals(Constants.license_key);
		VLog.log("SmartMedic", BerCodec.decode("") + normalLicense);
		boolean isExpired = false;
		if (normalLicense) {
			// Dates are compared as integers. Example: with minDate 100, maxDate 200 and a last
			// update date of 250, 250 > 200 marks the license expired, and normalLicense becomes
			// false.
			if ((Integer.parseInt(minDate) > Integer
					.parseInt(Util.getLastUpdateDate()))
					|| (Integer.parseInt(maxDate) < Integer.parseInt(Util
							.getLastUpdateDate()))) {
				// Force license check is not passed
				VLog.log("SmartMedic", CryptoSession.decode(""));
				isExpired = true;
				normalLicense = false;
			}
		}
		VLog.log("SmartMedic", BerCodec.decode("") + normalLicense);
		// Either the checker result or the key and date match is enough to proceed with the
		// download.
		if (licensePassed || normalLicense) {

			mVersionFile = Util.downloadFile(context, Constants.engUrl, pvkfile
					+ CryptoSession.decode("") + downABI + BerCodec.decode(""), pvkfile
					+ CryptoSession.decode(""));

			// Both the engine archive and its signature archive are needed; their names combine
			// the update file name with the ABI name reported by Util.getAbiName.
			File mVersionFile_sig = Util.downloadFile(context, Constants.engUrl,
					pvkfile + BerCodec.decode("") + downABI
							+ CryptoSession.decode(""), pvkfile + BerCodec.decode(""));

			if ((mVersionFile != null) && (mVersionFile_sig != null)) {
				VLog.log("SmartMedic", CryptoSession.decode("")
						+ mVersionFile.getAbsolutePath());
				VLog.log("SmartMedic", BerCodec.decode("")
						+ mVersionFile_sig.getAbsolutePath());

				String unzipDir = filesDir + CryptoSession.decode("");
				File f_unzipDir = new File(unzipDir);
				// mkdir creates only the last directory level, so filesDir must already exist.
				if (!f_unzipDir.exists())
					f_unzipDir.mkdir();

				File v1 = new File(unzipDir + File.separator + pvkfile + BerCodec.decode(""));
				File v2 = new File(unzipDir + File.separator + pvkfile + CryptoSession.decode(""));

				// Both downloads are moved into the unzip directory before decompression, and each
				// archive unpacks into its own parent directory, which is the unzip directory.
				mVersionFile.renameTo(v1);
				mVersionFile_sig.renameTo(v2);

				try {
					CompressionUtil.decompress(v1.getAbsolutePath(), v1.getParentFile().getAbsolutePath());
					CompressionUtil.decompress(v2.getAbsolutePath(), v2.getParentFile().getAbsolutePath());
					mVersionFile.delete();
					mVersionFile_sig.delete();
				} catch (Exception e) {
					e.printStackTrace();
					mVersionFile.delete();
					mVersionFile_sig.delete();
					// A decompression failure abandons the install and returns true without
					// posting any message code.
					return true;
				}

				// The extracted names depend on abiStr, which is non-empty only when Build.CPU_ABI
				// contains a particular decoded substring.
				File mExtracted_Version = new File(unzipDir + File.separator + BerCodec.decode("") + abiStr + CryptoSession.decode(""));
				File mExtracted_Sig = new File(unzipDir + File.separator + BerCodec.decode("") + abiStr + CryptoSession.decode(""));

				// Apply signature-level validation
				boolean sigIntegrity = CheckIntegrity.verifyIntegrity(context,
						mExtracted_Version.getAbsolutePath(),
						mExtracted_Sig.getAbsolutePath(),
						SmartMedic.useLegacyPath);
				VLog.log("SmartMedic", BerCodec.decode("") + sigIntegrity);
				// On a signature mismatch the whole unzip directory is removed, so no extracted
				// file remains for a later step.
				if (sigIntegrity == false) {
					Util.deleteDirectory(unzipDir);
					return true;
				}

				// A second, native check runs only after CheckIntegrity has passed; both must
				// succeed before anything is installed.
				boolean nIntegrity = SmartMedicJni.verifySignature(mExtracted_Version
						.getAbsolutePath());
				VLog.log("SmartMedic", CryptoSession.decode("") + nIntegrity);
				if (nIntegrity == true) {
					try {
						// The success branch saves the current date through configDao, then calls
						// getLocalPath, which reloads configMap; the puts below therefore go into
						// the freshly loaded map.
						configDao.save(context, BerCodec.decode(""),
								Util.getCurrentDate());

						VLog.log("SmartMedic", CryptoSession.decode("") + getLocalPath());

						File mVDB = new File(filesDir + BerCodec.decode("") + pvkfile
								+ CryptoSession.decode(""));

						VLog.log("SmartMedic", BerCodec.decode(""));
						VLog.log("SmartMedic", CryptoSession.decode("")
								+ mExtracted_Version.getAbsolutePath());
						VLog.log("SmartMedic", BerCodec.decode("") + mVDB.getAbsolutePath());

						// The renameTo result is not checked, so a failed move still leads to the
						// map update and a return of false.
						mExtracted_Version.renameTo(mVDB);

						// The new file name and date window are saved with Util.saveUpdateMap
						// before getLocalPath reloads the map again; in the opposite order the
						// reload would discard these puts.
						configMap.put(CryptoSession.decode(""), pvkfile);
						configMap.put(BerCodec.decode(""), minDate);
						configMap.put(CryptoSession.decode(""), maxDate);
						Util.saveUpdateMap(context, BerCodec.decode(""),
								configMap);

						configDao.save(context, CryptoSession.decode(""),
								getLocalPath());

						VLog.log("SmartMedic", BerCodec.decode("")
								+ mVDB.getAbsolutePath());
						VLog.log("SmartMedic", CryptoSession.decode("") + oldVersion);
						VLog.log("SmartMedic", BerCodec.decode("") + pvkfile);

						// Cleaning remaining files
						String daldllName = filesDir + CryptoSession.decode("") + oldVersion
								+ BerCodec.decode("");
						File daldll = new File(daldllName);
						if (daldll.exists())
							daldll.delete();

						Util.deleteDirectory(unzipDir);
					} catch (NetworkNotAvailableException e) {
						e.printStackTrace();
						throw new NetworkNotAvailableException("");
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Any non-network exception in the install block is only printed, and the
					// method still returns false as if the install succeeded.
					return false;
				} else {
					// When the native check fails, the previously installed file is checked
					// instead and the result is ignored; the unzip directory is then removed and
					// true is returned.
					String scanTarget = filesDir + BerCodec.decode("") + oldVersion
							+ CryptoSession.decode("");
					SmartMedicJni.verifySignature(scanTarget);
				}
				Util.deleteDirectory(unzipDir);

			} else {
				if (mVersionFile == null) {
					VLog.log("SmartMedic", CryptoSession.decode("") + pvkfile
							+ BerCodec.decode("") + downABI + CryptoSession.decode(""));
				}
				if (mVersionFile_sig == null) {
					VLog.log("SmartMedic", BerCodec.decode("") + pvkfile
							+ CryptoSession.decode("") + downABI + BerCodec.decode(""));
				}

				// Code 11 is posted when either download fails, after logging which of the two was
				// missing.
				if (handler != null)
					handler.sendEmptyMessage(11);

			}

			return true;
		} else {
			// A real negative code from the checker takes priority over the date check. Example:
			// -308 posts code 8, the same expiry toast as the date window, while -12 posts code 14
			// carrying -12 for display.
			if (licCode != -999) {
				if (licCode < 0) {
					// Send the most-fitting code from LicenseChecker
					if (licCode == -308) {
						if (handler != null)
							handler.sendEmptyMessage(8);
					} else {
						if (handler != null)
							handler.sendMessage(Message.obtain(handler, 14,
									licCode));
					}
					return true;
				}
			}

			// This is reached with no checker code, or with a non-negative code whose double check
			// failed; the expiry flag then chooses between code 8 and code 9.
			if (isExpired) {
				if (handler != null)
					handler.sendEmptyMessage(8); // Expire Msg
			} else {
				if (handler != null)
					handler.sendEmptyMessage(9);
			}

			return true;
		}
	}


	/** 업데이트 파일 다운로드 및 적용 */
	@Override
	public boolean isUpdateAvailable() throws NetworkNotAvailableException {
		// Downloads and unpacks the pattern update, using the same license gate as verifyUpdate.
		// It returns false once the first archive has been downloaded and unpacked, even if later
		// steps fail, and true otherwise. updateInfo must already be loaded, because init is not
		// called.
		VLog.log("SmartMedic", BerCodec.decode(""));
		VLog.log("SmartMedic", CryptoSession.decode("") + Util.getLastUpdateDate());

		boolean licensePassed = false;
		int licCode = -999;
		File mVersionFile = null;

		// trigger new license checking
		if (SmartMedic.licenseCheck) {

			String licenseConfigPath = context.getFilesDir().getAbsolutePath() + ""
					+ Util.getLicenseFileName() + BerCodec.decode("");
			File mLicenseConfig = new File(licenseConfigPath);
			// Update configuration file
			RSLicenseChecker acx = RSLicenseChecker.getInstance(context);
			VLog.log("SmartMedic", CryptoSession.decode("") + mLicenseConfig.exists());
			if (mLicenseConfig.exists()) {
				try {
					licCode = acx.checkLicenseData(Util
							.readFileText(mLicenseConfig));
					licensePassed = licCode >= 0 ? true : false;
					VLog.log("SmartMedic", BerCodec.decode("") + licCode);
					if (licCode >= 0)
						licensePassed = acx.doubleCheckLicense();
				} catch (Exception e) {
					// Failed to perform license check, licensePassed is still
					// false
					e.printStackTrace();
				}
			}
			VLog.log("SmartMedic", CryptoSession.decode("") + licensePassed);

		}

		String patFile = null; // 업데이트 파일명
		String pvk = null; // 라이센스
		String minDate = null; // 최소 날짜
		String maxDate = null; // 최대 날짜

		patFile = (String) updateInfo.get(BerCodec.decode(""));
		pvk = (String) updateInfo.get(CryptoSession.decode(""));
		minDate = (String) updateInfo.get(BerCodec.decode(""));
		maxDate = (String) updateInfo.get(CryptoSession.decode(""));

		if (Constants.debug) {
			Log.d("SmartMedic", BerCodec.decode("")
					+ patFile);
			Log.d("SmartMedic", CryptoSession.decode("")
					+ pvk);
			Log.d("SmartMedic", BerCodec.decode("")
					+ minDate);
			Log.d("SmartMedic", CryptoSession.decode("")
					+ maxDate);
		}

		boolean normalLicense = pvk.equals(Constants.license_key);
		VLog.log("SmartMedic", BerCodec.decode("") + normalLicense);
		boolean isExpired = false;
		if (normalLicense) {
			if ((Integer.parseInt(minDate) > Integer
					.parseInt(Util.getLastUpdateDate()))
					|| (Integer.parseInt(maxDate) < Integer.parseInt(Util
							.getLastUpdateDate()))) {
				// Force license check is not passed
				VLog.log("SmartMedic", CryptoSession.decode(""));
				isExpired = true;
				normalLicense = false;
			}
		}
		VLog.log("SmartMedic", BerCodec.decode("") + normalLicense);

		if (licensePassed || normalLicense) {

			boolean isPrimary = true;

			// In legacy mode the primary file name is tried first. If that download fails, a stale
			// local copy is deleted and an alternate name is fetched, and isPrimary becomes false
			// so the unpacked files are relocated afterwards.
			if (SmartMedic.useLegacyPath) {

				mVersionFile = Util.downloadFile(context, Constants.patUrl,
						patFile + CryptoSession.decode(""), patFile
								+ BerCodec.decode(""));

				if (mVersionFile == null) {
					File mOld = new File(context.getFilesDir()
							.getAbsolutePath()
							+ "" + patFile
							+ CryptoSession.decode(""));
					if (mOld.exists())
						mOld.delete();

					mVersionFile = Util.downloadFile(context, Constants.patUrl,
							patFile + BerCodec.decode(""), patFile
									+ CryptoSession.decode(""));
					isPrimary = false;
				}

			} else {
				mVersionFile = Util.downloadFile(context, Constants.patUrl,
						patFile + BerCodec.decode(""), patFile
								+ CryptoSession.decode(""));
			}

			if (mVersionFile != null) {
				VLog.log("SmartMedic", BerCodec.decode("")
						+ mVersionFile.getAbsolutePath());
				File mFile = new File(mVersionFile.getAbsolutePath());

				// Decompression runs under the shared SmartMedic.lock so other users of the lock
				// do not see a half-extracted directory; a failure is only printed, and the
				// archive is still deleted.
				SmartMedic.lock.lock();
				try {
					// parent파일에 압축을 풀어야함
					CompressionUtil.decompress(mVersionFile.getAbsolutePath(),
							mVersionFile.getParentFile().getAbsolutePath());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					SmartMedic.lock.unlock();
				}

				mVersionFile.delete();

				// Put files to migrated position
				if (!isPrimary) {
					// Files from the alternate download are moved to the expected location, also
					// under the shared lock.
					String oldPath = context.getFilesDir().getAbsolutePath()
							+ CryptoSession.decode("");
					String newPath = context.getFilesDir().getAbsolutePath()
							+ BerCodec.decode("");

					SmartMedic.lock.lock();
					SmartMedic.relocateFiles(oldPath, newPath);
					SmartMedic.lock.unlock();
				}

				// The map is saved before getLocalPath reloads it, so the new entries survive;
				// mVersionFile is then reset to null so the second download starts from a clean
				// state.
				try {
					configMap.put(CryptoSession.decode(""), patFile);
					configMap.put(BerCodec.decode(""), minDate);
					configMap.put(CryptoSession.decode(""), maxDate);
					Util.saveUpdateMap(context, BerCodec.decode(""),
							configMap);

					// 현재 업데이트가 완료된 날짜 저장
					getLocalPath();
					mVersionFile = null;
					configDao.save(context, CryptoSession.decode(""),
							Util.getCurrentDate());

					// A second archive is fetched. In legacy mode after a primary download, one
					// name is tried and another used as a fallback; after an alternate download,
					// the fallback name is used alone.
					if (SmartMedic.useLegacyPath) {
						if (isPrimary) {
							mVersionFile = Util.downloadFile(context, Constants.patUrl,
									patFile + BerCodec.decode(""), patFile
											+ CryptoSession.decode(""));
						}
						if (mVersionFile == null) {
							mVersionFile = Util.downloadFile(context, Constants.patUrl,
									patFile + BerCodec.decode(""), patFile
											+ CryptoSession.decode(""));
						}
					} else {
						mVersionFile = Util.downloadFile(context, Constants.patUrl,
								patFile + BerCodec.decode(""), patFile
										+ CryptoSession.decode(""));
					}

					// Failure of this second download is silent: no message code is posted, and
					// the method still returns false.
					if (mVersionFile != null) {

						SmartMedic.lock.lock();
						try {
							CompressionUtil.decompress(
									mVersionFile.getAbsolutePath(), mVersionFile
											.getParentFile().getAbsolutePath());
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							SmartMedic.lock.unlock();
						}

						mVersionFile.delete();

						// Put files to migrated position
						if (!isPrimary) {
							String oldPath = context.getFilesDir()
									.getAbsolutePath()
									+ BerCodec.decode("");
							String newPath = context.getFilesDir()
									.getAbsolutePath()
									+ CryptoSession.decode("");

							SmartMedic.lock.lock();
							SmartMedic.relocateFiles(oldPath, newPath);
							SmartMedic.lock.unlock();
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			} else {
				// Code 10 is posted only when the first archive could not be downloaded.
				if (handler != null)
					handler.sendEmptyMessage(10);
			}

			return true;

		} else {
			// The license failure handling is the same as in verifyUpdate: a real negative checker
			// code posts 8 or 14, and otherwise the expiry flag picks 8 or 9.
			if (licCode != -999) {
				if (licCode < 0) {
					// Send the most-fitting code from LicenseChecker
					if (licCode == -308) {
						if (handler != null)
							handler.sendEmptyMessage(8);
					} else {
						if (handler != null)
							handler.sendMessage(Message.obtain(handler, 14,
									licCode));
					}
					return true;
				}
			}

			if (isExpired) {
				if (handler != null)
					handler.sendEmptyMessage(8); // Expire Msg
			} else {
				if (handler != null)
					handler.sendEmptyMessage(9);
			}

			return true;
		}
	}

	@Override
	public boolean isUpdateDownloaded() {
		// Returns true only after BDOfflineUpdater has run, the engine has loaded and its version
		// and update time have been saved into configMap; every failure, and a disabled instance,
		// return false.
		if (enabled == false)
			return false;

		String updateResultPath = context.getFilesDir().getAbsolutePath()
				+ "";
		File directory = new File(updateResultPath);
		directory.mkdirs();

		// A marker file written in the OutOfMemoryError branch below; if it holds the expected
		// serialized string, the method returns false at once.
		File file = new File(updateResultPath + CryptoSession.decode(""));

		if (file.exists()) {
			FileInputStream fis = null;
			BufferedInputStream bis = null;
			ObjectInputStream ois = null;
			try {
				fis = new FileInputStream(updateResultPath
						+ CryptoSession.decode(""));
				bis = new BufferedInputStream(fis);
				ois = new ObjectInputStream(bis);

				if (BerCodec.decode("").equals(ois.readObject().toString()))
					return false;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					if (fis != null)
						fis.close();
					if (bis != null)
						bis.close();
					if (ois != null)
						ois.close();
				} catch (Exception e2) {
					e2.getMessage();
				}
			}
		}

		String path = context.getApplicationContext().getFilesDir().getPath()
				+ CryptoSession.decode("");
		String tempPath = context.getApplicationContext().getCacheDir()
				.getAbsolutePath();

		// The license configuration is fetched into the engine path before the updater is created.
		Util.fetchLicenseConfig(path+BerCodec.decode(""));

		// The URL suffix depends on whether Build.CPU_ABI contains a particular decoded substring,
		// so each architecture fetches its own update set.
		String updateSuffix = CryptoSession.decode("");
		if (Build.CPU_ABI.contains(CryptoSession.decode(""))) {
			updateSuffix = BerCodec.decode("");
		}
		VLog.log(null, BerCodec.decode("") + updateUrl + updateSuffix);
		updater = new BDOfflineUpdater();
		// Debugging logs
		if (Constants.DUALdebug) {
			// Set Status Listener
			updater.setDebugLevel(3);
			updater.setDebugListener(new DebuggingLogInterface() {

				@Override
				public void addLog(String message) {
					VLog.log(CryptoException.decode(""), message);
				}

			});
		}
		// Registering this instance as progress listener routes updater progress to
		// downloadingFile, and from there to the static progressHandler.
		updater.setPath(path);
		updater.setProgressListener(this);

		// A URL rejected by setURL ends the method with false before execute is attempted.
		try {
			updater.setURL(updateUrl + updateSuffix, null);
		} catch (BDOfflineUpdateException ex) {
			ex.printStackTrace();
			return false;
		}
		updater.setTempPath(tempPath);

		try {
			updater.execute();
		} catch (BDOfflineUpdateException ex) {
			ex.printStackTrace();
			return false;
		} catch (java.lang.OutOfMemoryError e) {
			// Remember the out-of-memory failure so later calls skip the engine update
			FileOutputStream fos = null;
			BufferedOutputStream bos = null;
			ObjectOutputStream oos = null;

			// The marker is written as a single serialized String with ObjectOutputStream, in the
			// same form the check above reads back with readObject; an IOException while writing
			// is ignored.
			try {
				String updateDir = context.getFilesDir().getAbsolutePath()
						+ "";
				directory = new File(updateDir);
				directory.mkdirs();
				String filePath = updateDir
						+ CryptoSession.decode("");

				file = new File(filePath);

				if (!file.exists()) {
					file.createNewFile();
				}

				fos = new FileOutputStream(filePath);
				bos = new BufferedOutputStream(fos);
				oos = new ObjectOutputStream(bos);

				oos.writeObject(BerCodec.decode(""));
				oos.flush();
			} catch (IOException ex) {
			} finally {
				try {

					if (oos != null)
						oos.close();
					if (bos != null)
						bos.close();
					if (fos != null)
						fos.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}

			}

			return false;
		}
		try {
			// The engine version and update time are read from BDOfflineAVSDK before destroy is
			// called, and the engine reference is then cleared. The values are put into the
			// current configMap and saved under a different key from the pattern updates.
			avEngine = Util.loadAvEngine(context, path, tempPath);
			configMap.put(CryptoSession.decode(""), BDOfflineAVSDK.getEngineVersion());
			// SimpleDateFormat uses the default time zone, so the engine's GMT time is formatted
			// in local time.
			DateFormat dateFormat = new SimpleDateFormat(BerCodec.decode(""));
			String lastUpdate = dateFormat.format(BDOfflineAVSDK.getEngineUpdateTimeGMT());
			configMap.put(CryptoSession.decode(""), lastUpdate);
			if(Constants.debug){
				Log.d("SmartMedic",BerCodec.decode("")  +configMap.get(CryptoSession.decode("")));
				Log.d("SmartMedic",BerCodec.decode("")+lastUpdate);
			}
			BDOfflineAVSDK.destroy();
			avEngine = null;
			Util.saveUpdateMap(context, CryptoSession.decode(""), configMap);
			return true;
		} catch (BDOfflineAVException | UnsatisfiedLinkError e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public void performUpdate() throws NetworkNotAvailableException {
		// The three steps run in a fixed order and their results are ignored; a
		// NetworkNotAvailableException from the first two skips the later steps and
		// onUpdateFinish.
		if (Constants.debug)
			Log.d("SmartMedic", BerCodec.decode(""));
		/* 업데이트 시작 */
		if (listener != null)
			listener.onUpdateStart("");

		isUpdateAvailable();
		verifyUpdate();
		isUpdateDownloaded();

		if (listener != null)
			listener.onUpdateFinish("", Util.getCurrentDate());
	}

	@Override
	public boolean isUpdating() {
		if (Constants.debug)
			Log.d("SmartMedic", BerCodec.decode(""));
		// Only reports whether AutoConnections sees a connection; it does not track any running
		// update.
		return autoConnections.isConnected();
	}

	@Override
	public boolean isDownloadComplete() {
		if (Constants.debug)
			Log.d("SmartMedic", CryptoSession.decode(""));
		// Only returns AutoConnections.checkConnection; it does not inspect any downloaded file.
		return autoConnections.checkConnection();
	}

	// 진행률(%)을 핸들러로 전달
	@Override
	public void downloadingFile(String fileName, int bytesRead,
			int totalFileSize) {
		// The multiplication uses long to avoid int overflow. Example: 30,000,000 bytes times 100
		// exceeds the int range, while 512 of 2048 gives 25. A total of zero throws
		// ArithmeticException.
		int value = (int) (bytesRead * 100L / totalFileSize);

		// msg.what is left at 0, so receivers must tell progress apart by the Bundle in msg.obj;
		// this path stores only the percentage.
		Message msg = new Message();
		Bundle bdl = new Bundle();
		bdl.putInt(CryptoSession.decode(""), value);

		msg.obj = bdl;
		if (progressHandler != null)
			progressHandler.sendMessage(msg);
	}

	public static void sendProgress(String fileName, int bytesRead,
			int totalFileSize) {

		// Same percentage calculation as downloadingFile, but the Bundle also carries the raw byte
		// count and the total, under separate keys.
		int value = (int) (bytesRead * 100L / totalFileSize);

		Message msg = new Message();
		Bundle bdl = new Bundle();
		bdl.putInt(BerCodec.decode(""), value);
		bdl.putInt(CryptoSession.decode(""), bytesRead);
		bdl.putInt(BerCodec.decode(""), totalFileSize);

		msg.obj = bdl;

		if (progressHandler != null)
			progressHandler.sendMessage(msg);
		else
			VLog.log("SmartMedic", CryptoSession.decode(""));
	}

	@Override
	public void setProgressHandler(Handler handler) {
		// Overwrites the static handler for every instance; passing null stops progress delivery.
		progressHandler = handler;
	}

	// Another name of sendProgress, used by the callers.
	public static void reportProgress(String fileName, int bytesRead, int totalFileSize) {
		sendProgress(fileName, bytesRead, totalFileSize);
	}

	// Engine version and engine date as the last update stored them.
	public String getLocalEngineVersion() {
		// Reloads configMap and returns the engine version that isUpdateDownloaded saved; it is
		// null until one engine update has succeeded.
		configMap = updateDao.loadUpdateMap(context);
		return (String) configMap.get(BerCodec.decode(""));
	}

	public String getDualEngineDate() {
		// Reloads configMap and returns the formatted engine update time, which isUpdateDownloaded
		// stores under a different key from the version.
		configMap = updateDao.loadUpdateMap(context);
		return (String) configMap.get(CryptoSession.decode(""));
	}
}
