/*
 * Runs FIDO registration, authentication and release by combining a static OnePassManager, the
 * app's network requests and stored preferences. Each public fido* call records the auth type and
 * listener, checks that the method is available or unlocked, and then getData sends a server
 * request. When the reply has code "000", mNetworkListener posts its trId through BasicHandler to
 * opMgr.request. The SDK answers through mRespHandler, which on code 1200 asks the server for the
 * final result; that reply ends in returnAuthResult, which sends JSON to the OnDoneListener.
 * Failures become dialogs through errorMessage. Several fields are static, so the latest call's
 * auth type, trId and request code apply to every instance.
 */
package kr.co.cu.onbank.plugins.onepass;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.priretec.lockmodule.api.PatternDesign;
import com.dalleria.oms.OMSFingerPrintManager;
import com.dalleria.oms.OMSManager;
import com.dalleria.oms.OMSPinManager;
import com.dalleria.wellavik.onepass.sdk.OnePassManager;
import com.nortevia.xecure.XApplication;

import java.util.HashMap;

import kr.co.cu.commonmodule.define.AppDefine;
import kr.co.cu.commonmodule.define.DefineType;
import kr.co.cu.commonmodule.define.NetworkUrlDefine;
import kr.co.cu.commonmodule.define.ParamDefine;
import kr.co.cu.commonmodule.utils.LogUtil;
import kr.co.cu.onbank.R;
import kr.co.cu.onbank.common.BaseActivity;
import kr.co.cu.onbank.cookie.CookieManager;
import kr.co.cu.onbank.network.NetworkData;
import kr.co.cu.onbank.network.listener.NetworkListener;
import kr.co.cu.onbank.utils.StringUtil;
import kr.co.cu.onbank.view.LoginActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class OnePassPlugin {
	/**
	 * Cast to BaseActivity in almost every method, and checked for LoginActivity in some, so the
	 * context passed in must be a BaseActivity.
	 */
	private Context mContext;
	/**
	 * Shared by all instances and used by BasicHandler. Each construction replaces it, and
	 * onePassManagerRelease sets it back to null.
	 */
	private static OnePassManager opMgr = null;
	private static final String TAG = OnePassPlugin.class.getSimpleName();
	private static final String COOKIE_TAG = "INFO_COOKIE";


	@SuppressWarnings("deprecation")
	public static boolean isFingerprintAuthAvailable(Context context) {
		FingerprintManagerCompat fingerprintManagerCompat = FingerprintManagerCompat.from(context);
		return fingerprintManagerCompat.isHardwareDetected() && fingerprintManagerCompat.hasEnrolledFingerprints();
	}

	/**
	 * The SDK manager is built at once, and this releases whatever manager an earlier instance had
	 * set up.
	 */
	public OnePassPlugin(Context con){
		this.mContext = con;
		setOnePassManager();
	}

	/**
	 * These static fields are read by checkAuthLock, errorMessage and mRespHandler, which choose
	 * their branch by the most recently set mAuthType.
	 */
	private static String mAuthType 			= "";
	private static String mMobilMembUnqno 		= "";
	private static String mTrId					= "";
	private static String mDeviceID				= "";
	private static String mAppID				= "";
	/**
	 * Holds the SDK request code from the last 1200 callback. When the FIDO_RESULT reply arrives,
	 * onSuccess uses it to tell a registration, a release and a REQUEST2 flow apart.
	 */
	private static int mRequestCode				= 0;
	private OnDoneListener mOnDoneListener;
	/**
	 * Limits for the persisted counters PREF_PIN_ERROR_COUNT and PREF_PATTERN_ERROR_COUNT. When a
	 * count reaches 5 on code 241, errorMessage type 3 is used and the method is locked.
	 */
	int PinMaxErrorCount		= 5;
	int PatternMaxErrorCount	= 5;
	/**
	 * Passed to OMSPinManager.SetVerifyCount and PatternDesign.setMaxWrongCnt in
	 * setOnePassManager.
	 */
	int PinVerifyCount			= 1;
	int PatternVerifyCount		= 1;

	/**
	 * Static passthroughs to the SDK, so no manager instance is needed to read the IDs.
	 */
	public static String GetAppID(Context con){
		return OnePassManager.GetAppID(con);
	}
	public static String GetDeviceID(Context con){
		return OnePassManager.GetDeviceID(con);
	}
	/**
	 * Working copies only. The lasting counts are in preferences and are reset to 0 on every 1200
	 * result.
	 */
	int pinErrorCount = 0;
	int patternErrorCount = 0;

	/**
	 * OnePassPlugin 초기화
	 */
	private void setOnePassManager(){
		// opMgr is static. Each new instance releases the previous one and builds it again with
		// its own context and mRespHandler, and applies the UI and init settings.
		onePassManagerRelease();
		// onePassManagerRelease has just set opMgr to null, so this setup block runs on every
		// construction.
		if(OnePassPlugin.opMgr == null) {
			OnePassPlugin.opMgr = new OnePassManager(mContext, mRespHandler);
			OnePassManager.EnableCollectingPersonalInfo(false); // 개인정보수집 이용약관 Activity를 보여줄지 결정하는 API
			OMSManager.SetUseVerifyCountFromServer(false);      // 인증횟수 정책을 적용시킬것인지 여부 설정
			// PREF_FIDO_LOGIN_ID is written by onSuccess after a successful registration result.
			String userId = XApplication.getInstance().getPreference().getString("PREF_FIDO_LOGIN_ID", ""); // UserID
			LogUtil.d(TAG, "userId : "+ userId);

			// An empty stored id uses the three-argument form. Otherwise the id is passed as a
			// fourth argument.
			if (StringUtil.isEmpty(userId))  // 저장된 login id 가 있으면 함께 지정
				OnePassPlugin.opMgr.setInitInfo(AppDefine.FidoSiteUrlId, "CREDITUNION555", "CREDITUNION666");
			else
				OnePassPlugin.opMgr.setInitInfo(AppDefine.FidoSiteUrlId, "CREDITUNION555", "CREDITUNION666", userId);

			OnePassPlugin.opMgr.setProgressResID(-1);

			//FIDO PIN 화면 Custom
			OMSPinManager.SetPinLayoutResId(R.layout.pin_custom_ctrlview);
			OMSPinManager.SetPinCheckResId(R.drawable.pw_on);
			OMSPinManager.SetPinUncheckResId(R.drawable.pw_off);
			OMSPinManager.SetVerifyCount(PinVerifyCount); // 최대 PIN 입력 횟수
			//PIN 입력 문구
			OMSPinManager.SetPinInputStr(mContext.getString(R.string.pin_pinInput));
			OMSPinManager.SetPinReInputStr(mContext.getString(R.string.pin_pinReInput));
			OMSPinManager.SetPinNewInputStr(mContext.getString(R.string.pin_pinReInput));

			//지문인증 UI 변경
			OMSFingerPrintManager.SetFingerPrintLayout(R.layout.fingerprint_dialog_bottom);	// 지문 인식 시 Layout 수정
			OMSFingerPrintManager.SetTitleColor(Color.parseColor("#222222"));	// Title 글자 색상 변경
			OMSFingerPrintManager.SetHintColor(Color.parseColor("#666666"));	// 지문 인식을 위한 Help 글자 색상
			OMSFingerPrintManager.SetFailColor(Color.parseColor("#ff4646"));
			OMSFingerPrintManager.SetTitleText(mContext.getString(R.string.fingerprint_description));     // 지문 인식 title 문구 변경
			OMSFingerPrintManager.SetHintText(mContext.getString(R.string.fingerprint_hint));  // 지문 인식을 위한 Help 문구
			OMSFingerPrintManager.SetFailText(mContext.getString(R.string.fingerprint_fail));		  // 지문 인식 실패시
			OMSFingerPrintManager.SetIsBackButton(true); // 지문 인식화면에서 뒤로가기버튼 사용여부

			//패턴인증 UI 변경
			PatternDesign pi = PatternDesign.getInstance(mContext);
			pi.setRegLayoutResId(R.layout.pt_default_pattern);
			pi.setAuthLayoutResId(R.layout.pt_default_pattern);
			pi.setCloseResId("closeView");
			pi.setPointColor("#bbbbbb");
			pi.setSelPointColor("#0072ff");
			pi.setLineColor("#f26522"); // 패턴 선 색변경
			pi.setErrorColor("#f26522"); // 패턴을 잘못 그렸을때의 색변경
			pi.setBgPatternColor("#fcfcfc");
			pi.setMaxWrongCnt(PatternVerifyCount); // 최대 패턴 입력 횟수
			/** 패턴을 한번 그릴때마다 틀린 횟수에 관련된 문구 생략 */
			pi.setDescFailMax(" ");
		}

		// Cached statically and sent with every parameter set that getData builds for the
		// register, release and auth endpoints.
		mDeviceID = GetDeviceID(mContext);
		mAppID = GetAppID(mContext);

		// PREF_REG_AVAILABLE is rewritten before it is read, so the flags below match the current
		// device. For example, API 23 or later with an enrolled fingerprint gives "4,2,128" and
		// sets both flags.
		setRegAvailableAuth(mContext);

		String regAvailableAuth = XApplication.getInstance().getPreference().getString("PREF_REG_AVAILABLE", "");
		LogUtil.d(TAG, "regAvailableAuth : "+ regAvailableAuth);


		if (!StringUtil.isEmptyString(regAvailableAuth)) {
			// Only "2" and "128" are tracked, because checkAuthAvailable treats every other type
			// as available.
			for (String index : regAvailableAuth.trim().split(",")) {
				if ("2".equals(index))
					isRegAvailableFinger = true;
				else if ("128".equals(index))
					isRegAvailablePattern = true;
			}
		}
	}



	/**
	 * Instance flags, set only by setOnePassManager and read by checkAuthAvailable.
	 */
	private boolean isRegAvailableFinger = false;
	private boolean isRegAvailablePattern = false;

	/**
	 * FIDO 인증
	 * 인증버튼 - 인증파라미터와 같이 인증 처리 함수 호출
	 * @param authType : FIDO 인증 방식 스트링 ( 128, 4, 2, 512 )
	 * @param onDoneListener : CallBack 함수
	 */
	public void fidoAuth(String authType, OnDoneListener onDoneListener ) {
		this.mOnDoneListener = onDoneListener;
		mAuthType = authType;
		// Puts back the authentication prompts, since fidoRegist switches them to registration
		// wording.
		OMSPinManager.SetPinInputStr(mContext.getString(R.string.pin_pinInput));
		OMSPinManager.SetPinReInputStr(mContext.getString(R.string.pin_pinReInput));
		OMSPinManager.SetPinNewInputStr(mContext.getString(R.string.pin_pinReInput));

		boolean isAuthEnabled = mAuthType.equals("512") || !checkAuthLock();

		if (isAuthEnabled) {
			getData(NetworkUrlDefine.FIDO_AUTH, authType);
		}
	}


	/**
	 * Same steps as fidoAuth: FIDO_AUTH request, then the SERVICE message, then SDK request 1102,
	 * then fidoResult.
	 */
	public void fidoAuthWeb(String authType, OnDoneListener onDoneListener ) {
		this.mOnDoneListener = onDoneListener;
		mAuthType = authType;
		OMSPinManager.SetPinInputStr(mContext.getString(R.string.pin_pinInput));
		OMSPinManager.SetPinReInputStr(mContext.getString(R.string.pin_pinReInput));
		OMSPinManager.SetPinNewInputStr(mContext.getString(R.string.pin_pinReInput));

		boolean isAuthEnabled = mAuthType.equals("512") || !checkAuthLock();

		if (isAuthEnabled) {
			getData(NetworkUrlDefine.FIDO_AUTH, authType);
		}
	}

	/**
	 * Has no "512" bypass, and sends fidoTransData with the request. The chain is FIDO_AUTH2,
	 * SERVICE2, SDK request 1103, then fidoResult2, whose reply returns trPlain, trSign and pblKey
	 * as a JSON object.
	 */
	public void fidoAuth2(String authType, String fidoTransData, OnDoneListener onDoneListener ) {
		this.mOnDoneListener = onDoneListener;
		mAuthType = authType;
		mFidoTransData = fidoTransData;
		OMSPinManager.SetPinInputStr(mContext.getString(R.string.pin_pinInput));
		OMSPinManager.SetPinReInputStr(mContext.getString(R.string.pin_pinReInput));
		OMSPinManager.SetPinNewInputStr(mContext.getString(R.string.pin_pinReInput));

		if (!checkAuthLock()) {
			getData(NetworkUrlDefine.FIDO_AUTH2, authType, fidoTransData, null);
		}
	}

	/**
	 * Registration never checks locks. "4" refreshes PREF_REG_AVAILABLE and goes ahead, "512" goes
	 * ahead, and other types need checkAuthAvailable. mMobilMembUnqno is static and is included
	 * only in FIDO_REGIST parameters. It is reused when onSuccess registers "512" automatically.
	 */
	public void fidoRegist(String authType, String mobilMembUnqno, OnDoneListener onDoneListener ) {
		this.mOnDoneListener = onDoneListener;
		mAuthType = authType;
		mMobilMembUnqno = mobilMembUnqno;
		OMSPinManager.SetPinInputStr(mContext.getString(R.string.pin_reg_pinInput));
		OMSPinManager.SetPinReInputStr(mContext.getString(R.string.pin_reg_pinReInput));
		OMSPinManager.SetPinNewInputStr(mContext.getString(R.string.pin_reg_pinReInput));

		boolean isAuthEnabled;
		if (mAuthType.equals("4")) {
			setRegAvailableAuth(mContext);
			isAuthEnabled = true;
		} else if (mAuthType.equals("512")) {
			isAuthEnabled = true;
		} else {
			isAuthEnabled = checkAuthAvailable();
		}
		if (isAuthEnabled) {
			getData(NetworkUrlDefine.FIDO_REGIST, authType);
		}
	}

	/**
	 * No availability or lock check is made, so a FIDO_RELEASE request is always sent.
	 */
	public void fidoRelease(String authType, OnDoneListener onDoneListener ) {
		OMSPinManager.SetPinInputStr(mContext.getString(R.string.pin_pinInput));
		OMSPinManager.SetPinReInputStr(mContext.getString(R.string.pin_pinReInput));
		OMSPinManager.SetPinNewInputStr(mContext.getString(R.string.pin_pinReInput));
		this.mOnDoneListener = onDoneListener;
		mAuthType = authType;
		getData(NetworkUrlDefine.FIDO_RELEASE, authType);
	}

	/**
	 * Called from mRespHandler after the SDK reports 1200. It asks the server for the result of
	 * mTrId, and the reply is handled in the FIDO_RESULT case.
	 */
	public void fidoResult() {
		LogUtil.d(TAG, "3333333333333");
		getData(NetworkUrlDefine.FIDO_RESULT, null);
	}
	public void fidoResult2() {
		getData(NetworkUrlDefine.FIDO_RESULT2, null);
	}

	/**
	 * Sends its request directly instead of through getData. A "000" reply returns "S" through the
	 * FIDO_REPUDIATION case.
	 */
	public void fidoRepudiation(String trId, String idData, String biometricId) {
		HashMap<String, String> params = ParamDefine.getParamsApiFidoRepudiation(trId, idData, biometricId);
		((BaseActivity)mContext).sendNetworkRequest(NetworkUrlDefine.FIDO_REPUDIATION, params, mNetworkListener);
	}

	/**
	 * 잠금설정 체크
	 */
	private boolean checkAuthLock() {
		// Returns true when the method isn't registrable (checkAuthAvailable reports "F"
		// and shows its alert) or when its lock preference is "Y". A type with no lock key, such
		// as "512", is never locked here.
		boolean isLock = false;
		if (checkAuthAvailable()) {
			String lockYn = "";
			switch (mAuthType) {
				case "2" :
					lockYn = XApplication.getInstance().getPreference().getString("PREF_AUTH_LOCK_FINGER");
					break;
				case "4" :
					lockYn = XApplication.getInstance().getPreference().getString("PREF_AUTH_LOCK_PIN");
					break;
				case "128" :
					lockYn = XApplication.getInstance().getPreference().getString("PREF_AUTH_LOCK_PATTERN");
					break;
			}
			// A locked method gets both a failure callback and a type 3 dialog, which writes the
			// same lock key as "Y" again.
			if (lockYn.equals("Y")) {
				returnAuthResult( "F", "", "", mContext.getString(R.string.auth_type_lock_msg));
				errorMessage(3, "", mContext.getString(R.string.auth_type_lock_msg));
			}
			isLock = lockYn.equals("Y");
		} else {
			isLock = true;
		}
		return isLock;
	}
	/**
	 * 인증방식 등록여부 체크
	 */
	private boolean checkAuthAvailable() {
		// Only "2" and "128" can be unavailable, so "4", "512" and any other type pass.
		boolean isAvailable = true;
		switch (mAuthType) {
			case "2" :
				isAvailable = isRegAvailableFinger;
				break;
			case "128" :
				isAvailable = isRegAvailablePattern;
				break;
		}
		// In a LoginActivity the failure callback is sent at once. Elsewhere, the type 0 dialog
		// sends it only when confirmed.
		if (!isAvailable) {
			if (mContext instanceof LoginActivity)
				returnAuthResult( "F", "", "", mContext.getString(R.string.auth_type_non_available));
			errorMessage(0, "", mContext.getString(R.string.auth_type_non_available));
		}
		return isAvailable;
	}

	/**
	 * 에러 메시지
	 * type 0 : 확인 후 재로그인 또는 실패 결과 전달
	 * type 1 : 설정 화면 이동 / 취소
	 * type 2, 3 : 설정 화면 이동 (3 은 해당 인증방식 잠금)
	 * 그 외 : 알림만 표시
	 */
	private void errorMessage(int type, String resultCode, String resultMsg) {
		// Types 0 and 1 end the flow by calling reLogin in a LoginActivity or by a failure
		// callback elsewhere. Types 2 and 3 only offer the settings page and send no callback.
		switch (type) {
			case 0:
				((BaseActivity)mContext).showAlertDialog(resultMsg, mContext.getString(R.string.confirm), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((BaseActivity)mContext).dismissAlertDialog();

						if (mContext instanceof LoginActivity) {
							((LoginActivity) mContext).reLogin();
						} else {
							returnAuthResult( "F", "", resultCode, resultMsg);
						}
					}
				});
				break;
			case 1:
				((BaseActivity)mContext).showAlertDialog(resultMsg, mContext.getString(R.string.confirm), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						returnSettingView();
						((BaseActivity) mContext).dismissAlertDialog();
					}
				}, mContext.getString(R.string.cancel), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((BaseActivity)mContext).dismissAlertDialog();

						if (mContext instanceof LoginActivity) {
							((LoginActivity) mContext).reLogin();
						} else {
							returnAuthResult( "F", "", resultCode, resultMsg);
						}
					}
				});
				break;
			case 2:
			case 3:
				// Used as the dialog's only button label. It stays empty when mAuthType is "512"
				// or another type without a case.
				String settingName = "";
				switch (mAuthType) {
					case "2" :
						if (type == 3) { // 실패 횟수 초과시 잠금 설정
							XApplication.getInstance().getPreference().setString("PREF_AUTH_LOCK_FINGER", "Y");
						}
						settingName = mContext.getString(R.string.auth_type_finger_setting);
						break;
					case "4" :
						if (type == 3) { // 실패 횟수 초과시 잠금 설정
							XApplication.getInstance().getPreference().setString("PREF_AUTH_LOCK_PIN", "Y");
						}
						settingName = mContext.getString(R.string.auth_type_pin_setting);
						break;
					case "128" :
						if (type == 3) { // 실패 횟수 초과시 잠금 설정
							XApplication.getInstance().getPreference().setString("PREF_AUTH_LOCK_PATTERN", "Y");
						}
						settingName = mContext.getString(R.string.auth_type_pattern_setting);
						break;
				}

				((BaseActivity) mContext).showAlertDialog(resultMsg, settingName, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						returnSettingView();
						((BaseActivity) mContext).dismissAlertDialog();
					}
				});
				break;
			// Reached, for example, by type 9 for code 131: a plain alert with no callback.
			default:
				((BaseActivity) mContext).showAlertDialog(resultMsg);
				break;
		}
	}


	/**
	 * OnePass SDK 결과값 Callback Handler
	 */
	public Handler mRespHandler = new Handler() {
		@Override
		public void handleMessage(Message msgResp) {

			Bundle recvData = msgResp.getData();
			int resultCode = recvData.getInt("resultCode");
			String resultMsg = recvData.getString("resultMsg");

			LogUtil.d(TAG, "recvData : " + recvData.toString());
			LogUtil.d(TAG, "resultCode : " + resultCode);
			LogUtil.d(TAG, "resultMsg : " + resultMsg);
			LogUtil.d(COOKIE_TAG, "CookieManager Fido 1 exists: " + (CookieManager.getCookie(AppDefine.DOMAIN) != null));

			// On success both error counters are cleared, then the request code chooses which
			// result call follows.
			if ( resultCode == 1200 ) {
				XApplication.getInstance().getPreference().setInt("PREF_PIN_ERROR_COUNT", 0);
				XApplication.getInstance().getPreference().setInt("PREF_PATTERN_ERROR_COUNT", 0);
				LogUtil.d(COOKIE_TAG, "CookieManager Fido 2 exists: " + (CookieManager.getCookie(AppDefine.DOMAIN) != null));
				switch ( msgResp.what ) {
					// Registration, authentication and cancel all use fidoResult. Storing what in
					// mRequestCode lets onSuccess handle each of them differently.
					case REQUEST_CODE_TR_REQUEST :
					case REQUEST_CODE_TR_AUTH :
					case REQUEST_CODE_TR_CANCEL :
						mRequestCode = msgResp.what;
						LogUtil.d(TAG, "44444444444 : ");
						fidoResult();
						break;
					case REQUEST_CODE_TR_REQUEST2 :
						mRequestCode = msgResp.what;
						fidoResult2();
						break;
					default:
						break;
				}
			} else {
				// Code 9003 returns a failure with no dialog.
				if( String.valueOf(resultCode).equals("9003") ) {
					returnAuthResult( "F", "", String.valueOf(resultCode), resultMsg);
				} else if (String.valueOf(resultCode).equals("241")) { // 최대 시도 횟수를 초과 했을 경우
					String msg = resultMsg;
					int errorType = 0;

					switch (mAuthType) {
						/** 지문 인증 */
						case "2" :
							msg = mContext.getString(R.string.alert_auth_finger_error);
							break;
						/** 핀 번호 */
						case "4" :
							// Stored count 3 becomes 4, which shows message number 4 with type 0.
							// Stored count 4 becomes 5, which reaches PinMaxErrorCount and gives
							// type 3, locking PIN through PREF_AUTH_LOCK_PIN.
							pinErrorCount = XApplication.getInstance().getPreference().getInt("PREF_PIN_ERROR_COUNT", 0);
							pinErrorCount++;
							XApplication.getInstance().getPreference().setInt("PREF_PIN_ERROR_COUNT", pinErrorCount);
							msg = mContext.getString(R.string.alert_auth_pin_error, String.valueOf(pinErrorCount%5 == 0? 5 : pinErrorCount%5));
							if(pinErrorCount >= PinMaxErrorCount) {
								msg = mContext.getString(R.string.alert_auth_pin_error2);
								errorType = 3;
							} else if (pinErrorCount%5 == 0){
								msg = mContext.getString(R.string.alert_auth_pin_error1);
								errorType = 1;
							}
							break;
						/** 패턴 번호 */
						case "128" :
							// Same counting as for PIN. At 5 or more, type 3 keeps the numbered
							// message and locks the pattern.
							patternErrorCount = XApplication.getInstance().getPreference().getInt("PREF_PATTERN_ERROR_COUNT", 0);
							patternErrorCount++;
							XApplication.getInstance().getPreference().setInt("PREF_PATTERN_ERROR_COUNT", patternErrorCount);
							msg = mContext.getString(R.string.alert_auth_pattern_error, String.valueOf(patternErrorCount%5 == 0? 5 : patternErrorCount%5));
							if(patternErrorCount >= PatternMaxErrorCount) {
								errorType = 3;
							} else if (patternErrorCount%5 == 0){
								msg = mContext.getString(R.string.alert_auth_pattern_error1);
								errorType = 1;
							}
							break;
					}

					// Fingerprint and counts below the limit keep type 0, which ends in reLogin or
					// a failure callback.
					errorMessage(errorType, String.valueOf(resultCode), msg);
				} else if (String.valueOf(resultCode).equals("239")) {
					String msg = "";
					if("2".equals(mAuthType)){
						/** 지문 인증 */
						msg = mContext.getString(R.string.alert_auth_fido_error_239_finger);
					} else {
						msg = mContext.getString(R.string.alert_auth_fido_error);
					}
					// Code 239, like 240 and 9005, uses type 2: a settings dialog with no lock and
					// no callback.
					errorMessage(2, String.valueOf(resultCode), msg);
				} else if (String.valueOf(resultCode).equals("240")) {
					String msg = "";
					if("2".equals(mAuthType)){
						/** 지문 인증 */
						msg = mContext.getString(R.string.alert_auth_fido_error_240_finger);
					} else {
						msg = mContext.getString(R.string.alert_auth_fido_error);
					}
					errorMessage(2, String.valueOf(resultCode), msg);
				} else if (String.valueOf(resultCode).equals("9513")) {
					String msg = "";
					int errorType = 0;
					if("2".equals(mAuthType)){
						/** 지문 인증 */
						msg = mContext.getString(R.string.alert_auth_fido_error_9513_finger);
						// For fingerprint, code 9513 locks the method through type 3. Other types
						// get type 0.
						errorType = 3;
					} else {
						msg = mContext.getString(R.string.alert_auth_fido_error_9513);
						errorType = 0;
					}
					errorMessage(errorType, String.valueOf(resultCode), msg);
				} else if (String.valueOf(resultCode).equals("9005")) {
					String msg = mContext.getString(R.string.alert_auth_fido_error);
					errorMessage(2, String.valueOf(resultCode), msg);
				} else if (String.valueOf(resultCode).equals("131")) {
					errorMessage(9, String.valueOf(resultCode), resultMsg);
				} else {
					// Any code not listed ends with the type 0 dialog and the SDK's own message.
					errorMessage(0, String.valueOf(resultCode), resultMsg);
				}
			}
		}
	};

	/**
	 * 서버통신 리스너
	 */
	private NetworkListener mNetworkListener = new NetworkListener()
	{
		@Override
		public void preStart(NetworkData networkData) {
			((BaseActivity)mContext).showProgressDialog();
		}

		@Override
		public void doInBackground(NetworkData networkData) {

		}

		@Override
		public void onSuccess(NetworkData networkData) {
			((BaseActivity)mContext).dismissProgressDialog();


			JSONObject result = networkData.getResult();

			// COMMON_HEAD is expected in every reply. An ERROR flag set to true skips all endpoint
			// handling and shows its CODE and MESSAGE instead.
			JSONObject commonHeaderObj = result.optJSONObject("COMMON_HEAD");

			final boolean error = commonHeaderObj.optBoolean("ERROR");
			LogUtil.d(TAG, "onSuccess result : " + result.toString() + " // error : " + error);

			if (!error) {

				String sendCode = result.optString("resultCode");
				String sendMsg = result.optString("resultMsg");
				JSONObject resultData;

				if (sendCode.equals("000")) {
					resultData = new JSONObject();
					// resultData is replaced only when the reply has it. Otherwise mTrId keeps the
					// value from the previous reply.
					if (result.has("resultData")) {
						resultData = result.optJSONObject("resultData");
						mTrId = resultData.optString("trId");
					}

					int requestCode = REQUEST_CODE_TR_SERVICE;
					// Gets the current mTrId. The SDK request is posted as a message instead of
					// being called on opMgr directly.
					BasicHandler bh = new BasicHandler(mTrId);

					switch( networkData.getNetworkUrl() ) {
						case FIDO_REGIST :
							requestCode = REQUEST_CODE_TR_REGISTER;
							bh.sendMessage(bh.obtainMessage(requestCode));
							break;
						case FIDO_RELEASE :
							requestCode = REQUEST_CODE_TR_REMOVE;
							bh.sendMessage(bh.obtainMessage(requestCode));
							break;
						case FIDO_AUTH :
							requestCode = REQUEST_CODE_TR_SERVICE;
							// Saved so that a later FIDO_ERR_HIT report can include the trId of
							// this authentication.
							XApplication.getInstance().getPreference().setString("trid", mTrId);
							bh.sendMessage(bh.obtainMessage(requestCode));
							break;
						case FIDO_AUTH2 :
							requestCode = REQUEST_CODE_TR_SERVICE2;
							bh.sendMessage(bh.obtainMessage(requestCode));
							break;
						case FIDO_RESULT :
						case FIDO_RESULT2 :
							// After a successful registration: store the loginId, clear the lock
							// for the registered type, and mark "512" as the auto-login key.
							if (mRequestCode == REQUEST_CODE_TR_REQUEST) {
								String loginId = resultData.optString("loginId");
								XApplication.getInstance().getPreference().setString("PREF_FIDO_LOGIN_ID", loginId);

								// 등록된 인증방식의 잠금 초기화
								switch (mAuthType) {
									case "2" :
										XApplication.getInstance().getPreference().setString("PREF_AUTH_LOCK_FINGER", "");
										break;
									case "128" :
										XApplication.getInstance().getPreference().setString("PREF_AUTH_LOCK_PATTERN", "");
										break;
									case "4" :
										XApplication.getInstance().getPreference().setString("PREF_AUTH_LOCK_PIN", "");
										break;
									case "512":
										XApplication.getInstance().getPreference().setString("PREF_AUTO_LOGIN_KEY", "512");
										break;
								}

								// With no auto-login key yet, "512" is registered automatically
								// and no callback is sent here. That chain finishes later with "S"
								// once the key is set. For example, a first fingerprint
								// registration triggers fidoRegist("512").
								if (StringUtil.isEmptyString(XApplication.getInstance().getPreference().getString("PREF_AUTO_LOGIN_KEY", ""))) {
									fidoRegist("512", mMobilMembUnqno, mOnDoneListener);
									return;
								}
							} else if (mRequestCode == REQUEST_CODE_TR_CANCEL) {
								// 해제된 인증방식을 등록 목록에서 제거
								String regAuth = XApplication.getInstance().getPreference().getString("PREF_REG_AUTH", "");
								// Releasing "2" from "4,2,128" gives "4,128". A type stored with
								// no leading comma is left in place.
								String newRegAuth = !StringUtil.isEmptyString(regAuth) ? regAuth.replace("," + mAuthType, "") : regAuth;
								XApplication.getInstance().getPreference().setString("PREF_REG_AUTH", newRegAuth);
							}

							if (networkData.getNetworkUrl() == NetworkUrlDefine.FIDO_RESULT && resultData.optString("loginId") != null)
							{
								//fidoResult에서만 시행되어야 함
								String revoLoginId = resultData.optString("loginId");
								String preLoginId = XApplication.getInstance().getPreference().getString("MOBIL_MEMB_UNQNO");

								// A loginId that differs from a non-empty stored MOBIL_MEMB_UNQNO
								// sends an error report instead of success. Its reply produces a
								// failure with code 8900.
								if (!StringUtil.isEmptyString(preLoginId) && !revoLoginId.equals(preLoginId))
								{
									// eai11 is nested in eai30, and eai30.toString() uses
									// HashMap's key=value format, not JSON.
									HashMap<String, Object> eai11 = new HashMap<>();
									HashMap<String, Object> eai30 = new HashMap<>();
									HashMap<String, String> decryptData = new HashMap<>();

									eai11.put("TRID", XApplication.getInstance().getPreference().getString("trid"));
									eai11.put("DEVICE_ID", mDeviceID);
									eai11.put("trStatus", resultData.optString("trStatus"));
									eai11.put("trStatusMsg", resultData.optString("trStatusMsg"));
									eai11.put("loginId", resultData.optString("loginId"));
									eai11.put("verifyType", resultData.optString("verifyType"));

									eai30.put("PERBTNO", XApplication.getInstance().getPreference().getString("PERBTNO"));
									eai30.put("NAME", XApplication.getInstance().getPreference().getString("NAME"));
									eai30.put("MOBIL_MEMB_UNQNO", XApplication.getInstance().getPreference().getString("MOBIL_MEMB_UNQNO"));
									eai30.put("RESULT_DATA", eai11);

									decryptData.put("ERR_CNTN", eai30.toString());
									decryptData.put("MOBIL_BUSI_TY_CODE", "01");
									decryptData.put("MOBIL_MENU_ID", "LGI01000001L");

									// For FIDO_ERR_HIT, getData uses mTrId and decryptData and
									// ignores the "99" type.
									getData(NetworkUrlDefine.FIDO_ERR_HIT, "99", null, decryptData);

									return;
								}

							}

							if( mRequestCode == REQUEST_CODE_TR_REQUEST2 ) {
								JSONArray trPlain = resultData.optJSONArray("trPlain");
								JSONArray trSign = resultData.optJSONArray("trSign");
								String pblKey = resultData.optString("pblKey");
								JSONObject receivedData = new JSONObject();

								try {
									receivedData.put("trPlain", trPlain);
									receivedData.put("trSign", trSign);
									receivedData.put("pblKey", pblKey);
								} catch (JSONException e) {
									LogUtil.e(TAG, "Exception ", e);
								}
								// Uses the JSONObject overload, so the signed data is nested under
								// "param" instead of being sent as a string.
								returnAuthResult( "S", receivedData, sendCode, sendMsg);
							} else {
								returnAuthResult( "S", "", sendCode, sendMsg);
							}
							break;
						case FIDO_ERR_HIT:
							returnAuthResult( "F", "", "8900", "");
							break;
						case FIDO_REPUDIATION:
							returnAuthResult( "S", "", sendCode, sendMsg);
							break;
					}
				} else {
					// A non-"000" reply to FIDO_ERR_HIT returns 8900 with no dialog. Other
					// endpoints show sendMsg, or a default message when it is empty, and send the
					// failure when the dialog is confirmed.
					if (networkData.getNetworkUrl() != NetworkUrlDefine.FIDO_ERR_HIT) {
						final String alertMsg = StringUtil.isEmptyString(sendMsg) ? mContext.getString(R.string.alert_fido_trid_error) : sendMsg;
						((BaseActivity)mContext).showAlertDialog(alertMsg, new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								((BaseActivity) mContext).dismissAlertDialog();
								returnAuthResult("F", "", sendCode, alertMsg);
							}
						});
					} else {
						returnAuthResult( "F", "", "8900", "");
					}
				}
			} else {
				final String errorCode = commonHeaderObj.optString("CODE");
				final String errorMsg = commonHeaderObj.optString("MESSAGE");

				((BaseActivity)mContext).showAlertDialog(errorMsg, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						((BaseActivity)mContext).dismissAlertDialog();
						returnAuthResult("F", "", errorCode, errorMsg);
					}
				});
			}
		}


		@Override
		public void onError(NetworkData networkData) {
			((BaseActivity)mContext).dismissProgressDialog();
			String errorLogo = mContext.getString(R.string.error_server);
			// The failure callback is sent before the alert, so the caller does not wait for the
			// user.
			returnAuthResult( "F", "", "999", errorLogo);

			((BaseActivity)mContext).showAlertDialog(errorLogo);
		}
	};

	/**
	 * OnePass 사용종료
	 */
	public void onePassManagerRelease() {
		// Until a new OnePassPlugin is constructed, opMgr stays null after this.
		if(opMgr != null) {
			opMgr.release();
			opMgr = null;
		}
	}

	// 핸들러 처리를 위한 상수
	private static final int REQUEST_CODE_TR_REQUEST		= 1101;
	private static final int REQUEST_CODE_TR_AUTH			= 1102;
	private static final int REQUEST_CODE_TR_REQUEST2		= 1103;
	private static final int REQUEST_CODE_TR_CANCEL			= 1104;

	// 거래처리를 위한 상수( 거래 관련 요청 시 거래 trid 의 할당을 위해 사용 )
	private static final int REQUEST_CODE_TR_REGISTER		= 1;
	private static final int REQUEST_CODE_TR_REMOVE			= 2;
	private static final int REQUEST_CODE_TR_SERVICE		= 3;
	private static final int REQUEST_CODE_TR_SERVICE2		= 4;

	private String mFidoTransData = "";

	/**
	 * TR 요청을 위한 핸들러 클래스
	 */
	private static class BasicHandler extends Handler {
		String mTrId;

		public BasicHandler( String trId ) {
			mTrId = trId;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch ( msg.what ) {
				case REQUEST_CODE_TR_REGISTER:
					opMgr.request( mTrId, REQUEST_CODE_TR_REQUEST );
					break;
				case REQUEST_CODE_TR_REMOVE:
					opMgr.request( mTrId, REQUEST_CODE_TR_CANCEL );
					break;
				case REQUEST_CODE_TR_SERVICE:
					opMgr.request( mTrId, REQUEST_CODE_TR_AUTH );
					break;
				case REQUEST_CODE_TR_SERVICE2:
					opMgr.request( mTrId, REQUEST_CODE_TR_REQUEST2 );
					break;
				default:
					break;
			}
		}
	}

	/**
	 * CallBack 함수
	 */
	public interface OnDoneListener {
		/**
		 * Receives a JSON string with "result" set to "S" or "F", plus "param", "errorCode" and
		 * "errorMessage".
		 */
		public void callback (String callbackString);
	}

	/**
	 * webCallBack 생성
	 */
	private void returnAuthResult (String result, String param, String errorCode, String errorMessage) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put( "result", result );
			jsonObject.put( "param", param );
			jsonObject.put( "errorCode", errorCode );
			jsonObject.put( "errorMessage", errorMessage );
			// Uses the listener from the most recent fido* call. Result calls started from
			// mRespHandler report to that same listener.
			mOnDoneListener.callback(jsonObject.toString());
		} catch (JSONException e) {
			LogUtil.e(TAG, "Exception ", e);
		}
	}

	private void returnAuthResult (String result, JSONObject param, String errorCode, String errorMessage) {
		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put( "result", result );
			jsonObject.put( "param", param );
			jsonObject.put( "errorCode", errorCode );
			jsonObject.put( "errorMessage", errorMessage );
			mOnDoneListener.callback(jsonObject.toString());
		} catch (JSONException e) {
			LogUtil.e(TAG, "Exception ", e);
		}
	}

	private void returnSettingView(){
		// In a LoginActivity, it sets RESULT_OK and finishes before opening the login-auth
		// settings page.
		if (mContext instanceof LoginActivity) {
			((LoginActivity) mContext).setResult(Activity.RESULT_OK);
			((LoginActivity) mContext).finish();
		}

		((BaseActivity)mContext).goWebView(DefineType.MovePage.CHANGE_LOGIN_AUTH.getPage());

	}

	private void getData(NetworkUrlDefine networkUrlDefine, String fidoAuthType) {
		this.getData(networkUrlDefine, fidoAuthType, null, null);
	}

	/**
	 * Builds the parameters for each endpoint. Only FIDO_REGIST includes mMobilMembUnqno. The
	 * result endpoints send mTrId. Any endpoint without a case sends null parameters.
	 */
	private void getData(NetworkUrlDefine networkUrlDefine, String fidoAuthType, String fidoData, HashMap<String, String> mp) {
		HashMap<String, String> params = null;

		switch (networkUrlDefine) {
			case FIDO_REGIST:
				params = ParamDefine.getParamsApiFido(mDeviceID, mAppID, fidoAuthType, mMobilMembUnqno, fidoData);
				break;
			case FIDO_RELEASE:
			case FIDO_AUTH:
				params = ParamDefine.getParamsApiFido(mDeviceID, mAppID, fidoAuthType, null, fidoData);
				break;
			case FIDO_AUTH2:
				params = ParamDefine.getParamsApiFido(mDeviceID, mAppID, fidoAuthType, null, fidoData);
				break;

			case FIDO_RESULT:
			case FIDO_RESULT2:
				params = ParamDefine.getParamsApiFidoResult(mTrId);
				break;

			case FIDO_ERR_HIT:
				params = ParamDefine.getParamsApiFidoErrScriptResult(mTrId, mp);
				break;
		}

		((BaseActivity)mContext).sendNetworkRequest(networkUrlDefine, params, mNetworkListener);
	}

	public static void setRegAvailableAuth(Context context){
		// "4" is always included, "2" is added when fingerprint is usable, and "128" is added on
		// API 23 or later. An older device without fingerprint stores "4".
		String regAvailable = "4";
		if (isFingerprintAuthAvailable(context))
			regAvailable += "," + "2";
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			regAvailable += "," + "128";

		XApplication.getInstance().getPreference().setString("PREF_REG_AVAILABLE", regAvailable );
		LogUtil.i(TAG, "PREF_REG_AVAILABLE : " + XApplication.getInstance().getPreference().getString("PREF_REG_AVAILABLE"));
	}
}
