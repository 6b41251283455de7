/*
 * Hosts the app's main WebView and runs the native side of a JavaScript bridge. Most public
 * methods take the page's request as a JSONObject plus the name of a JavaScript callback function.
 * Each one records that name in mCallback, then either does native work or starts another screen.
 * The answer goes back by loading a "javascript:" URL that calls the function with a JSON object
 * of result, param, errorCode and errorMessage. onCreate fetches a notice flag, may run an
 * app-integrity check, and only then loads the first page, whose URL or command comes from
 * getLoadUrl. Results come back through onActivityResult, onRequestPermissionsResult and two
 * network listeners, and every path ends in jsCallback or sendCallback; because mCallback and
 * mParam are single fields, only one request can be pending at a time.
 */
package kr.co.cu.onbank.view;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.PixelCopy;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.FileProvider;

import com.ixvivia.appiron.android.AppIron;
import com.ixvivia.appiron.android.AppIronException;
import com.ixvivia.appiron.android.AppIronResult;
import com.dalleria.ksw.RSKSWCertManager;
import com.dalleria.ksw.RSKSWICRProtocol;
import com.alladex.ipp.IPPActivity;
import com.alladex.utill.Utill;
import com.nortevia.xecure.XApplication;
import com.quarira.transkey.ITransKeyActionListener;
import com.quarira.transkey.ITransKeyActionListenerEx;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import kr.co.cu.commonmodule.define.AppDefine;
import kr.co.cu.commonmodule.define.DefineType;
import kr.co.cu.commonmodule.define.NetworkUrlDefine;
import kr.co.cu.commonmodule.define.RequestCodeDefine;
import kr.co.cu.commonmodule.utils.LogUtil;
import kr.co.cu.onbank.R;
import kr.co.cu.onbank.common.BaseActivity;
import kr.co.cu.onbank.network.NetworkData;
import kr.co.cu.onbank.network.NetworkDataMultipart;
import kr.co.cu.onbank.network.listener.NetworkExtendsListener;
import kr.co.cu.onbank.network.listener.NetworkListener;
import kr.co.cu.onbank.plugins.onepass.OnePassPlugin;
import kr.co.cu.onbank.plugins.ssccard.SSCTaskManager;
import kr.co.cu.onbank.plugins.ssccard.SSCTransKey;
import kr.co.cu.onbank.utils.FileUtil;
import kr.co.cu.onbank.utils.LocationUtil;
import kr.co.cu.onbank.utils.StringUtil;
import kr.co.cu.onbank.utils.WebViewSettingUtil;
import kr.co.cu.onbank.view.fragments.SplashFragment;
import kr.co.cu.onbank.view.mlrecog.IDCardResultActivity;
import kr.co.cu.onbank.view.mlrecognew.MainReaderActivity;
import kr.co.cu.onbank.view.portsip.VideoCallActivity;
import kr.co.cu.onbank.view.viewer.OZViewerActivity;
import kr.co.cu.onbank.view.viewer.PDFViewActivity;
import kr.co.cu.onbank.view.zeropay.ZeroPayActivity;
import kr.co.cu.onbank.view.zeropay.ZeropayRefundActivity;
import kr.co.cu.onbank.web.SHWebView;
import kr.co.cu.onbank.web.UploadHandler;
import kr.co.cu.onbank.web.webChromeClient;
import kr.co.cu.onbank.web.webJSInterface;
import kr.co.cu.onbank.web.webViewClient;
import kr.or.kftc.ssc.SSCException;
import kr.or.kftc.ssc.callback.OnCompleteListener;
import kr.or.kftc.ssc.manager.SSCCardManager;
import kr.or.kftc.ssc.vo.SSCCardStatus;
import kr.or.kftc.ssc.vo.SSCTranInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inherits the permission checks, alert and progress dialogs, network senders and keypad helpers
 * used throughout. It adds the launch sequence, the result routing and the bridge handlers.
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = WebViewActivity.class.getName();
    /**
     * Intent extra keys read in onCreate and onNewIntent. An absent or empty MENU_ID means a
     * normal launch to the main page rather than a page command.
     */
    public static final String MENU_ID = "menuId";
    public static final String MENU_PARAM = "menuParam";
    public static final String MENU_TYPE = "menuType";
    /**
     * Set together with params at the end of onCreate from the window attributes. They are static,
     * so they always hold the values seen by the most recently created instance.
     */
    private static float brightness;
    private static WindowManager.LayoutParams params;
    private RelativeLayout layoutConsole;
    /**
     * Public and static, and also published as XApplication.mMainWebview, so code outside this
     * activity can reach the current WebView. Each onCreate replaces it.
     */
    public static SHWebView mWebView;
    /**
     * Constructed with the activity on the main thread, so runnables posted here run on the UI
     * thread. WebView.loadUrl must be called on that thread, which is why jsCallback, sendCallback
     * and onBackPressed post through this handler.
     */
    private final Handler handler = new Handler();
    private String menuId = "";
    private String menuParam = "";
    private String menuType = "";
    /**
     * True only from onCreate until checkAuthType runs. While it is true, getLoadUrl returns the
     * main page URL; afterwards it always builds a bridge command.
     */
    private boolean isStartView = false;
    /**
     * Name of the JavaScript function waiting for the current answer. Every bridge method
     * overwrites it, and the callback runnables set it to null after answering. A second request
     * that arrives before the first is answered therefore takes over the reply, and the first
     * request gets nothing.
     */
    private String mCallback = "";
    /**
     * Request JSON kept for steps that run later than the call. Permission retries re-invoke the
     * handler with it, the ID-card result screen reads COMON_INPT_DATA from it, and the profile
     * upload reads "type" from it.
     */
    private JSONObject mParam = null;
    TextView btnConsole;
    ImageButton btnConsoleClose;
    TextView tvConsoleMsg;
    /**
     * Text shown in the console panel. setConsoleMsg(String) appends to it only while isConsoleMsg
     * is true, and closing the panel empties it.
     */
    private String mConsoleMsg = "";
    private String mLoadUrl;
    private boolean isConsoleMsg = false;
    private Utill utill = new Utill();
    /**
     * Defaults for the image capture screen. selectIppImage uses each one only when the request
     * omits the matching key.
     */
    int ipp_quality = 100;
    int ipp_max_width = 1000;
    int ipp_max_height = 1000;
    int ipp_max_count = 15;
    /**
     * File paths returned by the image capture screen, waiting for sendMultiFile. While it is
     * non-null, deleteIppImage also wipes the pic, recog and tiff cache folders.
     */
    private ArrayList<String> ipp_uploadFile = null;
    /**
     * Last resized profile picture, kept so callMultiFile can write it to profile_Filepath and
     * upload it. When both this and ipp_uploadFile are set, the image list wins.
     */
    private Bitmap profile_uploadFile = null;
    private String profile_Filepath = "";
    private OnePassPlugin mOnePassPlugin;
    private AppIronException mAppIronException;
    boolean mIsBackSideChecked = false;
    boolean mIsFocusNTakePictureChecked = true;
    boolean mIsAutoCaptureEnabled = true;
    int mOrientation = 0;
    boolean mIsPreviewEnabled = false;
    boolean mIsMasking = true;
    /**
     * File the camera app writes the profile photo into. It is read for pixels and EXIF
     * orientation, then deleted at the start of sendProfile.
     */
    File tempPhotoFile = null;

    /**
     * First child of the content frame, captured in onCreate. Its only use is as the parent when
     * inflating the auth-selection popup, so layout parameters resolve without attaching the view.
     */
    ViewGroup mRootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // WebView.enableSlowWholeDocumentDraw only takes effect if called before any WebView is
        // created. It comes before setContentView, which inflates SHWebView, so takeScreenshot's
        // draw can render content below the visible area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            SHWebView.enableSlowWholeDocumentDraw();

        setContentView(R.layout.activity_webview);

        // android.R.id.content is the frame that setContentView fills. Its first child is
        // therefore the root of activity_webview.
        ViewGroup contentView = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        mRootView = contentView;

        // A missing extra leaves the field at its empty-string default. getLoadUrl and the
        // isStartView test rely on that.
        if (getIntent().hasExtra(MENU_ID)) menuId = getIntent().getStringExtra(MENU_ID);
        if (getIntent().hasExtra(MENU_PARAM)) menuParam = getIntent().getStringExtra(MENU_PARAM);
        if (getIntent().hasExtra(MENU_TYPE)) menuType = getIntent().getStringExtra(MENU_TYPE);

        // For example, a launch with no MENU_ID makes isStartView true, so the getLoadUrl call
        // below returns the main page URL instead of a callFromNative command.
        isStartView = StringUtil.isEmptyString(menuId);

        mWebView = (SHWebView) findViewById(R.id.webView);

        // The third argument is true only when AppDefine.SERVER_TYPE has the same ordinal as
        // NetworkDomainDefine.REAL.
        WebViewSettingUtil.setWebSetting(mWebView, "ONBANK_APP", AppDefine.SERVER_TYPE.ordinal() == AppDefine.NetworkDomainDefine.REAL.ordinal());

        mWebView.getSettings().setJavaScriptEnabled(true);
        // addJavascriptInterface exposes the webJSInterface instance to page scripts as
        // window.hybrid. It is created with this activity and the WebView, which lets the bridge
        // reach the handlers below.
        mWebView.addJavascriptInterface(new webJSInterface(this, mWebView), "hybrid");

        mWebView.setWebViewClient(new webViewClient(this));
        mWebView.setWebChromeClient(new webChromeClient(this));

        // This must run after mWebView is assigned. In the command branch, getLoadUrl hides and
        // later re-shows the WebView.
        mLoadUrl = getLoadUrl(menuId, menuParam, menuType);

        btnConsole = (TextView) findViewById(R.id.btnConsole);
        btnConsole.setVisibility(View.GONE);

        // Stays "N" unless the notice task returns "Y". Timeouts, thrown exceptions and a null
        // result all leave the integrity check to run.
        String result = "N";
        try {
            // Waits up to three seconds for the notice check. On timeout, get throws and the catch
            // keeps result at "N". JsonTask2 sits after get in the same try, so a timeout also
            // means it is never started.
            result = new JsonTask().execute("result").get(3, TimeUnit.SECONDS);

            //넷펀넬 사용 여부 확인
            new WebViewActivity.JsonTask2().execute();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The flag is cleared at once so that a later onCreate, for example after a configuration
        // change, takes the else branch and loads the page directly.
        boolean isStart = XApplication.isStart;
        if (isStart) {
            XApplication.isStart = false;
            getBaseApplication().mVaccineServiceStart();

            showFragment(SplashFragment.getInstance(),0,0);

            // When the notice result is "Y", JsonTask has already queued an alert whose button
            // exits the app. The integrity check and the first page load are then skipped.
            if(!("Y".equals(result))){
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // checkAuthAppIron starts AppIronTask and always returns false, so this
                        // runnable never calls loadUrl. On success, AppIronTask.onPostExecute
                        // loads mLoadUrl itself.
                        boolean result = checkAuthAppIron();
                        if (result) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mWebView.loadUrl(mLoadUrl);
                                }
                            });
                        }
                    }
                });

                thread.start();
            }

            // Logs the license state that the two certificate libraries report for this context.
            LogUtil.i(TAG, String.format("인증서 중계 라이센스 초기화 \nCertManager : %s\n간편복사 : %s",
                    RSKSWCertManager.getLibraryState(getApplicationContext()),
                    RSKSWICRProtocol.getLibraryState(getApplicationContext())));

        } else {
            // Later launches skip the splash, vaccine and integrity steps and load straight away.
            mWebView.loadUrl(mLoadUrl);
        }
        // Publishes the same WebView through XApplication, next to the static mWebView field.
        XApplication.mMainWebview = mWebView;

        // Reads the registered easy-auth methods into the isReg flags. It also ends the start-view
        // phase for every later getLoadUrl call.
        checkAuthType();

        // Captures the window's current brightness into the static fields.
        params = getWindow().getAttributes();
        brightness = params.screenBrightness;
    }

    @Override
    public void onBackPressed() {
        // The listener runs once and is then dropped, so the next back press takes the WebView
        // path.
        if (mBackPressedListener != null) {
            mBackPressedListener.onBackPressed();
            mBackPressedListener = null;
        } else {

            if (mWebView != null) {
                // When the keypad helper reports it handled the press, nothing more happens.
                // Otherwise the page's backButtonHandle decides what back means.
                // super.onBackPressed is never called, so this path never finishes the activity on
                // its own.
                boolean isTrans = hideWebTransKeyPad();

                if (!isTrans) {
                    // Posted so that loadUrl runs on the handler's UI thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mWebView.loadUrl("javascript:nativeInterfaceCore.backButtonHandle();");
                        }
                    });
                }
            }
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // As in onCreate, an absent extra keeps the earlier value. An intent without MENU_ID
        // therefore reloads with the previous menuId if one was set.
        if (intent.hasExtra(MENU_ID)) menuId = intent.getStringExtra(MENU_ID);
        if (intent.hasExtra(MENU_PARAM)) menuParam = intent.getStringExtra(MENU_PARAM);
        if (intent.hasExtra(MENU_TYPE)) menuType = intent.getStringExtra(MENU_TYPE);

        // isStartView is already false by now, so getLoadUrl returns a callFromNative command
        // rather than a page URL.
        if (!StringUtil.isEmptyString(menuId)) {
            mLoadUrl = getLoadUrl(menuId, menuParam, menuType);
            // Clears the accumulated console text for the new page.
            mConsoleMsg = "";
            mWebView.loadUrl(mLoadUrl);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sends a foreground notice only when XApplication reports a return from the background,
        // not on every resume.
        if (XApplication.getInstance().isReturnedForeground()) {
            String callParam = "";
            try {
                JSONObject param = new JSONObject();
                param.put("command", DefineType.MovePage.ON_FOREGROUND.getPage());
                // Uses the same encoding chain as getLoadUrl: JSON text, then URL-encoded UTF-8,
                // then Base64. For {"command":"x"}, the URL-encoding step yields
                // %7B%22command%22%3A%22x%22%7D before Base64.
                callParam = Base64.encodeToString(URLEncoder.encode(param.toString(), "UTF-8").getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
            } catch (UnsupportedEncodingException | JSONException e) {
                LogUtil.e(TAG, "Exception ", e);
            }

            // If encoding failed, callParam is still "" and the page receives an empty string.
            mWebView.loadUrl(String.format("javascript:nativeInterfaceCore.callFromNative('%s');", callParam));
        }
    }

    @Override
    protected void onDestroy() {
        // Removes pending capture folders and the written profile file before the activity is torn
        // down.
        deleteIppImage();
        super.onDestroy();
    }

    /**
     * URL 접근 후 응답 내용을 읽어온다
     *
     * @param myURL
     * @throws UnsupportedEncodingException
     */
    public void getStringFromUrl(String myURL) throws UnsupportedEncodingException {
        StringBuilder builder = null; // 문자열을 담기 위한 객체

        try {
            URL url = new URL(myURL);  // URL 화면에 접속 .
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");

            InputStream is = conn.getInputStream(); // 내용을 읽어와
            builder = new StringBuilder();            // 문자열 형태로 작성
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            String result = builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns either a page URL (start view) or a "javascript:" call to
     * nativeInterfaceCore.callFromNative carrying a Base64 command. onCreate and onNewIntent pass
     * the result straight to loadUrl. In the command branch it also hides the WebView for one
     * second as a side effect.
     */
    public String getLoadUrl(String menuId, String menuParam, String menuType) {
        String loadUrl = "";

        if (isStartView) {
            loadUrl = NetworkUrlDefine.MAIN.getUrl();
            // Scheme data is read from XApplication's global store. Each branch that uses it
            // removes both keys, so a scheme request is acted on once.
            Object objScheme = XApplication.getGlobalData("SCHEME_ACTION");
            if (!StringUtil.isEmpty(objScheme)) {
                String scheme_action = String.valueOf(objScheme);
                // An unregistered request shows a toast, drops both scheme keys and leaves loadUrl
                // as the bare main URL with no query.
                if ("REQUEST_NOT_REGISTRY".equals(scheme_action)) {
                    Toast.makeText(this, getString(R.string.widget_not_registry), Toast.LENGTH_LONG).show();
                    XApplication.removeGlobalData("SCHEME_ACTION");
                    XApplication.removeGlobalData("SCHEME_PARAM");
                } else if (!scheme_action.equals("REQUEST_SCHEME_WIDGET_CHECK_BALANCE")) {
                    // For example, "REQUEST_SCHEME_WIDGET_FOO" becomes "WIDGET_FOO", then "FOO",
                    // then "foo" after the lowercase step below.
                    String action = scheme_action.replaceAll("REQUEST_SCHEME_", "");
                    action = action.replaceAll("WIDGET_", "");

                    action = action.toLowerCase();

                    // Compared against the original action string, so this override applies after
                    // the stripping and lowercasing above.
                    if ("REQUEST_SCHEME_WIDGET_TRANSFER".equals(scheme_action)) {
                        action = "callTransfer";
                    }

                    Object objParam = XApplication.getGlobalData("SCHEME_PARAM");
                    String scheme_param = "";

                    // The parameter goes through the same URL-encode-then-Base64 chain as bridge
                    // commands. If encoding fails, SCHEME_PARAM is sent empty.
                    if (StringUtil.isNotEmpty(objParam)) {
                        String enc_param = String.valueOf(objParam);
                        try {
                            enc_param = URLEncoder.encode(enc_param, "UTF-8");
                            enc_param = Base64.encodeToString(enc_param.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);

                            scheme_param = enc_param;
                        } catch (UnsupportedEncodingException e) {
                            LogUtil.e(TAG, "Exception ", e);
                        }
                    }

                    // The result has the form MAIN?v=<current
                    // millis>&SCHEME_ACTION=foo&SCHEME_PARAM=<base64>. The millis value gives each
                    // load a distinct query string.
                    loadUrl = loadUrl + String.format("?v=%s&%s=%s&%s=%s",
                            String.valueOf(new Date().getTime()),
                            "SCHEME_ACTION",
                            action,
                            "SCHEME_PARAM",
                            scheme_param
                    );
                    XApplication.removeGlobalData("SCHEME_ACTION");
                    XApplication.removeGlobalData("SCHEME_PARAM");
                }
            } else {
                // With no scheme data, only the timestamp parameter is added.
                loadUrl = loadUrl + String.format("?v=%s", String.valueOf(new Date().getTime()));
            }
        } else {
            JSONObject json = new JSONObject();
            try {
                // Both of these entry points pass menuId itself as the command and menuParam
                // parsed as JSON. An empty menuParam puts a null param.
                if (menuId.equals((DefineType.MovePage.CALLED_FROM_MOBILE_WEB.getPage()))
                        || menuId.equals((DefineType.MovePage.CALLED_FROM_PUSH.getPage()))) {
                    JSONObject param = null;

                    if (!StringUtil.isEmptyString(menuParam)) param = new JSONObject(menuParam);

                    json.put("command", menuId);
                    json.put("param", param);
                } else if (menuId.equals("command_error")) {
                    JSONObject param = null;

                    if (!StringUtil.isEmptyString(menuParam)) {
                        param = new JSONObject(menuParam);
                    }

                    json.put("command", "error");
                    json.put("param", param);
                } else {
                    // Any other menuId is a page key sent as
                    // {"command":"movePage","param":{"pageKey":menuId,"param":...,"type":...}}.
                    JSONObject param = null;

                    if (!StringUtil.isEmptyString(menuParam)) param = new JSONObject(menuParam);

                    JSONObject pageObject = new JSONObject();
                    pageObject.put("pageKey", menuId);
                    pageObject.put("param", param);
                    // A menuType starting with "[" is parsed as a JSON array, for example
                    // "[\"a\",\"b\"]" becomes an array of two strings. Anything else is sent as a
                    // plain string.
                    if (menuType.startsWith("[")) {
                        pageObject.put("type", new JSONArray(menuType));
                    } else {
                        pageObject.put("type", menuType);
                    }

                    json.put("command", "movePage");
                    json.put("param", pageObject);
                }
            } catch (JSONException e) {
                LogUtil.e(TAG, e.getMessage());
            }

            // The WebView is hidden for 1000 ms while the command runs and is then shown again by
            // the delayed runnable.
            mWebView.setVisibility(View.INVISIBLE);
            LogUtil.e(TAG, "onPage : gone");
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mWebView.setVisibility(View.VISIBLE);
                    LogUtil.e(TAG, "onPage : view");
                }
            }, 1000);

            String callParam = "";
            try {
                // The JSON is URL-encoded, then Base64-encoded, so the payload fits inside the
                // single-quoted JavaScript argument below.
                callParam = URLEncoder.encode(json.toString(), "UTF-8");
                callParam = Base64.encodeToString(callParam.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
            } catch (UnsupportedEncodingException e) {
                LogUtil.e(TAG, "Exception ", e);
            }
            loadUrl = String.format("javascript:nativeInterfaceCore.callFromNative('%s');", callParam);
            LogUtil.e(TAG, "onPage : call");
        }

        return loadUrl;
    }

    boolean isRegPin = false;
    boolean isRegFinger = false;
    boolean isRegPattern = false;
    boolean isRegCert = false;
    boolean isRegfinCert = false;
    boolean isRegAvailableFinger = false;
    boolean isRegAvailablePattern = false;

    /**
     * Parses two comma-separated preference lists into flags. It only ever sets flags to true, so
     * a code removed from a preference does not clear a flag set by an earlier call on this
     * instance.
     */
    private void checkAuthType() {
        // 등록된 간편인증 수단 확인
        String regAuth = getPreference().getString("PREF_REG_AUTH", "");
        LogUtil.i(TAG, "regAuth : " + regAuth);
        String autolog = getPreference().getString("PREF_AUTO_LOGIN", "");

        if (!StringUtil.isEmptyString(regAuth)) {
            // For example, "4, 2" splits into "4" and " 2". After trimming, isRegPin and
            // isRegFinger are set. Unknown tokens match no case and are ignored.
            String items[] = regAuth.trim().split(",");
            for (String item : items) {
                item = item.trim();
                switch (item) {
                    case "4":
                        isRegPin = true;
                        break;
                    case "2":
                        isRegFinger = true;
                        break;
                    case "128":
                        isRegPattern = true;
                        break;
                    case "cert":
                        isRegCert = true;
                        break;
                    case "finCert":
                        isRegfinCert = true;
                        break;

                }
            }
        }

        // 지정된 간편인증 등록 매체가 간편인증 등록수단으로 사용이 가능한지 여부 확인
        String regAvailableAuth = getPreference().getString("PREF_REG_AVAILABLE", "");
        LogUtil.i(TAG, "regAvailableAuth : " + regAvailableAuth);
        if (!StringUtil.isEmptyString(regAvailableAuth)) {
            String items[] = regAvailableAuth.trim().split(",");
            for (String item : items) {
                item = item.trim();
                switch (item) {
                    case "2":
                        isRegAvailableFinger = true;
                        break;
                    case "128":
                        isRegAvailablePattern = true;
                        break;
                }
            }
        }

        // Clearing the flag here ends the start-view phase. Every later getLoadUrl call builds a
        // bridge command.
        isStartView = false;
    }

    private UploadHandler mUploadHandler;

    /**
     * A new UploadHandler is made per request. onActivityResult forwards
     * REQUEST_WEBVIEW_FILE_SELECTED to whichever handler was created last.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        mUploadHandler = new UploadHandler(this);
        mUploadHandler.openFileChooser(uploadMsg, acceptType, capture);
    }

    public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> finalFilePathCallback,
                                     WebChromeClient.FileChooserParams fileChooserParams) {

        // getAcceptTypes returns the accept values from the page's file input, possibly empty
        // strings.
        String[] mimeTypes = fileChooserParams.getAcceptTypes();

        StringBuilder acceptType = new StringBuilder();

        for (String mimeType : mimeTypes) {
            if (StringUtil.isNotEmpty(mimeType)) {
                acceptType.append(mimeType);
                acceptType.append(";");
            }
        }

        // With no usable type, any file is allowed.
        if (acceptType.toString().length() == 0) {
            acceptType.append("*/*");
        }

        // Adapts the single-Uri callback to the WebView's Uri[] contract. A null result passes
        // null, which the WebView treats as a cancelled choice.
        openFileChooser(new ValueCallback<Uri>() {
            @Override
            public void onReceiveValue(Uri result) {
                Uri[] results = null;
                if (result != null) results = new Uri[]{result};

                finalFilePathCallback.onReceiveValue(results);
            }
        }, acceptType.toString(), "filesystem");

        // Returning true tells the WebView this activity will call finalFilePathCallback, which
        // the adapter above guarantees.
        return true;
    }

    String msg_result = "";

    /**
     * Registered in a field initializer, so registration happens during construction. androidx
     * requires that to happen before the activity is started.
     */
    public ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // The callback name is fixed here and does not come from the page. Any pending
                    // mCallback is replaced.
                    mCallback = "nativeInterfaceCore.callbackForGetMobileCertAppCall";

                    // Success needs both returned data and a true "success" extra. The same "true"
                    // or "false" is sent as both result and param.
                    if (result.getData() != null) {
                        if (result.getData().getBooleanExtra("success", false)) {
                            jsCallback("true", "true");
                        } else {
                            jsCallback("false", "false");
                        }
                    } else {
                        jsCallback("false", "false");
                    }
                }
            });

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routes each launched screen's result by request code. The page gets its answer through
        // mCallback, so the request that started the screen must not have been overwritten in
        // between.
        LogUtil.e(TAG, "onActivityResult : " + String.valueOf(requestCode) + " // " + String.valueOf(resultCode));
        if (requestCode == RequestCodeDefine.REQUEST_WEBVIEW_FILE_SELECTED) {
            if (mUploadHandler != null) {
                // The upload handler delivers the chosen file to the WebView callback; no
                // jsCallback is made here.
                mUploadHandler.onResult(resultCode, data);
            }
        } else {
            if (requestCode == RequestCodeDefine.REQUEST_VIEW_SEND_SMS) {
                // Only the result code matters for SMS and cert QR: RESULT_OK gives "S", anything
                // else "F".
                jsCallback((resultCode == RESULT_OK) ? "S" : "F", "");
            }
            // 키패드 입력 결과
            else if (requestCode == RequestCodeDefine.REQUEST_VIEW_KEYPAD) {
                if (resultCode == RESULT_OK && data != null) {
                    // The keypad screen returns its text in the "value" extra.
                    jsCallback("S", data.getStringExtra("value"));
                } else {
                    jsCallback("F", "");
                }
            }
            // 인증서 QR 중계
            else if (requestCode == RequestCodeDefine.REQUEST_CERT_QR) {
                jsCallback((resultCode == RESULT_OK) ? "S" : "F", "");
            }
            // QR 결과
            else if (requestCode == RequestCodeDefine.REQUEST_QR_SCANNER) {
                // The scanned text comes back in the "value" extra. Cancel or missing data gives
                // "F".
                if (resultCode == RESULT_OK && data != null) {
                    String value = data.getStringExtra("value");
                    jsCallback("S", value);
                } else {
                    jsCallback("F", "");
                }
            }
            // PDF
            else if (requestCode == RequestCodeDefine.REQUEST_VIEW_PDFVIEWER) {
                if (resultCode == RESULT_OK) {
                    jsCallback("S", "");
                } else {
                    jsCallback("F", "");
                }
            }
            // IPP 이미지 선택 결과
            else if (requestCode == RequestCodeDefine.REQUEST_IPP_IMAGE) {
                // The capture screen returns its file list under "ipp_result_path" and must
                // include it when the result is OK. The list is kept for sendMultiFile, and only
                // its size is sent now; for example, three paths give {"count":3}.
                if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
                    ipp_uploadFile = data.getExtras().getStringArrayList("ipp_result_path");
                    String tiffPath = (String) data.getExtras().get("ipp_tiff_path");
                    LogUtil.i(TAG, "images : " + ipp_uploadFile.toString() + " // tiff_path : " + tiffPath);

                    JSONObject param = new JSONObject();
                    try {
                        param.put("count", ipp_uploadFile.size());
                    } catch (JSONException e) {
                        LogUtil.e(TAG, "Exception ", e);
                    }

                    jsCallback("S", param);
                } else {
                    jsCallback("F", "");
                }
            }
            // 이미지 결과
            else if (requestCode == RequestCodeDefine.REQUEST_PROFILE_GALLERY) {
                if (resultCode == RESULT_OK && data != null) {
                    Uri uri = data.getData();
                    LogUtil.i(TAG, "uri : " + uri);
                    if (uri != null) {
                        try {
                            // Both arguments are evaluated before the bitmap reaches sendProfile.
                            // The image is read and its EXIF rotation applied, then it is resized
                            // and sent as Base64.
                            sendProfile(getRotatedBitmap(MediaStore.Images.Media.getBitmap(getContentResolver(), uri)
                                    , getPhotoOrientationDegree(getApplicationContext(), uri)));
                        } catch (IOException e) {
                            LogUtil.e(TAG, e.getMessage(), e);
                            jsCallback("F", "");
                        }
                    } else {
                        jsCallback("F", "");
                    }
                } else {
                    jsCallback("F", "");
                }
            } else if (requestCode == RequestCodeDefine.REQUEST_PROFILE_CAMERA) {
                if (resultCode == RESULT_OK) {
                    if (tempPhotoFile != null) {
                        try {
                            // The camera wrote into tempPhotoFile through EXTRA_OUTPUT, so the
                            // photo is read from that file. Its orientation is read before
                            // sendProfile deletes it.
                            sendProfile(getRotatedBitmap(MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.fromFile(tempPhotoFile))
                                    , getPhotoOrientationDegree(getApplicationContext())));
                        } catch (IOException e) {
                            LogUtil.e(TAG, e.getMessage(), e);
                            jsCallback("F", "");
                        }
                    } else {
                        jsCallback("F", "");
                    }
                } else {
                    jsCallback("F", "");
                }
            }

            // ML 신분증 결과
            else if (requestCode == RequestCodeDefine.REQUEST_INTERFACE_IDCARD) {
                // A captured ID card opens the result screen. It reads COMON_INPT_DATA from
                // mParam, so mParam must still hold the original request.
                if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
                    Intent i = new Intent(this, IDCardResultActivity.class);
                    i.putExtra("COMON_INPT_DATA", mParam.optString("COMON_INPT_DATA"));
                    i.putExtra("IDCARD_TYPE", data.getIntExtra("IDCARD_TYPE", -1));
                    startActivityForResult(i, RequestCodeDefine.REQUEST_INTERFACE_IDCARD_RESULT);
                } else {
                    jsCallback("F", "");
                }
            } else if (requestCode == RequestCodeDefine.REQUEST_INTERFACE_IDCARD_RESULT) {
                // Result code 16 from the result screen restarts capture with the saved request
                // and callback. Any other code reports the outcome.
                if (resultCode != 16) {
                    if (resultCode == RESULT_OK && data != null) {
                        String error_msg = data.getStringExtra("value");

                        JSONObject error_param = null;
                        try {
                            // A non-empty "value" is parsed as JSON and sent as param with "S". A
                            // parse failure sends "F" with the parser's message.
                            if (!StringUtil.isEmptyString(error_msg)) error_param = new JSONObject(error_msg);
                            jsCallback("S", error_param);
                        } catch (JSONException e) {
                            jsCallback("F", "", "", e.getMessage());
                        }
                    } else {
                        jsCallback("F", "");
                    }
                } else {
                    getIdCardAuthInfo(mParam, mCallback);
                }
            }
            // 제로페이 환불
            else if (requestCode == RequestCodeDefine.REQUEST_VIEW_ZEROPAY_REFUND) {
                // The refund screen always reports success, whatever its result code.
                jsCallback("S", "");
            }

            // 인증서 PEM 생성
            else if (requestCode == RequestCodeDefine.REQUEST_CERT_GETPEM) {
                // Returns the four extras from the certificate screen as one JSON param. Absent
                // extras are null, and JSONObject.put drops keys with null values.
                if (resultCode == RESULT_OK && data != null) {
                    String policy = data.getStringExtra("policy");
                    String pem = data.getStringExtra("pem");
                    String signedData = data.getStringExtra("signedData");
                    String oldPwd = data.getStringExtra("oldpwd");

                    try {
                        JSONObject param = new JSONObject();
                        param.put("policy", policy);
                        param.put("pem", pem);
                        param.put("signedData", signedData);
                        param.put("oldpwd", oldPwd);

                        jsCallback("S", param);
                    } catch (JSONException e) {
                        jsCallback("F", "");
                    }
                } else {
                    jsCallback("F", "");
                }
            }

            // 로그인
            else if (requestCode == RequestCodeDefine.REQUEST_VIEW_LOGIN) {
                // A successful login with no data sends nothing, and mCallback stays set.
                if (resultCode == RESULT_OK) {
                    if (data != null) {
                        String loginParam = data.getStringExtra("param");

                        JSONObject param = null;
                        try {
                            if (!StringUtil.isEmptyString(loginParam)) param = new JSONObject(loginParam);
                            jsCallback("S", param);
                        } catch (JSONException e) {
                            jsCallback("F", "");
                        }
                    }
                } else {
                    // On any non-OK login result, the data is rewritten to ask for the intro page.
                    // It is passed to super and the method returns early, so
                    // super.onActivityResult still runs only once.
                    if(data ==null) {
                          data =new Intent(this, WebViewActivity.class);
                    }

                    data.putExtra(WebViewActivity.MENU_ID, DefineType.MovePage.INTRO.getPage());

                    super.onActivityResult(requestCode, resultCode, data);
                    return;
                }
            }


            // 서명 / 갱신
            else if (requestCode == RequestCodeDefine.REQUEST_CERT_AUTH) {
                if (resultCode == RESULT_OK && data != null) {
                    String authMode = data.getStringExtra("authMode");

                    // authMode must be present, because switching on a null String throws. Modes
                    // other than "sign" and "renew" send no callback.
                    switch (authMode) {
                        case "sign":
                            String signature = data.getStringExtra("sign");
                            String vid = data.getStringExtra("vid");
                            String certData = data.getStringExtra("certData");
                            try {
                                JSONObject certDataObj = null;

                                // certData is parsed to an object when present. Otherwise
                                // "certData" is put as null and the key is left out.
                                if (!StringUtil.isEmptyString(certData))
                                    certDataObj = new JSONObject(certData);

                                JSONObject param = new JSONObject();
                                param.put("sign", signature);
                                param.put("vid", vid);
                                param.put("certData", certDataObj);

                                jsCallback("S", param);
                            } catch (JSONException e) {
                                jsCallback("F", "");
                            }
                            break;
                        case "renew":
                            String signedData = data.getStringExtra("signedData");
                            try {
                                JSONObject param = new JSONObject();
                                param.put("signedData", signedData);

                                jsCallback("S", param);
                            } catch (JSONException e) {
                                jsCallback("F", "");
                            }

                            break;
                    }

                } else {
                    jsCallback("F", "");
                }
            }

            //인증서 내보내기
            else if (requestCode == RequestCodeDefine.REQUEST_CERT_EXPORT) {
                if (resultCode == RESULT_OK && data != null) {
                    String certData = data.getStringExtra("certData");

                    try {
                        JSONObject certDataObj = null;
                        if (!StringUtil.isEmptyString(certData)) certDataObj = new JSONObject(certData);
                        JSONObject param = new JSONObject();
                        param.put("certData", certDataObj);

                        jsCallback("S", param);
                    } catch (JSONException e) {
                        jsCallback("F", "");
                    }
                } else {
                    jsCallback("F", "");
                }
            }

            // 인증서 스크래핑
            else if (requestCode == RequestCodeDefine.REQUEST_CERT_SCRAPPING) {
                // On success, certData is parsed as an object and value as an array, then both are
                // returned.
                if (resultCode == RESULT_OK && data != null) {
                    String certData = data.getStringExtra("certData");
                    String scrapData = data.getStringExtra("value");

                    try {
                        JSONObject certDataObj = null;
                        JSONArray scrapDataObj = null;

                        if (!StringUtil.isEmptyString(certData)) certDataObj = new JSONObject(certData);
                        if (!StringUtil.isEmptyString(scrapData)) scrapDataObj = new JSONArray(scrapData);

                        JSONObject param = new JSONObject();
                        param.put("certData", certDataObj);
                        param.put("value", scrapDataObj);

                        jsCallback("S", param);
                    } catch (JSONException e) {
                        jsCallback("F", "", "", e.getMessage());
                    }
                } else {
                    // A failed scrape with data shows the error first. The page callback runs only
                    // after the alert is dismissed, carrying the screen's errCode and message.
                    if (data != null) {
                        String errCode = data.getStringExtra("errCode");
                        String errMsg = data.getStringExtra("value");

                        showAlertDialog(String.format(getString(R.string.alert_error_template), errCode, StringUtil.isEmpty(errMsg) ? "" : errMsg), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dismissAlertDialog();

                                jsCallback("F", "", errCode, errMsg);
                            }
                        });
                    } else {
                        // With no data at all, the result is "C", distinct from the "F" failure
                        // above.
                        jsCallback("C", "", "", "");
                    }
                }
            }
            // 화상 상담
            else if (requestCode == RequestCodeDefine.REQUEST_VIEW_VIDEOCALL) {
                if (resultCode == RESULT_OK) {
                    jsCallback("S", "");
                } else {
                    jsCallback("F", "");
                }
            }
            // OZ 뷰어
            else if (requestCode == RequestCodeDefine.REQUEST_VIEW_OZVIEWER) {
                // The viewer returns "S" on success. Otherwise a JSON "value" is passed back with
                // "F"; if it does not parse, param is null.
                if (resultCode == RESULT_OK) {
                    jsCallback("S", "");
                } else if (data != null) {
                    String value = data.getStringExtra("value");
                    if (!StringUtil.isEmptyString(value)) {
                        JSONObject param = null;
                        try {
                            param = new JSONObject(value);
                        } catch (JSONException e) {
                            LogUtil.e(TAG, "Exception ", e);
                        }
                        jsCallback("F", param);
                    } else {
                        jsCallback("F", "");
                    }
                } else {
                    jsCallback("F", "");
                }
            }
        }
        // Every branch except the login fallback above ends here, so the base class also sees each
        // result.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Opens the camera for a profile photo. Without camera permission, checkPermission starts a
     * request, and onRequestPermissionsResult re-enters this method with the saved mParam and
     * mCallback.
     */
    public void getProfileCamera(JSONObject param, String callback) {
        mCallback = callback;
        mParam = param;

        if (checkPermission(permissionsCamera, RequestCodeDefine.REQUEST_PERMISSION_PROFILE_CAMERA)) {
            // Drops any earlier pending upload, so only the new photo can be sent.
            deleteIppImage();

            File dir = null;
            if (getApplicationContext().getExternalCacheDir() == null) {

            } else {
                dir = new File(getApplicationContext().getExternalCacheDir().getPath());
                if (!dir.exists() && dir.mkdirs()) LogUtil.i(TAG, "Make Directories");
            }

            // Named by the current millis in the external cache. The FileProvider Uri lets the
            // camera app write into the file.
            tempPhotoFile = new File(dir, System.currentTimeMillis() + ".jpg");
            Uri photoUri = FileProvider.getUriForFile(getApplicationContext(), "kr.co.cu.onbank.provider", tempPhotoFile);

            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            // When no app handles ACTION_IMAGE_CAPTURE, nothing is launched and the page gets no
            // callback.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, RequestCodeDefine.REQUEST_PROFILE_CAMERA);
            }
        }
    }

    /**
     * Gallery picks need no permission check here. The chosen Uri comes back under
     * REQUEST_PROFILE_GALLERY.
     */
    public void getProfileGallery(JSONObject param, String callback) {
        mCallback = callback;
        mParam = param;

        deleteIppImage();

        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
        startActivityForResult(intent, RequestCodeDefine.REQUEST_PROFILE_GALLERY);
    }

    private void sendProfile(Bitmap bitmap) { //프로필 이미지 전송 메소드

        // The temp camera file has already been read by the time this runs, so deleting it first
        // is fine. Gallery picks leave tempPhotoFile untouched, or null.
        if (tempPhotoFile != null && tempPhotoFile.delete()) LogUtil.i(TAG, "Delete Temp File");

        // Scales to width 256 and keeps the aspect ratio. For example, 1024×768 gives a factor of
        // 0.25 and a 256×192 bitmap.
        double widthResizePercent = 256.0 / bitmap.getWidth();
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap,
                256, // width is set to 256
                (int) (bitmap.getHeight() * widthResizePercent), // calculate new height
                true);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG at quality 100. The bytes are Base64-encoded for the page.
        resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] byteArray = baos.toByteArray();
        LogUtil.i(TAG, "byteArray : " + Arrays.toString(byteArray));

        String base64String = "";
        try {
            base64String = Base64.encodeToString(byteArray, Base64.DEFAULT);
            LogUtil.i(TAG, "base64String : " + base64String);

            // The resized bitmap, not the original, is kept for a later sendMultiFile.
            profile_uploadFile = resizedBitmap;

            JSONObject param = new JSONObject();
            param.put("base64", base64String);

            jsCallback("S", param);
        } catch (JSONException e) {
            LogUtil.e(TAG, "Exception ", e);
            jsCallback("F", "");
        }
    }

    // 갤러리에서 선택한 사진의 회전 각도를 반환한다.
    public static synchronized int getPhotoOrientationDegree(Context context, Uri uri) {
        Cursor cursor = null;
        ExifInterface exif = null;

        try {
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);

            // Throws if the provider lacks the DATA column. The catch then leaves exif null and
            // the method returns 0.
            int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
            cursor.moveToFirst();
            LogUtil.i(TAG, "!!!!!!!! > " + cursor.getString(columnIndex));
            exif = new ExifInterface(cursor.getString(columnIndex));
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        int degree = 0;
        if (exif != null) {
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);

            // Only the three rotate tags map to angles. Normal, flipped, transposed or missing
            // tags all give 0.
            if (orientation != -1) {
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                }

            }
        }

        return degree;
    }

    // 카메라에서 가져온 이미지는 이미지의 절대경로를 얻어와, 이를 통해 exifInterface를 생성한다.
    public synchronized int getPhotoOrientationDegree(Context context) {
        ExifInterface exif = null;

        try {
            exif = new ExifInterface(tempPhotoFile.getPath());
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }

        int degree = 0;

        if (exif != null) {
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            if (orientation != -1) {
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                }
            }
        }

        return degree;
    }

    // 이미지에 각도를 적용시킨다.
    public static synchronized Bitmap getRotatedBitmap(Bitmap bitmap, int degrees) {
        if (degrees != 0 && bitmap != null) {
            Matrix m = new Matrix();
            // Rotation by 90 or 270 swaps the sides, so createBitmap returns a bitmap sized to the
            // rotated bounds, for example 400×300 becomes 300×400.
            m.setRotate(degrees, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
            try {
                Bitmap converted = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                // The source is recycled only when a new bitmap was produced. The caller must not
                // use the passed bitmap afterwards.
                if (bitmap != converted) {
                    bitmap.recycle();
                    bitmap = converted;
                }
            } catch (OutOfMemoryError ex) {
                // 메모리가 부족하여 회전을 시키지 못할 경우 그냥 원본을 반환합니다.
                LogUtil.e(TAG, ex.getMessage());
            }
        }
        return bitmap;
    }

    public void showPageLogin(JSONObject param, String callback) {
        mCallback = callback;
        mParam = param;

        // Stores the member identifiers and the second-auth flag in preferences before opening
        // LoginActivity. optString gives "" and optBoolean gives false for absent keys.
        String MOBIL_MEMB_UNQNO = param.optString("MOBIL_MEMB_UNQNO");
        String PERBTNO = param.optString("PERBTNO");
        String NAME = param.optString("NAME");
        Boolean IS_APPIRON_2ND_AUTH_YN = param.optBoolean("APPIRON_2ND_AUTH_YN");
        XApplication.getInstance().getPreference().setString("MOBIL_MEMB_UNQNO", MOBIL_MEMB_UNQNO);
        XApplication.getInstance().getPreference().setString("PERBTNO", PERBTNO);
        XApplication.getInstance().getPreference().setString("NAME", NAME);
        XApplication.getInstance().getPreference().setBoolean("APPIRON_2ND_AUTH_YN", IS_APPIRON_2ND_AUTH_YN);
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, RequestCodeDefine.REQUEST_VIEW_LOGIN);

        // Passing 0 and 0 turns off the transition animation for the launch.
        overridePendingTransition(0, 0);
    }

    /**
     * Needs camera permission. When granted, it starts the ID reader with COMON_INPT_DATA and
     * keeps mParam for the result screen that follows.
     */
    public void getIdCardAuthInfo(JSONObject param, String callback) {
        mCallback = callback;
        mParam = param;

        if (checkPermission(permissionsCamera, RequestCodeDefine.REQUEST_PERMISSION_IDCARD)) {
            String COMON_INPT_DATA = param.optString("COMON_INPT_DATA");

            Intent intent = new Intent(this, MainReaderActivity.class);
            intent.putExtra("COMON_INPT_DATA", COMON_INPT_DATA);
            startActivityForResult(intent, RequestCodeDefine.REQUEST_INTERFACE_IDCARD);
        }
    }

    /**
     * Opens the image capture screen with per-request limits. Missing keys fall back to the ipp_
     * defaults; for example, {"max_count":3} allows three images at quality 100 within 1000×1000.
     */
    public void selectIppImage(JSONObject param, String callback) {
        mCallback = callback;
        mParam = param;

        if (checkPermission(permissionsCamera, RequestCodeDefine.REQUEST_PERMISSION_IPP)) {
            // Clears earlier captures and the profile picture, so the upload holds only images
            // from this session.
            deleteIppImage();

            int quality = ipp_quality;
            if (param.has("quality")) quality = param.optInt("quality");

            int max_count = ipp_max_count;
            if (param.has("max_count")) max_count = param.optInt("max_count");

            int max_width = ipp_max_width;
            if (param.has("max_width")) max_width = param.optInt("max_width");

            int max_height = ipp_max_height;
            if (param.has("max_height")) max_height = param.optInt("max_height");

            String title = "";
            if (param.has("title")) title = param.optString("title");

            boolean step_indicator = false;
            if (param.has("step_indicator")) step_indicator = param.optBoolean("step_indicator", false);

            boolean guide_text = false;
            if (param.has("guide_text")) guide_text = param.optBoolean("guide_text", false);

            Intent intent = new Intent(this, IPPActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("quality", quality);
            intent.putExtra("max_count", max_count);
            intent.putExtra("max_width", max_width);
            intent.putExtra("max_height", max_height);
            intent.putExtra("title_text", title);
            intent.putExtra("step_indicator", step_indicator);
            intent.putExtra("guide_text", guide_text);
            if (title.contains("공제")) {
                intent.putExtra("use_crop", true);
            } else {
                intent.putExtra("use_crop", true);
            }
            startActivityForResult(intent, RequestCodeDefine.REQUEST_IPP_IMAGE);
        }
    }

    public void sendMultiFile(JSONObject param, String callback) {
        mCallback = callback;
        mParam = param;

        // showLoading false hides the progress dialog for this upload only, because jsCallback
        // sets isShowLoading back to true.
        if (param.has("showLoading")) isShowLoading = param.optBoolean("showLoading");

        // Fails at once when neither a capture list nor a profile picture is waiting.
        if (ipp_uploadFile == null && profile_uploadFile == null) {
            jsCallback("F", "", "", "업로드할 파일이 없습니다.");
        } else {
            callMultiFile();
        }
    }

    /**
     * Read by mNetworkExtendsListener to show or hide the progress dialog. Each jsCallback resets
     * it to true.
     */
    private boolean isShowLoading = true;

    public void showVideoCall(JSONObject param, String callback) {
        mCallback = callback;
        mParam = param;

        String phoneno = "";
        // An absent phoneno passes an empty string to the call screen.
        if (param.has("phoneno")) phoneno = param.optString("phoneno");

        if (checkPermission(permissionsVideoCall, RequestCodeDefine.REQUEST_PERMISSION_VIDEOCALL)) {
            Intent intent = new Intent(this, VideoCallActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("phoneno", phoneno);
            startActivityForResult(intent, RequestCodeDefine.REQUEST_VIEW_VIDEOCALL);
        }
    }

    //인증서
    public void getSignDataWithVid(JSONObject param, String callback) {
        mCallback = callback;

        String authMode = "";
        if (param.has("authMode")) authMode = param.optString("authMode");

        String data = "";
        if (param.has("data")) data = param.optString("data");

        String pem = "";
        if (param.has("pem")) pem = param.optString("pem");

        int option = 0;
        if (param.has("option")) option = param.optInt("option");

        // An empty or missing authMode defaults to "sign". Only "sign" requires both data and pem.
        if (StringUtil.isEmptyString(authMode)) authMode = "sign";

        if (authMode.equals("sign")) {
            if (StringUtil.isEmptyString(data) || StringUtil.isEmptyString(pem)) {
                jsCallback("F", "", "", "전자서명 정보가 없습니다.");

                return;
            }
        }

        // The certificate screen reads authMode, data, pem and option. Its reply is handled under
        // REQUEST_CERT_AUTH.
        Intent intent = new Intent(this, CertAuthActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("authMode", authMode);
        intent.putExtra("data", data);
        intent.putExtra("pem", pem);
        intent.putExtra("option", option);
        startActivityForResult(intent, RequestCodeDefine.REQUEST_CERT_AUTH);
    }

    public void getScrapping(JSONObject param, String callback) {
        mCallback = callback;

        String title = "";
        if (param.has("title")) title = param.optString("title");

        String scrapData = "";
        if (param.has("scrapData")) scrapData = param.optString("scrapData");

        // Scraping needs a non-empty scrapData. The screen runs in "scrap" mode, and failures come
        // back with errCode and value extras.
        if (!StringUtil.isEmptyString(scrapData)) {
            Intent intent = new Intent(this, CertAuthActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("authMode", "scrap");
            intent.putExtra("title", title);
            intent.putExtra("scrapData", scrapData);
            startActivityForResult(intent, RequestCodeDefine.REQUEST_CERT_SCRAPPING);
        } else {
            jsCallback("F", "", "", "스크래핑 정보가 없습니다.");
        }
    }

    public void getPemCertification(JSONObject param, String callback) {
        mCallback = callback;

        // getPem mode returns policy, pem, signedData and oldpwd under REQUEST_CERT_GETPEM.
        Intent intent = new Intent(this, CertAuthActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("authMode", "getPem");
        startActivityForResult(intent, RequestCodeDefine.REQUEST_CERT_GETPEM);
    }

    public void getCertExport(String callback) {
        mCallback = callback;
        // Export mode returns certData only.
        Intent intent = new Intent(this, CertAuthActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("authMode", "export");
        startActivityForResult(intent, RequestCodeDefine.REQUEST_CERT_EXPORT);
    }

    public void certQRRelay(JSONObject param, String callback) {
        mCallback = callback;

        String title = "";
        if (param.has("title")) title = param.optString("title");

        // "cert" mode relays a certificate through QR; only success or failure is reported.
        Intent intent = new Intent(this, QrScannerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("qrMode", "cert");
        intent.putExtra("title", title);
        startActivityForResult(intent, RequestCodeDefine.REQUEST_CERT_QR);
    }

    public void getQRScanner(JSONObject param, String callback) {
        mCallback = callback;

        String title = "";
        if (param.has("title")) title = param.optString("title");

        // "basic" mode returns the scanned text in "value".
        Intent intent = new Intent(this, QrScannerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("qrMode", "basic");
        intent.putExtra("title", title);
        startActivityForResult(intent, RequestCodeDefine.REQUEST_QR_SCANNER);
    }

    public void callZeropay(JSONObject param, String callback) {
        mCallback = callback;
        mParam = param;

        if (checkPermission(permissionsCamera, RequestCodeDefine.REQUEST_PERMISSION_ZEROPAY)) {
            // Success is sent before the payment screen opens. onActivityResult has no branch for
            // REQUEST_VIEW_ZEROPAY, so this is the only answer the page gets.
            jsCallback("S", "");

            Intent intent = new Intent(this, ZeroPayActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The whole request JSON goes to the payment screen as text.
            intent.putExtra("param", param.toString());
            startActivityForResult(intent, RequestCodeDefine.REQUEST_VIEW_ZEROPAY);
        }
    }

    public void callZeropayRefund(JSONObject param, String callback) {
        mCallback = callback;
        mParam = param;

        // The refund screen's return always produces "S".
        Intent intent = new Intent(this, ZeropayRefundActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("param", param.toString());
        startActivityForResult(intent, RequestCodeDefine.REQUEST_VIEW_ZEROPAY_REFUND);
    }

    public void showChgAuthType(String callback) {
        mCallback = callback;

        // Refreshes the flags from preferences before the popup decides what is enabled.
        checkAuthType();

        LayoutInflater li = LayoutInflater.from(this);
        View customView = li.inflate(R.layout.popup_select_auth, mRootView, false);
        ((TextView) customView.findViewById(R.id.tvAuthTitle)).setText(R.string.auth_select);
        ((Button) customView.findViewById(R.id.btnNewOrChange)).setText(R.string.auth_new_change);

        customView.findViewById(R.id.btnNewOrChange).setVisibility(View.GONE);

        // Unregistered methods get the disabled icon and grey text. Their click handlers below do
        // nothing, so the popup stays open.
        if (!isRegPin) {
            customView.findViewById(R.id.pin_icon).setBackgroundResource(R.drawable.easypw_icon_d);
            ((TextView) customView.findViewById(R.id.pin_text)).setTextColor(getResources().getColor(R.color.color888));
        }

        if (!isRegFinger) {
            customView.findViewById(R.id.finger_icon).setBackgroundResource(R.drawable.fingerprint_icon_d);
            ((TextView) customView.findViewById(R.id.finger_text)).setTextColor(getResources().getColor(R.color.color888));
        }

        if (!isRegPattern) {
            customView.findViewById(R.id.pattern_icon).setBackgroundResource(R.drawable.pattern_icon_d);
            ((TextView) customView.findViewById(R.id.pattern_text)).setTextColor(getResources().getColor(R.color.color888));
        }

        // Each registered method answers with its preference code ("2" fingerprint, "128" pattern,
        // "4" PIN) and closes the dialog.
        customView.findViewById(R.id.finger).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isRegFinger) {
                    jsCallback("S", "2");

                    alert.cancel();
                }
            }
        });

        customView.findViewById(R.id.pattern).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isRegPattern) {
                    jsCallback("S", "128");

                    alert.cancel();
                }
            }
        });

        customView.findViewById(R.id.pin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isRegPin) {
                    jsCallback("S", "4");

                    alert.cancel();
                }
            }
        });

        // The certificate options have no registration check and always answer.
        customView.findViewById(R.id.cert).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jsCallback("S", "cert");

                alert.cancel();
            }
        });

        customView.findViewById(R.id.finCert).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                jsCallback("S", "finCert");

                alert.cancel();
            }
        });

        // Closing sends no callback, so mCallback stays set until some later answer.
        customView.findViewById(R.id.simpleAuthClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.cancel();
            }
        });

        showAnimCustomDialog(alert, customView, true, null);
    }

    /**
     * Needs location permission. A missing fix asks the user to open location settings, and both
     * choices send "F".
     */
    public void getMyLocation(String callback) {
        LogUtil.e(TAG, "getMyLocation callback : " + callback);
        mCallback = callback;

        if (checkPermission(permissionsLocation, RequestCodeDefine.REQUEST_PERMISSION_LOCATION)) {
            Location location = LocationUtil.getLocation(this);

            String latiLongi = "";
            if (location != null) {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                // Builds "lat,long" only for the log. The page gets the two values as strings
                // under MOBIL_LATITUDE and MOBIL_LONGITUDE.
                latiLongi = String.format("%s,%s", String.valueOf(latitude), String.valueOf(longitude));

                LogUtil.e(TAG, "getMyLocation : " + latiLongi);

                try {
                    JSONObject param = new JSONObject();

                    param.put("MOBIL_LONGITUDE", String.valueOf(longitude));
                    param.put("MOBIL_LATITUDE", String.valueOf(latitude));

                    jsCallback("S", param);
                } catch (JSONException e) {
                    LogUtil.e(TAG, e.getMessage());
                    jsCallback("F", "", "", e.getMessage());
                }
            } else {
                showAlertDialog(getString(R.string.alert_gps_disable), getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissAlertDialog();

                        Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                        startActivity(intent);

                        jsCallback("F", "");
                    }
                }, getString(R.string.no), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissAlertDialog();

                        jsCallback("F", "");
                    }
                });
            }
        }
    }

    /**
     * Defaults: saveType "png", isSave false, formType "1". An empty value fails without opening
     * the viewer.
     */
    public void showOzViewer(JSONObject param, String callback) {
        mCallback = callback;

        String value = "";
        if (param.has("value")) value = param.optString("value");

        String title = "";
        if (param.has("title")) title = param.optString("title");

        String saveType = "png";
        if (param.has("saveType")) saveType = param.optString("saveType");

        boolean isSave = false;
        if (param.has("isSave")) isSave = param.optBoolean("isSave");

        String formType = "1";
        if (param.has("formType")) formType = param.optString("formType");

        if (!StringUtil.isEmptyString(value)) {
            Intent intent = new Intent(this, OZViewerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("value", value);
            intent.putExtra("title", title);
            intent.putExtra("isSave", isSave);
            intent.putExtra("saveType", saveType);
            intent.putExtra("formType", formType);
            startActivityForResult(intent, RequestCodeDefine.REQUEST_VIEW_OZVIEWER);
        } else {
            jsCallback("F", "", "", getString(R.string.alert_viewer_file_empty));
        }
    }

    /**
     * The PDF screen gets the URL, title and the pdfConfirmDisable text as given. An empty URL
     * fails at once.
     */
    public void showPdfViewer(JSONObject param, String callback) {
        mCallback = callback;

        String url = "";
        if (param.has("url")) url = param.optString("url");

        String title = "";
        if (param.has("title")) title = param.optString("title");

        String pdfConfirmDisable = "";
        if (param.has("pdfConfirmDisable")) pdfConfirmDisable = param.optString("pdfConfirmDisable");

        if (!StringUtil.isEmptyString(url)) {
            Intent intent = new Intent(this, PDFViewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("url", url);
            intent.putExtra("title", title);
            intent.putExtra("pdfConfirmDisable", pdfConfirmDisable);
            startActivityForResult(intent, RequestCodeDefine.REQUEST_VIEW_PDFVIEWER);
        } else {
            jsCallback("F", "", "", getString(R.string.alert_viewer_file_empty));
        }
    }

    /**
     * Posted to the UI thread because the WebView is measured and drawn there. The file path is
     * not sent back; the page only learns "S" or "F".
     */
    public void takeScreenshot(JSONObject param, String callback) {
        mCallback = callback;

        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    float logicalDensity = getResources().getDisplayMetrics().density;
                    int maxWidth = mWebView.getWidth();
                    // getContentHeight is in CSS pixels, so it is scaled by density and rounded.
                    // For example, 1001 at density 1.5 gives 1501.5 + 0.5 = 1502.
                    int maxHeight = (int) ((mWebView.getContentHeight() * logicalDensity) + 0.5);

                    Bitmap bm = Bitmap.createBitmap(maxWidth, maxHeight, Bitmap.Config.ARGB_8888);
                    Canvas cv = new Canvas(bm);
                    // Draws the full content height into the bitmap. That works only because
                    // onCreate enabled whole-document drawing.
                    mWebView.draw(cv);

                    long now_time_long = System.currentTimeMillis();
                    String Path = "";
                    // From API 30 the file goes under the app's external files directory; earlier
                    // versions use FileUtil.getRootPath. The name is the millis value plus ".png".
                    if (Build.VERSION.SDK_INT >= 30) {
                        Path = getExternalFilesDir("") + "/" + now_time_long + ".png";
                    } else {
                        Path = FileUtil.getRootPath() + "/" + now_time_long + ".png";
                    }
                    File file = new File(Path);

                    try {
                        FileOutputStream fOut = new FileOutputStream(file);
                        bm.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                        fOut.close();
                        jsCallback("S", "");
                    } catch (FileNotFoundException e) {
                        LogUtil.i(TAG, "err FileNotFoundException -> " + e.toString());
                        jsCallback("F", "");
                    } catch (IOException e) {
                        LogUtil.i(TAG, "err IOException -> " + e.toString());
                        jsCallback("F", "");
                    }
                } catch (Exception e) {
                    LogUtil.e(TAG, "Exception ", e);
                    jsCallback("F", "");
                }
            }
        });
    }

    /**
     * Copies the window's pixels into a screen-sized bitmap and hands it to screenShot. It sends
     * no page callback.
     */
    public void ScreenCapture() {
        Window window = getWindow();
        DisplayMetrics dm = new DisplayMetrics();
        // Uses the display's real metrics from API 30, and the window manager's default display
        // before that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            getDisplay().getRealMetrics(dm);
        } else {
            getWindowManager().getDefaultDisplay().getMetrics(dm);
        }
        final Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        Context context = this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Rect rect = new Rect(0, 0, dm.widthPixels, dm.heightPixels);
            // PixelCopy from a window is used only from API 28. On older versions the bitmap is
            // created but nothing is copied or shared.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PixelCopy.OnPixelCopyFinishedListener listener = new PixelCopy.OnPixelCopyFinishedListener() {
                    @Override
                    public void onPixelCopyFinished(int copyResult) {
                        if (copyResult == PixelCopy.SUCCESS) {
                            screenShot(context.getContentResolver(), bitmap);
                        }
                    }
                };
                // The listener runs on an async handler of the main looper, so screenShot starts
                // an activity from the main thread.
                PixelCopy.request(window, rect, bitmap, listener, Handler.createAsync(Looper.getMainLooper()));
            }
        }


    }

    /**
     * Saves the bitmap as a PNG in the shared image collection and opens a share chooser for it.
     */
    private void screenShot(ContentResolver resolver, Bitmap bitmap) {
        long currentTime = System.currentTimeMillis();
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyyMMdd_hhmmss");
        String date = mSimpleDateFormat.format(new Date(currentTime));
        try {
            String name = "screen_" + date;
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, name);
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // From API 29, IS_PENDING hides the new entry until the PNG is written; it is
                // cleared below once compress reports success.
                values.put(MediaStore.Images.ImageColumns.IS_PENDING, 1);
            }
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            boolean compressed;
            try (OutputStream outputStream = resolver.openOutputStream(uri)) {
                compressed = bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            }
            if (compressed && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.clear();
                values.put(MediaStore.Images.ImageColumns.IS_PENDING, 0);
                resolver.update(uri, values, null, null);
            }

            String tmpUri = String.valueOf(uri);
            // Reads the saved item's file path from the DATA column, then wraps that file in a
            // FileProvider Uri for sharing.
            Cursor cursor = getContentResolver().query(Uri.parse(tmpUri), null, null, null, null);
            String path;
            try {
                cursor.moveToNext();
                path = cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA));
            } finally {
                cursor.close();
            }

            File file = new File(path);
            Uri screenshotUri;

            screenshotUri = FileProvider.getUriForFile(getApplicationContext(), "kr.co.cu.onbank.provider", file);

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
            intent.setType("image/png");
            startActivity(Intent.createChooser(intent, "공유하기"));

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the plugin lazily. releaseOnePass sets the field to null, so each FIDO request gets
     * a fresh instance.
     */
    private void initOnePass() {
        if (mOnePassPlugin == null) {
            mOnePassPlugin = new OnePassPlugin(this);
        }
    }

    private void releaseOnePass() {
        if (mOnePassPlugin != null) {
            mOnePassPlugin.onePassManagerRelease();
            mOnePassPlugin = null;
        }
    }

    /**
     * Defaults are FIDO_TYPE "4" and TRAN_DATA " " (one space). The plugin's raw result string
     * goes back through sendCallback, not as a result/param JSON.
     */
    public void getFidoAuth(JSONObject param, String callback) {
        mCallback = callback;

        String type = "4";
        if (param.has("FIDO_TYPE")) type = param.optString("FIDO_TYPE");

        String data = " ";
        if (param.has("TRAN_DATA")) data = param.optString("TRAN_DATA");

        initOnePass();

        mOnePassPlugin.fidoAuth2(type, data, new OnePassPlugin.OnDoneListener() {
            @Override
            public void callback(String result) {
                LogUtil.e(TAG, "fidoAuth : " + result);

                sendCallback(result);

                // Released only after the result is delivered, so the plugin lives for exactly one
                // request.
                releaseOnePass();
            }
        });
    }

    /**
     * Runs the base class's vaccine check on a new thread, so the bridge call returns at once.
     * Only mCallback is stored here.
     */
    public void callMvaccineMiniCheck(String callback) {
        mCallback = callback;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                mVaccineCheckRm();
            }
        });
        thread.start();
    }

    /**
     * The overload without a callback runs the check synchronously on the calling thread and
     * returns its result.
     */
    public boolean callMvaccineMiniCheck() {
        return mVaccineCheckRm2();
    }

    /*----- onRequestPermissionsResult() -----*/
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // When the base class registered a listener for this request, it handles the reply and
        // none of the retries below run.
        LogUtil.e(TAG, "mOnRequestPermissionsResultListener" + mOnRequestPermissionsResultListener);
        if (mOnRequestPermissionsResultListener != null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            // Granted only if every entry is granted. For example, [GRANTED, DENIED] gives false
            // and the page gets the rejection message. An empty array leaves it true.
            boolean isGranted = true;
            for (int grantResult : grantResults) {
                isGranted = isGranted && grantResult == PackageManager.PERMISSION_GRANTED;
            }

            if (!isGranted) {
                jsCallback("F", "", "", getString(R.string.permission_rejected_fail));
            } else {
                // Re-invokes the original handler with the saved mParam and mCallback. The
                // permission check now passes and the real work runs; codes not listed do nothing.
                switch (requestCode) {
                    case RequestCodeDefine.REQUEST_PERMISSION_IDCARD:
                        getIdCardAuthInfo(mParam, mCallback);
                        break;
                    case RequestCodeDefine.REQUEST_PERMISSION_LOCATION:
                        getMyLocation(mCallback);
                        break;
                    case RequestCodeDefine.REQUEST_PERMISSION_IPP:
                        selectIppImage(mParam, mCallback);
                        break;
                    case RequestCodeDefine.REQUEST_PERMISSION_VIDEOCALL:
                        showVideoCall(mParam, mCallback);
                        break;
                    case RequestCodeDefine.REQUEST_PERMISSION_ZEROPAY:
                        callZeropay(mParam, mCallback);
                        break;
                    case RequestCodeDefine.REQUEST_PERMISSION_PROFILE_CAMERA:
                        getProfileCamera(mParam, mCallback);
                        break;
                }
            }
        }
    }

    /**
     * Sends a bare string result rather than the JSON envelope. It does nothing when no callback
     * is pending or the WebView is gone.
     */
    private void sendCallback(String result) {
        if (StringUtil.isEmpty(mCallback)) {
            return;
        }

        if (mWebView != null) {
            String finalResult = result.replaceAll("\\n", "\\\n");

            LogUtil.e(TAG, "sendCallback : " + finalResult);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The function name is inserted as-is and the result as a quoted JavaScript
                    // string. mCallback is read when the runnable runs, not when sendCallback was
                    // called.
                    String sendCallBackURL = String.format("javascript:%s(%s);", mCallback, toJsStringLiteral(finalResult));
                    mWebView.loadUrl(sendCallBackURL);

                    mCallback = null;
                    mParam = null;
                }
            });
        }
    }

    private static String toJsStringLiteral(String value) {
        return JSONObject.quote(value)
                .replace("%", "\\u0025")
                .replace("\u2028", "\\u2028")
                .replace("\u2029", "\\u2029");
    }

    /** The page's callback for a screen that the bridge starts for a result (callSMSPage, 1221). */
    public void setCallback(String callback) {
        mCallback = callback;
    }

    /**
     * Public entry for other classes. It sends a string param with empty error fields.
     */
    public void jsCallback(String result, String param) {
        jsCallback(result, param, "", "");
    }

    /**
     * Checks for a pending callback at call time but reads the name again inside the runnable,
     * then clears mCallback and mParam. errorMessage must not be null, because replaceAll is
     * called on it.
     */
    private void jsCallback(String result, String param, String errorCode, String errorMessage) {
        if (StringUtil.isEmpty(mCallback)) {
            return;
        }

        if (mWebView != null) {
            String finalErrorMsg = errorMessage.replaceAll("\\n", "\\\n");

            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("result", result);
                        // A String param is embedded as a JSON string. The JSONObject overload
                        // below nests an object instead.
                        json.put("param", param);
                        json.put("errorCode", errorCode);
                        json.put("errorMessage", finalErrorMsg);

                        String sendCallBackURL = String.format("javascript:%s(%s);", mCallback, toJsStringLiteral(json.toString()));
                        mWebView.loadUrl(sendCallBackURL);
                    } catch (JSONException e) {
                        LogUtil.e(TAG, e.getMessage());
                    }

                    mCallback = null;
                    mParam = null;
                }
            });
        }
        // Runs as soon as the runnable is posted, even before the page is called. A callback with
        // no pending name returns above and leaves the flag unchanged.
        isShowLoading = true;
    }

    private void jsCallback(String result, JSONObject param) {
        jsCallback(result, param, "", "");
    }

    private void jsCallback(String result, JSONObject param, String errorCode, String errorMessage) {
        if (StringUtil.isEmpty(mCallback)) {
            return;
        }

        if (mWebView != null) {
            String finalErrorMsg = errorMessage.replaceAll("\\n", "\\\n");

            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject json = new JSONObject();
                        json.put("result", result);
                        json.put("param", param);
                        json.put("errorCode", errorCode);
                        json.put("errorMessage", finalErrorMsg);

                        String sendCallBackURL = String.format("javascript:%s(%s);", mCallback, toJsStringLiteral(json.toString()));
                        mWebView.loadUrl(sendCallBackURL);
                    } catch (JSONException e) {
                        LogUtil.e(TAG, e.getMessage());
                    }

                    mCallback = null;
                    mParam = null;
                }
            });
        }
        isShowLoading = true;
    }

    @Override
    public void exitApp() {
        super.exitApp();
    }

    /**
     * Builds the multipart upload. The capture list takes priority; the profile picture is used
     * only when no list is waiting.
     */
    private void callMultiFile() {
        if (ipp_uploadFile == null && profile_uploadFile == null) {
            jsCallback("F", "", "", "업로드할 파일이 없습니다.");
        } else {
            HashMap<String, File> uploadFiles = new HashMap<String, File>();
            HashMap<String, String> params = new HashMap<String, String>();

            if (ipp_uploadFile != null) {
                for (int i = 0; i < ipp_uploadFile.size(); i++) {
                    LogUtil.e(TAG, "uploadFile : " + ipp_uploadFile.get(i).trim());
                    // Parts are named IMG1 upward. For example, three paths give IMG1, IMG2 and
                    // IMG3 with COUNT "3".
                    uploadFiles.put("IMG" + (i + 1), new File(ipp_uploadFile.get(i).trim()));
                }

                params.put("COUNT", String.valueOf(ipp_uploadFile.size()));
            } else if (profile_uploadFile != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    // The profile bitmap is written to a fixed file name under the app's images
                    // directory (API 30+) or FileUtil's image path. deleteIppImage removes it
                    // later.
                    profile_Filepath = getExternalFilesDir("images") + File.separator + "profileimage.jpg";
                } else {
                    profile_Filepath = FileUtil.getImagePath() + File.separator + "profileimage.jpg";
                }

                uploadFiles.put("IMG1", FileUtil.covertFiletoBitmap(profile_uploadFile, profile_Filepath));

                params.put("COUNT", "1");
                // "type" comes from mParam, which sendMultiFile has just set to the current
                // request.
                params.put("type", mParam.optString("type"));
            }

            sendNetWorkRequestMultipart(NetworkUrlDefine.IPP_IMAGE_UPLOAD, params, uploadFiles, mNetworkExtendsListener, true);
        }
    }

    /**
     * Frees pending uploads in two parts. The capture folders are removed only while a capture
     * list is held; the profile file is removed only when a path was recorded.
     */
    private void deleteIppImage() {
        if (ipp_uploadFile != null) {
            utill.removeDir(new File(getApplicationContext().getCacheDir(), "pic").getAbsolutePath());
            utill.removeDir(new File(getApplicationContext().getCacheDir(), "recog").getAbsolutePath());
            utill.removeDir(new File(getApplicationContext().getCacheDir(), "tiff").getAbsolutePath());

            ipp_uploadFile = null;
        }

        if (profile_uploadFile != null) {
            if (!StringUtil.isEmptyString(profile_Filepath)) {
                FileUtil.deleteFile(profile_Filepath);
                profile_Filepath = "";
            }

            profile_uploadFile = null;
        }
    }

    private NetworkExtendsListener mNetworkExtendsListener = new NetworkExtendsListener() {
        @Override
        public void preStart(NetworkData networkData) {
            // Shows progress only if the request did not ask to hide it.
            if (isShowLoading) showProgressDialog();
        }

        @Override
        public void doInBackground(NetworkData networkData) {

        }

        @Override
        public void onProgress(NetworkDataMultipart networkDataMultipart) {

        }

        @Override
        public void onSuccess(NetworkData networkData) {
            // Dismisses before jsCallback runs, because jsCallback sets isShowLoading back to
            // true.
            if (isShowLoading) dismissProgressDialog();

            JSONObject baseResult = networkData.getResult();
            // The response must carry COMMON_HEAD. A false or missing ERROR flag counts as
            // success.
            JSONObject HEAD = baseResult.optJSONObject("COMMON_HEAD");

            if (!HEAD.optBoolean("ERROR")) {
                // Only the image upload URL gets a success answer; other requests through this
                // listener send nothing on success.
                if (NetworkUrlDefine.IPP_IMAGE_UPLOAD == networkData.getNetworkUrl()) {
                    JSONArray fileArray = baseResult.optJSONArray("FILE_REC");
                    String fileUploadNo = baseResult.optString("FILE_UPL_NO");
                    JSONObject resultJSON = new JSONObject();

                    try {
                        // Copies only the fields that are present. An absent FILE_REC or empty
                        // FILE_UPL_NO is left out of the result.
                        if (!StringUtil.isEmpty(fileArray)) {
                            resultJSON.put("FILE_REC", fileArray);
                        }

                        if (!StringUtil.isEmptyString(fileUploadNo)) {
                            resultJSON.put("FILE_UPL_NO", fileUploadNo);
                        }
                    } catch (JSONException e) {
                        LogUtil.e(TAG, "Exception ", e);
                    }

                    // Local files are removed only after a successful upload. On failure they
                    // stay, so the page can retry sendMultiFile.
                    deleteIppImage();

                    jsCallback("S", resultJSON);
                }
            } else {
                // Server-side failures pass the header's CODE and MESSAGE through as errorCode and
                // errorMessage.
                String errorCode = HEAD.optString("CODE");
                String errorMessage = HEAD.optString("MESSAGE");

                jsCallback("F", "", errorCode, errorMessage);
            }
        }

        @Override
        public void onStop(NetworkDataMultipart networkDataMultipart) {
            if (isShowLoading) dismissProgressDialog();
        }

        @Override
        public void onError(NetworkData networkData) {
            if (isShowLoading) dismissProgressDialog();

            // Transport errors always send the generic server-error string, with an empty code.
            String errorMessage = getString(R.string.error_server);
            jsCallback("F", "", "", errorMessage);
        }
    };

    public void sscConnect(JSONObject param, String callback) {
        mCallback = callback;
        mParam = param;

        // SSC tasks report back on their own thread. Each callback hops to the UI thread before
        // answering; jsCallback then posts once more.
        SSCTaskManager.TaskConnect sscTaskImpl = new SSCTaskManager.TaskConnect(this, new SSCTaskManager.SSCTaskCallback() {
            @Override
            public void callback(SSCTaskManager.CallbackInfo info) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.e(TAG, "sscConnect : " + info.toString());

                        // The result object is unboxed directly, so the task must deliver a
                        // Boolean.
                        if ((Boolean) info.getResultObj()) {
                            jsCallback("S", "");
                        } else {
                            jsCallback("F", "", info.errCode, info.errMsg);
                        }
                    }
                });
            }
        });

        sscTaskImpl.execute();
    }

    public void sscClose(JSONObject param, String callback) {
        mCallback = callback;
        mParam = param;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                jsCallback("S", "");
            }
        });
    }

    public void sscDeleteCard(JSONObject param, String callback) {
        mCallback = callback;
        mParam = param;

        // When no card manager is available, nothing is posted and the page gets no answer.
        SSCCardManager cardManager = SSCTaskManager.getSscCardManager(this);
        if (cardManager != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (cardManager.deleteCard()) {
                            jsCallback("S", "");
                        } else {
                            jsCallback("F", "");
                        }
                    } catch (SSCException e) {
                        jsCallback("F", "", String.valueOf(e.getCode()), e.getMessage());
                    }
                }
            });
        }
    }

    // 앱등록코드 확인
    public void sscRequestRegCodeConfirm(JSONObject param, String callback) {
        mCallback = callback;
        mParam = param;

        String appRegCode = param.optString("appRegCode");

        SSCTaskManager.TaskRequestRegCodeConfirm taskRequestRegCodeConfirm = new SSCTaskManager.TaskRequestRegCodeConfirm(this, new SSCTaskManager.SSCTaskCallback() {
            @Override
            public void callback(SSCTaskManager.CallbackInfo info) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.e(TAG, "sscRequestRegCodeConfirm : " + info.toString());

                        // Boolean.TRUE.equals treats a null or non-Boolean result as failure.
                        if (Boolean.TRUE.equals(info.getResultObj())) {
                            jsCallback("S", "");
                        } else {
                            jsCallback("F", "", info.errCode, info.errMsg);
                        }
                    }
                });
            }
        });

        taskRequestRegCodeConfirm.execute(appRegCode);
    }

    // 폰번호 읽어오기
    public void sscGetPhoneNum(JSONObject param, String callback) {
        mCallback = callback;
        mParam = param;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any SSCException from getting or reading the manager is reported with its
                    // numeric code as text.
                    String phoneNum = SSCTaskManager.getSscCardManager(getApplicationContext()).getPhoneNum();

                    try {
                        JSONObject json = new JSONObject();
                        json.put("phoneNum", phoneNum);

                        jsCallback("S", json);
                    } catch (JSONException e) {
                        LogUtil.e(TAG, e.getMessage(), e);

                        jsCallback("F", "", "", e.getMessage());
                    }
                } catch (SSCException e) {
                    jsCallback("F", "", String.valueOf(e.getCode()), e.getMessage());
                }
            }
        });
    }

    // 디바이스 고유키 얻기
    public void sscGetDeviceToken(JSONObject param, String callback) {
        mCallback = callback;
        mParam = param;

        SSCCardManager cardManager = SSCTaskManager.getSscCardManager(this);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The token arrives through its own completion listener. A non-null error sends
                // "F" with its message.
                cardManager.getDeviceToken(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(String deviceToken, Exception error) {
                        if (error == null) {
                            try {
                                JSONObject json = new JSONObject();
                                json.put("deviceToken", deviceToken);

                                jsCallback("S", json);
                            } catch (JSONException e) {
                                LogUtil.e(TAG, e.getMessage(), e);

                                jsCallback("F", "", "", e.getMessage());
                            }
                        } else {
                            jsCallback("F", "", "", error.getMessage());
                        }
                    }
                });
            }
        });
    }

    // Trans key
    public void sscGetKeypadCipherKey(JSONObject param, String callback) {
        mCallback = callback;
        mParam = param;

        // Stores the session's keypad cipher key in SSCTaskManager and answers by whether the key
        // is non-null.
        byte[] keyPadCipherKey = SSCTaskManager.getSSCLftcServerSession().getKeypadCipherKey();
        SSCTaskManager.setKeyPadCipherKey(keyPadCipherKey);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (keyPadCipherKey != null) {
                    jsCallback("S", "");
                } else {
                    jsCallback("F", "");
                }
            }
        });
    }

    public void sscTransKeyShow(JSONObject param, String callback) {
        mCallback = callback;
        mParam = param;

        byte[] keyPadCipherKey = SSCTaskManager.getSSCLftcServerSession().getKeypadCipherKey();
        SSCTaskManager.setKeyPadCipherKey(keyPadCipherKey);

        String entryData = "";
        entryData = SSCTaskManager.bytesToHex(keyPadCipherKey);

        String pressCallbackMethod = param.optString("pressCallbackMethod", "");

        // Shows the native keypad encrypted with the session key. done returns the cipher text as
        // encPwd, cancel sends "F", and both first hide the keypad.
        SSCTransKey.showCtrlKeyPad(this, keyPadCipherKey, param
                , new ITransKeyActionListener() {
                    @Override
                    public void done(Intent intent) {
                        LogUtil.i(TAG, "Done : " + SSCTransKey.mTransKeyCtrl.getCipherData());

                        String encPwd = "";
                        encPwd = SSCTransKey.mTransKeyCtrl.getCipherData();

                        hideWebTransKeyPad();

                        try {
                            JSONObject json = new JSONObject();
                            json.put("encPwd", encPwd);

                            jsCallback("S", json);
                        } catch (JSONException e) {
                            LogUtil.e(TAG, e.getMessage(), e);
                            jsCallback("F", "", "", e.getMessage());
                        }
                    }

                    @Override
                    public void cancel(Intent intent) {
                        hideWebTransKeyPad();

                        jsCallback("F", "");
                    }
                }

                , new ITransKeyActionListenerEx() {
                    @Override
                    public void input(int keyID) {
                        String encPwd = "";
                        int currentLength = 0;

                        // Reads the input length and cipher data only while the keypad is shown;
                        // otherwise they stay 0 and "".
                        if (SSCTransKey.mTransKeyCtrl != null && SSCTransKey.mTransKeyCtrl.isShown()) {
                            currentLength = SSCTransKey.mTransKeyCtrl.getInputLength();
                            encPwd = SSCTransKey.mTransKeyCtrl.getCipherData();
                        }

                        LogUtil.d(TAG, "currentLength : " + currentLength);
                        LogUtil.d(TAG, "cipherData : " + encPwd);

                        if (!StringUtil.isEmpty(pressCallbackMethod)) {
                            // Each key press calls the page's pressCallbackMethod with the current
                            // input length only, as a quoted string. For example, after three
                            // digits it calls fn('3'). This does not touch mCallback.
                            String sendCallBackURL = String.format("javascript:%s('%s');", pressCallbackMethod, currentLength);

                            LogUtil.d(TAG, "pressCallbackMethod : " + sendCallBackURL);

                            mWebView.loadUrl(sendCallBackURL);
                        }
                    }
                }

                , null);
    }

    public void sscRequestPinReg(JSONObject param, String callback) {
        mCallback = callback;
        mParam = param;

        String encPwd = param.optString("encPwd");
        String birthday = param.optString("birthDay");

        SSCTaskManager.TaskRequestPinReg sscTaskImpl = (SSCTaskManager.TaskRequestPinReg) new SSCTaskManager.TaskRequestPinReg(this, new SSCTaskManager.SSCTaskCallback() {
            @Override
            public void callback(SSCTaskManager.CallbackInfo info) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A non-null result is the PIN token. Otherwise the task's error code and
                        // message are passed through.
                        if (info.resultObj != null) {
                            String pinToken = info.resultObj.toString();

                            try {
                                JSONObject json = new JSONObject();
                                json.put("pinToken", pinToken);

                                jsCallback("S", json);
                            } catch (JSONException e) {
                                LogUtil.e(TAG, e.getMessage(), e);
                                jsCallback("F", "", "", e.getMessage());
                            }
                        } else {
                            jsCallback("F", "", info.errCode, info.errMsg);
                        }
                    }
                });
            }
        });
        sscTaskImpl.execute(encPwd, birthday);
    }

    public void sscProcessCardToken(JSONObject param, String callback) {
        mCallback = callback;
        mParam = param;

        String cardToken = param.optString("cardToken");

        SSCCardManager cardManager = SSCTaskManager.getSscCardManager(this);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // processCardToken runs on the UI thread. A false return and a thrown
                    // SSCException both give "F".
                    if (cardManager.processCardToken(cardToken)) {
                        jsCallback("S", "");
                    } else {
                        jsCallback("F", "");
                    }
                } catch (SSCException e) {
                    jsCallback("F", "", String.valueOf(e.getCode()), e.getMessage());
                }
            }
        });
    }

    public void sscRequestPinConfirm(JSONObject param, String callback) {
        mCallback = callback;
        mParam = param;

        String encPwd = param.optString("encPwd");

        SSCTaskManager.TaskRequestPinConfirm sscTaskImpl = (SSCTaskManager.TaskRequestPinConfirm) new SSCTaskManager.TaskRequestPinConfirm(this, new SSCTaskManager.SSCTaskCallback() {
            @Override
            public void callback(SSCTaskManager.CallbackInfo info) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String pinToken = "";
                        // The reply always includes pinToken, errCode, errMsg and failCount. "S"
                        // only when the token is non-empty; otherwise the same JSON goes with "F"
                        // and the error fields.
                        if (info.resultObj != null) pinToken = info.resultObj.toString();

                        try {
                            JSONObject json = new JSONObject();

                            json.put("pinToken", pinToken);
                            json.put("errCode", info.errCode);
                            json.put("errMsg", info.errMsg);
                            json.put("failCount", info.failCount);

                            if (!StringUtil.isEmptyString(pinToken)) {
                                jsCallback("S", json);
                            } else {
                                jsCallback("F", json, info.errCode, info.errMsg);
                            }
                        } catch (JSONException e) {
                            LogUtil.e(TAG, e.getMessage(), e);
                            jsCallback("F", "", "", e.getMessage());
                        }
                    }
                });
            }
        });

        sscTaskImpl.execute(encPwd);
    }

    public void sscRequestCardStatus(JSONObject param, String callback) {
        mCallback = callback;
        mParam = param;

        SSCTaskManager.TaskRequestCardStatus sscTaskImpl = new SSCTaskManager.TaskRequestCardStatus(this, new SSCTaskManager.SSCTaskCallback() {
            @Override
            public void callback(SSCTaskManager.CallbackInfo info) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The status values are only logged. On success the page gets "S" with an
                        // empty param.
                        if (info.getResultObj() != null) {
                            SSCCardStatus sscCardStatus = (SSCCardStatus) info.getResultObj();

                            String userStatus = sscCardStatus.getUserStatus();
                            String userStatusStr = sscCardStatus.getUserStatusStr();
                            String appStatus = sscCardStatus.getAppStatus();
                            String appStatusStr = sscCardStatus.getAppStatusStr();

                            LogUtil.e(TAG, "sscCardStatus : " + userStatus + " // " + userStatusStr + " // " + appStatus + " // " + appStatusStr);

                            jsCallback("S", "");
                        } else {
                            jsCallback("F", "", info.getErrCode(), info.getErrMsg());
                        }
                    }
                });
            }
        });

        sscTaskImpl.execute();
    }

    public void sscGetHashAppUniq(JSONObject param, String callback) {
        mCallback = callback;
        mParam = param;

        SSCTaskManager.TaskGetHashAppUniq sscTaskImpl = new SSCTaskManager.TaskGetHashAppUniq(this, new SSCTaskManager.SSCTaskCallback() {
            @Override
            public void callback(SSCTaskManager.CallbackInfo info) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The hash is returned as text under hashAppUniq. A null result passes the
                        // task's error through.
                        if (info.getResultObj() != null) {
                            String hashAppUniq = info.getResultObj().toString();

                            try {
                                JSONObject json = new JSONObject();
                                json.put("hashAppUniq", hashAppUniq);

                                jsCallback("S", json);
                            } catch (JSONException e) {
                                LogUtil.e(TAG, e.getMessage(), e);
                                jsCallback("F", "", "", e.getMessage());
                            }
                        } else {
                            jsCallback("F", "", info.getErrCode(), info.getErrMsg());
                        }
                    }
                });
            }
        });

        sscTaskImpl.execute();
    }

    public void sscRequestTranInfo(JSONObject param, String callback) {
        mCallback = callback;
        mParam = param;

        String tranCode = param.optString("tranCode");
        String encPwd = param.optString("encPwd");

        SSCTaskManager.TaskRequestTranInfo sscTaskImpl = new SSCTaskManager.TaskRequestTranInfo(this, new SSCTaskManager.SSCTaskCallback() {
            @Override
            public void callback(SSCTaskManager.CallbackInfo info) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A null info sends nothing at all. Otherwise "S" or "F" follows whether
                        // resultObj is non-null, with the details in the JSON either way.
                        if (info != null) {
                            boolean result = false;

                            if (info.resultObj != null) {
                                result = true;
                            }

                            LogUtil.e(TAG, "sscTranInfo : " + result);

                            try {
                                JSONObject json = new JSONObject();
                                json.put("result", result);
                                json.put("errCode", info.errCode);
                                json.put("errMsg", info.errMsg);
                                json.put("failCount", info.failCount);

                                if (result) {
                                    jsCallback("S", json);
                                } else {
                                    jsCallback("F", json, info.errCode, info.errMsg);
                                }
                            } catch (JSONException e) {
                                LogUtil.e(TAG, e.getMessage(), e);
                                jsCallback("F", "", "", e.getMessage());
                            }
                        }
                    }
                });
            }
        });

        sscTaskImpl.execute(tranCode, encPwd);
    }

    public void sscRequestTranAuthNum(JSONObject param, String callback) {
        mCallback = callback;
        mParam = param;

        String tranCode = param.optString("tranCode");
        String encPwd = param.optString("encPwd");

        SSCTaskManager.TaskRequestTranAuthNum sscTaskImpl = new SSCTaskManager.TaskRequestTranAuthNum(this, new SSCTaskManager.SSCTaskCallback() {
            @Override
            public void callback(SSCTaskManager.CallbackInfo info) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The auth number is returned as text under authNum.
                        if (info.resultObj != null) {
                            String authNum = info.getResultObj().toString();

                            try {
                                JSONObject json = new JSONObject();
                                json.put("authNum", authNum);

                                jsCallback("S", json);
                            } catch (JSONException e) {
                                LogUtil.e(TAG, e.getMessage(), e);
                                jsCallback("F", "", "", e.getMessage());
                            }
                        } else {
                            jsCallback("F", "", info.errCode, info.errMsg);
                        }
                    }
                });
            }
        });

        sscTaskImpl.execute(tranCode, encPwd);
    }

    public void sscRequestPinChg(JSONObject param, String callback) {
        mCallback = callback;
        mParam = param;

        String oldEncPwd = param.optString("oldEncPwd");
        String encPwd = param.optString("encPwd");

        SSCTaskManager.TaskRequestPinChg sscTaskImpl = new SSCTaskManager.TaskRequestPinChg(this, new SSCTaskManager.SSCTaskCallback() {
            @Override
            public void callback(SSCTaskManager.CallbackInfo info) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Same reply shape as sscRequestPinConfirm: a non-empty token means "S",
                        // otherwise the JSON goes with "F".
                        String pinToken = "";
                        if (info.resultObj != null) pinToken = info.resultObj.toString();

                        try {
                            JSONObject json = new JSONObject();

                            json.put("pinToken", pinToken);
                            json.put("errCode", info.errCode);
                            json.put("errMsg", info.errMsg);
                            json.put("failCount", info.failCount);

                            if (!StringUtil.isEmptyString(pinToken)) {
                                jsCallback("S", json);
                            } else {
                                jsCallback("F", json, info.errCode, info.errMsg);
                            }
                        } catch (JSONException e) {
                            LogUtil.e(TAG, e.getMessage(), e);
                            jsCallback("F", "", "", e.getMessage());
                        }
                    }
                });
            }
        });

        sscTaskImpl.execute(oldEncPwd, encPwd);
    }

    public void sscDiffTransKey(JSONObject param, String callback) {
        mCallback = callback;
        mParam = param;

        String beforeEncPwd = param.optString("beforeEncPwd");
        String encPwd = param.optString("encPwd");

        // Decrypts both entries with the current keypad key and compares the trimmed plain texts.
        // Equal gives "S". This runs on the calling thread and makes no network request.
        byte[] decrypt_KeyPadCipherKey = SSCTaskManager.getSSCLftcServerSession().getKeypadCipherKey();

        String changeEncPwd = SSCTransKey.decrypt_encString(decrypt_KeyPadCipherKey, beforeEncPwd);
        String afterEncPwd = SSCTransKey.decrypt_encString(decrypt_KeyPadCipherKey, encPwd);

        if (changeEncPwd.trim().equals(afterEncPwd.trim())) {
            jsCallback("S", "");
        } else {
            jsCallback("F", "");
        }
    }

    public void sscGetTranInfo(JSONObject param, String callback) {
        mCallback = callback;
        mParam = param;

        // Reads the transaction info held by SSCTaskManager. A null value gives "F".
        SSCTranInfo sscTranInfo = SSCTaskManager.getSSCTranInfo();
        LogUtil.i(TAG, "SSCTranInfo : " + sscTranInfo);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sscTranInfo != null) {
                    String tranCode = sscTranInfo.getTranCode();
                    String tranCont = sscTranInfo.getTranCont();

                    LogUtil.e(TAG, "sscTranInfo : " + tranCode + " // " + tranCont);

                    try {
                        JSONObject json = new JSONObject();
                        json.put("tranCode", tranCode);
                        json.put("tranCont", tranCont);

                        jsCallback("S", json);
                    } catch (JSONException e) {
                        LogUtil.e(TAG, e.getMessage(), e);
                        jsCallback("F", "", "", e.getMessage());
                    }
                } else {
                    jsCallback("F", "");
                }
            }
        });
    }

    public void sscGetSerialNo(JSONObject param, String callback) {
        mCallback = callback;
        mParam = param;

        SSCCardManager cardManager = SSCTaskManager.getSscCardManager(this);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The serial number read and the JSON build share one try. An SSCException
                    // sends its code; a JSON failure sends an empty code.
                    String serialNo = cardManager.getSerialNo();
                    LogUtil.i(TAG, "SerialNo : " + serialNo);

                    JSONObject json = new JSONObject();
                    json.put("serialNo", serialNo);

                    jsCallback("S", json);
                } catch (SSCException e) {
                    LogUtil.e(TAG, "err code : " + e.getCode() + " / err msg : " + e.getMessage());

                    jsCallback("F", "", String.valueOf(e.getCode()), e.getMessage());
                } catch (JSONException e) {
                    LogUtil.e(TAG, "err msg : " + e.getMessage());

                    jsCallback("F", "", "", e.getMessage());
                }
            }
        });
    }

    /**
     * Sends every entry of "params" as a string to the given URL through mNetworkListener. An
     * empty url sends no request and no callback.
     */
    public void getExportDomainSend(JSONObject param, String callback) {
        mCallback = callback;

        String url = "";
        if (param.has("url")) url = param.optString("url");

        if (!StringUtil.isEmptyString(url)) {
            HashMap<String, String> sendParam = new HashMap<>();
            if (param.has("params")) {
                JSONObject params = param.optJSONObject("params");

                try {
                    Iterator iteratorObj = params.keys();
                    while (iteratorObj.hasNext()) {
                        String key = (String) iteratorObj.next();
                        // params.get(key).toString() turns nested values into their JSON text. For
                        // example, {"a":1,"b":{"c":2}} sends "1" and "{\"c\":2}".
                        LogUtil.e(TAG, "getExportDomainSend : " + key + " // " + params.get(key).toString());

                        sendParam.put(key, params.get(key).toString());
                    }
                } catch (JSONException e) {
                    LogUtil.e(TAG, "Exception ", e);
                }
            }

            LogUtil.e(TAG, "getExportDomainSend : " + sendParam);

            sendNetworkRequest(url, sendParam, mNetworkListener);
        }
    }

    private NetworkListener mNetworkListener = new NetworkListener() {
        @Override
        public void preStart(NetworkData networkData) {
            // Unlike mNetworkExtendsListener, this listener always shows and dismisses the
            // progress dialog.
            showProgressDialog();
        }

        @Override
        public void doInBackground(NetworkData networkData) {

        }

        @Override
        public void onSuccess(NetworkData networkData) {
            dismissProgressDialog();

            JSONObject baseResult = networkData.getResult();

            LogUtil.d(TAG, "result : " + baseResult.toString());

            // The full server response goes back as the param object, with no check of its header.
            jsCallback("S", baseResult);
        }

        @Override
        public void onError(NetworkData networkData) {
            dismissProgressDialog();

            LogUtil.d(TAG, "onError result : " + networkData.getErrorMessage());

            jsCallback("F", "", networkData.getErrorCode(), networkData.getErrorMessage());
        }
    };

    @Override
    public void onClick(View view) {
        super.onClick(view);

        // Both console buttons toggle the panel.
        switch (view.getId()) {
            case R.id.btnConsole:
            case R.id.btnConsoleClose:
                setConsoleMsg();
                break;
        }
    }

    /**
     * Toggles the console panel. Closing it also clears the accumulated text.
     */
    public void setConsoleMsg() {
        if (isConsoleMsg) {
            isConsoleMsg = false;
            layoutConsole.setVisibility(View.GONE);

            mConsoleMsg = "";
            tvConsoleMsg.setText(mConsoleMsg);
        } else {
            isConsoleMsg = true;
            layoutConsole.setVisibility(View.VISIBLE);
        }
    }

    public void setConsoleMsg(String msg) {
        if (isConsoleMsg) {
            mConsoleMsg += msg + "\n";
            tvConsoleMsg.setText(mConsoleMsg);

            // The top of line lineCount is the bottom of the last line. Subtracting the view
            // height gives the overflow; for example, 600 − 400 scrolls by 200, and 300 − 400
            // scrolls back to 0.
            int scrollAmount = tvConsoleMsg.getLayout().getLineTop(tvConsoleMsg.getLineCount())
                    - tvConsoleMsg.getHeight();
            // if there is no need to scroll, scrollAmount will be <=0
            if (scrollAmount > 0)
                tvConsoleMsg.scrollTo(0, scrollAmount);
            else
                tvConsoleMsg.scrollTo(0, 0);
        }
    }

    /**
     * Fetches the notice settings and returns "Y" only while a notice with ingSvcChk "Y" is
     * active. In that case it also queues an alert that exits the app. Network failures return
     * null.
     */
    private class JsonTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... urls) {
            // 공지 팝업 표시 여부
            String res="N";

            HttpURLConnection urlConnection=null;
            BufferedReader jsonData = null;

            HashMap<String, Object> hashMap=new HashMap<String, Object>();

            try {
                URL url = null;

                url = new URL(AppDefine.MsgPopUrl);

                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.connect();
                InputStream stream = urlConnection.getInputStream();
                jsonData = new BufferedReader(new InputStreamReader(stream));
                String data;
                StringBuffer buffer = new StringBuffer();
                while ((data = jsonData.readLine()) != null){
                    buffer.append(data + "\n");
                }

                //버퍼의 문자열을 스트링으로 변환
                String jsonData2 = buffer.toString();
                try {
                    JSONObject jObject = new JSONObject(jsonData2);
                    // The response must have ingSvcChk, startDtim, endDtim and msg. A missing key
                    // throws JSONException and leaves res at "N".
                    String ingSvcChk = jObject.get("ingSvcChk").toString();
                    String startDtim = jObject.get("startDtim").toString();
                    String endDtim = jObject.get("endDtim").toString();
                    // Stored in a field, so the alert runnable can read it on the UI thread.
                    msg_result = jObject.get("msg").toString();

                    //현재시간 가져오기
                    String tmpnow = new SimpleDateFormat("yyyyMMddHHmm").format(new Date());

                    // The current time is formatted to minutes and parsed back, so it compares
                    // with the minute-precision start and end times. A parse failure leaves both
                    // comparisons at 0, and no notice is shown.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmm");
                    Date now_dt = null;
                    Date start_dt = null;
                    Date end_dt = null;
                    int start_int = 0;
                    int end_int = 0;

                    try {
                        now_dt = formatter.parse(tmpnow);
                        start_dt = formatter.parse(startDtim);
                        end_dt = formatter.parse(endDtim);
                        start_int = now_dt.compareTo(start_dt);
                        end_int = now_dt.compareTo(end_dt);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    //현재시간이 공지 시작시간 이후이고 종료시간 이전이면
                    if(start_int > 0 && end_int <= 0){
                        if(end_int < 0){
                            if("Y".equals(ingSvcChk)){
                                res="Y";

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showAlertDialog(msg_result, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                exitApp();
                                            }
                                        });
                                    }
                                });
                            }

                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                // I/O failures return null. onCreate treats null like "N" and goes on with the
                // integrity check.
                res = null;
            } catch (FileNotFoundException e){
                e.printStackTrace();
                res = null;
            } catch (IOException e) {
                e.printStackTrace();
                res = null;
            }finally {
                if(urlConnection != null) urlConnection.disconnect();
                try {
                    if(jsonData != null) jsonData.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return res;
        }
        protected void onPostExecute(Boolean result){

        }
    }

    /**
     * Fetches one service flag and stores it as the QUAVIFEN_CHK preference. "N" is stored as "N"
     * and any other value as "Y"; on failure the preference is left unchanged.
     */
    private  class JsonTask2 extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... urls) {
            HttpURLConnection urlConnection=null;
            BufferedReader jsonData = null;

            try {
                URL url = null;

                url = new URL(AppDefine.QuavifenChk);

                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.connect();
                InputStream stream = urlConnection.getInputStream();
                jsonData = new BufferedReader(new InputStreamReader(stream));
                String data;
                StringBuffer buffer = new StringBuffer();

                while ((data = jsonData.readLine()) != null){
                    buffer.append(data + "\n");
                }

                //버퍼의 문자열을 스트링으로 변환
                String jsonData2 = buffer.toString();
                try {
                    JSONObject jObject = new JSONObject(jsonData2);
                    String ingSvcChk = jObject.get("isQuavifenSvcChk").toString();

                    if("N".equals(ingSvcChk)){
                        XApplication.getInstance().getPreference().setString("QUAVIFEN_CHK","N");
                    }else{
                        XApplication.getInstance().getPreference().setString("QUAVIFEN_CHK","Y");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e){
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if(urlConnection != null) urlConnection.disconnect();
                try {
                    if(jsonData != null) jsonData.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    /**
     * Starts the asynchronous check and returns false straight away. The page load happens in
     * AppIronTask.onPostExecute, not through this return value.
     */
    boolean checkAuthAppIron() {
        AppIronTask aTask = new AppIronTask();
        aTask.execute();

        return false;
    }

    /**
     * Runs the integrity check synchronously on the calling thread. On a result, it stores the
     * session id and token in global data.
     */
    boolean checkAuthApp(){
        AppIron appIron = AppIron.getInstance(getApplicationContext());
        AppIronResult result = null;
        try {
            // 기기/앱 검증을 수행하고 그 결과를 반환합니다.
            result = appIron.authenticateApp(AppDefine.AppIronServer, 30000);
        } catch (AppIronException e) {
            e.printStackTrace();
        }
        if(result != null) {
            String sessionId = appIron.getSessionId();
            String token = appIron.getToken();
            XApplication.setGlobalData("APPIRON_SESSIONID", sessionId);
            XApplication.setGlobalData("APPIRON_TOKEN", token);
        }

        String appironResult = "0000".equals(result) ? "정상 처리 되었습니다." :
                ("9001".equals(result) ? "변조 된 앱입니다."
                : ("9002".equals(result) ? "루팅 된 장비입니다."
                : ("9003".equals(result) ? "변조된 앱 입니다(lib)."
                : ("9004".equals(result) ? "블랙앱이 설치 된 장비입니다."
                : "기타 오류가 발생하였습니다. " + result))));

        // A null result, for example after an exception, shows a blocking alert whose button exits
        // the app, and the method returns false.
        if (result == null) {
            String tMessage = appironResult;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showAlertDialog(tMessage, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            exitApp();
                        }
                    });
                }
            });

            return false;
        }

        return true;
    }

    /**
     * Runs the integrity check off the UI thread and either exits the app with a message or stores
     * the session and loads the first page. onPreExecute builds trust managers from the bundled
     * chain1.pem before the check starts.
     */
    class AppIronTask extends AsyncTask<Void, Void, AppIronResult> {
        private AppIronException mAppIronException;
        private ProgressDialog mProgressDialog;
        private TrustManager[] mTrustManager;

        @Override
        protected void onPreExecute() {
            generateTrustManagers();
        }

        @Override
        protected AppIronResult doInBackground(Void... voids) {
            AppIron appIron = AppIron.getInstance(WebViewActivity.this);
            AppIronResult pAppIronResult = null;
            try {
                // 기기/앱 검증을 수행하고 그 결과를 반환합니다.
                pAppIronResult = appIron.authenticateApp(AppDefine.AppIronServer, 30000);
            } catch (AppIronException e) {
                e.printStackTrace();

                mAppIronException = e;
            }

            return pAppIronResult;
        }

        @Override
        protected void onPostExecute(AppIronResult pAppIronResult) {
            if (mAppIronException != null) {
                LogUtil.i("DEV-TEST", "### 앱아이언 오류 - pAppIronResult : " + pAppIronResult);
                LogUtil.i("DEV-TEST", "### 앱아이언 오류 - mAppIronException.getErrorCode() : " + mAppIronException.getErrorCode());

                String tMessage = "";

                // Integer division groups codes in hundreds. For example, 1103 / 100 = 11, so
                // every code from 1100 to 1199 gets the network message.
                if(mAppIronException.getErrorCode() / 100 == 11){
                    tMessage = "네트워크에 연결할 수 없습니다. 잠시 후 다시 시도해주세요.";
                    //네트워크 오류팝업
                } else if(mAppIronException.getErrorCode() == 8000){
                    tMessage = "기타 오류가 발생하였습니다. ["+ mAppIronException.getErrorCode() + "]";
                } else if(mAppIronException.getErrorCode() == 9001){
                    tMessage = "변조 된 앱입니다. ["+ mAppIronException.getErrorCode() + "]";
                } else if(mAppIronException.getErrorCode() == 9002){
                    tMessage = "루팅 된 장비입니다. ["+ mAppIronException.getErrorCode() + "]";
                } else if(mAppIronException.getErrorCode() == 9003){
                    tMessage = "변조된 앱 입니다(lib). ["+ mAppIronException.getErrorCode() + "]";
                } else if(mAppIronException.getErrorCode() == 9004){
                    tMessage = "블랙앱이 설치 된 장비입니다. ["+ mAppIronException.getErrorCode() + "]";
                } else {
                    tMessage = "무결성 검증에 실패했습니다. ["+ mAppIronException.getErrorCode() + "]";
                }

                String tmpMessage = tMessage;
                // The dialog's only button dismisses it and exits the app, so a failed check never
                // reaches the page load below.
                showAlertDialog(tmpMessage, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissAlertDialog();
                        exitApp();
                    }
                });

                return;
            }

            String sessionId = pAppIronResult.getSessionId();
            String token = pAppIronResult.getToken();

            // On success, the session id and token are published in global data for other code to
            // read.
            XApplication.setGlobalData("APPIRON_SESSIONID", sessionId);
            XApplication.setGlobalData("APPIRON_TOKEN", token);

            LogUtil.i("DEV-TEST", "### 앱아이언 정상 001");

            // The load is handed to runOnUiThread from a new thread, so loadUrl still runs on the
            // UI thread.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.i("DEV-TEST", "### 앱아이언 정상 002");
                            mWebView.loadUrl(mLoadUrl);
                        }
                    });
                }
            });

            thread.start();
        }

        /**
         * Builds an X.509 certificate from the asset and stores it under the alias "ca" in an
         * empty key store of the default type. The default factory's trust managers are then
         * created from that store. Any failure leaves mTrustManager null, and the stream is always
         * closed.
         */
        private void generateTrustManagers() {
            InputStream trustStream = null;
            try {
                // Load CAs from an InputStream
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                trustStream = getAssets().open("chain1.pem");

                Certificate ca = cf.generateCertificate(trustStream);

                // Create a KeyStore containing our trusted CAs
                String keyStoreType = KeyStore.getDefaultType();
                KeyStore keyStore = KeyStore.getInstance(keyStoreType);
                keyStore.load(null, null);
                keyStore.setCertificateEntry("ca", ca);

                // Create a TrustManager that trusts the CAs in our KeyStore
                String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
                TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
                tmf.init(keyStore);

                mTrustManager = tmf.getTrustManagers();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (trustStream != null) {
                    try {
                        trustStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private static void printDumpReferenceTables(String tag) {
        Log.d("REFERENCE TABLE DUMP", "=============================== " + tag);
        ClassLoader classLoader = WebViewActivity.class.getClassLoader();
        Class<?> vmDebug = null;
        try {
            vmDebug = classLoader.loadClass("dalvik.system.VMDebug");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            vmDebug.getMethod("dumpReferenceTables").invoke(null);
        } catch (NoSuchMethodException ex) {
            System.err.println("Found VMDebug but not dumpReferenceTables method");
            ex.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        Log.d("REFERENCE TABLE DUMP", "=============================== " + tag);
    }

}
