/*
 * Lets an app queue authentication, registration, token and device-check jobs and receive their
 * results later on its own Handler. The request methods check their input and the process-wide
 * busy flag. They pack the job into a Bundle, post it to MessageHandler and return RESULT_OK
 * (1200) only to say the job was queued. MessageHandler opens a session that ties a generated id
 * to the caller's Handler and requestType, then starts an OnePassController or
 * OnePassDiscoveryManager with an Intent carrying that id. ResponseToApp later finds the id in the
 * static session map, clears the busy flag and posts the result Bundle to the stored Handler with
 * the requestType as what. The static setters write process-wide settings into OPDataManager,
 * ServerEndpoints and static fields, and device-info uploads reply through HTTP callbacks that
 * turn the server body into a result Message.
 */
package com.dalleria.wellavik.onepass.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.fido.client.asm.protocol.StatusCode;
import com.priretec.fido.client.process.UAFFacetID;
import com.priretec.fido.uaf.application.SendUAFResponse;
import com.dalleria.common.OPHandler;
import com.dalleria.common.error.OPException;
import com.dalleria.common.http.RaonHttpManager;
import com.dalleria.common.http.RaonHttpRequest;
import com.dalleria.common.lifecycle.IOPLifeCycleListener;
import com.dalleria.common.lifecycle.OPLifeCycle;
import com.dalleria.common.logger.OPLoggerManager;
import com.dalleria.common.logger.OnePassLogger;
import com.priretec.fido.uaf.util.Base64URLHelper;
import com.dalleria.wellavik.onepass.sdk.callback.IOnePassAsmListUIHelper;
import com.dalleria.wellavik.onepass.sdk.common.RaonUtil;
import com.dalleria.wellavik.onepass.sdk.common.PhoneInfo;
import com.dalleria.wellavik.onepass.sdk.common.OpResponseParser;
import com.dalleria.wellavik.onepass.sdk.common.KeyGenerator;
import com.dalleria.wellavik.onepass.sdk.common.RaonResultCode;
import com.dalleria.wellavik.onepass.sdk.context.AdditionalSPassResponseContext;
import com.dalleria.wellavik.onepass.sdk.context.DeviceInfoUpdateContext;
import com.dalleria.wellavik.onepass.sdk.data.OPDataManager;
import com.dalleria.wellavik.onepass.sdk.data.ServerEndpoints;
import com.dalleria.wellavik.onepass.sdk.structs.AuthenticatorList;
import com.dalleria.wellavik.onepass.sdk.structs.ResultInfo;
import com.dalleria.wellavik.onepass.sdk.tokenmanager.TokenStore;
import com.dalleria.wellavik.onepass.sdk.tokenmanager.AuthKeyManager;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLSocketFactory;

/**
 * Implements IOPLifeCycleListener so that the OPLifeCycle built in each constructor can call
 * onStopBackground. The state that matters across requests is static and therefore shared by every
 * instance: the busy flag, the session map, the last session, the push handler and
 * pushRequestType.
 */
public class OnePassManager implements IOPLifeCycleListener {
	private static final String logTag = "OnePassManager";//LogTag

	//result data
	public static final String RESULT_CODE = "resultCode";
	/**
	 * resultMessage writes the literal keys "resultCode" and "resultMsg", the same strings as
	 * RESULT_CODE and RESULT_MSG. A handler reading a device-info reply can therefore use these
	 * two constants.
	 */
	public static final String RESULT_MSG = "resultMsg";
	public static final String RESULT_DATA = "resultData";
	public static final String RESULT_HTTP_OK = "";
	public static final String RESULT_TRANID = "";
	public static final String RESULT_JWT = "JsonWebToken"; //JsonWebToken
	public static final String RESULT_CERT_PEM = "";
	public static final String RESULT_CERT_DER = "";
	public static final String RESULT_SUPPORTEDAAIDS = "supportedaaids"; //지원 AAID 리스트
	public static final String RESULT_ALLOWEDCOUNT = "allowedaaidcount"; //허용가능한 AAID 개수
	public static final String RESULT_ISSUPPORTEDDEVICE = "issupporteddevice"; //지원 단말 여부

	public static final String RESULT_MULTISIGNEDDATA_SIGNREQID = "signReqId";	//멀티 인증으로 인증시 서명 요청 ID 값.
	public static final String RESULT_MULTISIGNEDDATA_SIGNEDDATA = "signedData";//멀티 인증으로 인증시 서명된 데이터.
	public static final String RESULT_MULTISIGNEDDATA_SIGNTYPE = "signType";	//멀티 인증으로 인증시 서명 고유값 타입.

    //PDF 다중서명 결과 값
    public static final String RESULT_PDFSIGNEDDATALIST = "PDFSignedDataList";//PDF 다중서명 결과값 리스트
    //PDF 서명결과 값
	public static final String RESULT_PDFSIGNEDDATA = "PDFSignedData";//PDF 서명결과값
    //나중 서명 결과 값
	public static final String RESULT_P7SIGNEDDATA = "p7SignedData";//나중서명 결과값
	//나중 다중 서명 결과 값
	public static final String RESULT_P7SIGNEDDATALIST = "p7SignedDataList";//나중 다중 서명 결과 값 리스트
	//본인 서명 결과 값
	public static final String RESULT_PLAINDATALIST = "plainDataList"; //본인서명 결과값 리스트
	//본인 다중 서명 결과 값
	public static final String RESULT_PLAINDATA = "plainData"; //본인 다중 서명 결과값
	//본인 다중 서명 결과 값
	public static final String RESULT_MULTISIGNDATA = "multiSignData";//본인 다중 서명 결과값
	//본인 다중 서명 결과 값
	public static final String RESULT_MULTISIGNDATA_PARCELABLE = "multiSignDataParcelable";//본인 다중 서명 결과 값

	public static final String RESULT_TRANSACTIONCONTENT = "transactionContent";
	public static final String RESULT_RVALUE = "RValue";

	//ASMstatus
	public static final String RESULT_ASMPROCESSSTATUS = "asmprocessstatus";//ASMstatus


	public static final String APPEND_RESULT_CODE = "APPENDRESULT";
	public static final String APPEND_RESULT_MSG = "APPENDMESSAGE";

	public static final String RESULT_SECURETOKEN = "securetoken";
	public static final String RESULT_SESSIONKEY = "sessionKey";

	public static final String RESULT_LOCKSTATUS = "lockStatus";
	public static final String RESULT_LOCKDT = "lockDt";

	public static final String RESULT_LIMITTARGET = "limitTarget"; //로컬정책 적용 범위
	public static final String RESULT_LOCALFAILCNT = "localFailCnt"; //로컬정책 실패횟수
	public static final String RESULT_LOCALFAILALLOWCNT = "localFailAllowCnt"; //로컬정책 실패 허용횟수
	public static final String RESULT_LOCALFAILTYPE = "localFailType"; //로컬정책 실패 타입(count,time)
	public static final String RESULT_LOCALFAILLOCKTIME = "localFailLockTime"; //로컬정책 잠금 해제 시간(countTimeType)

	/**
	 * Upper bound, in bytes, on a token value passed to saveTokenData. A 240-byte value is
	 * rejected with 6049 before anything is stored, while exactly 239 bytes goes on to
	 * AuthKeyManager.importKey.
	 */
	private static final int maxPlainDataLength = 239;
	/**
	 * Returned by the request methods when a job has been queued, not when it has succeeded; the
	 * real outcome arrives later as a Message on the caller's Handler. saveTokenData also uses it
	 * as the no-error value after importKey.
	 */
	public static final short RESULT_OK = 1200; //처리 결과 OK

	public static final String BIZ_REG_1 = ""; //옵션 서비스 요청: 등록
	public static final String BIZ_DREG_2 = ""; ///옵션 서비스 요청: 등록해지
	public static final String BIZ_AUTH_3 = ""; //옵션 서비스 요청: 인증
	public static final String BIZ_CHANGE_4 = ""; //옵션 서비스 요청: 기기변경
	public static final String BIZ_REGCONFIRM_5 = ""; //옵션 서비스 요청: 등록확인
	public static final String BIZ_REREG_6 = ""; //옵션 서비스 요청: 재등록
	public static final String BIZ_SIMPLE_AUTH_7 = ""; //옵션 서비스 요청: 간편 인증

	public static final int ASM_STATUS_AUTH_START = 1;//ASM 인증상태 - 인증 시작
	public static final int ASM_STATUS_AUTH_SUCCESS = 2;//ASM 인증상태 - 인증 성공
	public static final int ASM_STATUS_AUTH_FAIL = 3;//ASM 인증상태 - 인증 실패
	public static final int ASM_STATUS_REG_START = 4;//ASM 등록상태 - 등록 시작
	public static final int ASM_STATUS_REG_SUCCESS = 5;//ASM 등록상태 - 등록 성공
	public static final int ASM_STATUS_REG_FAIL = 6;//ASM 등록상태 - 등록 실패


	public static final String AUTHENTICATOR_IRIS = "Iris";//Iris
	public static final String AUTHENTICATOR_FINGERPRINT = "Fingerprint";//Fingerprint

	/**
	 * Holds a color resource id, not a color value; 0 means unset. ChangeStatusBarColor applies
	 * only values above 0.
	 */
	private static int statusBarColor = 0;

	public static final int BACKGROUND_TRANSLUCENT = -2;
	public static final int BACKGROUND_TRANSPARENT = -1;
	public static final int BACKGROUND_DEFAULT = 0;

	/**
	 * These three values are only stored and read back through the static getters below; nothing
	 * in this class applies them to a window.
	 */
	private static boolean lightStatusBar;
	private static int navigationBarColor;
	private static boolean lightNavigationBar;

	/**
	 * Process-wide flag; GetDeviceIDForAppToApp returns it exactly as SetDeviceIDForAppToApp
	 * stored it, and the default is false.
	 */
	private static boolean deviceIdForAppToApp = false;
	/**
	 * Static, so one job in flight blocks every manager instance. sendRequest, sendBizRequest and
	 * isSupportedDevice set it. ResponseToApp, clearResources and both constructors clear it, so
	 * constructing a new manager also unblocks a job left pending by another instance.
	 */
	private static boolean busy = false;// 이미 동작 중인 작업이 있는지 여부
	int progressResId;//progress dialog의 리소스 아이디

	private final int requestWhat = 10000;// UAFManager 사용시 비동기 작업을 실행시키기 위한 해들러 구분 값.
	private final int bizRequestWhat = 10001;// 서비스 서버와 연동하기 위한 비동기 작업을 실행시키기 위한 해들러 구분 값
	private final int supportedDeviceWhat = 10002;
	/**
	 * The value stored under this key is the caller's requestType. MessageHandler passes it to
	 * newSession, and it comes back as Message.what on the caller's Handler when ResponseToApp
	 * delivers the result.
	 */
	private final String whatKey = "WHAT";// 해들러 구분 값의 bundle 전달 시 키값

	@Deprecated
	public static void SetVerifyServerCertChain(boolean verify)
	{
	}

	@Deprecated
	public static void SetVerifyServerCertChain(boolean verify, byte[] caData)
	{
	}

	/**
	 * Forwards both values to RaonHttpManager's static settings, so they apply process-wide rather
	 * than to one manager.
	 */
	@Deprecated
	public static void SetHttpConnectionTimeout(int connectTimeout, int readTimeout)
	{
		RaonHttpManager.setConnectionTimeoutSec(connectTimeout);
		RaonHttpManager.setReadTimeoutSec(readTimeout);
	}

	public static void PrepareInit(Context context)
	{
		OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));

		OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
	}

	public static void SetDeviceIDForAppToApp (boolean bUse)//AppToApp 인증시 적용
	{
		deviceIdForAppToApp = bUse;
	}

	public static boolean GetDeviceIDForAppToApp() {
		return deviceIdForAppToApp;
	}

	public static void SetFont(Typeface Bold, Typeface Book) {
		OnePassLogger.d(logTag, StatusCode.b(""), SendUAFResponse.b_10(""));
		OPDataManager.setFontBold(Bold);
		OPDataManager.setFontRegular(Book);
	}

	public static void SetDeviceID(String deviceID, Context context) {
		OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
		OnePassLogger.i(logTag, SendUAFResponse.b_10(""), StatusCode.b("") + deviceID);
		RaonUtil.SetDeviceID(deviceID, context);
		OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
	}

    /**
     * Each of these Enable and Set switches stores one boolean in process-wide state
     * (OPDataManager or ServerEndpoints) and, apart from logging, does nothing else. They take
     * effect for jobs started afterwards on every manager instance.
     */
    public static void EnableCollectingPersonalInfo(boolean bUse) {
        OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
        OnePassLogger.i(logTag, SendUAFResponse.b_10(""), StatusCode.b("") + bUse);
        OPDataManager.setHasUpdate(bUse);
        OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
    }

    public static void EnableCollectingUICCID(boolean bUse)
    {
        OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
        OnePassLogger.i(logTag, SendUAFResponse.b_10(""), StatusCode.b("") + bUse);
        OPDataManager.setAutoClose(bUse);
        OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
    }

    public static void EnableCancelPopup(boolean bUse)
    {
        OnePassLogger.d(logTag, StatusCode.b(""), SendUAFResponse.b_10(""));
        OnePassLogger.i(logTag, StatusCode.b(""), SendUAFResponse.b_10("") + bUse);
        ServerEndpoints.setSecureMode(bUse);
        OnePassLogger.d(logTag, StatusCode.b(""), SendUAFResponse.b_10(""));
    }

    public static void EnableBackKey(boolean bUse) {
        OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
        OnePassLogger.i(logTag, SendUAFResponse.b_10(""), StatusCode.b("") + bUse);
        ServerEndpoints.setTestMode(bUse);
        OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
    }


    public static void SetCheckSelfPermission(boolean iUse)
    {
        OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
        OnePassLogger.i(logTag, SendUAFResponse.b_10(""), StatusCode.b("") + iUse);
        ServerEndpoints.setVerifyCert(iUse);
        OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
    }

    public static void SetWriteableLog(boolean writable)
    {
        OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
        OPLoggerManager.SetIsWritableLog(writable);
        OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
    }

    /**
     * Works like the one-argument form and, in addition, hands strAppName to
     * ServerEndpoints.setAppUrl.
     */
    public static void SetWriteableLog(boolean bWritable, String strAppName)
    {
        OnePassLogger.d(logTag, StatusCode.b(""), SendUAFResponse.b_10(""));
        OPLoggerManager.SetIsWritableLog(bWritable);
        ServerEndpoints.setAppUrl(strAppName);
        OnePassLogger.d(logTag, StatusCode.b(""), SendUAFResponse.b_10(""));
    }

    /**
     * The bytes are stored as given in OPDataManager; no parsing or checking of the certificate
     * happens here.
     */
    public static void SetCACertificate(byte[] certData)
    {
        OPDataManager.setSignData(certData);
    }

    public static void SetVerifyHostName(String host)
    {
        ServerEndpoints.setHost(host);
    }

    public static String GetVersion()
    {
        return "";
    }

    /**
     * Message.what used for every device-info reply. resultMessage reads it for both callback
     * handlers, and each call to registrationPush or RegistrationPush overwrites it. With two
     * uploads in flight, the later requestType labels both replies. It is -1 until the first
     * upload.
     */
    static int pushRequestType = -1;

	/**
	 * Target of HttpCallbackHandler, set only by RegistrationPush and so also by UpdateDeviceInfo.
	 * While it is null, replies on that path are dropped.
	 */
	static Handler pushHandler;

	static Context pushContext;

    /**
     * These path setters only store values in ServerEndpoints. RegistrationPush appends the device
     * path to its own topsUrl argument, while the instance registrationPush uses
     * ServerEndpoints.getDeviceUrl() instead.
     */
    public static void SetUAFRequestPath(String path) {
		ServerEndpoints.setUafRequestPath(path);
	}

	public static void SetUAFResponsePath(String path) {
		ServerEndpoints.setUafResponsePath(path);
	}

	public static void SetDeviceBizRequestPath(String path) {
		ServerEndpoints.setDevicePath(path);
	}

	public static void SetBizRequestPath(String path) {
		ServerEndpoints.setBizPath(path);
	}

	public static void SetTokenRequestPath(String path) {
		ServerEndpoints.setTokenPath(path);
	}

	public static void SetPopupTitle(String title) {
        OnePassLogger.i(logTag, StatusCode.b(""), SendUAFResponse.b_10("") + title);
		OPDataManager.setAppName(title);
	}

    public static void SetPopupTheme(int style) {
        OPDataManager.setSessionTimeout(style);
    }

    /**
     * Asks UAFFacetID for the facet id of the app behind context. Any exception is printed and
     * turned into a null return, so callers must handle null.
     */
    public static String GetAppID(Context context) {
        OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
        try {
            return UAFFacetID.getFacetID(context);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

	public static String GetDeviceID(Context context) {
		OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
		return OPDataManager.getDeviceId(context);
	}

	private static void setPopupStyle(int status) {
		OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
		OPDataManager.setStatus(status);
	}

	private static void setPopupMode(int version) {
		OPDataManager.setVersion(version);
	}

	public static void SetPushID(String pushID) {
		OPDataManager.setUserName(pushID);
	}

    /**
     * Handed to ServerEndpoints.setBaseUrl only when MessageHandler runs the queued job, so the
     * value at dispatch time counts, not the value when the request was made. setInitInfo,
     * setTopsUrl, requestByPush and requestByQR overwrite it.
     */
    String topsUrl;
    String serviceUrl;
    String serverUrl;
    String userId;
    String uid;
    String verifyType = null;
    Context context;
    /**
     * Caller's reply Handler. Most request methods check it for null and return 6028 when it is
     * missing. newSession copies it into each PendingRequest, so replacing it later does not
     * redirect sessions that are already open.
     */
    Handler responseHandler = null;
    Boolean plainDataRequested = false;
    byte[][] plainDataToCompare = null;
    /**
     * plainDataVisible and plainDataEncoding are copied into the Intent of every requestWhat job
     * at dispatch. Changes made through setPlainDataVisible therefore affect jobs dispatched
     * afterwards. The encoding defaults to UTF-8.
     */
    boolean plainDataVisible = false;
    String plainDataEncoding = "UTF-8";

    /**
     * Id of the session opened by setCheckASMProcessStatus, whose what value is the interval; null
     * when that check is off.
     */
    String asmStatusSession = null;

    /**
     * requestCallback receives the HTTP reply of the instance registrationPush; messageHandler is
     * the queue that every request method posts its job to.
     */
    private OPHandler requestCallback;
    private OPHandler messageHandler;
    /**
     * When true, onStopBackground leaves the running popup alone instead of cancelling it.
     */
    boolean customViewEnabled = false;
    /**
     * A single static callback shared by every RegistrationPush call. It replies to whatever
     * pushHandler holds when the response arrives, not to the handler of the call that started the
     * upload.
     */
    private static OPHandler httpCallback = new HttpCallbackHandler();
    /**
     * Static map from session id to the Handler and requestType waiting for a result. newSession
     * creates it lazily, and clearResources sets it to null, so releasing any one instance drops
     * the pending ids of all of them.
     */
    private static Map<String, Object> sessionMap;
    OnePassController popup = null;
    /**
     * Most recently opened session. takeSession falls back to it only while sessionMap is null,
     * and ResponseToApp clears it after each delivery.
     */
    private static PendingRequest lastSession = null;
    /**
     * Static and null until SetSSLSocketFactory is called; GetSSLSocketFactory returns it as
     * stored.
     */
    private static SSLSocketFactory sslSocketFactory;

    /**
     * Builds this instance's two handlers, clears the shared busy flag, records the package name
     * through OPDataManager.setDeviceName and registers for lifecycle events through OPLifeCycle.
     * A manager built this way has no responseHandler, so the request methods return 6028 until
     * setResponseHandler is called.
     */
    public OnePassManager(Context context) {
        OnePassLogger.d(logTag, "OnePassManager", StatusCode.b(""));
		OnePassLogger.i(logTag, "OnePassManager", SendUAFResponse.b_10("") + context.getClass());

        this.context = context;

        requestCallback = new RequestCallbackHandler(this);

        messageHandler = new MessageHandler(this);

        setBusy(false);

        OPDataManager.setDeviceName(this.context.getPackageName());

        this.lifeCycle = new OPLifeCycle(this);

        OnePassLogger.d(logTag, "OnePassManager", StatusCode.b(""));
    }

	/**
	 * Same setup as the one-argument constructor, plus the reply Handler and a progress resource
	 * id of 0.
	 */
	public OnePassManager(Context context, Handler responseHandler) {
        OnePassLogger.d(logTag, "OnePassManager", SendUAFResponse.b_10(""));
		OnePassLogger.i(logTag, "OnePassManager", StatusCode.b("") + context.getClass());

        this.context = context;
        this.responseHandler = responseHandler;

        this.requestCallback = new RequestCallbackHandler(this);

        this.messageHandler = new MessageHandler(this);

        this.progressResId = 0;

        setBusy(false);

		OPDataManager.setDeviceName(this.context.getPackageName());

        this.lifeCycle = new OPLifeCycle(this);

        OnePassLogger.d(logTag, "OnePassManager", SendUAFResponse.b_10(""));
    }

    /**
     * After release the context field is null, and the token methods and any job still queued on
     * messageHandler read that field.
     */
    public void release() {
        OnePassLogger.d(logTag, "release", SendUAFResponse.b_10(""));
        clearResources();
        OnePassLogger.d(logTag, "release", StatusCode.b(""));
    }

    // 보관 중인 상태와 설정을 초기화한다.
    private void clearResources() {
        OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
        // Clearing busy here lets a new job start even if the previous one never reached
        // ResponseToApp.
        setBusy(false);
        context = null;
        responseHandler = null;
        if (this.popup != null) {
            this.popup.dismissConfirmDialog();
            this.popup = null;
        }
        // These calls reset process-wide UI, device and utility caches, so they also affect other
        // manager instances that are still in use.
        OPDataManager.setPathList((String[]) null);
        OPDataManager.setCurrentInfo((AuthenticatorList) null);
        OPDataManager.setUiHelper((IOnePassAsmListUIHelper) null);
        PhoneInfo.clearCache();
        RaonUtil.Release();
        // Once the static map is dropped, ResponseToApp can reach only lastSession; a result for
        // any other pending id is logged and discarded.
        if (sessionMap != null) {
            if (sessionMap.size() <= 0) {
                sessionMap.clear();
            }
            sessionMap = null;
        }
        uid = "";
        OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
    }

    /**
     * Both values are logged at info level and then kept in AdditionalSPassResponseContext's
     * static state for later responses.
     */
    public static void setInfoSamsungPass(String appId, String appCertHash) {
        OnePassLogger.d(logTag, StatusCode.b(""), SendUAFResponse.b_10(""));
        OnePassLogger.i(logTag, StatusCode.b(""), SendUAFResponse.b_10("") + appId);
        OnePassLogger.i(logTag, StatusCode.b(""), SendUAFResponse.b_10("") + appCertHash);
        AdditionalSPassResponseContext.setAppId(appId);
        AdditionalSPassResponseContext.setAppCertHash(appCertHash);
        OnePassLogger.d(logTag, StatusCode.b(""), SendUAFResponse.b_10(""));
    }


    public void setResponseHandler(Handler responseHandler) {
        this.responseHandler = responseHandler;
    }

	/**
	 * Delegates to the four-argument form with a fixed user id.
	 */
	public void setInitInfo (String topsUrl, String serviceUrl, String serverUrl)
	{
		setInitInfo(topsUrl, serviceUrl, serverUrl, "");
	}

	/**
	 * Stores the three URLs and the user id and resets uid. It then pushes serviceUrl and
	 * serverUrl into OPDataManager as its auth-request and user-token values. topsUrl stays in
	 * this instance until MessageHandler dispatches a job.
	 */
	public void setInitInfo(String topsUrl, String serviceUrl, String serverUrl, String userId) {
		OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
		OnePassLogger.i(logTag, SendUAFResponse.b_10(""), StatusCode.b("") + topsUrl);
		OnePassLogger.i(logTag, SendUAFResponse.b_10(""), StatusCode.b("") + serviceUrl);
		OnePassLogger.i(logTag, SendUAFResponse.b_10(""), StatusCode.b("") + serverUrl);
		OnePassLogger.i(logTag, SendUAFResponse.b_10(""), StatusCode.b("") + userId);

		this.topsUrl = topsUrl;
		this.serviceUrl = serviceUrl;
		this.serverUrl = serverUrl;
		this.userId = userId;
		this.uid = "";

		OPDataManager.setAuthRequest(this.serviceUrl);
		OPDataManager.setUserToken(this.serverUrl);

		OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
	}

	public void setTopsUrl(String topsUrl)
	{
		this.topsUrl = topsUrl;
	}

    public void enableCustomView(boolean bUse) {
        customViewEnabled = bUse;
    }

    public void setUserID(String userID) {
        userId = userID;
    }

    public void setProgressResID(int resID) {
        OnePassLogger.i(logTag, StatusCode.b(""), SendUAFResponse.b_10("") + resID);
        progressResId = resID;
    }

    public void setPlainDataToCompare(byte[][] plainData) {
        plainDataToCompare = plainData;
    }

    /**
     * Wraps the single array as the only row, so plainDataToCompare always ends up as a
     * two-dimensional array.
     */
    public void setPlainDataToCompare(byte[] plainData) {
        plainDataToCompare = new byte[1][];
        plainDataToCompare[0] = plainData;
    }



    public void setUID(String uid) {
		this.uid = uid;
	}

    public void setVerifyType(String verifyType) {
        this.verifyType = verifyType;
    }

    /**
     * Writes OPDataManager's own flag, which is separate from this class's static busy field that
     * isBusy reads.
     */
    public static void setOneTouch(boolean bUse) {
        OPDataManager.setBusy(bUse);
    }

    /**
     * Checks the input and then queues a requestWhat job with flag -1. The return value is 6028
     * for empty data or a missing Handler, 6073 while another job is busy, and otherwise
     * RESULT_OK; the authenticator result arrives later on responseHandler.
     */
    public int request(String requestData, int requestType) {
        OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));

        if (requestData == null || requestData.isEmpty()) {
            OnePassLogger.e(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
            OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
            return 6028;//잘못된 파라미터가 전달되었습니다.
        }

        if (this.responseHandler == null) {
            OnePassLogger.e(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
            OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
            return 6028;
        }

        int rt = this.sendRequest(requestData, -1, requestType);

        OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));

        return rt;
    }

	/**
	 * Same checks as request, but the job is queued with flag 7, which MessageHandler copies into
	 * the Intent. plainDataRequested is set after sendRequest returns.
	 */
	public int getPlainData(String requestData, int requestType) {
        OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));

		if (requestData == null || requestData.isEmpty()) {
			OnePassLogger.e(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
			OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));

			return 6028;//잘못된 파라미터가 전달되었습니다.
		}

		if (this.responseHandler == null) {
			OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
			OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
			return 6028;
		}

		int rt = sendRequest(requestData, 7, requestType);
        plainDataRequested = true;
        OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
		return rt;
	}

    /**
     * Takes both the request data and the server base URL from the push Bundle. topsUrl is
     * overwritten before sendRequest runs, so it changes even when the job is then refused as
     * busy.
     */
    public int requestByPush(Bundle request, int requestType) {
        OnePassLogger.d(logTag, StatusCode.b(""), SendUAFResponse.b_10(""));

        if (request == null) {
            OnePassLogger.e(logTag, StatusCode.b(""), SendUAFResponse.b_10(""));
            OnePassLogger.d(logTag, StatusCode.b(""), SendUAFResponse.b_10(""));

            return 6028;
        } else if (this.responseHandler == null) {
            OnePassLogger.e(logTag, StatusCode.b(""), SendUAFResponse.b_10(""));
            OnePassLogger.d(logTag, StatusCode.b(""), SendUAFResponse.b_10(""));
            return 6028;
        } else {
            String requestData = request.getString("");
            String topsUrl = request.getString(StatusCode.b(""));
            this.topsUrl = topsUrl;

            int result = this.sendRequest(requestData, -1, requestType);
            OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));

            return result;
        }
    }

    /**
     * OpResponseParser.parseQueryResult splits the scanned text into a base URL and request data.
     * A parse failure returns the OPException's own code rather than 6028, so this method can
     * report more error codes than request.
     */
    public int requestByQR(String scanData, int requestType) {
        OnePassLogger.d(logTag, StatusCode.b(""), SendUAFResponse.b_10(""));
        OnePassLogger.i(logTag, StatusCode.b(""), SendUAFResponse.b_10("") + requestType);
        int result;
        if (scanData == null || scanData.isEmpty()) {
            OnePassLogger.e(logTag, StatusCode.b(""), SendUAFResponse.b_10(""));
            OnePassLogger.d(logTag, StatusCode.b(""), SendUAFResponse.b_10(""));
            return 6028;
        } else {
            OnePassLogger.i(logTag, StatusCode.b(""), SendUAFResponse.b_10("") + scanData);
            if (this.responseHandler == null) {
                OnePassLogger.e(logTag, StatusCode.b(""), SendUAFResponse.b_10(""));
                OnePassLogger.d(logTag, StatusCode.b(""), SendUAFResponse.b_10(""));
                return 6028;
            } else {
                try {
                    ResultInfo response = OpResponseParser.parseQueryResult(scanData);
                    this.topsUrl = response.topsUrl;
                    result = this.sendRequest(response.requestData, -1, requestType);
                } catch (OPException e) {
                    OnePassLogger.e(logTag, StatusCode.b(""), SendUAFResponse.b_10("") + e.getMessage());
                    result = e.getCode();
                }

                OnePassLogger.d(logTag, StatusCode.b(""), SendUAFResponse.b_10(""));
                return result;
            }
        }
    }

    /**
     * Starts two timing marks; ResponseToApp calls checkTimeEnd when it delivers the result. The
     * busy flag is set before the message is posted, so a second call made before MessageHandler
     * runs already gets 6073.
     */
    private int sendRequest(String requestData, int flag, int requestType) {
        OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));

        RaonUtil.checkTimeStart(SendUAFResponse.b_10(""));
        RaonUtil.checkTimeStart(StatusCode.b(""));

        if (isBusy()) {
            OnePassLogger.e(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
            OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
            return 6073;
        } else {
            setBusy(true);
            Bundle bundle = new Bundle();
            bundle.putString(SendUAFResponse.b_10(""), requestData);
            bundle.putInt(StatusCode.b(""), flag);
            bundle.putInt(whatKey, requestType);

            // The job is posted instead of run inline, so the caller receives its return code
            // before any UI starts.
            Message msg = this.messageHandler.obtainMessage();
            msg.what = requestWhat;
            msg.setData(bundle);

            this.messageHandler.sendMessage(msg);

            OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));

            return RESULT_OK;
        }
    }

    /**
     * Queues a bizRequestWhat job in the same way as sendRequest. The null check on
     * responseHandler happens before the busy check. The optional Bundle, which may be null, is
     * nested inside the request Bundle and later copied into the Intent with all other entries.
     */
    private int sendBizRequest(String tranid, String bizData, String bizCode, Bundle bundle, int requestType) {
        OnePassLogger.d(logTag, StatusCode.b(""), SendUAFResponse.b_10(""));
        OnePassLogger.i(logTag, StatusCode.b(""), SendUAFResponse.b_10("") + tranid);
        OnePassLogger.i(logTag, StatusCode.b(""), SendUAFResponse.b_10("") + bizData);
        OnePassLogger.i(logTag, StatusCode.b(""), SendUAFResponse.b_10("") + bizCode);
        OnePassLogger.i(logTag, StatusCode.b(""), SendUAFResponse.b_10("") + bundle);
        OnePassLogger.i(logTag, StatusCode.b(""), SendUAFResponse.b_10("") + requestType);
        if (this.responseHandler == null) {
            return 6028;
        } else if (isBusy()) {
            OnePassLogger.e(logTag, StatusCode.b(""), SendUAFResponse.b_10(""));
            OnePassLogger.d(logTag, StatusCode.b(""), SendUAFResponse.b_10(""));
            return 6073;
        } else {
            setBusy(true);
            Bundle requestData = new Bundle();
            requestData.putString(StatusCode.b(""), tranid);
            requestData.putString(SendUAFResponse.b_10(""), bizData);
            requestData.putString(StatusCode.b(""), bizCode);
            requestData.putBundle(SendUAFResponse.b_10(""), bundle);
            requestData.putInt(this.whatKey, requestType);
            Message msg = this.messageHandler.obtainMessage();
            msg.what = this.bizRequestWhat;  //BizRequest
            msg.setData(requestData);
            this.messageHandler.sendMessage(msg);
            OnePassLogger.d(logTag, StatusCode.b(""), SendUAFResponse.b_10(""));
            return RESULT_OK;
        }
    }

    /**
     * Registers the current responseHandler and what under a session id, and a null or empty id is
     * replaced by a KeyGenerator value. Reusing an existing id replaces its entry, and each call
     * also updates lastSession. Example: request(data, 3) leads here with what 3, so the result
     * Message later carries what == 3.
     */
    private String newSession(int what, String session) {
        OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
        OnePassLogger.i(logTag, SendUAFResponse.b_10(""), StatusCode.b("") + what);
        if (sessionMap == null) {
            sessionMap = new HashMap<>();
        }

        if (session == null || session.isEmpty()) {
            KeyGenerator sKey = new KeyGenerator();
            session = sKey.generate();
        }

        OnePassLogger.i(logTag, SendUAFResponse.b_10(""), StatusCode.b("") + session);
        PendingRequest sessionData = new PendingRequest(this.responseHandler, what);
        sessionMap.put(session, sessionData);
        OnePassManager.lastSession = sessionData;
        OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
        return session;
    }

    /**
     * Finds a session by id and removes it when delete is true; an unknown id gives null. Only
     * when the map itself is null does it return lastSession, whatever id was passed in.
     */
    private static PendingRequest takeSession(String session, boolean delete) {
        OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
        PendingRequest pending;
        if (sessionMap == null) {
            OnePassLogger.w(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
            OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
            pending = lastSession;
            return pending;
        } else {
            pending = (PendingRequest)sessionMap.get(session);
            if (delete) {
                sessionMap.remove(session);
            }

            OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
            return pending;
        }
    }

    /**
     * Delivers a finished job's result. It clears the auth code and the busy flag first, so a new
     * job can start even if the id is unknown. It then removes the session and posts data to the
     * session's Handler with the session's what. A second call with the same id finds nothing and
     * only logs.
     */
    public static void ResponseToApp(String result, Bundle data) {
        OnePassLogger.d(logTag, StatusCode.b(""), SendUAFResponse.b_10(""));
        OnePassLogger.i(logTag, StatusCode.b(""), SendUAFResponse.b_10("") + result);
        OnePassLogger.i(logTag, StatusCode.b(""), SendUAFResponse.b_10("") + data);
        OPDataManager.setAuthCode((String)null);
        setBusy(false);
        PendingRequest session = takeSession(result, true);
        // Clearing lastSession here means the null-map fallback in takeSession can serve at most
        // one result.
        OnePassManager.lastSession = null;
        if (session == null) {
            OnePassLogger.w(logTag, StatusCode.b(""), SendUAFResponse.b_10(""));
            OnePassLogger.d(logTag, StatusCode.b(""), SendUAFResponse.b_10(""));
        } else {
            final Handler handler = session.handler;
            final Message msg = handler.obtainMessage();
            msg.setData(data);
            msg.what = session.what;
            handler.sendMessage(msg);
            RaonUtil.checkTimeEnd(StatusCode.b(""));
            OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
        }
    }

    /**
     * Each constructor creates it with this instance as listener, and onStopBackground removes its
     * observer.
     */
    OPLifeCycle lifeCycle = null;

    /**
     * Like authentication and deregistration below, this only forwards to sendBizRequest with its
     * fixed biz code and no extra Bundle. It returns 6028, 6073 or RESULT_OK, and the outcome
     * arrives later on responseHandler.
     */
    public int registration(String serviceTranId, String bizData, int requestType) {
        OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
        OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
        return this.sendBizRequest(serviceTranId, bizData, "", (Bundle)null, requestType);
    }

    public int authentication(String serviceTranId, String bizData, int requestType) {
        OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
        OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
        return this.sendBizRequest(serviceTranId, bizData, "", (Bundle)null, requestType);
    }

    public int deregistration(String serviceTranId, String bizData, int requestType) {
        OnePassLogger.d(logTag, StatusCode.b(""), SendUAFResponse.b_10(""));
        OnePassLogger.d(logTag, StatusCode.b(""), SendUAFResponse.b_10(""));
        return this.sendBizRequest(serviceTranId, bizData, "", (Bundle)null, requestType);
    }

    /**
     * Each call builds a new KeyGenerator and returns its value. Nothing is stored, so the id is
     * tied to a job only when the caller passes it back into registration, authentication or
     * deregistration.
     */
    public String getServiceTranId() {
        OnePassLogger.d(logTag, StatusCode.b(""), SendUAFResponse.b_10(""));
        KeyGenerator sKey = new KeyGenerator();
        String keyGeneratorResult = sKey.generate();
        OnePassLogger.d(logTag, StatusCode.b(""), SendUAFResponse.b_10(""));
        return keyGeneratorResult;
    }

    /**
     * Rejects a null or empty AAID array, or a negative requestType, with 6028 before touching the
     * busy flag. Example: isSupportedDevice(new String[0], 1) returns 6028 at once. Otherwise
     * MessageHandler later hands the array to OnePassDiscoveryManager.
     */
    public int isSupportedDevice(String[] aaid, int requestType) {
        OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
        if (aaid != null && aaid.length > 0 && requestType >= 0) {
            if (isBusy()) {
                OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
                return 6073;
            } else {
                setBusy(true);
                Bundle bundle = new Bundle();
                bundle.putStringArray(SendUAFResponse.b_10(""), aaid);
                bundle.putInt(this.whatKey, requestType);
                Message msg = this.messageHandler.obtainMessage();
                msg.what = this.supportedDeviceWhat;
                msg.setData(bundle);
                this.messageHandler.sendMessage(msg);
                OnePassLogger.d(logTag, StatusCode.b(""), SendUAFResponse.b_10(""));
                return RESULT_OK;
            }
        } else {
            OnePassLogger.e(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
            OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
            return 6028;
        }
    }

    /**
     * Static path that delegates to RegistrationPush with a fixed push id, so the reply reaches
     * handler through HttpCallbackHandler.
     */
    public static void UpdateDeviceInfo(Context context, Handler handler, int requestType, String topsUrl) {
        OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
        RegistrationPush("", context, handler, requestType, topsUrl);
        OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
    }


    /**
     * Builds device-info JSON from this context and the push id and posts it to
     * ServerEndpoints.getDeviceUrl(). The reply reaches responseHandler through requestCallback,
     * with pushRequestType as what. If toJSON yields null or empty text, nothing is sent and no
     * message arrives. The busy flag plays no part here.
     */
    public void registrationPush(String pushId, int requestType) {
        OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
        OnePassLogger.i(logTag, SendUAFResponse.b_10(""), StatusCode.b("") + pushId);
        OnePassLogger.i(logTag, SendUAFResponse.b_10(""), StatusCode.b("") + requestType);

        pushRequestType = requestType;

        DeviceInfoUpdateContext details = new DeviceInfoUpdateContext();

        details.init(this.context);
        details.setPushId(pushId);

        String infoJson = details.toJSON();

        if(infoJson != null && !infoJson.isEmpty()) {
            RaonHttpRequest.response(this.context, ServerEndpoints.getDeviceUrl(), SendUAFResponse.b_10(""), infoJson, this.requestCallback);
        }

        OnePassLogger.d(logTag, StatusCode.b(""), SendUAFResponse.b_10(""));
    }

    /**
     * Static variant for callers that hold no manager. It keeps the handler and requestType in
     * static fields, builds the URL as topsUrl plus the configured device path and replies through
     * the shared httpCallback. Calling it again before a reply arrives sends that reply to the
     * newer handler and requestType.
     */
    public static void RegistrationPush(String pushID, Context context, Handler uafHandler, int requestType, String topsUrl)
    {
        OnePassLogger.d(logTag, StatusCode.b(""), SendUAFResponse.b_10(""));
        OnePassLogger.i(logTag, StatusCode.b(""), SendUAFResponse.b_10("") + pushID);
        OnePassLogger.i(logTag, StatusCode.b(""), SendUAFResponse.b_10("") + requestType);
        OnePassLogger.i(logTag, StatusCode.b(""), SendUAFResponse.b_10("") + topsUrl);

        pushContext = context;
        pushHandler = uafHandler;
        pushRequestType = requestType;

        DeviceInfoUpdateContext details = new DeviceInfoUpdateContext();

        details.init(context);
        details.setPushId(pushID);

        String infoJson = details.toJSON();

        if(infoJson != null && !infoJson.isEmpty()) {
            RaonHttpRequest.response(context, topsUrl + ServerEndpoints.getDevicePath(), StatusCode.b(""), infoJson, httpCallback);
        }

        OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
    }

	/**
	 * Instance counterpart of UpdateDeviceInfo: registrationPush with a fixed push id, so the
	 * reply goes to responseHandler.
	 */
	public void updateDeviceInfo(int requestType) {

		OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));

		OnePassLogger.i(logTag, SendUAFResponse.b_10(""), StatusCode.b("") + requestType);

		registrationPush("", requestType);
		OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
	}

    public static void SetLightStatusBar(boolean value) {
        OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
        OnePassLogger.i(logTag, SendUAFResponse.b_10(""), StatusCode.b("") + value);
        lightStatusBar = value;
        OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
    }

    public static boolean GetLightStatusBar() {
        return lightStatusBar;
    }

    public static void SetNavigationBarColor(int color, boolean light) {
        navigationBarColor = color;
        lightNavigationBar = light;
    }

    public static int GetNavigationBarColor() {
        return navigationBarColor;
    }

    public static Boolean IsLightNavigationBar() {
        return lightNavigationBar;
    }


	/**
	 * The argument is a color resource id, resolved only when ChangeStatusBarColor runs.
	 */
	public static void SetStatusBarColor(int colorResId) {
		OnePassManager.statusBarColor = colorResId;
	}

	/**
	 * Acts only on API level 21 and above, and only when a positive resource id has been set. The
	 * id is resolved through the given activity's resources at call time.
	 */
	public static void ChangeStatusBarColor(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			if (statusBarColor > 0) {
				activity.getWindow().setStatusBarColor(activity.getResources().getColor(statusBarColor));
			}
		}
	}



    /**
     * A positive Interval opens a session now, bound to the current responseHandler, with Interval
     * as its what value; zero or a negative value clears the stored id. Example: 500 stores a
     * session whose result would arrive with what == 500. A session opened by an earlier call
     * stays in the map.
     */
    public void setCheckASMProcessStatus (int Interval) {

        OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
        OnePassLogger.i(logTag, SendUAFResponse.b_10(""), StatusCode.b("") + Interval);

		if(Interval > 0)
		{
			asmStatusSession = newSession(Interval,null);
		}
		else
		{
			asmStatusSession = null;
		}

        OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
    }

	/**
	 * Stores raw bytes as token type 2. saveToken uses type 1 for text, and getToken and
	 * getTokenByteArray pass the same two types.
	 */
	public int saveTokenByteArray(String tokenName, byte[] tokenValue, int requestType)
	{
		return saveTokenData(tokenName, tokenValue, 2, requestType);
	}


    public int saveToken(String tokenName, String tokenValue, int requestType)
    {
        OnePassLogger.d(logTag, StatusCode.b(""), SendUAFResponse.b_10(""));
        if (tokenName != null && tokenName.length() > 0)
        {
            // Only logs when a token of that name already exists; the save goes ahead either way.
            if(checkTokenState(tokenName) == 6041)
            {
                OnePassLogger.i(logTag, StatusCode.b(""), SendUAFResponse.b_10(""));
            }

            byte[] data;
            try
            {
                // The text is converted with AuthKeyManager.CHARSET_NAME, so the 239-byte limit in
                // saveTokenData applies to the encoded bytes, not to characters. A null tokenValue
                // throws here and is reported as 6039.
                data = tokenValue.getBytes(AuthKeyManager.CHARSET_NAME);
            } catch (Exception e) {
                OnePassLogger.e(logTag, StatusCode.b(""), SendUAFResponse.b_10("") + e.getMessage());
                OnePassLogger.d(logTag, StatusCode.b(""), SendUAFResponse.b_10(""));
                return 6039; //토큰 오류
            }
            OnePassLogger.d(logTag, StatusCode.b(""), SendUAFResponse.b_10(""));
            return saveTokenData(tokenName, data, 1, requestType);
        }
        else
        {
            OnePassLogger.e(logTag, StatusCode.b(""), SendUAFResponse.b_10(""));
            OnePassLogger.d(logTag, StatusCode.b(""), SendUAFResponse.b_10(""));
            return 6028; //잘못된 파라미터가 전달되었습니다.
        }
    }

    /**
     * Imports the token locally through AuthKeyManager first and queues a service job with a fresh
     * transaction id only after importKey succeeds. Because the import runs before sendBizRequest
     * checks the busy flag, a 6073 return can follow a completed import.
     */
    private int saveTokenData(String tokenName, byte[] tokenData, int tokenType, int requestType)
    {
        OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));

        if (tokenName != null && tokenName.length() > 0)
        {
            if(checkTokenState(tokenName) == 6041)
            {
                OnePassLogger.i(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
            }

			// Example: a 240-byte array fails here with 6049 and nothing is stored, while a
			// 239-byte array goes on to importKey.
			if(tokenData.length > maxPlainDataLength)
			{
				OnePassLogger.e(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
				OnePassLogger.e(logTag, SendUAFResponse.b_10(""), StatusCode.b("") + tokenData.length);
				OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));

				return 6049;//토큰 데이터 최대 길이 초과
			}

			AuthKeyManager keyManager = new AuthKeyManager(context);
			int resultCode = RESULT_OK;
			try
			{
				keyManager.importKey(tokenName, tokenData);
			}
			catch (OPException e) {
				OnePassLogger.e(logTag, SendUAFResponse.b_10(""), StatusCode.b("") + e.getMessage());
				resultCode = e.getCode();
			}

			if(resultCode != RESULT_OK)
			{
				OnePassLogger.e(logTag, SendUAFResponse.b_10(""), StatusCode.b("") + resultCode);
				OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
				return resultCode;
			}


            KeyGenerator sKey = new KeyGenerator();
			String serviceTranId = sKey.generate();

			OnePassLogger.i(logTag, SendUAFResponse.b_10(""), StatusCode.b("") + serviceTranId);

			// setSession is called as a static method, so the token name and type are recorded
			// outside this instance before the job is queued.
			AuthKeyManager.setSession(tokenName, tokenType);

			resultCode = sendBizRequest(serviceTranId, "", "", null, requestType);
			OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
			return  resultCode;
        }
        else
        {
            OnePassLogger.e(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
            OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
            return 6028; //잘못된 파라미터가 전달되었습니다.
        }
    }

    public int getToken(String tokenName, int requestType) {
        OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
        return this.fetchToken(tokenName, 1, requestType);
    }

    public int getTokenByteArray(String tokenName, int requestType)
    {
        OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
        return fetchToken(tokenName, 2, requestType);
    }

    /**
     * Refuses with 6042 when no value is stored under the name, before anything is queued.
     * Otherwise it records the name and type through AuthKeyManager.setSession and queues a
     * service job with a fresh transaction id.
     */
    private int fetchToken(String tokenName, int tokenType, int requestType) {
        OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
        OnePassLogger.i(logTag, SendUAFResponse.b_10(""), StatusCode.b("") + tokenName);
        OnePassLogger.i(logTag, SendUAFResponse.b_10(""), StatusCode.b("") + tokenType);
        OnePassLogger.i(logTag, SendUAFResponse.b_10(""), StatusCode.b("") + requestType);

        if (tokenName != null && tokenName.length() > 0) {

            if(checkTokenState(tokenName) == 6042)
            {
                OnePassLogger.e(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
                OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
                return 6042;
            }

            KeyGenerator sKey = new KeyGenerator();
            String serviceTranId = sKey.generate();
            OnePassLogger.i(logTag, SendUAFResponse.b_10(""), StatusCode.b("") + serviceTranId);
            AuthKeyManager.setSession(tokenName, tokenType);
            int resultCode = this.sendBizRequest(serviceTranId, "", SendUAFResponse.b_10(""), (Bundle)null, requestType);
            OnePassLogger.d(logTag, StatusCode.b(""), SendUAFResponse.b_10(""));

            return resultCode;
        } else {
            OnePassLogger.e(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
            OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
            return 6028;
        }
    }

    /**
     * Deletes the local token first and then queues a service job that carries the name in an
     * extra Bundle. If that job is refused with 6028 or 6073, the local deletion has still
     * happened.
     */
    public int deleteToken(String tokenName, int requestType) {
        OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
        int resultCode;
        if (tokenName != null && !tokenName.isEmpty()) {
            AuthKeyManager keyManager = new AuthKeyManager(this.context);
            keyManager.deleteToken(tokenName);
            KeyGenerator sKey = new KeyGenerator();
            String serviceTranId = sKey.generate();
            OnePassLogger.i(logTag, SendUAFResponse.b_10(""), StatusCode.b("") + serviceTranId);
            Bundle bundle = new Bundle();
            bundle.putString(SendUAFResponse.b_10(""), tokenName);
            resultCode = this.sendBizRequest(serviceTranId, "", StatusCode.b(""), bundle, requestType);
            OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
            return resultCode;
        } else {
            OnePassLogger.e(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
            OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
            return 6028;
        }
    }

    /**
     * Runs synchronously and queues nothing. It returns 6041 when a non-empty value is stored,
     * 6042 when the value is missing or empty, 6028 for an empty name and 6039 if the lookup
     * throws.
     */
    public int checkToken(String tokenName) {
        OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
        OnePassLogger.i(logTag, SendUAFResponse.b_10(""), StatusCode.b("") + tokenName);
        int result;
        try {
            if (tokenName != null && tokenName.length() > 0) {
                result = checkTokenState(tokenName);
            } else {
                OnePassLogger.e(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
                OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
                return 6028;
            }
        } catch (Exception e)
        {
            OnePassLogger.e(logTag, SendUAFResponse.b_10(""), StatusCode.b("") + e.getMessage());
            result = 6039;
        }
        OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
        return result;
    }

    /**
     * Any exception from TokenStore propagates to the caller; of the callers here, only checkToken
     * catches it.
     */
    private int checkTokenState(String tokenName)
    {
        OnePassLogger.d(logTag, StatusCode.b(""), SendUAFResponse.b_10(""));
        OnePassLogger.i(logTag, StatusCode.b(""), SendUAFResponse.b_10("") + tokenName);
        TokenStore store = new TokenStore(context);
        String tokenValue = store.lookupToken(tokenName);

        int score = 6041;
        if(tokenValue == null || tokenValue.isEmpty() || tokenValue.length() <= 0)
        {
            score = 6042;
        }
        OnePassLogger.d(logTag, StatusCode.b(""), SendUAFResponse.b_10(""));
        return score;
    }

    /**
     * Same checks as request, but the job is queued with flag 9, and plainDataRequested is set
     * once sendRequest returns.
     */
    public int getTransactionContent(String requestData, int requestType) {
        OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
        OnePassLogger.i(logTag, SendUAFResponse.b_10(""), StatusCode.b("") + requestType);
        if (requestData == null || requestData.isEmpty()) {
            OnePassLogger.e(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
            OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
            return 6028;
        } else {
            OnePassLogger.i(logTag, SendUAFResponse.b_10(""), StatusCode.b("") + requestData);
            if (this.responseHandler == null) {
                OnePassLogger.e(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
                OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
                return 6028;
            } else {
                int result = this.sendRequest(requestData, 9, requestType);
                this.plainDataRequested = true;
                OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
                return result;
            }
        }
    }

	public static void SetSSLSocketFactory (SSLSocketFactory factory) {

		sslSocketFactory = factory;
	}

	public static SSLSocketFactory GetSSLSocketFactory () {

		return sslSocketFactory;
	}

	/**
	 * The encoding name is stored unchecked and later copied into the Intent of each requestWhat
	 * job.
	 */
	public void setPlainDataVisible(boolean visible, String encoding) {
        OnePassLogger.d(logTag, StatusCode.b(""), SendUAFResponse.b_10(""));
        OnePassLogger.i(logTag, StatusCode.b(""), SendUAFResponse.b_10("") + visible);
        OnePassLogger.i(logTag, StatusCode.b(""), SendUAFResponse.b_10("") + encoding);
        plainDataVisible = visible;
        plainDataEncoding = encoding;
        OnePassLogger.d(logTag, StatusCode.b(""), SendUAFResponse.b_10(""));
    }

    private static boolean isBusy() {
        OnePassLogger.d(logTag, StatusCode.b(""), SendUAFResponse.b_10(""));
        OnePassLogger.i(logTag, StatusCode.b(""), SendUAFResponse.b_10("") + busy);
        OnePassLogger.d(logTag, StatusCode.b(""), SendUAFResponse.b_10(""));
        return busy;
    }

    private static void setBusy(boolean busy) {
        OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
        OnePassLogger.i(logTag, SendUAFResponse.b_10(""), StatusCode.b("") + busy);
        OnePassManager.busy = busy;
        OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
    }

	public void setASMListUIHelper (IOnePassAsmListUIHelper helper) {

		OPDataManager.setUiHelper(helper);
	}

	public static void SetLocalAAIDAllowList (String[] aaidList) {

		OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
		OPDataManager.setKeys(aaidList);
	}

	/**
	 * Derives a challenge from a transaction id by taking its UTF-8 bytes, passing them through
	 * RaonUtil.SHA256 and encoding the digest as URL-safe Base64. An encoding failure is rethrown
	 * as OPException carrying the same message.
	 */
	public static String makeSvcTrChallenge (String tranId) throws OPException {

		try {
			byte[] challengeBytes = tranId.getBytes("UTF-8");
			byte[] digest = RaonUtil.SHA256(challengeBytes);
			return Base64URLHelper.encodeToString(digest);
		} catch (UnsupportedEncodingException e) {
			throw new OPException(e.getMessage());
		}
	}




	/**
	 * Removes the lifecycle observer and, unless customViewEnabled is set, cancels the running
	 * popup; bCanProcess affects neither step.
	 */
	@Override
    public void onStopBackground(boolean bCanProcess) {
        OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
        // 최소화가 되면 UAF 팝업을 닫도록 한다.
        if(lifeCycle!=null) {
            //Life Cycle제거
            lifeCycle.removeObserver();
        }
        if(customViewEnabled == false) {
            if (this.popup != null) {
                this.popup.onCancel();
            }
        }
        OnePassLogger.d(logTag, SendUAFResponse.b_10(""), StatusCode.b(""));
    }



    /** The caller's handler and request type of one pending request. */
    static class PendingRequest {
        final Handler handler;
        /**
         * The caller's requestType, which becomes Message.what when ResponseToApp delivers the
         * result.
         */
        final int what;

        PendingRequest(Handler handler, int what) {
            this.handler = handler;
            this.what = what;
        }
    }

    /** Runs the queued requests on the main thread: a job list (10000), a service request (10001), a device check (10002). */
    static class MessageHandler extends OPHandler {
        private final OnePassManager manager;

        MessageHandler(OnePassManager manager) {
            this.manager = manager;
        }

        /**
         * Opens a session for every message before branching on msg.what, so each dispatched job
         * gets its own id in the Intent and its own map entry. The requestWhat branch reads the
         * auth code from the queued data and the base URL and plain-data settings from this
         * manager's current fields. The bizRequestWhat branch passes the fixed value 6 plus every
         * entry of the queued Bundle.
         */
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            int requestType = data.getInt(manager.whatKey);
            String session = manager.newSession(requestType, null);
            android.content.Intent intent = new android.content.Intent();
            if (msg.what == manager.requestWhat) {
                OPDataManager.setAuthCode(data.getString(SendUAFResponse.b_10("")));
                ServerEndpoints.setBaseUrl(manager.topsUrl);
                // A missing flag defaults to -1, the value request and the push and QR paths
                // queue.
                intent.putExtra(StatusCode.b(""), data.getInt(StatusCode.b(""), -1));
                intent.putExtra(StatusCode.b(""), manager.plainDataVisible);
                intent.putExtra(SendUAFResponse.b_10(""), manager.plainDataEncoding);
                intent.putExtra(SendUAFResponse.b_10(""), session);
                manager.popup = new OnePassController();
                // Replaces any earlier popup reference, so clearResources and onStopBackground act
                // only on the most recent controller.
                manager.popup.start(intent, manager.context);
            } else if (msg.what == manager.bizRequestWhat) {
                ServerEndpoints.setBaseUrl(manager.topsUrl);
                intent.putExtra(StatusCode.b(""), 6);
                intent.putExtras(data);
                intent.putExtra(SendUAFResponse.b_10(""), session);
                manager.popup = new OnePassController();
                manager.popup.start(intent, manager.context);
            } else if (msg.what == manager.supportedDeviceWhat) {
                intent.putExtra(SendUAFResponse.b_10(""), data.getStringArray(SendUAFResponse.b_10("")));
                intent.putExtra(SendUAFResponse.b_10(""), session);
                new OnePassDiscoveryManager().start(intent, manager.context);
            }
        }
    }

    /** The device-info reply of registrationPush: its result code goes to the caller's handler. */
    static class RequestCallbackHandler extends OPHandler {
        private final OnePassManager manager;

        RequestCallbackHandler(OnePassManager manager) {
            this.manager = manager;
        }

        /**
         * If responseHandler is null when the reply arrives, the reply is dropped.
         */
        @Override
        public void onReceive(Context context, RaonHTTP_ResponseContainer container) {
            if (manager.responseHandler != null) {
                manager.responseHandler.sendMessage(resultMessage(manager.responseHandler, container));
            }
        }
    }

    /** The device-info reply of RegistrationPush / UpdateDeviceInfo: to the handler given there. */
    static class HttpCallbackHandler extends OPHandler {
        @Override
        public void onReceive(Context context, RaonHTTP_ResponseContainer container) {
            if (pushHandler != null) {
                pushHandler.sendMessage(resultMessage(pushHandler, container));
            }
        }
    }

    /**
     * Parses the server body into a code and a message. The code text is converted to an int and
     * mapped by RaonResultCode.getTypedCode. A parse OPException supplies its own code, and a
     * non-numeric code falls back to 6020, so the Bundle always has both keys. Example: a code
     * field of abc yields getTypedCode(6020) along with the NumberFormatException text.
     */
    static Message resultMessage(Handler handler, RaonHTTP_ResponseContainer container) {
        Bundle bundle = new Bundle();
        try {
            ResultInfo result = OpResponseParser.parseResult(container.getData());
            bundle.putInt("resultCode", RaonResultCode.getTypedCode(Integer.parseInt(result.code)));
            bundle.putString("resultMsg", result.message);
        } catch (OPException e) {
            bundle.putInt("resultCode", RaonResultCode.getTypedCode(e.getCode()));
            bundle.putString("resultMsg", e.getMessage());
        } catch (NumberFormatException e) {
            bundle.putInt("resultCode", RaonResultCode.getTypedCode(6020));
            bundle.putString("resultMsg", e.getMessage());
        }
        // The what value comes from the static pushRequestType, which holds the requestType of the
        // most recent upload, not necessarily of the one this reply answers.
        Message msg = handler.obtainMessage(pushRequestType);
        msg.setData(bundle);
        return msg;
    }
}
