/*
 * Serves as the base of the app's screens, keeping per-screen state for one alert, one progress
 * dialog, one speech recognizer and three hooks. The back-press and activity-result hooks are
 * cleared just before they run. The permission hook stays set. Navigation ends in WebViewActivity,
 * which is reused through SINGLE_TOP and CLEAR_TOP, and every other screen finishes once it has
 * started it. One static field is shared by all screens: the screen that callOneShotCloseActivity
 * finishes. Server requests are built into NetworkData objects and handed to the NetworkLoader
 * singleton. The antivirus checks can be called from any thread, because showAlertDialog moves
 * itself onto the UI thread.
 */
package kr.co.cu.onbank.common;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.nortevia.xecure.XApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kr.co.cu.commonmodule.define.DefineType;
import kr.co.cu.commonmodule.define.NetworkUrlDefine;
import kr.co.cu.commonmodule.interfaces.OnActivityResultListener;
import kr.co.cu.commonmodule.interfaces.OnRequestPermissionsResultListener;
import kr.co.cu.commonmodule.interfaces.OnSTTResultListener;
import kr.co.cu.commonmodule.utils.LogUtil;
import kr.co.cu.onbank.R;
import kr.co.cu.onbank.network.NetworkData;
import kr.co.cu.onbank.network.NetworkDataDownloader;
import kr.co.cu.onbank.network.NetworkDataMultipart;
import kr.co.cu.onbank.network.NetworkLoader;
import kr.co.cu.onbank.network.listener.NetworkDownloadListener;
import kr.co.cu.onbank.network.listener.NetworkExtendsListener;
import kr.co.cu.onbank.network.listener.NetworkListener;
import kr.co.cu.onbank.plugins.mtranskey.mTransKeyPlugin;
import kr.co.cu.onbank.push.INIPushAgentSender;
import kr.co.cu.onbank.utils.PreferenceUtil;
import kr.co.cu.onbank.utils.StringUtil;
import kr.co.cu.onbank.view.WebViewActivity;
import kr.co.cu.onbank.view.interfaces.BackPressedListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the app's screens: alerts and progress, fragments over the content, permissions,
 * result and back-press hooks, navigation back to the web, native server requests and the
 * antivirus checks.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = BaseActivity.class.getSimpleName();

    // 카메라 권한
    public final static String[] permissionsCamera = new String[]{Manifest.permission.CAMERA};
    // 위치 권한
    public final static String[] permissionsLocation = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
    };
    // 영상통화 권한
    public final static String[] permissionsVideoCall = new String[]{
            Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO
    };

    /** Taken by onBackPressed before the screen's own handling. */
    public BackPressedListener mBackPressedListener;
    /**
     * Unlike the other two hooks, this one is not cleared after use, so it sees every permission
     * result until it is replaced.
     */
    public OnRequestPermissionsResultListener mOnRequestPermissionsResultListener;
    /**
     * One-shot: onActivityResult clears it before calling it, so a screen waiting for several
     * results must set it again each time.
     */
    protected OnActivityResultListener mOnActivityResultListener;

    /**
     * Default holder for this screen's custom dialogs. Passing the same AlertUtil to
     * showCustomDialog makes a new dialog replace the one shown before.
     */
    protected AlertUtil alert = new AlertUtil();

    /** The screen that closes when a flow started from it completes (callOneShotCloseActivity). */
    private static Activity mOneShotCloseActivity;

    /**
     * The single alert of this screen. showAlertDialog dismisses the previous alert before
     * building a new one.
     */
    private AlertDialog mAlertDialog;
    /**
     * Read and written only inside runOnUiThread blocks, so show and dismiss calls from other
     * threads do not race.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Created by startSTT. It is destroyed when the next recognition starts or in onDestroy.
     */
    private SpeechRecognizer mSpeechRecognizer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // The recognizer is released before super.onDestroy so that its connection to the
        // recognition service does not outlive the screen.
        if (mSpeechRecognizer != null) {
            mSpeechRecognizer.destroy();
            mSpeechRecognizer = null;
        }
        super.onDestroy();
    }

    /**
     * Does nothing here. Subclasses that register this activity as a click listener override it.
     */
    @Override
    public void onClick(View v) {
    }

    public XApplication getBaseApplication() {
        return XApplication.getInstance();
    }

    public PreferenceUtil getPreference() {
        return XApplication.getInstance().getPreference();
    }

    // region ================================= 화면 이동

    public void exitApp() {
        // killProcess ends the process immediately, so the antivirus service is stopped and the
        // task's activities are finished before it.
        getBaseApplication().mVaccineServiceStop();
        ActivityCompat.finishAffinity(this);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void restartApp(Context context) {
        restartApp(context, null, null);
    }

    /**
     * Starts the app again from its launcher, carrying a deep-link action and parameter.
     */
    public void restartApp(Context context, String action, String param) {
        // NEW_TASK lets a non-activity context start the screen, and CLEAR_TASK drops the old
        // stack so the launcher screen is alone. A null action or param adds no extra.
        Intent intent = new Intent(context, XApplication.mMainActivityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (action != null) intent.putExtra("SCHEME_ACTION", action);
        if (param != null) intent.putExtra("SCHEME_PARAM", param);
        context.startActivity(intent);
    }

    public void goMain() {
        goWebView(DefineType.MovePage.INTRO.getPage());
    }

    public void goLogin() {
        goWebView(DefineType.MovePage.AUTH.getPage());
    }

    public void goWebView(String menuId) {
        goWebView(menuId, "");
    }

    public void goWebView(String menuId, String param) {
        goWebView(menuId, param, "");
    }

    /**
     * Brings the main web view to the front and has the web move to the page.
     */
    public void goWebView(String menuId, String param, String type) {
        Intent intent = new Intent(this, WebViewActivity.class);
        // If a WebViewActivity is already in the stack, the screens above it close and that
        // instance receives the intent instead of a new one being made. A null param or type is
        // sent as an empty string.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(WebViewActivity.MENU_ID, menuId);
        intent.putExtra(WebViewActivity.MENU_PARAM, param == null ? "" : param);
        intent.putExtra(WebViewActivity.MENU_TYPE, type == null ? "" : type);
        startActivity(intent);
        // Any other screen finishes so that it is not left behind the web view. The web view
        // itself must stay, since it is the target.
        if (!(this instanceof WebViewActivity)) {
            finish();
        }
    }

    /**
     * Hands a deep-link action to the web after login: the web gets the action, its parameter
     * and the login result as a call from the mobile web.
     */
    public void goSchemeAction(String action, String param, boolean isGoally, String loginParam) {
        // The stored deep-link values are dropped because they now travel inside the JSON handed
        // to the web.
        XApplication.removeGlobalData("SCHEME_ACTION");
        XApplication.removeGlobalData("SCHEME_PARAM");
        JSONObject json = new JSONObject();
        try {
            json.put("SCHEME_ACTION", action);
            json.put("SCHEME_PARAM", param);
            json.put("isGoally", isGoally);
            // loginParam must be JSON object text. For text such as "abc", the JSONException is
            // logged and the JSON keeps only SCHEME_ACTION, SCHEME_PARAM and isGoally.
            if (StringUtil.isNotEmpty(loginParam)) json.put("loginParam", new JSONObject(loginParam));
        } catch (JSONException e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }
        goWebView(DefineType.MovePage.CALLED_FROM_MOBILE_WEB.getPage(), json.toString());
    }

    /**
     * Opens the certificate centre of the web (joint or financial certificate) in a mode.
     */
    public void goCertCenter(String certType, String mode) {
        JSONObject json = new JSONObject();
        try {
            json.put("mode", mode);
        } catch (JSONException e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }
        // Only the exact text "finCert" opens FINCERT_CENTER. "fincert", null or any other value
        // opens CERT_CENTER. Either way the param is JSON like {"mode":"..."}.
        goWebView("finCert".equals(certType) ? DefineType.MovePage.FINCERT_CENTER.getPage()
                : DefineType.MovePage.CERT_CENTER.getPage(), json.toString());
    }

    /**
     * Ends the session: the login state and the user's data go, and the main page shows again.
     */
    public void logout() {
        // The logout flag is set first, then the user info, login flag and session id are removed,
        // and the web view's session cookies are cleared with no completion callback.
        XApplication.isLogout = true;
        XApplication.removeGlobalData("ONBANK_USER_INFO");
        XApplication.removeGlobalData("PREF_LOGIN_YN");
        XApplication.removeGlobalData("CookieSessionID");
        android.webkit.CookieManager.getInstance().removeSessionCookies(null);
        goMain();
    }

    public void setOneShotCloseActivity(Activity activity) {
        mOneShotCloseActivity = activity;
    }

    public void callOneShotCloseActivity() {
        // A screen never finishes itself here. If it is the stored screen, it stays open, but the
        // field is still reset to null.
        if (mOneShotCloseActivity != null && mOneShotCloseActivity != this) {
            mOneShotCloseActivity.finish();
        }
        mOneShotCloseActivity = null;
    }

    /**
     * Whether the flow that this screen started has completed and closed it.
     */
    public boolean checkTrYn() {
        // True only while this screen is finishing and is not the stored one-shot screen. For
        // example, after another screen calls callOneShotCloseActivity, the stored screen is
        // finishing and the field is null, so it returns true there.
        return mOneShotCloseActivity != this && isFinishing();
    }

    // endregion

    // region ================================= 알림창

    public void showAlertDialog(int resId) {
        // An id of 0 or below shows nothing.
        if (resId > 0) showAlertDialog(getString(resId));
    }

    public void showAlertDialog(int resId, View.OnClickListener listener) {
        if (resId > 0) showAlertDialog(getString(resId), listener);
    }

    public void showAlertDialog(String message) {
        showAlertDialog(message, "", null);
    }

    public void showAlertDialog(String message, View.OnClickListener listener) {
        showAlertDialog(message, "", listener);
    }

    public void showAlertDialog(String message, String btnNameConfirm, View.OnClickListener listener) {
        showAlertDialog(message, btnNameConfirm, listener, "", null);
    }

    /**
     * One alert at a time, as IntroActivity's: the confirm button runs its listener (or closes),
     * the cancel button shows only with a name. Callable from any thread.
     */
    public void showAlertDialog(final String message, final String btnNameConfirm, final View.OnClickListener listenerConfirm,
                                final String btnNameCancel, final View.OnClickListener listenerCancel) {
        // Views may only be built on the main thread, so calls from other threads are reposted
        // there with the same arguments and return at once.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(() -> showAlertDialog(message, btnNameConfirm, listenerConfirm, btnNameCancel, listenerCancel));
            return;
        }
        // The previous alert is dismissed first to keep at most one. The finishing check then
        // stops a window being shown on a closing screen.
        dismissAlertDialog();
        if (isFinishing()) return;

        mAlertDialog = new AlertDialog.Builder(this, R.style.RoundAlertDialogStyle).create();
        View dialogView = View.inflate(this, R.layout.popup_alert_common, null);
        TextView messageView = dialogView.findViewById(R.id.tvMessage);
        Button btnCancel = dialogView.findViewById(R.id.btnCancel);
        Button btnConfirm = dialogView.findViewById(R.id.btnConfirm);

        // A final local is captured so the close actions dismiss this dialog even after
        // mAlertDialog points to a newer one.
        final AlertDialog dialog = mAlertDialog;
        // A given listener replaces the close action, so it must dismiss the alert itself, as
        // checkServerError does with dismissAlertDialog.
        btnConfirm.setOnClickListener(listenerConfirm != null ? listenerConfirm : v -> dialog.dismiss());
        // A null or empty cancel name hides the cancel button, and listenerCancel is then unused.
        if (StringUtil.isEmptyString(btnNameCancel)) {
            btnCancel.setVisibility(View.GONE);
        } else {
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setOnClickListener(listenerCancel != null ? listenerCancel : v -> dialog.dismiss());
        }
        messageView.setText(message);
        // A null or empty confirm name falls back to the R.string.confirm text.
        btnConfirm.setText(StringUtil.isEmptyString(btnNameConfirm) ? getString(R.string.confirm) : btnNameConfirm);
        btnCancel.setText(btnNameCancel);

        mAlertDialog.setView(dialogView);
        // Neither the back key nor a touch outside closes the alert; only its buttons can.
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.setCancelable(false);
        mAlertDialog.show();
    }

    public void dismissAlertDialog() {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }
    }

    public void showProgressDialog() {
        runOnUiThread(() -> {
            // A second call while the dialog shows does nothing. Repeated shows therefore do not
            // stack, and one dismiss closes it however many shows came before.
            if (isFinishing() || (mProgressDialog != null && mProgressDialog.isShowing())) return;
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        });
    }

    public void dismissProgressDialog() {
        runOnUiThread(() -> {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            // Cleared so the next showProgressDialog builds a fresh dialog.
            mProgressDialog = null;
        });
    }

    /**
     * The same cancelable flag controls both the back key and touches outside the dialog.
     */
    private Dialog frameless(View contentView, boolean cancelable, DialogInterface.OnDismissListener listener) {
        Dialog dialog = new Dialog(this, R.style.CustomAlertNoFrame);
        dialog.setContentView(contentView);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.setOnDismissListener(listener);
        return dialog;
    }

    /**
     * Shows a custom view as a frameless, centred dialog held by alert.
     */
    public void showCustomDialog(AlertUtil alert, View contentView, boolean cancelable, DialogInterface.OnDismissListener listener) {
        Dialog dialog = frameless(contentView, cancelable, listener);
        if (dialog.getWindow() != null) {
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            dialog.getWindow().setAttributes(layoutParams);
            // Dims the screen behind the dialog to half.
            dialog.getWindow().setDimAmount(0.5f);
        }
        alert.showDialog(dialog);
    }

    /**
     * The same dialog at the bottom of the screen, sliding in.
     */
    public void showAnimCustomDialog(AlertUtil alert, View contentView, boolean cancelable, DialogInterface.OnDismissListener listener) {
        Dialog dialog = frameless(contentView, cancelable, listener);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().setDimAmount(0.5f);
        }
        // The slide-in starts on the content view just before the dialog is shown.
        contentView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.animation_slide_in_bottom));
        alert.showDialog(dialog);
    }

    /**
     * Holds at most one custom dialog and dismisses it before showing the next one.
     */
    public static class AlertUtil {

        private Dialog alert;

        void showDialog(Dialog alert) {
            // The held dialog, if any, is dismissed before the new one takes its place and is
            // shown.
            cancel();
            this.alert = alert;
            this.alert.show();
        }

        public void cancel() {
            if (this.alert != null) {
                this.alert.dismiss();
            }
        }
    }

    // endregion

    // region ================================= 프래그먼트

    public void showFragment(Fragment fragment) {
        showFragment(fragment, R.anim.animation_slide_in_bottom, R.anim.animation_slide_out_bottom);
    }

    /**
     * Shows a fragment over the whole content (android.R.id.content).
     */
    public void showFragment(Fragment fragment, int enterAnim, int exitAnim) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The same animations are used when the fragment is popped again with back.
        transaction.setCustomAnimations(enterAnim, exitAnim, enterAnim, exitAnim);
        // The class name is both the tag and the back-stack name; closeFragment(Fragment) relies
        // on this name.
        transaction.add(android.R.id.content, fragment, fragment.getClass().getName());
        transaction.addToBackStack(fragment.getClass().getName());
        // Allows the commit after the activity state has been saved; the transaction can then be
        // lost if the activity is recreated.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Closes the top fragment; false when none is shown.
     */
    public boolean closeFragment() {
        FragmentManager manager = getSupportFragmentManager();
        // Returns false with an empty back stack. Otherwise it pops the top entry, which
        // popBackStack does asynchronously.
        if (manager.getBackStackEntryCount() == 0) return false;
        manager.popBackStack();
        return true;
    }

    public void closeFragment(Fragment fragment) {
        if (fragment == null || !fragment.isAdded()) return;
        // Pops down to and including the back-stack entry named by the fragment's class, so
        // fragments added after it close too.
        getSupportFragmentManager().popBackStack(fragment.getClass().getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public void closeFragmentAll() {
        // A null name with INCLUSIVE pops the whole back stack.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    // endregion

    // region ================================= 리스너, 권한

    public void setBackPressedListener(BackPressedListener listener) {
        mBackPressedListener = listener;
    }

    public void setOnActivityResultListener(OnActivityResultListener listener) {
        mOnActivityResultListener = listener;
    }

    public void setOnRequestPermissionsResultListener(OnRequestPermissionsResultListener listener) {
        mOnRequestPermissionsResultListener = listener;
    }

    @Override
    public void onBackPressed() {
        // The listener is cleared before it runs, so it catches only one back press unless it
        // registers again. Without one, an open secure keypad closes first, and only when none is
        // shown does the default back action run.
        if (mBackPressedListener != null) {
            BackPressedListener listener = mBackPressedListener;
            mBackPressedListener = null;
            listener.onBackPressed();
        } else if (!hideTransKeyPad()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mOnActivityResultListener != null) {
            // super runs first, then the listener is cleared and called once.
            OnActivityResultListener listener = mOnActivityResultListener;
            mOnActivityResultListener = null;
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mOnRequestPermissionsResultListener != null) {
            mOnRequestPermissionsResultListener.onResult(requestCode, permissions, grantResults);
        }
    }

    public boolean checkPermission(String[] permissions) {
        // Uses request code 1000 when the caller gives none.
        return checkPermission(permissions, 1000);
    }

    /**
     * Asks for the permissions not yet granted; true when all are granted already.
     */
    public boolean checkPermission(String[] permissions, int requestCode) {
        List<String> requests = new ArrayList<>();
        for (String p : permissions) {
            // Only the permissions not yet granted are asked for. For example, with camera granted
            // and audio not, just RECORD_AUDIO is requested and false is returned, and the answer
            // arrives later in onRequestPermissionsResult.
            if (ActivityCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                requests.add(p);
            }
        }
        if (requests.isEmpty()) return true;
        ActivityCompat.requestPermissions(this, requests.toArray(new String[0]), requestCode);
        return false;
    }

    // endregion

    // region ================================= 키보드, 보안키패드

    /**
     * Closes the secure keypad of the web; false when none is shown.
     */
    public boolean hideWebTransKeyPad() {
        // The keypad control is a static field of the plugin, so this sees the keypad whichever
        // screen opened it.
        if (mTransKeyPlugin.mTransKeyCtrl != null && mTransKeyPlugin.mTransKeyCtrl.isShown()) {
            mTransKeyPlugin.mTransKeyCtrl.finishTransKey(false);
            return true;
        }
        return false;
    }

    public boolean hideTransKeyPad() {
        // onBackPressed asks this before the default back action.
        return hideWebTransKeyPad();
    }

    public void hideInputKeyboard() {
        View view = getCurrentFocus();
        // Nothing happens when no view has focus.
        if (view != null) hideInputKeyboard(view);
    }

    public void hideInputKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void showInputKeyboard(View view) {
        // Focus is requested first so the keyboard has a view to type into.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public int dpToPx(int dp) {
        // applyDimension multiplies by the screen density and the cast drops the fraction. For
        // example, 16 dp at density 2.625 gives 42.0, so 42 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public Animation slideIn() {
        return AnimationUtils.loadAnimation(this, R.anim.animation_slide_in_bottom);
    }

    // endregion

    // region ================================= 음성인식, 통계

    /**
     * Listens once for speech and hands the recognised texts to the listener.
     */
    public void startSTT(final OnSTTResultListener listener) {
        runOnUiThread(() -> {
            // When no recognition service exists, the listener gets onError and no recognizer is
            // created.
            if (!SpeechRecognizer.isRecognitionAvailable(this)) {
                listener.onError("speech recognition is not available");
                return;
            }
            // Any earlier recognizer is destroyed so that only one listens at a time.
            if (mSpeechRecognizer != null) mSpeechRecognizer.destroy();
            mSpeechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
            mSpeechRecognizer.setRecognitionListener(new RecognitionListener() {
                @Override public void onReadyForSpeech(Bundle params) { }
                @Override public void onBeginningOfSpeech() { }
                @Override public void onRmsChanged(float rmsdB) { }
                @Override public void onBufferReceived(byte[] buffer) { }
                @Override public void onEndOfSpeech() { }
                @Override public void onPartialResults(Bundle partialResults) { }
                @Override public void onEvent(int eventType, Bundle params) { }

                @Override
                public void onError(int error) {
                    listener.onError("speech recognition error " + error);
                }

                @Override
                public void onResults(Bundle results) {
                    ArrayList<String> texts = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                    // A missing or empty result list is reported as the error "no speech";
                    // otherwise all candidate texts go to the listener.
                    if (texts == null || texts.isEmpty()) listener.onError("no speech");
                    else listener.onResult(texts);
                }
            });
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            // Free-form recognition in Korean.
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ko-KR");
            mSpeechRecognizer.startListening(intent);
        });
    }

    /**
     * Screen statistics. The analytics service is not part of this build: the screen is logged.
     */
    public void sendAnalytics(String screenId, String screenName) {
        // Only writes a log line; nothing is sent anywhere.
        LogUtil.i(TAG, "analytics screen " + screenId + " " + screenName);
    }

    /**
     * Statistics of a native screen, by its screen code.
     */
    public void sendJavaScriptGA(String screenCode) {
        // The screen name is the activity's simple class name.
        sendAnalytics(screenCode, getClass().getSimpleName());
    }

    // endregion

    // region ================================= 통신

    public void sendNetworkRequest(NetworkUrlDefine url, HashMap<String, String> params, NetworkListener listener) {
        NetworkData networkData = new NetworkData();
        networkData.setNetworkUrl(url);
        sendNetworkRequest(networkData, params, listener);
    }

    public void sendNetworkRequest(String url, HashMap<String, String> params, NetworkListener listener) {
        NetworkData networkData = new NetworkData();
        networkData.setStringUrl(url);
        sendNetworkRequest(networkData, params, listener);
    }

    private void sendNetworkRequest(NetworkData networkData, HashMap<String, String> params, NetworkListener listener) {
        networkData.setContext(this);
        // A null params map becomes an empty one, and errors are handled in the COMMON way.
        networkData.setRequestParams(params == null ? new HashMap<String, String>() : params);
        networkData.setErrorHandleType(NetworkData.ErrorHandleType.COMMON);
        networkData.setNetworkListener(listener);
        NetworkLoader.getInstance().sendRequest(networkData);
    }

    public void sendNetWorkRequestMultipart(NetworkUrlDefine url, HashMap<String, String> params, HashMap<String, File> files,
                                            NetworkExtendsListener listener, boolean showProgress) {
        NetworkDataMultipart networkData = new NetworkDataMultipart();
        networkData.setContext(this);
        networkData.setNetworkUrl(url);
        networkData.setRequestParams(params);
        // The files are copied into a map of Object values. A null files map makes the HashMap
        // copy constructor throw NullPointerException.
        networkData.setFiles(new HashMap<String, Object>(files));
        networkData.setNetworkListener(listener);
        // The progress dialog is shown only on request, and before the request goes out.
        if (showProgress) showProgressDialog();
        NetworkLoader.getInstance().sendRequestMultipart(networkData);
    }

    public void sendNetWorkRequestPdfDownloader(String url, HashMap<String, String> params, NetworkDownloadListener listener) {
        NetworkDataDownloader networkData = new NetworkDataDownloader();
        networkData.setContext(this);
        networkData.setStringUrl(url);
        // A null params map becomes an empty one, as in sendNetworkRequest.
        networkData.setRequestParams(params == null ? new HashMap<String, String>() : params);
        networkData.setNetworkListener(listener);
        NetworkLoader.getInstance().sendNetWorkRequestDownloader(networkData);
    }

    /**
     * Server errors that end the session: the user is told and the app goes back to its main
     * page. True when the code was one of them.
     */
    public boolean checkServerError(String code, String msg) {
        // Only SESSION_TIMEOUT and NOT_LOGIN are handled. For example, "E001" returns false and
        // shows nothing, while "NOT_LOGIN" shows the alert and returns true.
        if (!"SESSION_TIMEOUT".equals(code) && !"NOT_LOGIN".equals(code)) {
            return false;
        }
        // An empty msg falls back to the error_server text. Confirming closes the alert and then
        // logs out, which brings the main page back.
        showAlertDialog(StringUtil.isEmptyString(msg) ? getString(R.string.error_server) : msg, v -> {
            dismissAlertDialog();
            logout();
        });
        return true;
    }

    // endregion

    // region ================================= 푸시, 백신

    public void pushInfoRegistration() {
        // Registration goes through the push sender with this screen as the context.
        INIPushAgentSender.requestDvcInfoRegistration(this, true);
    }

    public void pushSendToInit() {
        INIPushAgentSender.sendToInit(this);
    }

    /**
     * Starts the antivirus module for the screen: screen capture is blocked and its checks are
     * ready.
     */
    public void mVaccineMiniInit() {
        // The application context is used so the module does not hold on to this screen.
        CommonUtil.initMvaccine(getApplicationContext(), CommonUtil.ROOTING_YES_OR_NO);
    }

    /**
     * Checks for remote-control apps off the UI thread; when one runs the app ends after an alert.
     */
    public void mVaccineCheckRm() {
        // The check runs on a new thread so the UI does not wait. showAlertDialog moves the alert
        // to the main thread by itself, and confirming it exits the app.
        new Thread(() -> {
            if (CommonUtil.ckRmControl(getApplicationContext())) {
                showAlertDialog(getString(R.string.alert_rm_control), v -> exitApp());
            }
        }).start();
    }

    /**
     * The same check in line: true when a remote-control app runs (the alert is then shown).
     */
    public boolean mVaccineCheckRm2() {
        // Runs on the caller's thread, so a call on the main thread blocks the UI until the check
        // ends.
        if (CommonUtil.ckRmControl(getApplicationContext())) {
            showAlertDialog(getString(R.string.alert_rm_control), v -> exitApp());
            return true;
        }
        return false;
    }

    // endregion
}
