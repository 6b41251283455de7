/*
 * Bridges a web page to native Android features: the page calls nativeCall with a JSON string
 * naming a command, a parameter object and a callback function name, and nativeCall reflectively
 * invokes the method of this class with that name and the signature (JSONObject, String). Each
 * command either does its work here (preferences, clipboard, certificates, intents) or hands the
 * request to the hosting BaseActivity, WebViewActivity or ExtWebViewActivity. Results return
 * through the successCallback, failCallback and sendCallback helpers, which post a javascript: URL
 * through the handler so the page's function receives one JSON envelope. Shared state lives in
 * XApplication global data and preferences, in static ParamDefine and AppDefine fields, and in a
 * OnePass plugin that each FIDO command creates before use and releases in its completion
 * callback.
 */
package kr.co.cu.onbank.web;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.ixvivia.appiron.android.AppIron;
import com.ixvivia.appiron.android.AppIronException;
import com.ixvivia.appiron.android.AppIronResult;
import com.kakao.util.exception.KakaoException;
import com.nortevia.xecure.XApplication;
import com.quarira.transkey.ITransKeyActionListener;
import com.quarira.transkey.ITransKeyActionListenerEx;
import com.quarira.transkey.ITransKeyCallbackListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import kr.co.cu.commonmodule.define.AppDefine;
import kr.co.cu.commonmodule.define.DefineType;
import kr.co.cu.commonmodule.define.ParamDefine;
import kr.co.cu.commonmodule.define.RequestCodeDefine;
import kr.co.cu.commonmodule.interfaces.OnActivityResultListener;
import kr.co.cu.commonmodule.interfaces.OnSTTResultListener;
import kr.co.cu.commonmodule.utils.LogUtil;
import kr.co.cu.onbank.R;
import kr.co.cu.onbank.StartUpActivity;
import kr.co.cu.onbank.common.BaseActivity;
import kr.co.cu.onbank.cookie.CookieManager;
import kr.co.cu.onbank.plugins.certification.CertPlugin;
import kr.co.cu.onbank.plugins.contact.ContactPlugin;
import kr.co.cu.onbank.plugins.kakao.KakaoLinkPlugin;
import kr.co.cu.onbank.plugins.kakao.KakaoPlusPlugin;
import kr.co.cu.onbank.plugins.mtranskey.mTransKeyPlugin;
import kr.co.cu.onbank.plugins.onepass.OnePassPlugin;
import kr.co.cu.onbank.plugins.smsretriever.AppSignatureHelper;
import kr.co.cu.onbank.plugins.smsretriever.SMSRetrieverPlugin;
import kr.co.cu.onbank.plugins.transfer.TransferPlugin;
import kr.co.cu.onbank.plugins.ymobilemonitor.YMobileMonitorPlugin;
import kr.co.cu.onbank.utils.AES256Util;
import kr.co.cu.onbank.utils.AppVersion;
import kr.co.cu.onbank.utils.DeviceUtil;
import kr.co.cu.onbank.utils.NotificationUtil;
import kr.co.cu.onbank.utils.StringUtil;
import kr.co.cu.onbank.view.AccountDTLActivity;
import kr.co.cu.onbank.view.CertAuthActivity;
import kr.co.cu.onbank.view.ExtWebViewActivity;
import kr.co.cu.onbank.view.LoginActivity;
import kr.co.cu.onbank.view.SendSmsActivity;
import kr.co.cu.onbank.view.WebViewActivity;
import kr.co.cu.onbank.view.custom.KeyPadActivity;
import kr.co.cu.onbank.view.fragments.SplashFragment;
import kr.co.cu.onbank.view.hanaexchange.HanaExchangeTransferActivity;
import kr.co.cu.onbank.view.hanaexchange.HanaExchangeWebActivity;
import kr.co.cu.onbank.view.transfer.TransferActivity;
import kr.co.cu.onbank.view.transfer.TransferConfirmActivity;
import kr.co.cu.onbank.view.zeropay.ZeropayPaymentActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.ContextUtils;

/**
 * Every public method with the parameters (JSONObject param, String callback) can be reached from
 * the page by name through nativeCall. Many commands cast mContext to BaseActivity,
 * WebViewActivity or ExtWebViewActivity, so the context passed in must be the hosting activity of
 * the type that command expects. If the cast fails inside a reflected call, the ClassCastException
 * reaches nativeCall as an InvocationTargetException and becomes a failure callback.
 */
public class webJSInterface {

    private static final String TAG = webJSInterface.class.getName();
    /**
     * Activity that hosts the bridge. It is used both as a Context for intents, preferences and
     * system services and, through casts, as the activity that owns dialogs, progress bars and
     * activity results.
     */
    private Context mContext;
    /**
     * WebView that receives every callback except the ones in extFinCertReturn. Every callback
     * helper returns without doing anything while this is null.
     */
    private WebView mWebView; // Main WebView
    private WebView mExtWebView; // Ext WebView

    // 원패스 -----------------------------------------
    private OnePassPlugin mOnePassPlugin;
    // -----------------------------------------------

    private JSONObject mParam;

    /**
     * The no-argument constructor binds the Handler to the looper of the thread that builds this
     * object. Every callback and the keypad screenshot are posted through it, so they run on that
     * thread rather than on the thread that entered nativeCall.
     */
    private final Handler handler = new Handler();

    String isDestroy;

    private AppIronException mAppIronException;

    // 생성자
    public webJSInterface(Context context, WebView webView) {
        // The same view is stored in both WebView fields; only mWebView is read when callbacks are
        // delivered.
        this.mContext = context;
        this.mWebView = webView;
        this.mExtWebView = webView;
    }

    // 생성자
    public webJSInterface(String isDestroy) {
        // An instance built this way has no context or WebView. Every callback helper returns
        // early, and any command that uses mContext cannot run.
        this.isDestroy = isDestroy;
    }

    /**
     * Single entry point exposed to JavaScript. The page sends one JSON string with the keys
     * command, param and callback; nothing else on this class is annotated, so every feature is
     * reached through this dispatch.
     */
    @JavascriptInterface
    public void nativeCall(final String jsonString) {

        LogUtil.d(TAG, "call nativeCall");

        // The first call from the page clears the static splash flag and closes the splash
        // fragment. Later calls skip this because the flag stays false.
        if(XApplication.isSplash) {
            XApplication.isSplash = false;
            ((BaseActivity)mContext).closeFragment(SplashFragment.getInstance());
        }

        LogUtil.d(TAG, "value : " + jsonString);

        // Defaults used when parsing fails: an empty command means nothing is dispatched and no
        // callback is sent, because the check below needs a non-empty command.
        String command = "";
        String callback = "";
        JSONObject param = new JSONObject();

        // A malformed JSON string is only logged. With command still empty, the page gets no reply
        // at all.
        try {
            JSONObject jObject = new JSONObject(jsonString);

            command = jObject.optString("command");
            callback = jObject.optString("callback");
            // param is replaced only when the key exists, so a missing key leaves an empty object.
            // A key whose value is not a JSON object makes optJSONObject return null, and commands
            // that read it then fail inside the reflected call.
            if(jObject.has("param")) {
                param = jObject.optJSONObject("param");
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, e.getMessage());
        }

        // Without a command name there is nothing to look up. An empty callback name only disables
        // the error replies below.
        if (StringUtil.isNotEmpty(command)) {
            try {
                LogUtil.d(TAG, "command : " + command);
                LogUtil.d(TAG, "param : " + param);
                LogUtil.d(TAG, "callback : " + callback);
                // Looks up a method declared on this class with exactly (JSONObject, String). For
                // example, command "getClipboard" resolves to getClipboard(param, callback), while
                // an unknown name throws NoSuchMethodException and returns its message to the page
                // as a failure.
                Method method = webJSInterface.class.getDeclaredMethod(command, JSONObject.class, String.class);
                // The method runs synchronously on the thread that entered nativeCall. Methods
                // that declare checked exceptions, such as getMobileCert, have them wrapped in
                // InvocationTargetException like any runtime error.
                method.invoke(this, param, callback);
            } catch (NoSuchMethodException e) {
                LogUtil.e(TAG, "NoSuchMethodException : " + e.getMessage());

                if (StringUtil.isNotEmpty(callback)) {
                    failCallback(callback, "", e.getMessage());
                }
            } catch (IllegalAccessException e) {
                LogUtil.e(TAG, "IllegalAccessException : " + e.getMessage());

                if (StringUtil.isNotEmpty(callback)) {
                    failCallback(callback, "", e.getMessage());
                }
            } catch (InvocationTargetException e) {
                // The wrapper's own message is empty, so the message of the exception thrown
                // inside the command is unwrapped and sent to the page instead.
                LogUtil.e(TAG, "InvocationTargetException : " + e.getTargetException().getMessage());

                if (StringUtil.isNotEmpty(callback)) {
                    failCallback(callback, "", e.getTargetException().getMessage());
                }
            }
        }
    }

    // region ================================== 기본

    /** =============================================================================================
     * 기본
     */

    // Google Analytics 스크린 분석
    public void sendAnalytics(JSONObject param, String callback) {

        LogUtil.d(TAG, "화면 - send Google Analytics");

        String screenId = "";
        String screenName = "";

        if (param.has("screenId")) {
            screenId = param.optString("screenId");
        }

        if (param.has("screenName")) {
            screenName = param.optString("screenName");
        }

        // Analytics is sent only when both screenId and screenName are non-empty; if either is
        // missing, the page gets a failure and nothing is recorded.
        if (!StringUtil.isEmptyString(screenId)
                && !StringUtil.isEmptyString(screenName)) {

            ((BaseActivity)mContext).sendAnalytics(screenId, screenName);

            successCallback(callback);

        } else {

            failCallback(callback);
        }
    }

    // 세션ID 세팅
    public void setSessionId(JSONObject param, String callback) {

        LogUtil.d(TAG, "세션ID 세팅");

        // isLogin is read with a false default but does not affect the steps below.
        final String sessionId = param.optString("sessionId");
        final boolean isLogin = param.optBoolean("isLogin", false);

        // Stored under CookieSessionID, the same key that getDecodeAES256 and encAES256 read back
        // and split on '=' to derive their AES key. The page is therefore expected to send a
        // name=value string.
        XApplication.setGlobalData("CookieSessionID", sessionId);

        // Runs after the global value is written so the cookie sync for AppDefine.DOMAIN sees the
        // new session value; the callback is always a success.
        CookieManager.setCookieSync(mContext, AppDefine.DOMAIN);

        successCallback(callback);
    }

    // AES256 복호화
    public void getDecodeAES256(JSONObject param, String callback) {

        String sessionId = param.optString("SESSION_ID");
        // trim() removes spaces or line breaks around the ciphertext before decryption. If the key
        // PER_ENC_NO is missing, optString yields an empty string and decryption then fails.
        String enc = param.optString("PER_ENC_NO").trim();


        LogUtil.i(TAG, "SESSION_ID : *** // " + enc);

        // The key comes from the session value stored by setSessionId. SESSION_ID from the page is
        // read but only the stored value is used.
        String cookie = (String) XApplication.getGlobalData("CookieSessionID");

        LogUtil.i(TAG, "cookie : ***");

        if (!StringUtil.isEmptyString(cookie)) {

            // Takes the text between the first and second '=': a stored "name=value" gives
            // "value". A value without '=' throws ArrayIndexOutOfBoundsException, which nativeCall
            // turns into a failure callback.
            String ssid = cookie.trim().split("=")[1].trim();

            LogUtil.i(TAG, "ssid : ***");

            try {

                // The session value is the key argument, so decryption only works while the same
                // session value that was used for encryption is still stored.
                String decodeAES256 = AES256Util.decodeAES256(ssid, enc);

                LogUtil.i(TAG, "decodeAES256 : " + decodeAES256);

                successCallback(callback, new JSONObject().put("decData", decodeAES256));
            } catch (UnsupportedEncodingException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException | JSONException e) {
                LogUtil.e(TAG, e.getMessage());
                failCallback(callback);
            }
        } else {
            failCallback(callback);
        }
    }

    // AES256 암호화
    public void encAES256(JSONObject param, String callback) {

        LogUtil.d(TAG, "AES256 암호화");

        String data = "";

        if(param.has("data")) {
            data = param.optString("data");
        }

        // An empty or missing data field fails at once, before the session value is looked at.
        if (!StringUtil.isEmptyString(data)) {

            String cookie = (String) XApplication.getGlobalData("CookieSessionID");

            LogUtil.e(TAG, "cookie : ***");

            if (!StringUtil.isEmptyString(cookie)) {

                // Same derivation as in getDecodeAES256: the part after the first '=' of the
                // stored session value is the key.
                String ssid = cookie.trim().split("=")[1];

                LogUtil.e(TAG, "ssid : ***");

                try {
                    String decodeAES256 = AES256Util.encodeAES256(ssid, data);

                    LogUtil.e(TAG, "encodeAES256 : " + decodeAES256);

                    JSONObject result = new JSONObject();
                    // The ciphertext is returned under decData, the same key the decode command
                    // uses, so the page reads both replies the same way.
                    result.put("decData", decodeAES256);

                    successCallback(callback, result);

                } catch (UnsupportedEncodingException | NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException | JSONException e) {
                    LogUtil.e(TAG, e.getMessage());
                    failCallback(callback);
                }

            } else {

                failCallback(callback);
            }

        } else {

            failCallback(callback);
        }
    }

    // MVaccine 검사 시작
    public void callMvaccineMiniStart(JSONObject param, String callback) {
        // The callback name is passed to the activity, which is responsible for answering the
        // page; this method sends nothing itself.
        LogUtil.d("DEV-TEST","callMvaccineMiniStart() call web > native call");
        ((WebViewActivity) mContext).callMvaccineMiniCheck(callback);

        LogUtil.d("DEV-TEST","callMvaccineMiniStart() call web > native end");
    }

    // MVaccine 검사 결과 확인
    public void callMvaccineMiniCheckRm(JSONObject param, String callback) {
        LogUtil.d("DEV-TEST","callMvaccineMiniStart() call web > native call");
        // Synchronous variant: the activity reports whether the scanner is in the foreground.
        boolean isForeground = ((WebViewActivity) mContext).callMvaccineMiniCheck();
        LogUtil.d("DEV-TEST","callMvaccineMiniStart() call web > native end");

        // A foreground scanner is reported as failure with message "fail"; otherwise success with
        // the string "success" as param.
        if(isForeground) {
            failCallback(callback, "", "fail");
        }
        else{
            successCallback(callback,"success");
        }

    }
    //로그아웃
    public void logout(JSONObject param, String callback) {

        // The callback is queued after logout() returns, so the page is answered once the native
        // logout steps have run.
        LogUtil.d(TAG, "로그아웃");

       ((BaseActivity)mContext).logout();

        successCallback(callback);
    }


    // endregion ================================= 기본

    // region ================================== 앱

    /** =============================================================================================
     * 앱
     */

    public void callPhoneApp(JSONObject param, String callback) {

        LogUtil.d(TAG, "전화걸기 앱 호출");

        String phoneNumber = "";

        if (param.has("phoneNumber")) {
            phoneNumber = param.optString("phoneNumber");
        }

        if (!StringUtil.isEmptyString(phoneNumber)) {
            // ACTION_DIAL only opens the dialer with the number filled in. No call is placed and
            // no call permission is needed; an empty number fails without launching anything.
            String url = "tel:" + phoneNumber;
            Intent dialer = new Intent(Intent.ACTION_DIAL, Uri.parse(url));

            mContext.startActivity(dialer);

            successCallback(callback);

        } else {
            failCallback(callback);
        }
    }

    public void callSmsApp(JSONObject param, String callback) {

        LogUtil.d(TAG, "문자보내기 앱 호출");

        StringBuilder phoneNumber = new StringBuilder();
        String message = "";

        if (param.has("phoneNumber")) {

            // phoneNumber must be a JSON array of strings. The loop joins them with ';', so
            // ["A","B","C"] becomes "A;B;C", which the smsto: URI then carries as several
            // recipients.
            JSONArray phoneNumberArray = param.optJSONArray("phoneNumber");

            for (int i = 0; i < phoneNumberArray.length(); i++) {
                if (i > 0) {
                    phoneNumber.append(";").append(phoneNumberArray.optString(i));
                } else {
                    phoneNumber.append(phoneNumberArray.optString(i));
                }
            }

            LogUtil.e(TAG, "phoneNumber : " + phoneNumber.toString());
        }

        if (param.has("msg")) {
            message = param.optString("msg");
        }

        // Both recipients and body are required; the body goes into the sms_body extra that
        // messaging apps read.
        if (!StringUtil.isEmptyString(phoneNumber.toString())
                && !StringUtil.isEmptyString(message)) {

            // Any exception while starting the activity, such as no app handling smsto:, becomes a
            // failure callback instead of propagating to nativeCall.
            try {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("smsto:" + phoneNumber.toString()));
                intent.putExtra("sms_body", message);

                mContext.startActivity(intent);

                successCallback(callback);

            } catch (Exception e) {
                failCallback(callback);
            }

        } else {
            failCallback(callback);
        }
    }

    // endregion ================================= 앱

    // region ================================== 디바이스 정보

    /** =============================================================================================
     * 디바이스 정보
     */

    //지문인증 여부 check
    public void checkBiometrics(JSONObject param, String callback) {
        LogUtil.d(TAG, "지문인식 상태 체크");

        FingerprintManagerCompat fingerprintManager = FingerprintManagerCompat.from(mContext);

        // Result codes: 0 means hardware present with enrolled fingerprints, 1 means hardware
        // present without enrolled prints, 2 means no hardware. The branches below cover every
        // combination, so the initial 3 is replaced in each case.
        int state = 3;

        if (fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints()) {
            // 지문 인식 기기 파악 및 지문 등록 여부
            state = 0;
        } else if (fingerprintManager.isHardwareDetected() && !fingerprintManager.hasEnrolledFingerprints()) {
            // 지문인식 기기는 있으나 등록 지문이 없음
            state = 1;
        } else if (!fingerprintManager.isHardwareDetected()) {
            // 지문 인식 기기 없음
            state = 2;
        }

        try {
            JSONObject result = new JSONObject();
            result.put("state", state);

            successCallback(callback, result);

        } catch (JSONException e) {
            LogUtil.e(TAG, e.getMessage(), e);
            failCallback(callback);
        }

    }

    // 기기정보 조회
    public void getDeviceInfo(JSONObject param, String callback) {

        LogUtil.d(TAG, "기기정보 조회");

        JSONObject deviceInfo = YMobileMonitorPlugin.getDeviceInfo(mContext);

        LogUtil.d(TAG, "33333333 >>>>>>>> DEV TEST 기기정보 조회: result" + deviceInfo);

        // The plugin answers with code and msg. Only code "success" passes msg to the page as a
        // string param; any other code is forwarded as errorCode with msg as the message.
        String code = deviceInfo.optString("code");
        String result = deviceInfo.optString("msg");

        if ("success".equals(code)) {
            successCallback(callback, result);
        } else {
            failCallback(callback, code, result);
        }
    }

    // 모바일 신분증 검증 요청
    public void getMobileCert(JSONObject param, String callback) throws UnsupportedEncodingException, JSONException {

        PackageInfo pInfo;

        PackageManager pm = mContext.getPackageManager();

        // The page's whole param object becomes the request payload, serialized as JSON text and
        // Base64-encoded with the URL-safe alphabet so it fits in the query string.
        JSONObject objExtra = param;

        String data = Base64.encodeToString(objExtra.toString().getBytes(), Base64.URL_SAFE);
        // clientScheme is the URL-encoded String.valueOf of the context object, so its text
        // depends on the activity's toString.
        String clientScheme = URLEncoder.encode(String.valueOf(mContext), "UTF-8");

        try {

            // The first wallet package is tried first. If it is not installed,
            // NameNotFoundException moves control to the fallback package below.
            pInfo = pm.getPackageInfo("com.samsung.android.ssiframework", PackageManager.GET_META_DATA);

            ApplicationInfo aInfo = pInfo.applicationInfo;

            LogUtil.i("DEV-TEST", "1) 지갑24 체크 appInfo : " + aInfo);
            // The values are wrapped in literal "${" and "}" around the scheme and data, and the
            // intent goes through the activity's resultLauncher, so the reply arrives in
            // WebViewActivity and not here.
            String url = "mobileidfw://verify?data_type=byte&clientScheme=${" + clientScheme + "}&data=${" + data + "}";

            Intent i = new Intent("verify", Uri.parse(url));

            // setPackage restricts the verify intent to that one app, so no other handler of the
            // scheme can receive the payload.
            i.setPackage("com.samsung.android.ssiframework");

            ((WebViewActivity) mContext).resultLauncher.launch(i);

        } catch (PackageManager.NameNotFoundException e) {
            try {
                // Fallback package, called with the same payload and URL shape but its own scheme.
                pInfo = pm.getPackageInfo("kr.go.mobileid", PackageManager.GET_META_DATA);

                ApplicationInfo aInfo = pInfo.applicationInfo;

                LogUtil.i("DEV-TEST", "1) 모바일 신분증 체크 appInfo : " + aInfo);
                Log.d("DEV-TEST", "Enabled value = " + aInfo.enabled);
                // 모바일 신분증 앱 호출
                String url = "mobileid://verify?data_type=byte&clientScheme=${" + clientScheme + "}&data=${" + data + "}";

                Intent i = new Intent("verify", Uri.parse(url));
                i.setPackage("kr.go.mobileid");

                ((WebViewActivity) mContext).resultLauncher.launch(i);

            } catch (PackageManager.NameNotFoundException ex) {
                Log.e("DEV-TEST", "1) 모바일 신분증 체크 Not Installed Package.");

                // Neither app is installed: an alert offers confirm, which opens the store page
                // for the fallback app through the same launcher, or cancel, which does nothing.
                // The page receives no callback on this path.
                String errMsg = mContext.getString(R.string.error_mobileid_installed);

                LogUtil.i("DEV-TEST", "1) 모바일 신분증  X  ");
                ((BaseActivity) mContext).showAlertDialog(errMsg, mContext.getString(R.string.confirm), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BaseActivity) mContext).dismissAlertDialog();
                        LogUtil.i("DEV-TEST", "1) 모바일 신분증 X  모바일 신분증 스토어 호출~~ ");
                        // 앱이 설치되어 있지 않으므로 스토어 화면으로 이동
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=kr.go.mobileid"));
                        ((WebViewActivity) mContext).resultLauncher.launch(intent);
                    }
                }, mContext.getString(R.string.cancel), null);
            }
        }
    }

    /**
     * 스크린 캡처
     * @param param
     * @param callback
     */
    public void getSharedCapture(JSONObject param, String callback) {
        // The callback is not passed on, so the page gets no reply through this command.
        LogUtil.d(TAG, "스크린 캡쳐");
        ((WebViewActivity) mContext).ScreenCapture();
    }


    //인증 후 리턴
    public void culjaReturn(JSONObject param, String callback) throws JSONException {
        LogUtil.d(TAG, "인증 후 리턴");

        // nativePage selects the native screen to return to after authentication; a missing key
        // gives "" and falls through to the main screen.
        String nativePage = param.optString("nativePage", "");
        LogUtil.d(TAG, "NATIVE PAGE : " + param);

        // The param sent to the target activity is marked with culja = 1 before it is serialized,
        // so the receiver can tell this path from authReturn, which forwards param unchanged.
        param.put("culja", 1);

        Class nativeActivity = null;
        // Only the two transfer pages are known here; authReturn below handles a larger set of
        // pages.
        switch (nativePage) {
            case "NATIVE_PAGE_TRANSFER":
                nativeActivity = TransferConfirmActivity.class;
                break;
            case "NATIVE_PAGE_SIMPLE_TRANSFER":
                nativeActivity = TransferActivity.class;
                break;
        }

        // Unknown or empty nativePage goes to the main screen and no callback is sent on either
        // branch.
        if (nativeActivity == null) {
            ((BaseActivity) mContext).goMain();
        } else {
            Intent intent = new Intent(mContext, nativeActivity);
            // REORDER_TO_FRONT brings an existing instance of the target activity forward instead
            // of stacking a new one; the result travels as a JSON string extra.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("result", param.toString());
            mContext.startActivity(intent);
        }
    }

    //===========================================================================================================================//
        /**
         * 보안키패드
         */


    // 보안키패드 호출(컨트롤 분리)
    public void callSecureKey(JSONObject param, String callback) {

        LogUtil.d(TAG, "보안키패드 호출(컨트롤 분리)");

        // Name of a page function that is told the current input length after each key press;
        // empty disables those notifications.
        final String pressCallbackMethod = param.optString("pressCallbackMethod", "");

        final int maxLength = param.optInt("maxLength", 0);
        final int minLength = param.optInt("minLength", 0);

        // Three listeners drive the keypad: done or cancel ends input, input reports each key
        // press, and the max and min size callbacks end input as a failure. Every ending path
        // hides the web keypad before answering.
        mTransKeyPlugin.showCtrlKeyPad(mContext, param,
                new ITransKeyActionListener() {
                    @Override
                    public void done(Intent intent) {
                        ((BaseActivity) mContext).hideWebTransKeyPad();

                        // The reply is the plugin's RANDOM_KEY followed directly by the cipher
                        // text of the typed input; the page receives only the encrypted form as a
                        // string param.
                        successCallback(callback, mTransKeyPlugin.RANDOM_KEY + mTransKeyPlugin.mTransKeyCtrl.getCipherData());
                    }

                    @Override
                    public void cancel(Intent intent) {
                        ((BaseActivity) mContext).hideWebTransKeyPad();

                        failCallback(callback);
                    }
                },
                new ITransKeyActionListenerEx() {
                    @Override
                    public void input(int nType) {
                        // Stays 0 unless the keypad control exists and is visible, so a press
                        // arriving while it is hidden reports length 0.
                        int currentLength = 0;

                        if (mTransKeyPlugin.mTransKeyCtrl != null
                                && mTransKeyPlugin.mTransKeyCtrl.isShown()) {

                            currentLength = mTransKeyPlugin.mTransKeyCtrl.getInputLength();
                        }

                        LogUtil.d(TAG, "currentLength : " + currentLength);

                        if (!StringUtil.isEmpty(pressCallbackMethod)) {

                            // Builds a direct page call, e.g. pressCallbackMethod "onKey" with
                            // three characters typed gives javascript:onKey('3'). It is loaded
                            // immediately rather than wrapped in the callback envelope.
                            String callbackStr = String.format("javascript:%s('%s');", pressCallbackMethod, currentLength);

                            LogUtil.d(TAG, "pressCallbackMethod : " + callbackStr);

                            mWebView.loadUrl(callbackStr);
                        }
                    }
                },
                new ITransKeyCallbackListener() {


                    // Reaching the maximum or falling short of the minimum length both close the
                    // keypad and report a plain failure with empty code and message.
                    @Override
                    public void maxTextSizeCallback() {

                        ((BaseActivity) mContext).hideWebTransKeyPad();

                        failCallback(callback);
                    }

                    @Override
                    public void minTextSizeCallback() {

                        ((BaseActivity) mContext).hideWebTransKeyPad();

                        failCallback(callback);
                    }
                }
        );
    }

    // 보안키패드 닫기
    public void closeSecureKey(JSONObject param, String callback) {

        LogUtil.d(TAG, "보안키패드 닫기");

        ((BaseActivity) mContext).hideTransKeyPad();

        successCallback(callback);
    }

    // endregion ================================= 보안키패드
    //===========================================================================================================================//

    // region ================================== 스토리지

    // 앱이 삭제 될때까지 저장되는 데이터를 저장
    public void setStorageData(JSONObject param, String callback) {

        LogUtil.d(TAG, "앱이 삭제 될때까지 저장되는 데이터를 저장");

        String key = param.optString("key");
        String value = param.optString("value");

        // Written to the persistent preference store, which survives restarts; an empty key or
        // value is stored as given.
        XApplication.getInstance().getPreference().setString(key, value);

        successCallback(callback);
    }

    // 앱이 삭제 될때까지 저장되는 데이터를 조회
    public void getStorageData(JSONObject param, String callback) {

        LogUtil.d(TAG, "앱이 삭제 될때까지 저장되는 데이터를 조회");

        try {

            String key = param.optString("key");
            // A key that was never set yields whatever the preference store returns for missing
            // keys, sent back under value.
            String value = XApplication.getInstance().getPreference().getString(key);

            JSONObject result = new JSONObject();
            result.put("value", value);
            //웹에서 셋팅 저장처리: 폰별 UUID 값 저장
            ParamDefine.YH_UUID2 = XApplication.getInstance().getPreference().getString("YH_UUID2");

            // Before answering, ParamDefine.YH_UUID2 is refreshed from preferences on every read,
            // whatever key was asked for. callFinCert later sends that static value, so it depends
            // on this command having run.
            successCallback(callback, result);

        } catch (JSONException e) {
            LogUtil.e(TAG, e.getMessage());
            failCallback(callback, "", e.getMessage());
        }
    }

    // 앱이 삭제 될때까지 저장되는 데이터를 삭제
    public void removeStorageData(JSONObject param, String callback) {

        LogUtil.d(TAG, "앱이 삭제 될때까지 저장되는 데이터를 삭제");

        String key = param.optString("key");

        XApplication.getInstance().getPreference().remove(key);

        successCallback(callback);
    }

    // 앱이 종료 될때까지 저장되는 데이터를 저장
    public void setGlobalData(JSONObject param, String callback) {

        LogUtil.d(TAG, "앱이 종료 될때까지 저장되는 데이터를 저장");

        String key = param.optString("key");
        // opt keeps the raw JSON type, so numbers, booleans, objects and arrays are stored as they
        // arrived and not converted to strings.
        Object value = param.opt("value");

        XApplication.setGlobalData(key, value);

        successCallback(callback);
    }

    // 앱이 종료 될때까지 저장되는 데이터를 조회
    public void getGlobalData(JSONObject param, String callback) {

        LogUtil.d(TAG, "앱이 종료 될때까지 저장되는 데이터를 조회");

        try {

            String key = param.optString("key");
            Object data = XApplication.getGlobalData(key);

            JSONObject result = new JSONObject();
            // With org.json, putting a null value removes the key, so a missing global entry
            // produces a result with no value field rather than value: null.
            result.put("value", data);

            successCallback(callback, result);

        } catch (JSONException e) {
            LogUtil.e(TAG, e.getMessage());
            failCallback(callback, "", e.getMessage());
        }
    }

    // 앱이 종료 될때까지 저장되는 데이터를 삭제
    public void removeGlobalData(JSONObject param, String callback) {

        LogUtil.d(TAG, "앱이 종료 될때까지 저장되는 데이터를 삭제");

        String key = param.optString("key");

        // Removes the entry from the in-memory global store, which lasts only as long as the
        // process.
        XApplication.removeGlobalData(key);

        successCallback(callback);
    }

    // endregion ================================= 스토리지

    // region ============  인증서

    // 인증서 리스트
    public void getCertList(JSONObject param, String callback) {

        LogUtil.d(TAG, "getCertList() call");

        // A null tree means the certificate store could not be read and is reported as a failure;
        // otherwise the tree's certList array is used.
        JSONObject result = CertPlugin.getCertTree(param);

        if(result != null) {

            // Filtering applies only when the build targets the real server; other server types
            // return the full tree unchanged.
            if (AppDefine.SERVER_TYPE == AppDefine.NetworkDomainDefine.REAL) {
                //실서버인 경우에만 적용
                String userName = XApplication.getUserGlobalDataValue("ONBANK_USER_INFO", "NAME");

                // With no logged-in name in ONBANK_USER_INFO, the full unfiltered tree is
                // returned.
                if(!StringUtil.isEmptyString(userName)) {

                    try {
                        JSONArray dataArray = new JSONArray();
                        JSONArray certList = result.getJSONArray("certList");

                        for(int i = 0; i < certList.length(); i++) {

                            JSONObject obj = certList.optJSONObject(i);

                            String strUserName = obj.optString("USER_NAME");

                            // Substring match: an entry whose USER_NAME is "ABC-1" is kept for the
                            // trimmed name "ABC". The reply contains only certList, dropping any
                            // other keys of the tree.
                            if(strUserName.contains(userName.trim())) {
                                dataArray.put(obj);
                            }
                        }

                        JSONObject data = new JSONObject();
                        data.put("certList", dataArray);

                        successCallback(callback, data);
                    } catch (JSONException e) {
                        failCallback(callback);
                    }

                } else {

                    successCallback(callback, result);
                }
            } else {

                successCallback(callback, result);
            }

        } else {

            failCallback(callback);
        }
    }


    /**
     * 인증서 비밀번호 확인 후 전자서명 및 VID 정보 반환
     *
     * @param param    : data, pem, option, encPw, selectedCert
     * @param callback : 결과 콜백
     */
    public void checkPwAndgetSignDataWithVid(JSONObject param, String callback) {

        LogUtil.d(TAG, "인증서 전자서명");

        String data = "";
        String certDN = "";
        String encPwd = "";
        int cipherSize = 0;
        String pem = "";

        if (param.has("data")) {
            data = param.optString("data"); //신원확인호출값 암호화한 데이터
        }
        if (param.has("pem")) {
            pem = param.optString("pem"); //인증서정보
        }
        if (param.has("option")) {
            cipherSize = param.optInt("option"); //암호화 size
        }
        if (param.has("encPw")) {
            encPwd = param.optString("encPw");
        }

        //신원확인부분에서 선택인증서 DN정보 추가
        if (param.has("selectedCert")) {
            certDN = param.optJSONObject("selectedCert").optString("SUBJECT_RDN");
        }
        // Stays true unless signing and VID retrieval both succeed, so every other path, including
        // a missing DN or password, ends in one plain failure callback at the end.
        boolean bError = true;

        if (!StringUtil.isEmptyString(certDN) && !StringUtil.isEmptyString(encPwd)) {

            //인증서 비밀번호 체크
            int nResult = CertPlugin.verifyPassword(certDN, encPwd);
            // verifyPassword receives the password still encrypted by the secure keypad; 0 means
            // it matches.
            LogUtil.d(TAG, "result : " + nResult);

            if (nResult == 0) { //일치

                //4. 전자서명 하고~
                String encpwd = mTransKeyPlugin.decrypt_encString(encPwd); //보안키패드 대응
                // Signs the page-supplied data with the VID option; cipherSize and pem come from
                // option and pem. The VID info is read right after, from the plugin's state set by
                // this signature.
                String aSignedMsg = CertPlugin.signDataWithVid("", "", certDN, encpwd, data, cipherSize, pem);
                String aVidInfoMsg = CertPlugin.getVidInfo();

                // A second CMS signature over the fixed message shown is produced with the same
                // certificate and returned as loginsigndata.
                String loginSignData = CertPlugin.signDataCMS("", certDN, encpwd, "TEST");

                LogUtil.e(TAG, "aSignedMsg : " + aSignedMsg);
                LogUtil.e(TAG, "aVidInfoMsg : " + aVidInfoMsg);
                LogUtil.e(TAG, "loginSignData : " + loginSignData);

                // Both the signature and the VID info must be non-empty for success; an empty
                // result from either leaves bError true.
                if (!StringUtil.isEmptyString(aSignedMsg) && !StringUtil.isEmptyString(aVidInfoMsg)) {

                    bError = false;

                    try {

                        //5.SUCCESS: 전자서명값 반환
                        XApplication.getInstance().getPreference().setInt("PREF_CERT_ERROR_COUNT", 0);

                        // Before this reply is built, the certificate error counter is reset to 0,
                        // so getAuthErrorCount reports 0 for cert after any successful signature.
                        JSONObject rst = new JSONObject();

                        rst.put("sign", aSignedMsg); //전자서명값
                        rst.put("vid", aVidInfoMsg);
                        rst.put("loginsigndata", loginSignData);

                        successCallback(callback, rst);

                    } catch (JSONException e) {
                        LogUtil.e(TAG, e.getMessage());
                    }
                }

            } else { //인증서 비밀번호 오류

                // The error counter is persistent and keeps growing across attempts and restarts
                // until a successful signature resets it.
                int errCnt = XApplication.getInstance().getPreference().getInt("PREF_CERT_ERROR_COUNT", 0);

                errCnt++;

                XApplication.getInstance().getPreference().setInt("PREF_CERT_ERROR_COUNT", errCnt);

                //5번 인증서 오류
                String errMsg = mContext.getString(R.string.alert_auth_cert_error, String.valueOf((errCnt % 5 == 0 ? 5 : errCnt % 5)));

                // The message shows the position within each block of five: errCnt 7 shows 2,
                // errCnt 10 shows 5. Every fifth error shows the reissue dialog, whose confirm
                // opens the certificate center, instead of the plain message.
                if ((errCnt % 5) == 0) {
                    //인증서 재발급 / 갱신 팝업
                    String confirmText = mContext.getString(R.string.alert_auth_cert_error1);
                    ((BaseActivity) mContext).showAlertDialog(confirmText, mContext.getString(R.string.confirm), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            ((BaseActivity) mContext).goCertCenter("cert", "re");

                            ((BaseActivity) mContext).dismissAlertDialog();
                        }
                    }, mContext.getString(R.string.cancel), null);
                } else {

                    ((BaseActivity) mContext).showAlertDialog(errMsg);
                }
            }

        }

        if (bError) {
            failCallback(callback);
        }
    }

    //인증서 발급 /재발급
    public void certRequest(JSONObject param, String callback) {

        LogUtil.d(TAG, "인증서 발급/재발급");

        // 인증서 발급 관련
        int nCAport = param.optInt("nCAport");                    // CA Server의 포트번호
        // Connection and job values come straight from the page; missing numbers default to 0 and
        // missing strings to "".
        String sCAaddr = param.optString("sCAaddr");                // CA Server의 Ip주소
        String sRefNum = param.optString("sRefNum");                // 인증서 발급 요청 참조번호
        String sAuthCode = param.optString("sAuthCode");                // 인증서 발급 암호

        // 발급-CMP, 갱신-CMPRenew 관련
        int nCaType = param.optInt("nCaType");
        String sPwd = param.optString("sPwd");                    // 인증서 비밀번호

        // 인증서 발급 요청 옵션
        int nRequestOption = param.optInt("nRequestOption");
        String sCaName = param.optString("sCaName");                // CA Server Name
        String sRaName = param.optString("sRaName");                // RA Server Name

        // The plugin returns 0 on success; any other code is reported as a plain failure without
        // the code.
        int nResult = CertPlugin.certRequest(nCAport, sCAaddr, sRefNum, sAuthCode, nCaType, sPwd, nRequestOption, sCaName, sRaName);

        if (nResult == 0) {
            successCallback(callback);
        } else {
            failCallback(callback);
        }
    }

    // 인증서 갱신
    public void certReNew(JSONObject param, String callback) {

        LogUtil.d(TAG, "인증서 갱신");

        // 인증서 발급 관련
        int nCAport = param.optInt("nCAport");                        // CA Server의 포트번호
        String sCAaddr = param.optString("sCAaddr");                  // CA Server의 Ip주소
        // The page's certData string is passed in the reference-number position of the renewal
        // call.
        String sRefNum = param.optString("certData");                 //  인증서DN

        // 발급-CMP, 갱신-CMPRenew 관련
        int nCaType = param.optInt("nCaType");
        String sOldPwd = param.optString("oldPwd");                    // 기존 인증서 비밀번호
        String sPwd = param.optString("sPwd");                         // 인증서 비밀번호

        // 인증서 발급 요청 옵션
        int nRequestOption = param.optInt("nRequestOption");

        int nResult = CertPlugin.certReNew(nCAport, sCAaddr, sRefNum, nCaType, sOldPwd, sPwd, nRequestOption);

        if (nResult == 0) {
            successCallback(callback);
        } else {
            failCallback(callback);
        }

    }

    // 인증서 폐기
    public void certRevoke(JSONObject param, String callback) {

        LogUtil.d(TAG, "인증서 폐기");

        // 인증서 발급 관련
        int nCAport = param.optInt("nCAport");                       // CA Server의 포트번호
        String sCAaddr = param.optString("sCAaddr");                 // CA Server의 Ip주소
        String sRefNum = param.optString("certData");                // 인증서

        // 발급-CMP, 갱신-CMPRenew 관련
        int nJobCode = param.optInt("nJobCode");
        int nReason = param.optInt("nReason");
        int nCaType = param.optInt("nCaType");
        String sPwd = param.optString("sPwd");                       // 인증서 비밀번호

        int nResult = CertPlugin.certRevoke(nCAport, sCAaddr, sRefNum, nJobCode, nReason, nCaType, sPwd);

        if (nResult == 0) {
            successCallback(callback);
        } else {
            failCallback(callback);
        }

        // Deletion of the local certificate runs after the callback is queued and whatever the
        // revoke result was; its result is only logged.
        int nDeleteResult = CertPlugin.deleteCertificate(sRefNum);

        LogUtil.e(TAG, "삭제 결과 : " + nDeleteResult);
    }

    // 인증서 비밀번호 변경
    public void certChangePwd(JSONObject param, String callback) {

        LogUtil.d(TAG, "인증서 비번 변경");

        JSONObject certData = param.optJSONObject("certData");

        String sOldPassword = param.optString("oldPwd");

        String sNewPassword = param.optString("sPwd");

        // certData must be an object carrying SUBJECT_RDN, which names the certificate whose
        // password is changed.
        String sCertDN = certData.optString("SUBJECT_RDN");

        // 정상 리턴값 0
        int nResult = CertPlugin.changePassword(sCertDN, sOldPassword, sNewPassword);

        if (nResult == 0) {
            successCallback(callback);
        } else {
            failCallback(callback);
        }
    }

    // 인증서 삭제
    public void certDelete(JSONObject param, String callback) {

        Log.i(TAG, "Certificate delete");

        JSONObject certData = param.optJSONObject("certData");

        String certDN = certData.optString("SUBJECT_RDN");

        // On success the reply carries the refreshed certificate list, built from the same param,
        // so the page can redraw without a second command.
        int nResult = CertPlugin.deleteCertificate(certDN);

        if (nResult == 0) {
            JSONObject result = CertPlugin.getCertTree(param);

            if(result != null) {

                // Same real-server filtering as getCertList, but without the empty-name check. An
                // empty name keeps every entry, since every string contains the empty string.
                if (AppDefine.SERVER_TYPE == AppDefine.NetworkDomainDefine.REAL) {
                    //실서버인 경우에만 적용
                    String userName = XApplication.getUserGlobalDataValue("ONBANK_USER_INFO", "NAME");

                    try {
                            JSONArray dataArray = new JSONArray();
                            JSONArray certList = result.getJSONArray("certList");

                            for(int i = 0; i < certList.length(); i++) {

                                JSONObject obj = certList.optJSONObject(i);

                                String strUserName = obj.optString("USER_NAME");

                                if(strUserName.contains(userName.trim())) {
                                    dataArray.put(obj);
                                }
                            }

                            JSONObject data = new JSONObject();
                            data.put("certList", dataArray);

                            successCallback(callback, data);
                        } catch (JSONException e) {
                            failCallback(callback);
                        }
                } else {

                    successCallback(callback, result);
                }
            } else {

                // If the tree cannot be read after a successful delete, the page still gets
                // success, only without a list.
                successCallback(callback);
            }
        } else {
            failCallback(callback);
        }
    }

    // 인증서 가져오기 - 인증번호 가져오기
    public void getCertAuthCode(JSONObject param, String callback) {

        LogUtil.d(TAG, "인증서 가져오기 - 인증번호 가져오기");

        String ip = param.optString("ip");
        String port = param.optString("port");

        if (StringUtil.isNotEmpty(ip)
                && StringUtil.isNotEmpty(port)) {

            AppDefine.CertServer = ip;
            // The server override is a static field, so it stays in effect for later import,
            // export and auth-code calls. A non-numeric port throws NumberFormatException, which
            // nativeCall reports as failure.
            AppDefine.CertServerPort = Integer.parseInt(port);
        }

        String strAuthCode = CertPlugin.getCertAuthCode();

        // Anything shorter than 12 characters, including null or empty, counts as a failed fetch
        // and gets the fixed message.
        if (!StringUtil.isEmpty(strAuthCode) && strAuthCode.length() >= 12) {

            try {
                JSONObject result = new JSONObject();
                result.put("authCode", strAuthCode);

                successCallback(callback, result);
            } catch (JSONException e) {
                failCallback(callback);
            }

        } else {

            failCallback(callback, "", "인증번호 가져오기 실패");
        }
    }

    // 인증서 가져오기
    public void certImport(JSONObject param, String callback) {

        LogUtil.d(TAG, "certImport() 인증서 가져오기");

        String ip = param.optString("ip");
        String port = param.optString("port");

        if (StringUtil.isNotEmpty(ip)
                && StringUtil.isNotEmpty(port)) {

            AppDefine.CertServer = ip;
            AppDefine.CertServerPort = Integer.parseInt(port);
        }

        String errMsg = CertPlugin.importCertificate();

        // importCertificate returns an error message; only an empty result counts as success, and
        // a non-empty one is passed to the page as the failure message.
        if (!StringUtil.isEmpty(errMsg)) {
            failCallback(callback, "", errMsg);
        } else {
            successCallback(callback);
        }
    }

    // 인증서 내보내기 - 인증서선택
    public void getCertExport(JSONObject param, String callback) {

        LogUtil.d(TAG, "인증서 내보내기 - 인증서 선택");

        ((WebViewActivity) mContext).getCertExport(callback);
    }

    // 인증서 내보내기
    public void certExport(JSONObject param, String callback) {

        LogUtil.d(TAG, "인증서 내보내기");

        String ip = param.optString("ip");
        String port = param.optString("port");

        if (StringUtil.isNotEmpty(ip)
                && StringUtil.isNotEmpty(port)) {

            AppDefine.CertServer = ip;
            AppDefine.CertServerPort = Integer.parseInt(port);
        }

        JSONObject signCert = param.optJSONObject("certData");

        String authCode = param.optString("authCode");

        // certData must be an object with SUBJECT_RDN, paired with the authCode the page got from
        // getCertAuthCode; the error-message convention matches certImport.
        String errMsg = CertPlugin.exportCertification(signCert.optString("SUBJECT_RDN"), authCode);

        if (!StringUtil.isEmpty(errMsg)) {
            failCallback(callback, "", errMsg);
        } else {
            successCallback(callback);
        }
    }

    // 인증서 Pem 정보
    public void getPemCertification(JSONObject param, String callback) {

        LogUtil.d(TAG, "인증서 Pem 정보");

        String encPw = param.optString("encPw");

        JSONObject selectCert = param.optJSONObject("selectedCert");

        // Both a selected certificate object and an encrypted password are required; otherwise the
        // page gets a plain failure.
        if (selectCert != null && !StringUtil.isEmpty(encPw)) {

            LogUtil.d(TAG, encPw);
            LogUtil.d(TAG, selectCert.toString());

            String sCertDN = selectCert.optString("SUBJECT_RDN");

            // Decrypted for the signature below; the PEM lookup itself needs only the DN.
            String password = mTransKeyPlugin.decrypt_encString(encPw); //보안키패드 대응

            String result = CertPlugin.getCertPem(sCertDN);
            LogUtil.d(TAG, "certPem : " + result);

            // The current time in milliseconds as a decimal string is signed, so each call yields
            // a different signature.
            String message = String.valueOf((new java.util.Date().getTime()));

            String signData = CertPlugin.signDataCMS("", sCertDN, password, message);
            LogUtil.d(TAG, "signedData : " + signData);

            if (!StringUtil.isEmptyString(result)) {

                try {
                    // The PEM result must be JSON text. It is extended with signedData and with
                    // oldpwd, the still-encrypted keypad value, and a parse failure becomes a
                    // plain failure.
                    JSONObject dataJson = new JSONObject(result);
                    dataJson.put("signedData", signData);
                    dataJson.put("oldpwd", encPw);     //encPwd : TransKey 보안처리값

                    successCallback(callback, dataJson);
                } catch (JSONException e) {
                    failCallback(callback);
                }

            } else {
                failCallback(callback);
            }

        } else {
            failCallback(callback);
        }

    }

    // 인증서 QR 복사
    public void certQRRelay(JSONObject param, String callback) {

        // Like the other forwarding commands below, this only passes param and callback to
        // WebViewActivity, which is responsible for answering the page.
        LogUtil.d(TAG, "인증서 QR복사");

        ((WebViewActivity) mContext).certQRRelay(param, callback);
    }

    // endregion ================================= 인증서

    // region ================================== QR Scanner

    /** =============================================================================================
     * QR Scanner
     */

    // QR or BARCODE
    public void getQRScanner(JSONObject param, String callback) {

        LogUtil.d(TAG, "QR scanner");

        ((WebViewActivity) mContext).getQRScanner(param, callback);
    }

    // endregion ================================= QR Scanner

    // region ================================== 전체

    /** =============================================================================================
     * 전체
     */

    // 제로페이 화면 호출
    public void callZeropay(JSONObject param, String callback) {

        LogUtil.d(TAG, "제로페이 화면 호출");

        ((WebViewActivity) mContext).callZeropay(param, callback);
    }

    // 제로페이 환불 화면 호출
    public void callZeropayRefund(JSONObject param, String callback) {

        LogUtil.d(TAG, "제로페이 환불 화면 호출");

        ((WebViewActivity) mContext).callZeropayRefund(param, callback);
    }

    // 신분증 인식 호출
    public void getIdCardAuteInfo(JSONObject param, String callback) {

        LogUtil.d(TAG, "신분증 인식 호출");

        ((WebViewActivity) mContext).getIdCardAuthInfo(param, callback);
    }

    // 위치 정보
    public void getLocation(JSONObject param, String callback) {

        LogUtil.d(TAG, "위치 정보");

        ((WebViewActivity) mContext).getMyLocation(callback);
    }

    // 로그인 화면 호출
    public void showPageLogin(JSONObject param, String callback) {

        LogUtil.d(TAG, "로그인 화면 호출");

        ((WebViewActivity) mContext).showPageLogin(param, callback);
    }

    // 인증 오류 횟수
    public void getAuthErrorCount(JSONObject param, String callback) {

        LogUtil.d(TAG, "인증수단 오류횟수");

        try {
            JSONObject result = new JSONObject();
            // Each counter defaults to 0 when never written; the cert counter is the one
            // maintained by checkPwAndgetSignDataWithVid.
            result.put("pin", XApplication.getInstance().getPreference().getInt("PREF_PIN_ERROR_COUNT", 0));
            result.put("pattern", XApplication.getInstance().getPreference().getInt("PREF_PATTERN_ERROR_COUNT", 0));
            result.put("cert", XApplication.getInstance().getPreference().getInt("PREF_CERT_ERROR_COUNT", 0));

            successCallback(callback, result);

        } catch (JSONException e) {
            LogUtil.e(TAG, e.getMessage());
            failCallback(callback, "", e.getMessage());
        }
    }

    // OZ viewer
    public void showOzViewer(JSONObject param, String callback) {

        LogUtil.d(TAG, "OZ viewer");

        ((WebViewActivity) mContext).showOzViewer(param, callback);
    }

    // pdf viewer
    public void showPdfViewer(JSONObject param, String callback) {

        LogUtil.d(TAG, "PDF viewer");

        ((WebViewActivity) mContext).showPdfViewer(param, callback);
    }

    // 스크린 캡쳐
    public void takeScreenshot(JSONObject param, String callback) {

        LogUtil.d(TAG, "스크린 캡쳐");

        ((WebViewActivity) mContext).takeScreenshot(param, callback);
    }

    // 이미지 보정 화면 호출
    public void selectImage(JSONObject param, String callback) {

        LogUtil.d(TAG, "이미지 보정 화면 호출");

        ((WebViewActivity) mContext).selectIppImage(param, callback);
    }

    // 이미지 제출파일 업로드
    public void sendMultiFile(JSONObject param, String callback) {

        LogUtil.d(TAG, "이미지 제출파일 업로드");

        ((WebViewActivity) mContext).sendMultiFile(param, callback);
    }

    // 영상화면 호출
    public void videoCall(JSONObject param, String callback) {

        LogUtil.d(TAG, "영상화면 호출");

        ((WebViewActivity) mContext).showVideoCall(param, callback);
    }

    // endregion ================================= 전체

    // region ================================== 원패스 FIDO

    // 인증서로 회원가입
    public void setCertJoin(final JSONObject param, String callback) {

        LogUtil.d(TAG, "인증서로 회원가입");

        String mobileMembUnqNo = "";

        if(param.has("MOBIL_MEMB_UNQNO")) {
            mobileMembUnqNo = param.optString("MOBIL_MEMB_UNQNO");
        }

        if (!StringUtil.isEmptyString(mobileMembUnqNo)) {
            // The member number is saved only when it differs from the stored one. A change from a
            // non-empty value re-registers push info; a first value from empty runs the push
            // initialisation instead.
            String strKey = XApplication.getInstance().getPreference().getString("MOBIL_MEMB_UNQNO");
            if (!strKey.equals(mobileMembUnqNo)) {
                XApplication.getInstance().getPreference().setString("MOBIL_MEMB_UNQNO", mobileMembUnqNo);

                if (!StringUtil.isEmptyString(strKey)) {
                    ((BaseActivity) mContext).pushInfoRegistration();
                } else {
                    ((BaseActivity) mContext).pushSendToInit();
                }
            }
        }


        // Appends "cert" to the comma list of registered auth methods: "" becomes "cert" and "pin"
        // becomes "pin,cert". Repeated calls append it again.
        String authListJSon = XApplication.getInstance().getPreference().getString("PREF_REG_AUTH", "");

        if (!StringUtil.isEmptyString(authListJSon)) {
            authListJSon += "," + "cert";
        } else {
            authListJSon += "cert";
        }

        XApplication.getInstance().getPreference().setString("PREF_REG_AUTH", authListJSon);

        // Creates the OnePass plugin if needed, then registers type "512" for the member. The page
        // gets a plain success whatever the registration result string says, and the plugin is
        // released after.
        initOnePass();

        //certificate Authentication
        mOnePassPlugin.fidoRegist("512", mobileMembUnqNo, new OnePassPlugin.OnDoneListener() {
            @Override
            public void callback(String result) {

                LogUtil.e(TAG, "FidoRegist : " + result);

                successCallback(callback);

                releaseOnePass();
            }
        });
    }

    // FIDO 등록
    public void getFidoRegist(JSONObject param, String callback) {

        LogUtil.d(TAG, "FIDO 등록");

        // Default FIDO type when the page sends none; the member-number handling below is the same
        // as in setCertJoin.
        String fidoType = "4";
        String mobileMembUnqNo = "";

        if (param.has("FIDO_TYPE")) {
            fidoType = param.optString("FIDO_TYPE");
        }

        if (param.has("MOBIL_MEMB_UNQNO")) {
            mobileMembUnqNo = param.optString("MOBIL_MEMB_UNQNO");
        }

        if(!StringUtil.isEmptyString(mobileMembUnqNo)) {
            String strKey = XApplication.getInstance().getPreference().getString("MOBIL_MEMB_UNQNO");
            if (!strKey.equals(mobileMembUnqNo)) {
                XApplication.getInstance().getPreference().setString("MOBIL_MEMB_UNQNO", mobileMembUnqNo);

                if (!StringUtil.isEmptyString(strKey)) {
                    ((BaseActivity) mContext).pushInfoRegistration();
                } else {
                    ((BaseActivity) mContext).pushSendToInit();
                }
            }
        }

        initOnePass();

        mOnePassPlugin.fidoRegist(fidoType, mobileMembUnqNo, new OnePassPlugin.OnDoneListener() {
            @Override
            public void callback(String result) {

                LogUtil.e(TAG, "FidoRegist : " + result);

                // Unlike setCertJoin, the plugin's raw result string goes to the page unchanged
                // through sendCallback, without the success envelope.
                sendCallback(callback, result);
                releaseOnePass();
            }
        });
    }

    // 자동로그인 세팅
    public void setAutoLogin(final JSONObject param, String callback) {

        LogUtil.d(TAG, "자동로그인 세팅");

        // The plugin is created before checking isSet, so when isSet is absent nothing else
        // happens and the page receives no callback.
        initOnePass();

        if(param.has("isSet")) {

            if (param.optBoolean("isSet")) {

                // Turning auto login on stores "true" and registers type "512" for the member
                // number already saved in preferences, passing the plugin's raw result back.
                XApplication.getInstance().getPreference().setString("PREF_AUTO_LOGIN", "true");
                // FIDO 등록
                String mobileMembUnqNo = XApplication.getInstance().getPreference().getString("MOBIL_MEMB_UNQNO");

                mOnePassPlugin.fidoRegist("512", mobileMembUnqNo, new OnePassPlugin.OnDoneListener() {
                    @Override
                    public void callback(String result) {

                        LogUtil.e(TAG, "setAutoLogin : " + result);

                        sendCallback(callback, result);

                        releaseOnePass();
                    }
                });

            } else {

                // Turning auto login off clears the flag and answers with a hand-built envelope in
                // the same shape as the plugin's replies, result S with errorCode "0000".
                XApplication.getInstance().getPreference().setString("PREF_AUTO_LOGIN", "");

                try {
                    JSONObject result = new JSONObject();
                    result.put("result", "S");
                    result.put("param", "");
                    result.put("errorCode", "0000");
                    result.put("errorMessage", "");
                    sendCallback(callback, result.toString());
                } catch (JSONException e) {
                    LogUtil.e(TAG, "Exception ", e);
                }
            }
        }
    }

    // FIDO 인증(로그인)
    public void getFidoLogin(JSONObject param, String callback) {

        LogUtil.d(TAG, "FIDO 인증(로그인)");

        String fidoType = "4";

        if(param.has("FIDO_TYPE")) {
            fidoType = param.optString("FIDO_TYPE");
        }

        initOnePass();

        // Authentication for login uses the web variant of the plugin call; the raw result goes to
        // the page and the plugin is released.
        mOnePassPlugin.fidoAuthWeb(fidoType, new OnePassPlugin.OnDoneListener() {
            @Override
            public void callback(String result) {

                LogUtil.e(TAG, "fidoAuth : " + result);

                sendCallback(callback, result);

                releaseOnePass();
            }
        });
    }

    // FIDO 인증(부인방지)
    public void getFidoAuth(JSONObject param, String callback) {

        LogUtil.d(TAG, "FIDO 인증(부인방지)");

        String fidoType = "4";

        // A single space is the default transaction data when the page sends none.
        String tranData = " ";

        if(param.has("FIDO_TYPE")) {
            fidoType = param.optString("FIDO_TYPE");
        }

        if(param.has("TRAN_DATA")) {
            tranData = param.optString("TRAN_DATA");
        }

        initOnePass();

        mOnePassPlugin.fidoAuth2(fidoType, tranData, new OnePassPlugin.OnDoneListener() {
            @Override
            public void callback(String result) {

                LogUtil.e(TAG, "fidoAuth : " + result);

                sendCallback(callback, result);

                releaseOnePass();
            }
        });

    }

    // FIDO 해지
    public void getFidoRelease(JSONObject param, String callback) {

        LogUtil.d(TAG, "FIDO 해지");

        // Release defaults to type "128" when the page sends none.
        String fidoType = "128";

        if(param.has("FIDO_TYPE")) {
            fidoType = param.optString("FIDO_TYPE");
        }

        initOnePass();

        mOnePassPlugin.fidoRelease(fidoType, new OnePassPlugin.OnDoneListener() {
            @Override
            public void callback(String result) {

                LogUtil.e(TAG, "FidoRelease : " + result);

                sendCallback(callback, result);

                releaseOnePass();
            }
        });
    }

    // OnePass 초기화
    private void initOnePass() {
        // Lazily creates the plugin. Because every completion callback calls releaseOnePass, the
        // next command always starts with a new plugin.
        if (mOnePassPlugin == null) {
            mOnePassPlugin = new OnePassPlugin(mContext);
        }
    }

    // OnePass 초기화 해지
    private void releaseOnePass() {
        if (mOnePassPlugin != null) {
            mOnePassPlugin.onePassManagerRelease();
            // Releases the manager and clears the field, so a late second release does nothing.
            mOnePassPlugin = null;
        }
    }

    // 인증서 전자서명
    public void getSignDataWithVid(JSONObject param, String callback) {

        LogUtil.d(TAG, "인증서 전자서명");

        ((WebViewActivity) mContext).getSignDataWithVid(param, callback);
    }

    // endregion ================================= 원패스 FIDO

    // region ================================== SCRAPING

    /** =============================================================================================
     * SCRAPING
     */

    // 스크래핑
    public void getScrapping(JSONObject param, String callback) {

        LogUtil.d(TAG, "스크래핑");

        ((WebViewActivity) mContext).getScrapping(param, callback);
    }

    // endregion ================================= SCRAPING

    // region ================================== 모바일 신분증

    /** =============================================================================================
     * 모바일 신분증
     */

    // fido 인증방식 변경 화면
    public void showChgAuthType(JSONObject param, String callback) {

        LogUtil.d(TAG, "ido 인증방식 변경 화면");

        ((WebViewActivity) mContext).showChgAuthType(callback);

    }

    // endregion ================================= 모바일 신분증

    // region ================================== FINANCE

    /** =============================================================================================
     * FINANCE
     */

    // 휴대폰 인증번호 요청
    public void getPhoneAuthNumber(JSONObject param, final String callback) {

        LogUtil.d(TAG, "휴대폰 인증번호 요청");

        // A new retriever is created per request; the page is answered when the retriever reports,
        // with its result string as param.
        SMSRetrieverPlugin smsRetrieverPlugin = new SMSRetrieverPlugin(mContext);
        smsRetrieverPlugin.startSmsRetriever(new SMSRetrieverPlugin.OnDoneListener() {
            @Override
            public void callback(String result) {

                successCallback(callback, result);
            }
        });
    }

    // SMS 용 해쉬키
    public void getSmsHashKey(JSONObject param, String callback) {

        LogUtil.d(TAG, "SMS 용 해쉬키");

        AppSignatureHelper signatureHelper = new AppSignatureHelper(mContext);
        successCallback(callback, signatureHelper.getAppSignatures());
    }

    // 이체 호출
    public void callTransfer(final JSONObject param, final String callback) {

        LogUtil.d(TAG, "이체 호출");

        // The page is answered with success before the transfer lookup starts. On error a second,
        // failure callback follows, sent only after the user dismisses the alert.
        successCallback(callback);

        ((BaseActivity) mContext).showProgressDialog();


        // On success the progress bar closes, one-shot screens are closed, and TransferActivity
        // opens with the page's param as ACCOUNT_INFO.
        TransferPlugin.goTransfer(new TransferPlugin.TransferInfoListener() {
            @Override
            public void success(JSONObject result) {

                ((BaseActivity) mContext).dismissProgressDialog();

                ((BaseActivity) mContext).callOneShotCloseActivity();

                Intent intent = new Intent(mContext, TransferActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses an existing TransferActivity and removes the
                // screens above it instead of stacking a second one.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("ACCOUNT_INFO", param.toString());
                mContext.startActivity(intent);
            }

            @Override
            public void error(String errCode, String errMsg) {

                ((BaseActivity) mContext).dismissProgressDialog();

                // checkServerError is asked first; only when it did not handle the code does this
                // method show its own alert.
                if (!((BaseActivity) mContext).checkServerError(errCode, errMsg)) {
                    ((BaseActivity) mContext).showAlertDialog(errMsg, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            ((BaseActivity) mContext).dismissAlertDialog();

                            failCallback(callback, errCode, errMsg);
                        }
                    });
                }
            }
        });
    }

    // 주소록 가져오기
    public void getContact(JSONObject param, final String callback) {

        LogUtil.d(TAG, "주소록 가져오기");

        boolean isMultiSelect = false;

        if(param.has("isMultiSelect")) {
            isMultiSelect = param.optBoolean("isMultiSelect");
        }

        // The selected contacts come back as an array under value; cancelling the picker is a
        // plain failure.
        ContactPlugin.getContact(mContext, isMultiSelect, new ContactPlugin.OnContactSelectListener() {
            @Override
            public void success(JSONArray contactArray) {

                try {
                    JSONObject result = new JSONObject();
                    result.put("value", contactArray);
                    successCallback(callback, result);
                } catch (JSONException e) {
                    LogUtil.e(TAG, e.getMessage(), e);
                    failCallback(callback, "", e.getMessage());
                }
            }

            @Override
            public void cancel() {

                failCallback(callback);
            }
        });
    }

    // 앱 종료
    public void exitApp(JSONObject param, String callback) {

        LogUtil.d(TAG, "앱 종료");

        ((WebViewActivity) mContext).exitApp();
    }

    // 로딩바 호출
    public void showLoading(JSONObject param, String callback) {

        // Neither this nor hideLoading sends a callback.
        LogUtil.d(TAG, "로딩바 호출");

        ((BaseActivity) mContext).showProgressDialog();
    }

    // 로딩바 종료
    public void hideLoading(JSONObject param, String callback) {

        LogUtil.d(TAG, "로딩바 종료");

        ((WebViewActivity) mContext).dismissProgressDialog();
    }

    // 금융인증서 로딩바 종료
    public void hideFinCertLoading(JSONObject param, String callback) {

        // Requires the bridge to live in ExtWebViewActivity; from any other host the cast fails.
        LogUtil.d(TAG, "금융인증서 로딩바 종료");

        ((ExtWebViewActivity) mContext).dismissProgressDialog();
    }

    // 캐쉬 삭제
    public void removeCache(JSONObject param, String callback) {

        LogUtil.d(TAG, "캐쉬 삭제");

        // The whole cache directory is removed recursively, and success is reported whatever
        // clearAppCache returns.
        clearAppCache(mContext.getCacheDir());

        successCallback(callback);
    }

    /**
     * Deletes a file or a directory tree and returns whether everything, including the directory
     * itself, was removed. A null or non-existent path returns false.
     */
    private boolean clearAppCache(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();

            // Children are removed first because File.delete fails on a non-empty directory. The
            // first failure stops the walk and is returned, leaving later siblings in place.
            for (String child : children) {
                boolean success = clearAppCache(new File(dir, child));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if (dir != null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    // 토스트 메시지 호출
    public void showToastMsg(JSONObject param, String callback) {

        LogUtil.d(TAG, "토스트 메시지 호출");

        LogUtil.i("DEV-TEST", "showToastMsg() param :" +  param);

        String msg = "";
        // Defaults to "N", so a notification is raised only when the page sends exactly "Y".
        String notiYn = "N";
        String title = "";
        if(param.has("msg")) {
            msg = param.optString("msg");
        }
        if(param.has("notiYn")) {
            notiYn = param.optString("notiYn");
        }
        if(param.has("notiTitle")) {
            title = param.optString("notiTitle");
        }

        LogUtil.i("DEV-TEST", "showToastMsg() msg :" +  msg);
        LogUtil.i("DEV-TEST", "showToastMsg() notiYn :" +  notiYn);
        LogUtil.i("DEV-TEST", "showToastMsg() notiTitle :" +  title);
        if(!StringUtil.isEmptyString(msg)) {

            Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();

            // The toast shows for any non-empty message. With notiYn "Y" a local notification with
            // the same text is also posted, using title as its heading.
            if(notiYn.equals("Y")) {

                // The notification id is the 14-digit timestamp plus one random digit, 15
                // characters in all.
                String code = createId(1);

                String notiUrlData = "{\"gbCode\":\"10\",\"notiImgUrl\":\"\",\"notiUrl\":\"\",\"hdnField\":\"BUSI_KIND=10&BUSI_DTL_KIND=0001\",\"data\":\"" + msg + "\",\"title\":\"" + title + "\",\"pushType\":\"11\"}";

                // Tapping the notification opens StartUpActivity with SCHEME_ACTION
                // REQUEST_SCHEME_PUSH; SINGLE_TOP reuses an instance already on top.
                Intent intentPush = new Intent(mContext, StartUpActivity.class);
                intentPush.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intentPush.putExtra("SCHEME_ACTION", "REQUEST_SCHEME_PUSH");
                NotificationUtil.generateNotification(mContext, code, notiYn, notiUrlData, intentPush);
            }
        }
    }

    /**
     * Builds an id from the current time in yyyyMMddHHmmss followed by id_length random decimal
     * digits that are all different from each other.
     */
    public static String createId(int id_length) {
        Random generator = new Random();
        // 중복되지 않는 난수 자릿수로 만든 접미사
        String subId = "";

        // A repeated digit decrements i and draws again, so the suffix never holds the same digit
        // twice and can be at most ten digits long.
        for (int i = 0; i < id_length; i++) {
            String randValue = Integer.toString(generator.nextInt(10));

            if (!subId.contains(randValue)) {
                subId += randValue;
            } else {
                i--;
            }
        }

        String createId = "";

        //날짜 형식 지정과 현재 시간 불러오기
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

        Date currentTime = new Date();

        String mTime = dateFormat.format(currentTime);

        // Timestamp first, then the suffix: createId(2) gives the 14 time digits followed by two
        // distinct digits.
        createId = mTime + subId;

        return createId;
    }

    // 클립보드 저장하기
    public void setClipboard(JSONObject param, String callback) {

        LogUtil.d(TAG, "클립보드 저장하기");

        String clipboardText = "";

        if (param.has("clipboard")) {
            clipboardText = param.optString("clipboard");
        }

        if (!StringUtil.isEmptyString(clipboardText)) {

            // The clipboard label is "text"; empty input fails with a fixed message and leaves the
            // clipboard untouched.
            ClipData clipData = ClipData.newPlainText("text", clipboardText);
            ClipboardManager clipboard = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(clipData);

            successCallback(callback);

        } else {

            failCallback(callback, "", "클립보드 데이터 없음");
        }
    }

    // 클립보드 내용 가져오기
    public void getClipboard(JSONObject param, String callback) {

        LogUtil.d(TAG, "클립보드 내용 가져오기");

        String clipboardText = "";

        ClipboardManager clipboard = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);

        // Only plain-text clips are read; any other content type leaves the text empty and is
        // reported as no data.
        if (clipboard.hasPrimaryClip()
                && clipboard.getPrimaryClip() != null
                && clipboard.getPrimaryClipDescription() != null
                && clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {

            // Only the first item of the clip is returned.
            clipboardText = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        }

        if (!StringUtil.isEmptyString(clipboardText)) {

            try {
                JSONObject result = new JSONObject();
                result.put("clipboard", clipboardText);
                successCallback(callback, result);
            } catch (JSONException e) {
                failCallback(callback, "", e.getMessage());
            }

        } else {

            failCallback(callback, "", "클립보드 데이터 없음");
        }
    }

    // 카카오플러스 호출
    public void showKakaoPlusFrnd(JSONObject param, String callback) {

        LogUtil.d(TAG, "카카오플러스 호출");

        try {
            // KakaoException from opening the chat becomes a failure with its message.
            KakaoPlusPlugin.chat(mContext);

            successCallback(callback);

        } catch (KakaoException e) {
            LogUtil.e(TAG, e.getMessage(), e);
            failCallback(callback, "", e.getMessage());
        }
    }

    // 카카오링크 호출
    public void sendKakaoLink(JSONObject param, String callback) {

        LogUtil.d(TAG, "카카오링크 호출");

        try {

            // The callback is answered from the link plugin's end or fail listener, not when this
            // method returns.
            KakaoLinkPlugin.sendDefault(mContext, param, new KakaoLinkPlugin.OnKakaoLinkCallBack() {
                @Override
                public void end() {

                    successCallback(callback);
                }

                @Override
                public void fail(String errMesage) {

                    failCallback(callback, "",  errMesage);
                }
            });


        } catch (KakaoException e) {
            LogUtil.e(TAG, e.getMessage(), e);
            failCallback(callback, "",  e.getMessage());
        }
    }

    // 앱 업데이트 호출
    public void callAppUpdate(JSONObject param, String callback) {

        LogUtil.d(TAG, "앱 업데이트 호출");

        //스토어 구분(Google Play, SK OneStore)
        String installer = mContext.getPackageManager().getInstallerPackageName("kr.co.cu.onbank");

        // Default store target. The installer check below switches to the second store scheme only
        // when that store installed the app.
        String storeUrl = "market://details?id=" + mContext.getPackageName();

        if("com.android.vending".equals(installer)) { // 구글
            storeUrl = "market://details?id=" + mContext.getPackageName();
        } else if("com.skt.skaf.A000Z00040".equals(installer)) { // 원스토어
            storeUrl = "onestore://common/product/0000755458";
        }

        // With isExitApp true the store opens and the app then exits through exitApp. Neither
        // branch sends a callback.
        if(param != null
                && param.optBoolean("isExitApp")) {

            AppVersion.goAppMarket(mContext, storeUrl);

            exitApp(param, callback);

        } else {

            AppVersion.goAppMarket(mContext, storeUrl);
        }
    }

    // 앱 버전정보 가져오기
    public void getAppVersion(JSONObject param, String callback) {

        LogUtil.d(TAG, "앱 버전정보 가져오기");

        try {
            String appVersion = AppVersion.getAppVersion(mContext);

            try {
                JSONObject result = new JSONObject();
                result.put("version", appVersion);
                // storeVersion is always empty; only the installed version is filled in.
                result.put("storeVersion", "");

                successCallback(callback, result);
            } catch (JSONException e) {
                failCallback(callback, "", e.getMessage());
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, e.getMessage(), e);
            failCallback(callback, "", e.getMessage());
        }
    }

    // 메인 인증수단 가져오기
    public void getMainAuth(JSONObject param, String callback) {

        LogUtil.d(TAG, "메인 인증수단 가져오기");

        // Empty when no login method has been saved; it is returned as given.
        String authCode = XApplication.getInstance().getPreference().getString("PREF_LOGIN_AUTH", "");

        try {

            JSONObject result = new JSONObject();
            result.put("authCode", authCode);

            successCallback(callback, result);

        } catch (JSONException e) {
            failCallback(callback, "", e.getMessage());
        }
    }

    // 프로필 사진
    public void callProfile(JSONObject param, String callback) {

        LogUtil.d(TAG, "프로필 사진");

        int type = 1;

        if(param.has("type")) {
            type = param.optInt("type");
        }

        // type 1 opens the camera and 2 the gallery. Any other value does nothing and sends no
        // callback.
        switch (type) {
            case 1: ((WebViewActivity) mContext).getProfileCamera(param, callback); break;
            case 2: ((WebViewActivity) mContext).getProfileGallery(param, callback); break;
        }
    }

    // 웹브라우저 열기
    public void openNewBrowser(JSONObject param, String callback) {

        LogUtil.d(TAG, "웹브라우저 열기");

        String url = "";

        if(param.has("url")) {
            url = param.optString("url");
        }

        // Opens the URL in an external app; no callback is sent, and an empty url does nothing.
        if(!StringUtil.isEmptyString(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            mContext.startActivity(intent);
        }
    }

    // 진동 호출
    public void callVib(JSONObject param, String callback) {
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // A 10 ms vibration; the page gets success even on devices without a vibrator.
            vibrator.vibrate(10);
        }

        successCallback(callback, new JSONObject());
    }

    // 앱아이언 세션토큰 발급
    public void getAppIronSessionToken(final JSONObject param, final String callback) {

        // Uses the application context, not mContext, so the singleton does not hold the activity.
        AppIron app = AppIron.getInstance(ContextUtils.getApplicationContext());

        AppIronResult result;
        String resultCode = "0000";
        // Authentication may block the calling thread for up to 30000 ms (30 s).
        int timeout = 30000; // ms(1000ms = 1초)
        try {
            result = app.authenticateApp(AppDefine.AppIronServer, timeout);

        } catch (AppIronException e) {
            e.printStackTrace();
            result = null;
            // On exception the library's error code replaces "0000", which routes to the alert
            // below.
            resultCode = String.valueOf(e.getErrorCode());
        }
        LogUtil.i(TAG, "앱아이언 검증결과코드: " + result);
        LogUtil.i("DEV-TEST","##### webInterface 앱아이언 검증결과코드: " + result);
        // On success the session id and token go to the page and into global data under the same
        // key names.
        if ("0000".equals(resultCode)) {
            String sessionId = app.getSessionId();
            String token = app.getToken();
            LogUtil.d(TAG, "발급된 앱아이언 세션아이디 및 토큰: ***, ***");
            try {
                JSONObject json = new JSONObject();
                json.put("APPIRON_SESSIONID", sessionId);
                json.put("APPIRON_TOKEN", token);
                successCallback(callback, json);
            } catch (JSONException e) {
                failCallback(callback, "", e.getMessage());
            }
            // 값 저장
            XApplication.setGlobalData("APPIRON_SESSIONID", sessionId);
            XApplication.setGlobalData("APPIRON_TOKEN", token);
        }

        String strErrorMessage;

        // Codes 9001 to 9004 each have their own message, and any other non-"0000" code gets a
        // generic message ending in the code itself.
        if ("0000".equals(resultCode)) {
            strErrorMessage = "정상 처리 되었습니다.";
        } else if ("9001".equals(resultCode)) {
            strErrorMessage = "변조 된 앱입니다.";
        } else if ("9002".equals(resultCode)) {
            strErrorMessage = "루팅 된 장비입니다.";
        } else if ("9003".equals(resultCode)) {
            strErrorMessage = "변조된 앱 입니다(lib).";
        } else if ("9004".equals(resultCode)) {
            strErrorMessage = "블랙앱이 설치 된 장비입니다.";
        } else {
            strErrorMessage = "기타 오류가 발생하였습니다. " + resultCode;
        }

        // Any failure shows a blocking alert; the page is told only after the user confirms, and
        // the app then exits.
        if (!"0000".equals(resultCode)) {
            ((BaseActivity) mContext).showAlertDialog(strErrorMessage, new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    ((BaseActivity) mContext).dismissAlertDialog();
                    failCallback(callback, "", strErrorMessage);
                    ((WebViewActivity) mContext).exitApp();
                }
            });
        }
    }

    // endregion ================================= 앱

    // region ================================== 디지털 OTP

    // 디지털 OTP

    // 센터접속 함수
    public void sscConnect(JSONObject param, final String callback) {

        // Every OTP command in this region forwards to WebViewActivity, which answers the page.
        LogUtil.d(TAG, "1. 디지털 OTP 공동이용 센터접속");

        ((WebViewActivity) mContext).sscConnect(param, callback);
    }

    // 센터접속 종료
    public void sscClose(JSONObject param, final String callback) {
        LogUtil.d(TAG, "2. 디지털 OTP 공동이용 센터접속 종료");

        ((WebViewActivity) mContext).sscClose(param, callback);
    }

    // 3. iOS 전화번호 저장 (Android 에서는 처리 없음)
    public void sscSavePhoneInfoWithPhoneNum(JSONObject param, final String callback) {
        // No work is done on this platform and no callback is sent, so a page waiting for this
        // reply gets none.
        LogUtil.d(TAG, "3. 디지털 OTP iOS 전화번호 저장 (iOS전용)");
    }

    // 4. 디지털 OTP 삭제
    public void sscDeleteCard(JSONObject param, final String callback) {
        LogUtil.d(TAG, "4. 디지털 OTP 삭제");

        ((WebViewActivity) mContext).sscDeleteCard(param, callback);
    }

    // 5. 디지털 OTP 앱등록코드 검증요청
    public void sscRequestRegCodeConfirm(JSONObject param, final String callback) {
        LogUtil.d(TAG, "5. 디지털 OTP 앱등록코드 검증요청");

        ((WebViewActivity) mContext).sscRequestRegCodeConfirm(param, callback);
    }

    // 6. 디지털 OTP 전화번호 정보요청
    public void sscGetPhoneNum(JSONObject param, final String callback) {
        LogUtil.d(TAG, "6. 디지털 OTP 전화번호 정보요청");

        ((WebViewActivity) mContext).sscGetPhoneNum(param, callback);
    }

    // 7. 디지털 OTP 기기토큰 정보요청
    public void sscGetDeviceToken(JSONObject param, final String callback) {
        LogUtil.d(TAG, "7. 디지털 OTP 기기토큰 정보요청");

        ((WebViewActivity) mContext).sscGetDeviceToken(param, callback);
    }

    // 8. 디지털 OTP 암호화키 요청
    public void sscGetKeypadCipherKey(JSONObject param, final String callback) {
        LogUtil.d(TAG, "8. 디지털 OTP 암호화키 요청");

        ((WebViewActivity) mContext).sscGetKeypadCipherKey(param, callback);
    }

    // 9. 디지털 OTP 보안키패드 호출
    public void sscTransKeyShow(JSONObject param, final String callback) {
        LogUtil.d(TAG, "9. 디지털 OTP 보안키패드 호출");

        ((WebViewActivity) mContext).sscTransKeyShow(param, callback);
    }

    // 10. 디지털 OTP 앱비밀번호 등록
    public void sscRequestPinReg(JSONObject param, final String callback) {
        LogUtil.d(TAG, "10. 디지털 OTP 앱비밀번호 등록");

        ((WebViewActivity) mContext).sscRequestPinReg(param, callback);
    }

    // 11. 디지털 OTP 카드 토큰저장
    public void sscProcessCardToken(JSONObject param, final String callback) {
        LogUtil.d(TAG, "11. 디지털 OTP 카드 토큰저장");

        ((WebViewActivity) mContext).sscProcessCardToken(param, callback);
    }

    // 12. 디지털 OTP 앱비밀번호 검증
    public void sscRequestPinConfirm(JSONObject param, final String callback) {
        LogUtil.d(TAG, "12. 디지털 OTP 앱비밀번호 검증");

        ((WebViewActivity) mContext).sscRequestPinConfirm(param, callback);
    }

    // 13. 디지털 OTP 상태확인
    public void sscRequestCardStatus(JSONObject param, final String callback) {
        LogUtil.d(TAG, "13. 디지털 OTP 상태확인");

        ((WebViewActivity) mContext).sscRequestCardStatus(param, callback);
    }

    // 14. 디지털 OTP 앱 검증정보 정보요청
    public void sscGetHashAppUniq(JSONObject param, final String callback) {
        LogUtil.d(TAG, "14. 디지털 OTP 앱 검증정보 정보요청");

        ((WebViewActivity) mContext).sscGetHashAppUniq(param, callback);
    }

    // 15. 디지털 OTP 거래정보 요청
    public void sscRequestTranInfo(JSONObject param, final String callback) {
        LogUtil.d(TAG, "15. 디지털 OTP 거래정보 요청");

        ((WebViewActivity) mContext).sscRequestTranInfo(param, callback);
    }

    // 16. 디지털 OTP 인증번호 요청
    public void sscRequestTranAuthNum(JSONObject param, final String callback) {
        LogUtil.d(TAG, "16. 디지털 OTP 인증번호 요청");

        ((WebViewActivity) mContext).sscRequestTranAuthNum(param, callback);
    }

    // 17. 디지털 OTP 앱비밀번호 변경
    public void sscRequestPinChg(JSONObject param, final String callback) {
        LogUtil.d(TAG, "17. 디지털 OTP 앱비밀번호 변경");

        ((WebViewActivity) mContext).sscRequestPinChg(param, callback);
    }

    // 18. 디지털 OTP 앱비밀번호 입력값 비교
    public void sscDiffTransKey(JSONObject param, final String callback) {
        LogUtil.d(TAG, "18. 디지털 OTP 앱비밀번호 입력값 비교");

        ((WebViewActivity) mContext).sscDiffTransKey(param, callback);
    }

    // 19. 거래코드/거래내용 반환 (디지털 OTP 서비스 내부)
    public void sscGetTranInfo(JSONObject param, final String callback) {
        LogUtil.d(TAG, "19. 거래코드/거래내용 반환");

        ((WebViewActivity) mContext).sscGetTranInfo(param, callback);
    }

    // 20. 디지털OTP 폰정보 삭제 (iOS전용, Android 에서는 처리 없음)
    public void sscDeletePhoneNum(JSONObject param, final String callback) {
        // Also a no-op on this platform with no callback, matching command 3.
        LogUtil.d(TAG, "20. 디지털OTP 폰정보 삭제 (iOS전용)");
    }

    // 21. 디지털 OTP Serial No 정보요청
    public void sscGetSerialNo(JSONObject param, final String callback) {
        LogUtil.d(TAG, "21. 디지털 OTP Serial No 정보요청");

        ((WebViewActivity) mContext).sscGetSerialNo(param, callback);
    }

    // endregion ================================= 디지털 OTP

    // region =======================================================

    // STT
    public void voiceToListenPopup(JSONObject param, String callback) {
        LogUtil.d(TAG, "STT CALL");

        ((BaseActivity) mContext).startSTT(new OnSTTResultListener() {
            @Override
            public void onResult(ArrayList<String> msg) {
                try {
                    JSONObject result = new JSONObject();
                    // Only the first recognition candidate is returned, as text.
                    result.put("text", msg.get(0));
                    successCallback(callback, result);
                } catch (JSONException e) {
                    failCallback(callback, "", e.getMessage());
                }
            }

            @Override
            public void onError(String errormsg) {

                LogUtil.e(TAG, errormsg + " : errormsg");

                failCallback(callback, "", errormsg);
            }
        });
    }

    // 인증 후 리턴
    public void authReturn(JSONObject param, String callback) {

        LogUtil.d(TAG, "인증 후 리턴");

        String nativePage = param.optString("nativePage", "");

        LogUtil.d(TAG, "NATIVE PAGE : " + nativePage);

        Class nativeActivity = null;
        // Known pages map to native activities; the rest go to the main screen. Unlike
        // culjaReturn, param is forwarded without the culja marker.
        switch (nativePage) {
            case "NATIVE_PAGE_TRANSFER":            nativeActivity = TransferConfirmActivity.class; break;
            case "NATIVE_PAGE_SIMPLE_TRANSFER":     nativeActivity = TransferActivity.class; break;
            case "NATIVE_PAGE_IMMD_TRANSFER":       nativeActivity = TransferActivity.class; break;
            case "NATIVE_PAGE_ZEROPAY":             nativeActivity = ZeropayPaymentActivity.class; break;
            case "NATIVE_PAGE_HANA_TRANSFER":       nativeActivity = HanaExchangeTransferActivity.class; break;
        }

        if (nativeActivity == null) {
            ((BaseActivity) mContext).goMain();
        } else {
            Intent intent = new Intent(mContext, nativeActivity);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // The whole param travels as the result extra, and REORDER_TO_FRONT reuses a running
            // instance of the target activity.
            intent.putExtra("result", param.toString());
            mContext.startActivity(intent);
        }
    }

    // 계좌상세(출자금)
    public void callAccountDtl(JSONObject param, String callback) {

        LogUtil.d(TAG, "계좌상세(출자금)");

        // Missing accountInfo or ACTNO skips navigation but still answers success.
        if (param.has("accountInfo")) {

            if (param.optJSONObject("accountInfo").has("ACTNO")) {

                // searchData decides how the detail screen is opened: a non-empty termTitle starts
                // it plainly and answers at once.
                JSONObject searchData = param.optJSONObject("accountInfo").optJSONObject("searchData");

                Intent intent = new Intent(mContext, AccountDTLActivity.class);
                intent.putExtra("ACCOUNT_INFO", param.toString());

                if (searchData != null
                        && StringUtil.isNotEmpty(searchData.optString("termTitle"))) {
                    mContext.startActivity(intent);

                    // 콜백
                    successCallback(callback);

                } else {
                    ((BaseActivity) mContext).setOnActivityResultListener(new OnActivityResultListener() {
                        @Override
                        public void onActivityResult(int requestCode, int resultCode, Intent data) {

                            // Otherwise the screen is started for a result, and the page is
                            // answered when REQUEST_VIEW_ACT_DTL comes back, whatever the result
                            // code.
                            if (requestCode == RequestCodeDefine.REQUEST_VIEW_ACT_DTL) {
                                // 콜백
                                successCallback(callback);
                            }
                        }
                    });

                    ((BaseActivity) mContext).startActivityForResult(intent, RequestCodeDefine.REQUEST_VIEW_ACT_DTL);
                }
            } else {
                successCallback(callback);
            }
        } else {
            successCallback(callback);
        }
    }

    // 외부 통신
    public void getExportDomainSend(JSONObject param, String callback) {

        LogUtil.d(TAG, "외부 통신");

        ((WebViewActivity) mContext).getExportDomainSend(param, callback);

    }


    /**
     * 금융인증서 시작
     */
    public void callFinCert(JSONObject param, String callback) {
        // The unique value comes from the static YH_UUID2 that getStorageData refreshes; before
        // that command runs, it holds whatever ParamDefine sets initially.
        String uniqVal = ParamDefine.YH_UUID2;

        try {
            param.put("uniqVal", uniqVal);
            // The JSON put happens first so the value is part of the param handed on; a
            // JSONException is only logged and the page gets no reply.
            callFinCert_intent(param, callback);

        } catch (JSONException e) {

            e.printStackTrace();

            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * 금융인증서 intent 전송 callFinCert
     */
    public void callFinCert_intent(JSONObject param, String callback) {
        // ExtWebViewActivity receives the param as a JSON string extra. CLEAR_TOP with SINGLE_TOP
        // reuses an existing instance, and the result returns under REQUEST_EXT_VIEW; the callback
        // is not used here.
        Intent mIntent = new Intent(mContext, ExtWebViewActivity.class);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mIntent.putExtra("param", param.toString());
        ((BaseActivity) mContext).startActivityForResult(mIntent, RequestCodeDefine.REQUEST_EXT_VIEW);

    }

    /**
     * 금융인증서 리턴 extFinCertReturn
     */
    public void extFinCertReturn(JSONObject param, String callback) {
        try {

            // Runs in the bridge of ExtWebViewActivity. nativePage picks where the outcome goes,
            // and any JSON error in the branches below is only logged.
            String nativePage = param.has("nativePage") ? param.getString("nativePage") : "";

            Class nativeActivity = null;

            switch (nativePage) {
                case "LoginActivity":
                    nativeActivity = LoginActivity.class;
                    break;
                case "web":
                    nativeActivity = WebViewActivity.class;
                    break;
                case "CertAuthActivity":
                    nativeActivity = CertAuthActivity.class;
                    break;
                // "showPageLogin" targets the login screen too, but sets RESULT_RENEW so the S
                // branch opens it without signature data.
                case "showPageLogin":
                    nativeActivity = LoginActivity.class;
                    ParamDefine.RESULT_RENEW = true;
                    break;

                default:
                    Log.i(TAG, "LoginActivity, WebViewActivity 아닌 경우  ");
                    break;
            }

            //기존 웹 객체 담아서 재 로딩기능 사용
            SHWebView mMainWebview = XApplication.mMainWebview;

            // A nativePage outside the switch goes to the main screen. The main WebView captured
            // just before is the target of callbacks in the web branch.
            if (nativeActivity == null) {
                ((BaseActivity) mContext).goMain();
            } else if (nativeActivity == LoginActivity.class) {        //로그인 화면

                String rstYn = param.has("result") ? param.getString("result") : "";

                Intent intent = new Intent(mContext, nativeActivity);

                // CLEAR_TOP with SINGLE_TOP returns to the existing login screen and this external
                // screen is finished. R takes no action and leaves it open.
                if (rstYn.equals("S")) {
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    // A renewal flow consumes the flag once and opens login without extras;
                    // otherwise the first value of data.signedVals is passed as signData with the
                    // whole param.
                    if(ParamDefine.RESULT_RENEW) {
                        ParamDefine.RESULT_RENEW = false;
                    } else {
                        String strSignData = param.getJSONObject("data").getJSONArray("signedVals").get(0).toString();
                        intent.putExtra("param", param.toString());
                        intent.putExtra("signData", strSignData);
                    }
                    mContext.startActivity(intent);


                    //현재 activity finish()
                    ((ExtWebViewActivity) mContext).finish();


                } else if (rstYn.equals("R")) { //인증서정보 없음
                } else if (rstYn.equals("F")) { //인증실패


                    // For F the message and code are read with getString, so a missing field
                    // throws and is only logged. The alert's confirm finishes this screen.
                    String errorMessage = param.getJSONObject("data").getString("errorMessage");
                    String errorCode   = param.getJSONObject("data").getString("code");

                    ((BaseActivity) mContext).showAlertDialog(errorMessage, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            ((BaseActivity) mContext).dismissAlertDialog();

                            ((ExtWebViewActivity) mContext).finish();
                        }
                    });

                } else if (rstYn.equals("C")) {
                    ((ExtWebViewActivity) mContext).finish();
                } else if (rstYn.equals("I")) {

                    ((ExtWebViewActivity) mContext).finish();

                    ((BaseActivity) mContext).goWebView(DefineType.MovePage.CERT_CENTER.getPage());
                }
            } else if (nativeActivity == CertAuthActivity.class) {     //전자서명



                // Same letter scheme as the login branch, except that R is not handled here.
                String rstYn = param.has("result") ? param.getString("result") : "";

                Intent intent = new Intent(mContext, nativeActivity);



                if (rstYn.equals("S")) {

                    String strSignData = param.getJSONObject("data").getJSONArray("signedVals").get(0).toString();

                    JSONObject dataObject  = param.getJSONObject("data");

                    // certSeqNum is required and throws when absent, skipping the whole hand-off;
                    // certificate and rValue default to "".
                    String certSeqNum  = dataObject.getString("certSeqNum");
                    String certificate = dataObject.has("certificate") ? dataObject.getString("certificate") : "";
                    String rValue      = dataObject.has("rValue") ? dataObject.getString("rValue") : "";

                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("param", param.toString());
                    intent.putExtra("signData", strSignData);
                    intent.putExtra("certificate", certificate);
                    intent.putExtra("rValue", rValue);
                    intent.putExtra("certSeqNum", certSeqNum);

                    mContext.startActivity(intent);

                    //현재 activity finish()
                    ((ExtWebViewActivity) mContext).finish();

                } else if (rstYn.equals("F")) {

                    String errorMessage = param.getJSONObject("data").getString("errorMessage");
                    String errorCode   = param.getJSONObject("data").getString("code");

                    ((BaseActivity) mContext).showAlertDialog(errorMessage, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            ((BaseActivity) mContext).dismissAlertDialog();

                            ((ExtWebViewActivity) mContext).finish();
                        }
                    });

                } else if (rstYn.equals("C")) {
                    ((ExtWebViewActivity) mContext).finish();
                } else if (rstYn.equals("I")) {

                    ((ExtWebViewActivity) mContext).finish();

                    ((BaseActivity) mContext).goWebView(DefineType.MovePage.CERT_CENTER.getPage());
                }
            } else {                                                //웹 화면
                // Web branch: the result goes to the main WebView's page through the SHWebView
                // overloads, and this screen is finished afterwards in every case.
                try {
                    JSONObject dataObject = new JSONObject();

                    // data takes priority. Only when there is no data and result is "I" is the
                    // string overload used, sending result "I".
                    if (param.has("data")) {

                        dataObject = param.getJSONObject("data");

                    } else if (param.has("result")) {

                        String rstYn = param.getString("result");
                        if(rstYn.equals("I")){
                            successCallback(callback, rstYn, mMainWebview);
                        }

                    }

                    //오류처리
                    if ("F".equals(param.optString("result"))) {
                        // Failure forwards data.code and data.errorMessage; a missing field lands
                        // in the catch below, which reports the exception message instead.
                        String errorMessage = param.getJSONObject("data").getString("errorMessage");
                        String errorCode   = param.getJSONObject("data").getString("code");
                        failCallback(callback, new JSONObject(), mMainWebview, errorCode, errorMessage);
                    } else {
                        // The success overload copies data.resultCode into result. For result "I"
                        // without data the object is empty, so this second call finds no
                        // resultCode and only logs.
                        successCallback(callback, dataObject, mMainWebview);
                    }
                } catch (JSONException e) {
                    failCallback(callback, new JSONObject(), mMainWebview, "", e.getMessage());
                }

                //현재 activity finish()
                ((ExtWebViewActivity) mContext).finish();

            }

        } catch (JSONException e) {
            // Errors here only reach the log; neither page nor activity is told.
            Log.e(TAG, e.getMessage());
        }

    }

    // 하나은행 환전신청 화면
    public void callHanaExchange(JSONObject param, String callback) {
        // Opens the exchange web screen with the page's param; CLEAR_TOP with SINGLE_TOP reuses a
        // running instance.
        Intent intent = new Intent(mContext, HanaExchangeWebActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("param", param.toString());

        ((BaseActivity) mContext).setOnActivityResultListener(new OnActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {

                if (requestCode == RequestCodeDefine.REQUEST_VIEW_HANA_EXCHANGE) {

                    // RESULT_OK answers success and any other result code a plain failure; results
                    // for other request codes are ignored by this listener.
                    if (resultCode == Activity.RESULT_OK) {
                        successCallback(callback);
                    } else {
                        failCallback(callback);
                    }
                }

            }
        });
        ((BaseActivity) mContext).startActivityForResult(intent, RequestCodeDefine.REQUEST_VIEW_HANA_EXCHANGE);
    }

    // 하나은행 환전 이체
    public void callHanaExchangeTransfer(final JSONObject param, final String callback) {

        LogUtil.d(TAG, "하나은행 환전 이체 호출");

        ((BaseActivity) mContext).showProgressDialog();

        // Same lookup as callTransfer, but the page is answered only after the exchange transfer
        // screen is opened.
        TransferPlugin.goTransfer(new TransferPlugin.TransferInfoListener() {
            @Override
            public void success(JSONObject result) {

                ((BaseActivity) mContext).dismissProgressDialog();

                ((BaseActivity) mContext).callOneShotCloseActivity();

                Intent intent = new Intent(mContext, HanaExchangeTransferActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("ACCOUNT_INFO", param.toString());
                mContext.startActivity(intent);

                successCallback(callback);
            }

            @Override
            public void error(String errCode, String errMsg) {

                ((BaseActivity) mContext).dismissProgressDialog();

                // When checkServerError does not handle the error, the failure goes straight to
                // the page without an alert.
                if (!((BaseActivity) mContext).checkServerError(errCode, errMsg)) {

                    failCallback(callback, errCode, errMsg);
                }
            }
        });
    }

    // 디바이스 잠김여부
    public void getIsDisplayLock(JSONObject param, String callback) {

        LogUtil.d(TAG, "디바이스 잠김여부");

        KeyguardManager keyguard = (KeyguardManager)mContext.getSystemService(Context.KEYGUARD_SERVICE);

        // isKeyguardSecure is true when the device lock needs a PIN, pattern or password, or the
        // SIM is locked.
        boolean isDisplayLock = keyguard.isKeyguardSecure();

        LogUtil.i(TAG, "isKeyguardSecure : " + isDisplayLock);

        try {

            JSONObject result = new JSONObject();
            result.put("isDisplayLock", isDisplayLock);
            successCallback(callback, result);

        } catch (JSONException e) {
            LogUtil.e(TAG, e.getMessage(), e);
            failCallback(callback);
        }
    }

    // 폰번호 가져오기
    public void getPhoneNumber(JSONObject param, String callback) {

        LogUtil.d(TAG, "폰번호 가져오기");

        try {

            JSONObject result = new JSONObject();
            // The number comes from DeviceUtil and is sent under phoneNumber as returned.
            result.put("phoneNumber", DeviceUtil.getMyPhoneNumber(mContext));
            successCallback(callback, result);

        } catch (JSONException e) {
            LogUtil.e(TAG, e.getMessage(), e);
            failCallback(callback);
        }
    }

    // 문자전송 페이지 호출
    public void callSMSPage(JSONObject param, String callback) {

        LogUtil.d(TAG, "문자전송 페이지 호풀");

        // The whole param goes to SendSmsActivity as smsInfo. The callback is stored on the
        // activity before starting, so the activity-result handler can answer the page.
        Intent intent = new Intent(mContext, SendSmsActivity.class);
        intent.putExtra("smsInfo", param.toString());

        ((WebViewActivity) mContext).setCallback(callback);
        ((WebViewActivity) mContext).startActivityForResult(intent, RequestCodeDefine.REQUEST_VIEW_SEND_SMS);
    }

    // 키패드 화면 호출 (현재 화면을 배경으로)
    public void callKeyPad(JSONObject param, String callback) {

        LogUtil.d(TAG, "키패드 화면 호출");

        // Posted to the handler because drawing the view tree must happen on the thread that owns
        // the views, not on the thread that entered nativeCall.
        handler.post(new Runnable() {
            @Override
            public void run() {
                View screen = mWebView.getRootView();
                // A full-size ARGB_8888 bitmap of the root view, for example 1080×2340 pixels
                // gives about 10 MB before compression.
                Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
                screen.draw(new Canvas(bitmap));
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 100 has no effect; the bytes become
                // KeyPadActivity's background extra.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

                Intent intent = new Intent(mContext, KeyPadActivity.class);
                // The callback is stored on the activity before the keypad starts, so the result
                // handler can answer the page.
                intent.putExtra("background", stream.toByteArray());

                ((WebViewActivity) mContext).setCallback(callback);
                ((WebViewActivity) mContext).startActivityForResult(intent, RequestCodeDefine.REQUEST_VIEW_KEYPAD);
            }
        });
    }

    // 회원 탈퇴시 모든 저장소의 데이터 삭제
    public void withdrawal(JSONObject param, String callback) {

        // Clears every preference and the cache, answers success, then writes back the auth
        // methods available for OnePass registration, so that value survives the wipe.
        LogUtil.d(TAG, "탈퇴");

        // 1. 앱의 저장된 데이터 삭제
        XApplication.getInstance().getPreference().clear();

        // 2. 앱의 저장된 캐쉬 삭제
        clearAppCache(mContext.getCacheDir());

        // 3. 콜백
        successCallback(callback);

        // 4. 원패스 회원 등록 가능한 인증수단 저장
        OnePassPlugin.setRegAvailableAuth(mContext);
    }

    // 외부 앱 실행
    public void openExApp(JSONObject param, String callback) {

        // An empty package name is kept when the key is missing, and the launcher check below then
        // matches any package.
        String exPakageNm = "";

        if (param.has("exPakageNm")) {
            exPakageNm = param.optString("exPakageNm");
        }

        boolean appExecOk = false;

        PackageManager packageManager = mContext.getPackageManager();

        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        // Lists every activity that shows in the launcher; the loop stops at the first package
        // name that starts with the given name.
        List<ResolveInfo> relist = packageManager.queryIntentActivities(intent, 0);

        try {
            for (int i = 0; i < relist.size(); i++) {
                // Prefix match: "com.example" matches "com.example.app", while the launch intent
                // below is looked up by the exact name.
                if (relist.get(i).activityInfo.packageName.startsWith(exPakageNm)) {
                    appExecOk = true;
                    break;
                }
            }
        } catch (Exception ex) {}

        if (appExecOk) {
            // Launched in a new task. No callback is sent on either branch.
            Intent appIntent = mContext.getPackageManager().getLaunchIntentForPackage(exPakageNm);
            appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(appIntent);
        } else {

            // If nothing matched, the store page for that package id opens instead.
            Intent storeIntent = new Intent(Intent.ACTION_VIEW);
            storeIntent.setData(Uri.parse("market://details?id=" + exPakageNm));

            mContext.startActivity(storeIntent);
        }

    }

    // 계좌번호 복사
    public void copyAccountNo(JSONObject param, String callback) {

        LogUtil.d(TAG, "계좌번호 복사");

        String clipboardText = "";

        if (param.has("clipboard")) {
            clipboardText = param.optString("clipboard");
        }

        if (!StringUtil.isEmptyString(clipboardText)) {

            // Same as setClipboard, plus a short toast confirming the copy.
            ClipData clipData = ClipData.newPlainText("text", clipboardText);
            ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(clipData);

            Toast.makeText(mContext, "계좌번호가 복사되었습니다.", Toast.LENGTH_SHORT).show();

            successCallback(callback);

        } else {

            failCallback(callback, "", "클립보드 데이터 없음");
        }
    }

    // 이체 결과 전송
    public void sendTransferResult(final JSONObject param, final String callback) {

        LogUtil.d(TAG, "이체결과 전송");

        String sendTy = "";

        if (param.has("sendTy")) {
            sendTy = param.optString("sendTy");
        }

        // Content type defaults to "T". Only "M" (image) is handled for SMS, so any other content
        // type with sendTy "S" does nothing and sends no callback.
        String sendContTy = "T";

        if (param.has("sendContTy")) {
            sendContTy = param.optString("sendContTy");
        }

        String sendTxt = "";

        if (param.has("sendTxt")) {
            sendTxt = param.optString("sendTxt");
        }

        // "S" shares over SMS and "K" over the chat link plugin; any other sendTy does nothing.
        if ("S".equals(sendTy)) { // 문자전송

            if ("M".equals(sendContTy)) {

                try {
                    Bitmap bitmap = null;
                    // On API levels below 21 the bitmap stays null and the compress call below
                    // throws; the catch only prints the trace and no callback is sent.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                        // The drawable is looked up by name, e.g. sendImgNo "2" gives
                        // sharecard_img02.
                        String imgName = "sharecard_img0" + param.optString("sendImgNo");
                        BitmapDrawable drawable = (BitmapDrawable) mContext.getDrawable(mContext.getResources().getIdentifier(imgName, "drawable", mContext.getPackageName()));
                        bitmap = drawable.getBitmap();
                    }

                    // The image is written as temp.png in the external cache, replacing the
                    // previous share image each time.
                    File storagePath = mContext.getExternalCacheDir();
                    File file = new File(storagePath, File.separator + "temp" + ".png");
                    FileOutputStream fos;
                    fos = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                    fos.close();
                    file.setReadable(true, false);
                    // The authority must match the FileProvider declared for the app; the content
                    // URI lets the receiving app read the file.
                    Uri fileUri = FileProvider.getUriForFile(mContext,"kr.co.cu.onbank.provider",file);

                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.putExtra("sms_body", sendTxt);
                    share.putExtra(Intent.EXTRA_STREAM, fileUri);
                    // The read grant covers the stream URI, with sms_body as the caption, shown
                    // through a chooser. The SMS path sends no callback.
                    share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    share.setType("image/png");
                    mContext.startActivity(Intent.createChooser(share, "Send"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        } else if ("K".equals(sendTy)) { // 카카오톡

            LogUtil.d(TAG, "카카오링크 호출 (포토카드)");

            try {

                // The chat path answers from the plugin's end or fail listener.
                KakaoLinkPlugin.sendTransferResult(mContext, param, new KakaoLinkPlugin.OnKakaoLinkCallBack() {
                    @Override
                    public void end() {

                        successCallback(callback);
                    }

                    @Override
                    public void fail(String errMesage) {

                        failCallback(callback, "", errMesage);
                    }
                });

            } catch (KakaoException e) {
                LogUtil.e(TAG, e.getMessage(), e);
                failCallback(callback, "", e.getMessage());
            }
        }
    }

    // endregion ================================= 금융

    /**
     * 콜백 처리
     *
     * @param callback
     * @param result
     */
    private void sendCallback(String callback, String result) {

        LogUtil.d(TAG, "콜백");

        // Unlike the other helpers, an empty callback name is not checked, so the call is built
        // even then. The result string is sent raw, not wrapped in the envelope.
        if(mWebView == null) {
            return;
        }

        final String finalResult = result.replaceAll("\\n", "\\\n");

        LogUtil.e(TAG, "sendCallback : " + finalResult);

        // loadUrl runs on the handler's thread, as the WebView requires, not on the thread that
        // entered nativeCall.
        handler.post(new Runnable() {
            public void run() {

                String callbackStr = String.format("javascript:%s('%s');", callback, finalResult);

                LogUtil.d(TAG, "callbackStr : " + callbackStr);

                mWebView.loadUrl(callbackStr);
            }
        });
    }

    /**
     * Success envelope {"result":"S","param":param,"errorCode":"","errorMessage":""}, delivered as
     * callback('json'). An empty callback name or a missing WebView sends nothing.
     */
    private void successCallback(final String callback, final JSONObject param) {

        if (StringUtil.isEmpty(callback)) {
            return;
        }

        if (mWebView == null) {
            return;
        }

        // The JSON is built inside the posted task, so param is serialized when the task runs, not
        // when it is queued.
        handler.post(new Runnable() {
            public void run() {
                try {
                    JSONObject result = new JSONObject();

                    result.put("result", "S");
                    result.put("param", param);
                    result.put("errorCode", "");
                    result.put("errorMessage", "");

                    String callbackStr = String.format("javascript:%s('%s');", callback, result.toString());

                    LogUtil.d(TAG, "callbackStr : " + callbackStr);

                    mWebView.loadUrl(callbackStr);
                } catch (JSONException e) {
                    LogUtil.e(TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * Targets the given WebView (the main view in extFinCertReturn) and puts param in result, e.g.
     * "I" gives {"result":"I","param":"",...}.
     */
    private void successCallback(final String callback, final String param, SHWebView mDstWebView) {

        if (StringUtil.isEmpty(callback)) {
            return;
        }

        if (mDstWebView == null) {
            return;
        }

        handler.post(new Runnable() {
            public void run() {
                try {
                    JSONObject result = new JSONObject();

                    result.put("result", param);
                    result.put("param", "");
                    result.put("errorCode", "");
                    result.put("errorMessage", "");

                    String callbackStr = String.format("javascript:%s('%s');", callback, result.toString());

                    LogUtil.d(TAG, "callbackStr : " + callbackStr);

                    mDstWebView.loadUrl(callbackStr);
                } catch (JSONException e) {
                    LogUtil.e(TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * The result field is copied from param's resultCode. If param has none, getString throws, the
     * error is logged and the page gets nothing.
     */
    private void successCallback(final String callback, final JSONObject param, SHWebView mDstWebView ) {

        if (StringUtil.isEmpty(callback)) {
            return;
        }

        if (mDstWebView == null) {
            return;
        }

        handler.post(new Runnable() {
            public void run() {
                try {
                    String rstCode = param.getString("resultCode");
                    JSONObject result = new JSONObject();

                    result.put("result", rstCode);
                    result.put("param", param);
                    result.put("errorCode", "");
                    result.put("errorMessage", "");

                    String callbackStr = String.format("javascript:%s('%s');", callback, result.toString());

                    LogUtil.d(TAG, "callbackStr : " + callbackStr);

                    mDstWebView.loadUrl(callbackStr);
                } catch (JSONException e) {
                    LogUtil.e(TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * Same envelope as the JSONObject overload, with a string param.
     */
    private void successCallback(final String callback, final String param) {

        if (StringUtil.isEmpty(callback)) {
            return;
        }

        if (mWebView == null) {
            return;
        }

        handler.post(new Runnable() {
            public void run() {
                try {
                    JSONObject result = new JSONObject();

                    result.put("result", "S");
                    result.put("param", param);
                    result.put("errorCode", "");
                    result.put("errorMessage", "");

                    String callbackStr = String.format("javascript:%s('%s');", callback, result.toString());

                    LogUtil.d(TAG, "callbackStr : " + callbackStr);

                    mWebView.loadUrl(callbackStr);
                } catch (JSONException e) {
                    LogUtil.e(TAG, e.getMessage());
                }
            }
        });
    }


    /**
     * Success with an empty param object, e.g.
     * {"result":"S","param":{},"errorCode":"","errorMessage":""}.
     */
    private void successCallback(final String callback) {

        successCallback(callback, new JSONObject());
    }

    /**
     * Failure envelope with result "F" plus the given code and message, delivered to mWebView
     * through the handler like the success replies.
     */
    private void failCallback(final String callback, final JSONObject param, final String errorCode
                                , final String errorMessage) {

        if (StringUtil.isEmpty(callback)) {
            return;
        }

        if (mWebView == null) {
            return;
        }

        // An empty or null message is passed through unchanged.
        final String finalErrorMsg;
        if(!StringUtil.isEmptyString(errorMessage)) {
            finalErrorMsg = errorMessage.replaceAll("\\n", "\\\n");
        } else {
            finalErrorMsg = errorMessage;
        }

        handler.post(new Runnable() {
            public void run() {
                try {
                    JSONObject result = new JSONObject();

                    result.put("result", "F");
                    result.put("param", param);
                    result.put("errorCode", errorCode);
                    result.put("errorMessage", finalErrorMsg);

                    String callbackStr = String.format("javascript:%s('%s');", callback, result.toString());

                    mWebView.loadUrl(callbackStr);
                } catch (JSONException e) {
                    LogUtil.e(TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * Same failure envelope, sent to the given WebView instead of mWebView; used to answer the
     * main page from the external screen.
     */
    private void failCallback(final String callback, final JSONObject param, SHWebView mDstWebView, final String errorCode
            , final String errorMessage) {

        if (StringUtil.isEmpty(callback)) {
            return;
        }

        if (mDstWebView == null) {
            return;
        }

        final String finalErrorMsg;
        if(!StringUtil.isEmptyString(errorMessage)) {
            finalErrorMsg = errorMessage.replaceAll("\\n", "\\\n");
        } else {
            finalErrorMsg = errorMessage;
        }

        handler.post(new Runnable() {
            public void run() {
                try {
                    JSONObject result = new JSONObject();

                    result.put("result", "F");
                    result.put("param", param);
                    result.put("errorCode", errorCode);
                    result.put("errorMessage", finalErrorMsg);

                    String callbackStr = String.format("javascript:%s('%s');", callback, result.toString());

                    mDstWebView.loadUrl(callbackStr);
                } catch (JSONException e) {
                    LogUtil.e(TAG, e.getMessage());
                }
            }
        });
    }

    /**
     * Shortcut for a failure with an empty param object.
     */
    private void failCallback(final String callback, final String errorCode, final String errorMessage) {

        if (StringUtil.isEmpty(callback)) {
            return;
        }

        failCallback(callback, new JSONObject(), errorCode, errorMessage);
    }

    /**
     * Plain failure with empty code and message, the reply most commands use for invalid input.
     */
    private void failCallback(final String callback) {

        if (StringUtil.isEmpty(callback)) {
            return;
        }

        failCallback(callback, "", "");
    }

}
