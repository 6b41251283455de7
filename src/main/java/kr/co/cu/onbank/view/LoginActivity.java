/*
 * Drives the login screen. It reads which sign-in methods are registered in preferences, picks
 * one, and builds that method's area inside mAuthContents, after a Quavifen queue wait unless
 * QUAVIFEN_CHK turns it off. PIN, finger and pattern get a FIDO prompt through OnePassPlugin; cert
 * gets a stored-certificate list and finCert gets an entry layout. Results from the FIDO prompts,
 * the certificate list and a new intent all pass through callLocation. callLocation sends a
 * CERT_LOGIN or FIDO_LOGIN request handled by the shared mNetworkListener, whose success path ends
 * in resultLogin. mAuthType and mSendData are shared state that steer the layout, the request type
 * and any resend.
 */
package kr.co.cu.onbank.view;

import android.app.KeyguardManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvivia.appiron.android.AppIronException;
import com.quavifen.api.ContinueData;
import com.quavifen.api.Quavifen;
import com.quavifen.api.Property;
import com.nortevia.xecure.XApplication;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import kr.co.cu.commonmodule.define.AppDefine;
import kr.co.cu.commonmodule.define.DefineType;
import kr.co.cu.commonmodule.define.NetworkUrlDefine;
import kr.co.cu.commonmodule.define.ParamDefine;
import kr.co.cu.commonmodule.define.RequestCodeDefine;
import kr.co.cu.commonmodule.interfaces.CertVerificationCallbackListener;
import kr.co.cu.commonmodule.utils.LogUtil;
import kr.co.cu.commonmodule.utils.ResourceUtil;
import kr.co.cu.onbank.R;
import kr.co.cu.onbank.common.BaseActivity;
import kr.co.cu.onbank.network.NetworkData;
import kr.co.cu.onbank.network.listener.NetworkListener;
import kr.co.cu.onbank.plugins.certification.CertPlugin;
import kr.co.cu.onbank.plugins.mtranskey.mTransKeyPlugin;
import kr.co.cu.onbank.plugins.quavifen.QuavifenDialog;
import kr.co.cu.onbank.plugins.onepass.OnePassPlugin;
import kr.co.cu.onbank.plugins.ymobilemonitor.YMobileMonitorPlugin;
import kr.co.cu.onbank.utils.AppVersion;
import kr.co.cu.onbank.utils.DateUtil;
import kr.co.cu.onbank.utils.PreferenceUtil;
import kr.co.cu.onbank.utils.StringUtil;
import kr.co.cu.onbank.view.adapters.CertListAdapter;
import kr.co.cu.onbank.view.custom.TopTitleView;
import kr.co.cu.onbank.widget.WidgetAlarmManager;
import kr.co.cu.onbank.widget.WidgetJobService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so the five method rows in the change panel share onClick.
 * Preferences, dialogs, network sending and page navigation used throughout come from BaseActivity
 * or its ancestors.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = LoginActivity.class.getSimpleName();
    public LoginActivity activity;
    private Context mContext;
    private AppIronException mAppIronException;
    /**
     * Selected method code: "4" pin, "2" finger, "128" pattern, plus "cert" and "finCert", as
     * setAuthType maps them to rows. It decides which layout setLayout builds, which request
     * callLocation sends and what resultLogin saves as PREF_LOGIN_AUTH.
     */
    private String mAuthType = "4";
    /**
     * setAuthType only ever sets these to true, from PREF_REG_AUTH. onClick refuses to switch to
     * pin, finger or pattern while its flag is false, and setTypeCommon picks registered or
     * unregistered texts from them.
     */
    private boolean isRegPin = false, isRegFinger = false, isRegPattern = false, isRegFinCert = false;
    boolean isRegCert = false;
    private ImageView mImgAuth;
    private ViewGroup mLoginLinearLayout, mChangeLayout, mListLayout;
    /**
     * Container for the method-specific layout; setLayout clears it before each rebuild, and the
     * setType methods inflate into it.
     */
    private FrameLayout mAuthContents;
    private TextView mTextAuthType;
    private EditText editPin;
    ImageButton autoCoverImg;
    private CheckBox mCheckAutoLogin;
    /**
     * Created lazily by initOnePass, which only checkAutoLogin calls, and released in onDestroy.
     * Every FIDO prompt in this class goes through it.
     */
    private OnePassPlugin mOnePassPlugin;

    private boolean isRegAvailableFinger = false, isRegAvailablePattern = false;
    private ImageView mPinCheck, mFingerCheck, mPatternCheck, mFincertCheck, mCertCheck;

    private String mMobilLat = "";
    private String mMobilLong = "";
    /**
     * Last successful authentication payload, either the FIDO result JSON or signed certificate
     * data. It is stored before callLocation so that mNetworkListener can resend the same login
     * with an error code.
     */
    private String mSendData = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mContext = activity;
        mVaccineMiniInit();
        // Configures the shared default Property before any Quavifen.BEGIN in setLayout: endpoint
        // from AppDefine, timeout 3 and one retry.
        Property p = Property.getDefaultInstance();
        p.setProtocol(AppDefine.QueueProtocol);
        p.setHost(AppDefine.QueueHost);
        p.setPort(AppDefine.QueuePort);
        p.setTimeout(3);
        p.setRetry(1);

        TopTitleView topTitleView = findViewById(R.id.topTitleView);
        // Home image on the left, no centre title, menu button on the right. The two content
        // descriptions below label those buttons for TalkBack.
        topTitleView.setTitle(TopTitleView.LEFT_TYPE.HOMEIMG, TopTitleView.CENTER_TYPE.NONE, TopTitleView.RIGHT_TYPE.MENU);
        topTitleView.findViewById(R.id.imgLeft).setContentDescription("on \uc628");
        topTitleView.findViewById(R.id.btnRight).setContentDescription("\ube44\ub85c\uadf8\uc778 \uc11c\ube44\uc2a4 \uc774\ub3d9\ud558\uae30");

        mAuthContents = findViewById(R.id.authContents);
        mLoginLinearLayout = findViewById(R.id.loginLinearLayout);
        mChangeLayout = findViewById(R.id.changeLayout);
        mListLayout = findViewById(R.id.listLayout);
        mTextAuthType = findViewById(R.id.textAuthType);
        mCheckAutoLogin = findViewById(R.id.checkAutoLogin);
        autoCoverImg = findViewById(R.id.autoCoverImg);
        mPinCheck = findViewById(R.id.pin_check);
        mFingerCheck = findViewById(R.id.finger_check);
        mPatternCheck = findViewById(R.id.pattern_check);
        mFincertCheck = findViewById(R.id.fincert_check);
        mCertCheck = findViewById(R.id.cert_check);
        // Restores the checkbox from PREF_AUTO_LOGIN before the change listener is attached below,
        // so this setChecked does not open the confirmation dialog. Auto login survives only while
        // the device has a secure keyguard. Example: PREF_AUTO_LOGIN "true" and no screen lock, so
        // the preference is removed, the box is unchecked and the cover is hidden.
        if (getPreference().getString("PREF_AUTO_LOGIN", "").equals("true")) {
            KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            boolean isKeyguardSecure = km.isKeyguardSecure();
            LogUtil.e(TAG, "isKeyguardSecure : " + isKeyguardSecure);
            if (!isKeyguardSecure) {
                getPreference().remove("PREF_AUTO_LOGIN");
                mCheckAutoLogin.setChecked(false);
                autoCoverImg.setVisibility(View.GONE);
            } else {
                mCheckAutoLogin.setChecked(true);

                // The cover image shows only when auto login is on and XApplication.isLogout is
                // false.
                if (!XApplication.isLogout) {
                    autoCoverImg.setVisibility(View.VISIBLE);
                } else {
                    autoCoverImg.setVisibility(View.GONE);
                }
            }
        } else {
            autoCoverImg.setVisibility(View.GONE);
        }
        mCheckAutoLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Read once per change, so the dialog callbacks below see the preference as it was
                // when the box changed.
                final String prefAutoLogin = getPreference().getString("PREF_AUTO_LOGIN", "");
                if (isChecked) {
                    showAlertDialog(
                            getString(R.string.auth_auto_login_guide),
                            getString(R.string.yes),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dismissAlertDialog();
                                    // Nothing runs when the preference was already "true".
                                    // Otherwise a secure keyguard is required, and a FIDO prompt
                                    // for the current method starts at once, with its result going
                                    // to callFidoLogin.
                                    if (!prefAutoLogin.equals("true")) {
                                        KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
                                        boolean isKeyguardSecure = km.isKeyguardSecure();
                                        LogUtil.e(TAG, "isKeyguardSecure : " + isKeyguardSecure);
                                        if (!isKeyguardSecure) {
                                            // Unchecking here re-enters this listener with
                                            // isChecked false, which clears PREF_AUTO_LOGIN only
                                            // if it was "true".
                                            mCheckAutoLogin.setChecked(false);
                                            showAlertDialog(R.string.auth_auto_login_keyguard_secure);
                                        } else {
                                            // cert and finCert get no prompt here; the box stays
                                            // checked, and resultLogin reads it after the next
                                            // login.
                                            if ("cert".equals(mAuthType)
                                                    || "finCert".equals(mAuthType)) {
                                                return;
                                            }
                                            mOnePassPlugin.fidoAuth(mAuthType, new OnePassPlugin.OnDoneListener() {
                                                @Override
                                                public void callback(String result) {
                                                    LogUtil.i(TAG, "fidoAuth : " + result);
                                                    callFidoLogin(result);
                                                }
                                            });
                                        }
                                    }
                                }
                            },
                            getString(R.string.no),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dismissAlertDialog();
                                    // Declining unchecks the box, which fires this listener again
                                    // with false.
                                    mCheckAutoLogin.setChecked(false);
                                }
                            }
                    );
                } else {
                    if (prefAutoLogin.equals("true")) {
                        getPreference().setString("PREF_AUTO_LOGIN", "");
                    }
                }
            }
        });


        // Passing null still makes listLayout clickable, because View.setOnClickListener sets
        // clickable. A tap on the list is then consumed by it rather than passing to a view behind
        // it, such as the changeLayout handler that closes the panel.
        findViewById(R.id.listLayout).setOnClickListener(null);
        // Closes the panel without rebuilding the auth area. showPopup_newChange then finishes
        // this screen and opens the CHANGE_LOGIN_AUTH web page.
        findViewById(R.id.btnNewOrChange).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideChangeLayout(false);
                showPopup_newChange();
            }
        });
        // Opens the method panel with a 200 ms slide-in. For TalkBack it hides the main layout's
        // descendants and moves focus to the panel title; hideChangeLayout restores both.
        findViewById(R.id.layoutChange).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChangeLayout.setVisibility(View.VISIBLE);
                Animation ani = AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.animation_slide_in_bottom);
                ani.setDuration(200);
                mListLayout.startAnimation(ani);
                //TalkBack
                mLoginLinearLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                mLoginLinearLayout.setFocusable(false);
                mChangeLayout.setFocusableInTouchMode(true);
                findViewById(R.id.tvAuthTitle).setFocusableInTouchMode(true);
                findViewById(R.id.tvAuthTitle).requestFocus();
            }
        });
        // A tap on the panel background, or on the close button below, slides the panel away
        // without changing the method.
        mChangeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideChangeLayout(false);
            }
        });
        findViewById(R.id.simpleAuthClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideChangeLayout(false);
            }
        });

        // setAuthType, and with it the first layout and any queue wait, runs only when
        // mVaccineCheckRm2 returns false.
        if (!mVaccineCheckRm2())
            setAuthType();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * A signData extra in a new intent is handled like a signature from the certificate list: it
     * becomes mSendData, and callLocation chooses the request.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.hasExtra("signData")) { callCertLogin(intent.getStringExtra("signData")); }
    }

    @Override
    protected void onResume() {
        LogUtil.d(TAG, "onResume ! " );
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Back closes the method panel first. Otherwise, when hideTransKeyPad returns false, it asks
     * before exiting the app.
     */
    @Override
    public void onBackPressed() {
        LogUtil.d(TAG, "onBackPressed ! " );
        if (mChangeLayout != null && mChangeLayout.getVisibility() == View.VISIBLE) {
            hideChangeLayout(false);
        } else if (!hideTransKeyPad()) {
            showAlertDialog(getString(R.string.alert_exitapp), getString(R.string.yes), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    exitApp();
                }
            }, getString(R.string.no), null);
        }
    }

    @Override
    protected void onDestroy() {
        LogUtil.d(TAG, "onDestroy()");
        releaseOnePass();
        super.onDestroy();
    }

    /**
     * Reads the registered methods, marks and greys the rows in the change panel, wires their
     * clicks and chooses the starting method before building the layout.
     */
    private void setAuthType() {
        LogUtil.d(TAG, "PREF_LOGIN_AUTH : " + getPreference().getString("PREF_LOGIN_AUTH", ""));
        LogUtil.d(TAG, "PREF_REG_AUTH : " + getPreference().getString("PREF_REG_AUTH", ""));
        LogUtil.d(TAG, "PREF_REG_AVAILABLE : " + getPreference().getString("PREF_REG_AVAILABLE", ""));

        // accessibility descriptions default to "unavailable"
        findViewById(R.id.pin).setContentDescription("\uac04\ud3b8\ube44\ubc00\ubc88\ud638, \uc0ac\uc6a9\ubd88\uac00");
        findViewById(R.id.finger).setContentDescription("\uc9c0\ubb38, \uc0ac\uc6a9\ubd88\uac00");
        findViewById(R.id.pattern).setContentDescription("\ud328\ud134, \uc0ac\uc6a9\ubd88\uac00");
        findViewById(R.id.cert).setContentDescription("\uacf5\ub3d9\uc778\uc99d\uc11c, \uc0ac\uc6a9\ubd88\uac00");
        findViewById(R.id.finCert).setContentDescription("\uae08\uc735\uc778\uc99d\uc11c, \uc0ac\uc6a9\ubd88\uac00");

        // PREF_REG_AUTH is a comma-separated list such as "4,2,cert". Tokens are trimmed and
        // unknown ones are ignored. An empty value shows an alert that finishes the activity and
        // ends the QuaviFen session.
        String regAuth = getPreference().getString("PREF_REG_AUTH", "");
        if(!StringUtil.isEmptyString(regAuth)) {
            // mark the registered auth types
            String[] arrRegAuth = regAuth.trim().split(",");
            for (String auth : arrRegAuth) {
                switch (auth.trim()) {
                    case "4":
                        isRegPin = true;
                        // Overwrites the default description set above for this row; each case
                        // below does the same for its own row.
                        findViewById(R.id.pin).setContentDescription("\uac04\ud3b8\ube44\ubc00\ubc88\ud638, \uc0ac\uc6a9\uac00\ub2a5");
                        break;
                    case "2":
                        isRegFinger = true;
                        findViewById(R.id.finger).setContentDescription("\uc9c0\ubb38, \uc0ac\uc6a9\uac00\ub2a5");
                        break;
                    case "128":
                        isRegPattern = true;
                        findViewById(R.id.pattern).setContentDescription("\ud328\ud134, \uc0ac\uc6a9\uac00\ub2a5");
                        break;
                    case "cert":
                        isRegCert = true;
                        findViewById(R.id.cert).setContentDescription("\uacf5\ub3d9\uc778\uc99d\uc11c, \uc0ac\uc6a9\uac00\ub2a5");
                        break;
                    case "finCert":
                        isRegFinCert = true;
                        findViewById(R.id.finCert).setContentDescription("\uae08\uc735\uc778\uc99d\uc11c, \uc0ac\uc6a9\uac00\ub2a5");
                        break;
                }
            }

            // grey out the auth types that are not registered
            if (!isRegPin) {
                findViewById(R.id.pin_icon).setBackgroundResource(R.drawable.easypw_icon_d);
                ((TextView)findViewById(R.id.pin_text)).setTextColor(getResources().getColor(R.color.color888));
                mPinCheck.setVisibility(View.GONE);
            }
            if (!isRegFinger) {
                findViewById(R.id.finger_icon).setBackgroundResource(R.drawable.fingerprint_icon_d);
                ((TextView)findViewById(R.id.finger_text)).setTextColor(getResources().getColor(R.color.color888));
                mFingerCheck.setVisibility(View.GONE);
            }
            if (!isRegPattern) {
                findViewById(R.id.pattern_icon).setBackgroundResource(R.drawable.pattern_icon_d);
                ((TextView)findViewById(R.id.pattern_text)).setTextColor(getResources().getColor(R.color.color888));
                mPatternCheck.setVisibility(View.GONE);
            }

            // All five rows route to onClick. These listeners are set only when PREF_REG_AUTH is
            // non-empty.
            findViewById(R.id.pin).setOnClickListener(this);
            findViewById(R.id.finger).setOnClickListener(this);
            findViewById(R.id.pattern).setOnClickListener(this);
            findViewById(R.id.cert).setOnClickListener(this);
            findViewById(R.id.finCert).setOnClickListener(this);

            // PREF_LOGIN_AUTH, written by resultLogin after a successful login, wins even if that
            // method is not in PREF_REG_AUTH. Otherwise pin comes first, then finCert, then cert;
            // finger and pattern are never the fallback. Example: PREF_REG_AUTH "2,128" with no
            // saved login gives "cert".
            String loginAuth = getPreference().getString("PREF_LOGIN_AUTH", "");
            if (!StringUtil.isEmptyString(loginAuth)) {
                // use the auth type of the last login
                mAuthType = loginAuth;
            } else {
                if(isRegPin) {
                    mAuthType = "4";
                } else if (isRegFinCert) {
                    mAuthType = "finCert";
                } else {
                    mAuthType = "cert";
                }
            }
            setLayout();
        } else {
            showAlertDialog(R.string.alert_regauth_non, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            Quavifen.END();
        }
    }

    /**
     * Clears the auth area and builds the layout for mAuthType. This happens after a QuaviFen
     * queue wait unless QUAVIFEN_CHK is something other than "Y".
     */
    private void setLayout() {
        // Codes 2, 4 and 128 map to the names used in the string resource auth_type_<name>, and
        // other codes are used as they are. Example: "128" reads auth_type_pattern, "finCert"
        // reads auth_type_finCert, and "" is passed as the fallback.
        String authGaType = mAuthType;
        if("2".equals(mAuthType)) {
            authGaType = "finger";
        } else if("4".equals(mAuthType)) {
            authGaType = "pin";
        } else if("128".equals(mAuthType)) {
            authGaType = "pattern";
        }
        String authType = ResourceUtil.getResString(getApplicationContext(), "auth_type_" + authGaType, "");
        mTextAuthType.setText(authType);
        // Clearing first makes the layout inflated below replace the previous method's views
        // rather than stack on them.
        mAuthContents.removeAllViews();

        // A missing QUAVIFEN_CHK counts as "Y", so the queue wait is on by default.
        final String isQuavifenChk = getPreference().getString("QUAVIFEN_CHK", "Y");
        LogUtil.d(TAG, "TESTisQuavifenChk: " + getPreference().getString("QUAVIFEN_CHK", ""));
        if(isQuavifenChk.equals("Y")) { // wait in the QuaviFen queue before showing the auth layout
            // BEGIN shows QuavifenDialog while waiting, and the listener may be called several
            // times. Continue codes only log progress and keep waiting; any other code closes the
            // dialog first.
            Quavifen.BEGIN("service_1", "login", QuavifenDialog.Show(LoginActivity.this), new Quavifen.Listener() {
                @Override
                public void quavifenMessage(Quavifen currentQuavifen, Quavifen.EvnetCode code) {
                    try {
                        String lineStr = "-------------------------";
                        String info = "";
                        Log.d(":quavifen", "quavifenMessage -> code: " + code + " / " + currentQuavifen.getResponse().getCode() + " ttl=" + currentQuavifen.getResponse().getTTL());
                        // Interval ticks return without logging, while other continue codes log
                        // the wait snapshot. Returning here keeps the dialog open.
                        if(code.isContinue()) {
                            ContinueData continueData = currentQuavifen.getContinueData();

                            if(code != Quavifen.EvnetCode.ContinueInterval) {
                                info =    "    \uc608\uc0c1\ub300\uae30\uc2dc\uac04:" + continueData.getCurrentWaitTimeSecond() + "\ucd08\n"
                                        + "    \uc9c4   \ud589   \uc728:" + continueData.getCurrentWaitPercent() + "%\n"
                                        + "    \ub300\uae30\uc790\uc218(\uc55e):" + continueData.getCurrentWaitCount() + "\uba85\n"
                                        + "    \ub300\uae30\uc790\uc218(\ub4a4):" + continueData.getCurrentNextCount() + "\uba85\n"
                                        + " \ucd08\ub2f9\ucc98\ub9ac\ub7c9(TPS):" + currentQuavifen.getResponse().getTPS() + "\n"
                                        + "   \ud655\uc778\uc8fc\uae30(TTL):" + currentQuavifen.getResponse().getTTL() + "\ucd08\n"
                                        + "   notice acount:" + continueData.getAcountNotice() + "\n"
                                        + "   update acount:" + continueData.getUpdateAcount() + "\n"
                                        + "UI     \ud45c\uc2dc\ub300\uae30\uc2dc\uac04:" + currentQuavifen.getProperty().getUiWaitTimeLimit() + "\ucd08\n"
                                        + "UI \ud45c\uc2dc\ub300\uae30\uc790\uc218(\uc55e):" + currentQuavifen.getProperty().getUiWaitCountLimit() + "\uba85\n"
                                        + "UI \ud45c\uc2dc\ub300\uae30\uc790\uc218(\ub4a4):" + currentQuavifen.getProperty().getUiNextCountLimit() + "\uba85";
                                Log.d(":quavifen", lineStr + "\n" + info);
                            }
                            return;
                        }

                        // The wait is over from here. Success codes, and any code that is not
                        // blocking or stop, build the layout. Blocking codes build nothing, and a
                        // stop code shows an alert whose button exits the app.
                        QuavifenDialog.Close();
                        if(code.isSuccess()) {
                            // Layout work is posted with runOnUiThread so that views are touched
                            // on the UI thread, whatever thread delivers the listener call. The
                            // switch mirrors the one used without the queue.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    switch (mAuthType) {
                                        case "2":
                                        case "128":
                                        case "4":
                                            setTypeCommon();
                                            break;

                                        case "cert":
                                            setTypeCert("cert");
                                            break;

                                        case "finCert":
                                            setTypeCert("finCert");
                                            break;
                                    }
                                }
                            });
                            if(code != Quavifen.EvnetCode.Success && code != Quavifen.EvnetCode.NotUsed
                                    && code != Quavifen.EvnetCode.Bypass && code != Quavifen.EvnetCode.ErrorBypass) {
                                Quavifen.EvnetCode expressCode = Quavifen.EvnetCode.ExpressNumber;
                            }
                        } else if(code.isBlocking()) {
                            if(code != Quavifen.EvnetCode.Block) {
                                Quavifen.EvnetCode ipBlockCode = Quavifen.EvnetCode.IpBlock;
                            }
                        } else if(code.isStop()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showAlertDialog("\uc911\uc9c0\ubc84\ud2bc\uc744 \ub20c\ub7ec \uc571\uc774 \uc885\ub8cc\ub429\ub2c8\ub2e4.", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            exitApp();
                                        }
                                    });
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    switch (mAuthType) {
                                        case "2":
                                        case "128":
                                        case "4":
                                            setTypeCommon();
                                            break;

                                        case "cert":
                                            setTypeCert("cert");
                                            break;

                                        case "finCert":
                                            setTypeCert("finCert");
                                            break;
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        // Exceptions thrown inside the callback are printed and not passed back to
                        // Quavifen.
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // Without QuaviFen, the layout is built at once on the calling thread.
            switch (mAuthType) {
                case "2":
                case "128":
                case "4":
                    setTypeCommon();
                    break;

                case "cert":
                    setTypeCert("cert");
                    break;
                case "finCert":
                    setTypeCert("finCert");
                    break;
            }
        }
    }

    /**
     * Inflates the shared FIDO layout into mAuthContents and fills its texts and image. Because
     * inflate attaches to mAuthContents, the returned view is that container, so the lookups below
     * search the freshly added children.
     */
    private void setTypeCommon() {
        LayoutInflater inflater = getLayoutInflater();
        View commonLayout = inflater.inflate(R.layout.auth_common_layout, mAuthContents);
        TextView textMain = commonLayout.findViewById(R.id.textMain);
        TextView textSub = commonLayout.findViewById(R.id.textSub);
        mImgAuth = commonLayout.findViewById(R.id.imgAuth);

        int textMainIndex, textSubIndex, ivImageIndex;
        // Any code other than "2" or "128" falls into the pin branch through default. Each branch
        // chooses the registered or unregistered text pair from its flag; for example, "2" with
        // isRegFinger false shows the unregistered finger texts.
        switch (mAuthType) {
            case "4":
            default:
                textMainIndex = isRegPin ? R.string.auth_status_regist_pin : R.string.auth_status_unregist_pin;
                textSubIndex = isRegPin ? R.string.auth_status_regist_pin_sub : R.string.auth_status_unregist_pin_sub;
                ivImageIndex = R.drawable.pw;
                break;
            case "2":
                textMainIndex = isRegFinger ? R.string.auth_status_regist_finger : R.string.auth_status_unregist_finger;
                textSubIndex = isRegFinger ? R.string.auth_status_regist_finger_sub : R.string.auth_status_unregist_finger_sub;
                ivImageIndex = R.drawable.fingerprint;
                break;
            case "128":
                textMainIndex = isRegPattern ? R.string.auth_status_regist_pattern : R.string.auth_status_unregist_pattern;
                textSubIndex = isRegPattern ? R.string.auth_status_regist_pattern_sub : R.string.auth_status_unregist_pattern_sub;
                ivImageIndex = R.drawable.pattern;
                break;
        }

        textMain.setText(textMainIndex);
        textSub.setText(textSubIndex);
        mImgAuth.setImageResource(ivImageIndex);

        // Tapping the image restarts the FIDO prompt for the current mAuthType, and reLogin
        // triggers the same path. Results go to callFidoLogin.
        mImgAuth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnePassPlugin.fidoAuth(mAuthType, new OnePassPlugin.OnDoneListener() {
                    @Override
                    public void callback(String result) {
                        LogUtil.i("DEV-TEST", "mOnePassPlugin.fidoAuth() callback!!");
                        LogUtil.i("DEV-TEST", "mOnePassPlugin.fidoAuth() callback!!");
                        LogUtil.i("DEV-TEST", "mOnePassPlugin.fidoAuth() callback!!");
                        LogUtil.e("DEV-TEST", "mOnePassPlugin.fidoAuth() callback!! fidoAuth : " + result);
                        LogUtil.e(TAG, "fidoAuth : " + result);
                        callFidoLogin(result);
                    }
                });
            }
        });

        // checkAutoLogin also creates mOnePassPlugin, so it must run before the fidoAuth here.
        // When auto login starts its own "512" prompt, this one is skipped.
        if(!checkAutoLogin()) {
            mOnePassPlugin.fidoAuth(mAuthType, new OnePassPlugin.OnDoneListener() {
                @Override
                public void callback(String result) {
                    LogUtil.i(TAG, "fidoAuth : " + result);
                    callFidoLogin(result);
                }
            });
        }
    }

    private void initOnePass() {
        // Creates the plugin once; later calls keep the existing instance.
        if(mOnePassPlugin == null) {
            mOnePassPlugin = new OnePassPlugin(this);
        }
    }

    private void releaseOnePass() {
        // Frees the OnePass manager and clears the field, so a later initOnePass would build a new
        // one.
        if(mOnePassPlugin != null) {
            mOnePassPlugin.onePassManagerRelease();
            mOnePassPlugin = null;
        }
    }

    public void reLogin() {
        // Repeats the image tap. mImgAuth is set only by setTypeCommon, so a pin, finger or
        // pattern layout must have been built first.
        mImgAuth.performClick();
    }

    /**
     * Starts the auto login when it is enabled.
     * @return true if the auto login was started
     */
    private boolean checkAutoLogin() {
        // Returns false without prompting when the global PREF_LOGOUT_YN is "Y". With
        // PREF_AUTO_LOGIN "true" but no PREF_AUTO_LOGIN_KEY, the flag is removed and false is
        // returned. Otherwise the "512" prompt starts and true is returned, and mAuthType is left
        // as it was.
        initOnePass();
        String prefLogout = (String) XApplication.getGlobalData("PREF_LOGOUT_YN");
        if(!StringUtil.isEmptyString(prefLogout) && prefLogout.equals("Y")) {
            return false;
        }
        final String prefAutoLogin = getPreference().getString("PREF_AUTO_LOGIN", "");
        String prefAutoLoginKey = getPreference().getString("PREF_AUTO_LOGIN_KEY", "");
        if (prefAutoLogin.equals("true")) {
            if(StringUtil.isEmptyString(prefAutoLoginKey)) {
                getPreference().remove("PREF_AUTO_LOGIN");
                return false;
            }
            // The result goes through callFidoLogin like a manual prompt. While PREF_AUTO_LOGIN
            // stays "true" and PREF_LOGOUT_YN is not "Y", callLocation then picks the FIDO request
            // even when cert or finCert is selected.
            mOnePassPlugin.fidoAuth("512", new OnePassPlugin.OnDoneListener() {
                @Override
                public void callback(String result) {
                    LogUtil.i(TAG, "fidoAuth : " + result);
                    callFidoLogin(result);
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Passes the JSON to ExtWebViewActivity as its "param" string and starts it for a result under
     * REQUEST_EXT_VIEW. SINGLE_TOP with CLEAR_TOP reuses an instance already on top, or clears the
     * activities above one lower down.
     */
    public void callFinCertSign(JSONObject paramObj) {
        String param = paramObj.toString();

        Intent intent = new Intent(this, ExtWebViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("param", param);
        startActivityForResult(intent, RequestCodeDefine.REQUEST_EXT_VIEW);
    }

    /**
     * Builds the cert or finCert area inside mAuthContents; any other type value adds nothing.
     * Both branches end with checkAutoLogin, so auto login can start a FIDO prompt on these
     * screens too.
     */
    public void setTypeCert(String type) {
        // Holds only unexpired certificates. An empty result leads to the empty layout with a link
        // to the CERT_CENTER page.
        JSONArray jsonArray = getCertList();
        if (type.equals("cert")) {
            if (jsonArray.length() > 0) {
                LayoutInflater inflater = getLayoutInflater();
                View certLayout = inflater.inflate(R.layout.auth_cert_layout, mAuthContents);

                RecyclerView recyclerView = certLayout.findViewById(R.id.recyclerCertList);

                // A marker object holding only isFooter true is appended after the certificates,
                // so it is the last element CertListAdapter receives. A JSONException is logged,
                // and the list then goes without it.
                JSONObject emptyObj = new JSONObject();
                try {
                    emptyObj.put("isFooter", true);
                    jsonArray.put(emptyObj);
                } catch (JSONException e) {
                    LogUtil.d(TAG, e.getMessage());
                }

                CertListAdapter adapter = new CertListAdapter("", jsonArray, new CertVerificationCallbackListener() {
                    @Override
                    public void success(JSONObject data, Intent intent) {
                        // On a verified certificate, signs with CMS using its SUBJECT_RDN and the
                        // value mTransKeyPlugin decrypts from the callback intent; the timestamp
                        // is only logged. The error count resets to 0, so failMessage counts from
                        // 1 again, and the signature goes to callCertLogin.
                        String now = DateUtil.getNowDate("yyyyMMddHHmmss");
                        LogUtil.i(TAG, "DATE : " + now);
                        String signedData = CertPlugin.signDataCMS(
                                "",
                                data.optString("SUBJECT_RDN"),
                                mTransKeyPlugin.decrypt(intent),
                                "TEST"
                        );

                        LogUtil.d(TAG, "signedData created");
                        getPreference().setInt("PREF_CERT_ERROR_COUNT", 0);

                        callCertLogin(signedData);
                    }

                    @Override
                    public void fail() {
                        // Each failure goes through failMessage, which adds it to
                        // PREF_CERT_ERROR_COUNT.
                        failMessage();
                    }
                });
                recyclerView.setAdapter(adapter);
            } else {
                LayoutInflater inflater = getLayoutInflater();
                View certEmptyLayout = inflater.inflate(R.layout.auth_cert_empty_layout, mAuthContents);
                certEmptyLayout.findViewById(R.id.textCertCenter).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // QuaviFen is ended and this screen finished before the web page opens.
                        setResult(RESULT_OK);
                        Quavifen.END();
                        finish();
                        goWebView(DefineType.MovePage.CERT_CENTER.getPage());
                    }
                });
            }
        } else if (type.equals("finCert")) {
            LayoutInflater inflater = getLayoutInflater();
            View certEmptyLayout = inflater.inflate(R.layout.auth_fincert_empty_layout, mAuthContents);
            // Builds the sign request: busi "sign", the URL from AppDefine, dst "finCert", this
            // page's name, the value of ParamDefine.YH_UUID2 and signType "01". A JSONException is
            // logged, and the object is sent as far as it was filled.
            certEmptyLayout.findViewById(R.id.layoutFinCertPattern).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    JSONObject json = new JSONObject();
                    try {
                        String uniqVal = ParamDefine.YH_UUID2;
                        json.put("busi", "sign");
                        json.put("url", AppDefine.finCertUrl);
                        json.put("dst", "finCert");
                        json.put("nativePage", "LoginActivity");
                        json.put("uniqVal", uniqVal);
                        json.put("signType", "01");
                    } catch (JSONException e) {
                        Log.e(TAG, e.getMessage());
                    }
                    callFinCertSign(json);
                }
            });
            // Same exit as the cert branch, using the FINCERT_CENTER page; here the queue session
            // ends before setResult.
            certEmptyLayout.findViewById(R.id.textCertCenter).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Quavifen.END();
                    setResult(RESULT_OK);
                    finish();
                    goWebView(DefineType.MovePage.FINCERT_CENTER.getPage());
                }
            });
        }

        checkAutoLogin();
    }

    /**
     * Counts failures in PREF_CERT_ERROR_COUNT and shows them in cycles of five: modulo reduces
     * the stored total to 1 to 5, with 0 mapped to 5. Example: a stored 6 becomes 7, and 7 % 5 =
     * 2, so the message shows 2. A stored 9 becomes 10, and 10 % 5 = 0 becomes 5, which takes the
     * second dialog.
     */
    private void failMessage() {
        int certErrorCount = getPreference().getInt("PREF_CERT_ERROR_COUNT", 0) + 1;
        getPreference().setInt("PREF_CERT_ERROR_COUNT", certErrorCount);
        certErrorCount = certErrorCount % 5;
        if (certErrorCount == 0) {
            certErrorCount = 5;
        }
        String message = getString(R.string.alert_auth_cert_error, String.valueOf(certErrorCount));
        // Reached on every fifth failure. Confirming ends the queue session, finishes with
        // RESULT_OK and calls goCertCenter with "cert" and "re". The cancel button has no
        // listener.
        if ((certErrorCount % 5) == 0) {
            showAlertDialog(getString(R.string.alert_auth_cert_error1),
                    getString(R.string.confirm),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Quavifen.END();
                            dismissAlertDialog();
                            setResult(RESULT_OK);
                            finish();
                            goCertCenter("cert", "re");
                        }
                    },
                    getString(R.string.cancel),
                    null
            );
        } else {
            showAlertDialog(message);
        }
    }

    /**
     * Asks CertPlugin.getCertTree for the stored certificates and keeps those whose TO date,
     * reformatted to yyyyMMdd, is not before today. Both sides are eight-digit numbers in the same
     * order as the calendar, so a certificate ending today is kept. Without a certList key, or on
     * a JSONException, an empty array is returned.
     */
    private JSONArray getCertList() {
        try {
            JSONObject dParam = new JSONObject();
            dParam.put("command", "getCertList");
            dParam.put("param", "");
            dParam.put("callback", "test");

            JSONObject result = CertPlugin.getCertTree(dParam);
            if (result.has("certList")) {
                LogUtil.d(TAG, result.getJSONArray("certList").toString());
                String now = DateUtil.getNowDate("yyyyMMdd");
                JSONArray jsonArray = new JSONArray();
                JSONArray certArray = result.getJSONArray("certList");
                // keep only certificates that have not expired
                for (int i = 0; i < certArray.length(); i++) {
                    JSONObject object = certArray.optJSONObject(i);
                    int toDate = Integer.parseInt(
                            DateUtil.getDateCertTo(
                                    object.optString("TO"),
                                    "yyyy-MM-dd HH:mm:ss",
                                    "yyyyMMdd"
                            )
                    );
                    if (toDate >= Integer.parseInt(now)) {
                        jsonArray.put(object);
                    }
                }
                return jsonArray;
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, e);
        }
        return new JSONArray();
    }

    /**
     * When isChange is true, setLayout reruns at animation start. The current QuaviFen session is
     * ended first because setLayout begins a new one.
     */
    private void hideChangeLayout(final boolean isChange) {
        Animation ani = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.animation_slide_out_bottom);
        // Slides the panel out over 200 ms; the listener below finishes the TalkBack handover and
        // may rebuild the layout.
        ani.setDuration(200);
        ani.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // When the slide ends the panel is gone, and TalkBack state ends with the main
                // layout accessible again and focus on the layoutChange row where the panel was
                // opened.
                mChangeLayout.setVisibility(View.GONE);
                //TalkBack
                mLoginLinearLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                mLoginLinearLayout.setFocusable(false);
                mChangeLayout.setFocusableInTouchMode(true);
                findViewById(R.id.tvAuthTitle).setFocusableInTouchMode(true);
                findViewById(R.id.tvAuthTitle).requestFocus();

                mChangeLayout.setFocusable(false);
                mLoginLinearLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                mLoginLinearLayout.setFocusableInTouchMode(true);

                findViewById(R.id.layoutChange).setFocusableInTouchMode(true);
                findViewById(R.id.layoutChange).requestFocus();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                if (isChange) {
                    Quavifen.END();
                    setLayout();
                }
            }
        });
        mListLayout.startAnimation(ani);
    }

    /**
     * Handles the five method rows. Pin, finger and pattern switch only when registered, while
     * cert and finCert always switch, and any other view id lands in the pin branch. A switch,
     * even to the method already selected, closes the panel and rebuilds through
     * hideChangeLayout(true). A refused one shows alert_auth_type_change and leaves the panel
     * open.
     */
    @Override
    public void onClick(View v) {
        // BaseActivity's onClick runs first for every view this listener receives.
        super.onClick(v);
        boolean isChange = false;
        switch (v.getId()) {
            case R.id.pattern:
                if (isRegPattern) {
                    mAuthType = "128";
                    isChange = true;
                }
                break;
            case R.id.finger:
                if (isRegFinger) {
                    mAuthType = "2";
                    isChange = true;
                }
                break;
            case R.id.cert:
                mAuthType = "cert";
                isChange = true;
                break;
            case R.id.finCert:
                mAuthType = "finCert";
                isChange = true;
                break;
            case R.id.pin:
            default:
                if(isRegPin) {
                    mAuthType = "4";
                    isChange = true;
                }
                break;
        }
        if (isChange) {
            hideChangeLayout(true);
        } else {
            showAlertDialog(R.string.alert_auth_type_change);
        }
    }

    /**
     * Returns RESULT_OK without data and finishes, then opens the CHANGE_LOGIN_AUTH page through
     * goWebView.
     */
    public void showPopup_newChange() {
        setResult(RESULT_OK);
        finish();
        goWebView(DefineType.MovePage.CHANGE_LOGIN_AUTH.getPage());
    }

    /**
     * Chooses the request for mSendData. For "cert" or "finCert" the certificate request goes out
     * unless PREF_AUTO_LOGIN is "true" and PREF_LOGOUT_YN is not "Y"; in that case, and for every
     * other method, the FIDO request goes out. Example: "finCert" with auto login "true" and no
     * logout flag calls callFidoLogin. Both calls pass an empty error code.
     */
    private void callLocation() {
        String prefAutoLogin = getPreference().getString("PREF_AUTO_LOGIN", "");
        String prefLogout = (String) XApplication.getGlobalData("PREF_LOGOUT_YN");
        if ((mAuthType.equals("cert") && !"true".equals(prefAutoLogin)) || (mAuthType.equals("cert") && "true".equals(prefAutoLogin) && "Y".equals(prefLogout))) {
            callCertLogin(mSendData, "");
        } else if ((mAuthType.equals("finCert") && !"true".equals(prefAutoLogin)) || (mAuthType.equals("finCert") && "true".equals(prefAutoLogin) && "Y".equals(prefLogout))) {
            callCertLogin(mSendData, "");
        } else {
            callFidoLogin(mSendData, "");
        }
    }

    private void callCertLogin(String data) {
        // Stored so that mNetworkListener can resend the same payload with an error code.
        mSendData = data;
        callLocation();
    }

    private void callCertLogin(String data, String errorCode) {
        // Sends CERT_LOGIN with the member id from PREF_FIDO_LOGIN_ID, the device value from
        // YMobileMonitorPlugin, the app version, the signed data, errorCode and scr_actn_cd. The
        // version is left empty if the package lookup fails, and replies arrive in
        // mNetworkListener.
        PreferenceUtil pref = getPreference();
        String mobil_memb_id = pref.getString("PREF_FIDO_LOGIN_ID", "");
        String appIron_mdn_no = YMobileMonitorPlugin.getDeviceInfo(this).optString("msg");
        String versionName = "";
        try {
            versionName = AppVersion.getAppVersion(this);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }

        // The session id and token are filled only when getAppIronSessionToken returns an object;
        // otherwise both go out as empty strings inside COMON_INPT_DATA.
        JSONObject jsonObject = getAppIronSessionToken();
        String appIron_session_id = "";
        String appIron_token = "";
        if(jsonObject != null) {
            appIron_session_id = jsonObject.optString("APPIRON_SESSIONID");
            appIron_token = jsonObject.optString("APPIRON_TOKEN");
        }

        String scr_actn_cd = "cert";
        if(mAuthType.equals("finCert")) {
            scr_actn_cd = "finCert";
        }

        HashMap<String, String> map = ParamDefine.getParamsApiCertLogin(mobil_memb_id, data,
                appIron_mdn_no, mMobilLat, mMobilLong, versionName, errorCode, scr_actn_cd);
        try {
            JSONObject json = new JSONObject();
            json.put("APPIRON_SESSIONID", appIron_session_id);
            json.put("APPIRON_TOKEN", appIron_token);
            map.put("COMON_INPT_DATA", json.toString());
        } catch (JSONException e) {
            LogUtil.e(TAG, "Exception ", e);
        }
        sendNetworkRequest(NetworkUrlDefine.CERT_LOGIN, map, mNetworkListener);
    }

    /**
     * Entry point for every FIDO prompt result. JSON with result "S" is kept in mSendData and
     * passed to callLocation. Any other result goes, with its param, errorCode and errorMessage,
     * to resultCertLogin, where resultLogin only logs it. Data that is not JSON is logged and
     * dropped.
     */
    private void callFidoLogin(String data) {
        LogUtil.d(TAG, "callFidoLogin : " + data);
        try {
            JSONObject json = new JSONObject(data);
            String result = json.optString("result");
            if (result.equals("S")) {
                mSendData = data;
                callLocation();
            } else {
                String param = json.optString("param");
                String errorCode = json.optString("errorCode");
                String errorMessage = json.optString("errorMessage");

                resultCertLogin(result, param, errorCode, errorMessage);
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, "Exception ", e);
        }
    }

    /**
     * Sends FIDO_LOGIN. The payload is re-parsed only to confirm result "S". The request is built
     * from preferences, device and version values, errorCode and the AppIron pair, like the
     * certificate request but without signed data.
     */
    private void callFidoLogin(String data, String errorCode) {
        LogUtil.i(TAG, "callFidoLogin : " + data);
        try {
            JSONObject json = new JSONObject(data);
            String result = json.optString("result");
            if (result.equals("S")) {
                PreferenceUtil pref = getPreference();
                String mobil_memb_id = pref.getString("PREF_FIDO_LOGIN_ID", "");
                String appIron_mdn_no = YMobileMonitorPlugin.getDeviceInfo(this).optString("msg");
                String versionName = "";
                String storeVersionName = "";
                try {
                    versionName = AppVersion.getAppVersion(this);
                    LogUtil.d(TAG, "appVer :: " + versionName);
                    LogUtil.d(TAG, "storeVer :: " + storeVersionName);
                } catch (PackageManager.NameNotFoundException e) {
                    LogUtil.e(TAG, e.getMessage(), e);
                } catch (Exception e) {
                    LogUtil.e(TAG, e.getMessage(), e);
                }

                JSONObject jsonObject = getAppIronSessionToken();
                String appIron_session_id = "";
                String appIron_token = "";
                if (jsonObject != null) {
                    appIron_session_id = jsonObject.optString("APPIRON_SESSIONID");
                    appIron_token = jsonObject.optString("APPIRON_TOKEN");
                }

                HashMap<String, String> map = ParamDefine.getParamsApiFidoLogin(mobil_memb_id,
                        appIron_mdn_no, mMobilLat, mMobilLong, versionName, errorCode);
                JSONObject json2 = new JSONObject();
                json2.put("APPIRON_SESSIONID", appIron_session_id);
                json2.put("APPIRON_TOKEN", appIron_token);
                map.put("COMON_INPT_DATA", json2.toString());
                sendNetworkRequest(NetworkUrlDefine.FIDO_LOGIN, map, mNetworkListener);
            } else {
                String param = json.optString("param");
                String errorCode2 = json.optString("errorCode");
                String errorMessage2 = json.optString("errorMessage");
                resultCertLogin(result, param, errorCode2, errorMessage2);
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, "Exception ", e);
        }
    }

    /**
     * Turns a server reply into the form resultLogin expects. COMMON_HEAD with ERROR false gives
     * "S" with USER_INFO as param; anything else gives "F" with an empty param. CODE and MESSAGE
     * are passed either way.
     */
    private void resultCertLogin(String data) {
        LogUtil.i(TAG, "resultCertLogin : " + data);
        try {
            JSONObject json = new JSONObject(data);
            JSONObject header = json.optJSONObject("COMMON_HEAD");
            boolean error = header.optBoolean("ERROR");
            String errorCode = header.optString("CODE");
            String errorMessage = header.optString("MESSAGE");
            String result = "F";
            String param = "";
            if (!error) {
                result = "S";
                param = json.optString("USER_INFO");
            }
            resultCertLogin(result, param, errorCode, errorMessage);
        } catch (JSONException e) {
            LogUtil.e(TAG, "Exception ", e);
        }
    }

    /**
     * Packs the four values into one JSON string, so resultLogin receives the same shape as a FIDO
     * callback result.
     */
    private void resultCertLogin(String result, String param, String errorCode, String errorMessage) {
        try {
            JSONObject json = new JSONObject();
            json.put("result", result);
            json.put("param", param);
            json.put("errorCode", errorCode);
            json.put("errorMessage", errorMessage);
            resultLogin(json.toString());
        } catch (JSONException e) {
            LogUtil.e(TAG, "Exception ", e);
        }
    }

    private void resultLogin(String result) {
        LogUtil.d(TAG, "resultLogin : " + result);
        // isGoally is read before ONBANK_USER_INFO is replaced below, so it tells whether user
        // info was already present before this login. Any result other than "S" is only logged.
        boolean isGoally = false;
        if(StringUtil.isNotEmpty(XApplication.getGlobalData("ONBANK_USER_INFO"))) {
            isGoally = true;
        }

        try {
            JSONObject json = new JSONObject(result);
            String resultFlag = json.optString("result");
            if (resultFlag.equals("S")) {
                String loginParam = json.optString("param");
                // The saved method becomes the default on the next visit through setAuthType;
                // "512" is never saved.
                if (!mAuthType.equals("512")) {
                    getPreference().setString("PREF_LOGIN_AUTH", mAuthType);
                }

                // Marks the app logged in and clears the logout state that checkAutoLogin and
                // callLocation read.
                XApplication.setGlobalData("PREF_LOGIN_YN", "Y");
                XApplication.removeGlobalData("PREF_LOGOUT_YN");
                XApplication.isLogout = false;
                // An empty USER_INFO keeps the previous global value.
                if (!StringUtil.isEmptyString(loginParam)) {
                    XApplication.setGlobalData("ONBANK_USER_INFO", loginParam);
                }

                final String prefAutoLogin = getPreference().getString("PREF_AUTO_LOGIN", "");
                // With the box unchecked, PREF_AUTO_LOGIN is removed. With it checked, the
                // preference is left as it is, and the caller learns the state from the
                // PREF_AUTO_LOGIN flag in the returned param.
                if (mCheckAutoLogin.isChecked()) {
                    if (!prefAutoLogin.equals("true")) {
                        String oldBodyIdno = getPreference().getString("PREF_AUTO_LOGIN_KEY", "");
                        if (StringUtil.isEmptyString(oldBodyIdno)) {
                            oldBodyIdno = getPreference().getString("MOBIL_MEMB_UNQNO");
                        }
                    }
                } else {
                    getPreference().remove("PREF_AUTO_LOGIN");
                }

                Object scheme = XApplication.getGlobalData("SCHEME_ACTION");
                // schedule the widget refresh
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // cancelAll drops every job this app has scheduled, not only the widget one,
                    // before one job is queued to run between 10 and 11 minutes from now. Older
                    // devices cancel and restart WidgetAlarmManager instead.
                    JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
                    jobScheduler.cancelAll();
                    JobInfo.Builder builder = new JobInfo.Builder(RequestCodeDefine.REQUEST_WIDGET_JOB_SERVICE, new ComponentName(this, WidgetJobService.class));
                    builder.setMinimumLatency(TimeUnit.MINUTES.toMillis(10L));
                    builder.setOverrideDeadline(TimeUnit.MINUTES.toMillis(11L));
                    jobScheduler.schedule(builder.build());
                } else {
                    WidgetAlarmManager.cancel(this);
                    WidgetAlarmManager.startCounting(this);
                }

                // The widget key is the PERNO field of the user info just stored.
                getPreference().setString("PREF_WIDGET_LOGIN_KEY", XApplication.getUserGlobalDataValue("ONBANK_USER_INFO", "PERNO"));

                // With no SCHEME_ACTION pending, the user info is returned with PREF_AUTO_LOGIN
                // added, true only when the box is checked and the preference was not already
                // "true". An empty or non-JSON loginParam makes new JSONObject throw. The catch
                // then logs it, no result is set and finish is not called, though the login
                // globals above stay set.
                if (StringUtil.isEmpty(scheme)) {
                    Quavifen.END();
                    boolean isAutoLogin = mCheckAutoLogin.isChecked() && !prefAutoLogin.equals("true");
                    JSONObject jsonObject = new JSONObject(loginParam);
                    jsonObject.put("PREF_AUTO_LOGIN", isAutoLogin);
                    LogUtil.i(TAG, "paramObject : " + jsonObject.toString());
                    Intent intent = new Intent();
                    intent.putExtra("param", jsonObject.toString());
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // With a scheme pending, the raw user info is the result, and goSchemeAction
                    // continues with SCHEME_PARAM (or "") and isGoally. This branch does not call
                    // finish itself.
                    Quavifen.END();
                    Intent intent = new Intent();
                    intent.putExtra("param", loginParam);
                    setResult(RESULT_OK, intent);
                    String schemeName = String.valueOf(scheme);
                    LogUtil.d(TAG, "SCHEME : " + schemeName);
                    Object schemeParam = XApplication.getGlobalData("SCHEME_PARAM");
                    goSchemeAction(schemeName, StringUtil.isNotEmpty(schemeParam) ? String.valueOf(schemeParam) : "", isGoally, loginParam);
                }

                LogUtil.i(TAG, "Login : " + XApplication.isLogin() + " // " + XApplication.getUserGlobalDataValue("ONBANK_USER_INFO", "PERNO"));
            } else {
                LogUtil.e(TAG, "\ub85c\uadf8\uc778 \uc2e4\ud328");
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, "Exception ", e);
        }
    }

    /**
     * Returns null when APPIRON_2ND_AUTH_YN is off, so callers send empty values. Otherwise it
     * copies the session id and token from global data. JSONObject.put with a null value removes
     * the key, so a missing global reads back as "" through optString.
     */
    public JSONObject getAppIronSessionToken() {
        PreferenceUtil mPref = XApplication.getInstance().getPreference();
        JSONObject sResponseSession = new JSONObject();

        if(!mPref.getBoolean("APPIRON_2ND_AUTH_YN")) {
            return null;
        }

        try {
            sResponseSession.put("APPIRON_SESSIONID", XApplication.getGlobalData("APPIRON_SESSIONID"));
            sResponseSession.put("APPIRON_TOKEN", XApplication.getGlobalData("APPIRON_TOKEN"));

        } catch (JSONException e) {
            LogUtil.i(TAG, "error " + e.getMessage());
        }

        return sResponseSession;
    }

    /**
     * Shared by CERT_LOGIN and FIDO_LOGIN. A non-null getNetworkUrl means a server reply to
     * handle. A null one resends mSendData through the same cert-or-FIDO choice as callLocation,
     * with the result text (on success) or "" (on error) as the error code.
     */
    private NetworkListener mNetworkListener = new NetworkListener() {
        @Override
        public void preStart(NetworkData networkData) {
            showProgressDialog();
        }

        @Override
        public void onSuccess(NetworkData networkData) {
            dismissProgressDialog();
            JSONObject result = networkData.getResult();
            String prefAutoLogin = getPreference().getString("PREF_AUTO_LOGIN", "");
            String prefLogout = (String) XApplication.getGlobalData("PREF_LOGOUT_YN");
            if(networkData.getNetworkUrl() != null) {
                JSONObject header = result.optJSONObject("COMMON_HEAD");
                boolean error = header.optBoolean("ERROR");
                String errorCode = header.optString("CODE");
                String errorMessage = header.optString("MESSAGE");
                // Runs pushInfoRegistration when MOBIL_MEMB_UNQNO is stored and pushSendToInit
                // otherwise, before the outcome is read and on errors too.
                if (!StringUtil.isEmptyString(getPreference().getString("MOBIL_MEMB_UNQNO"))) {
                    pushInfoRegistration();
                } else {
                    pushSendToInit();
                }
                LogUtil.d(TAG, "result : " + result.toString() + " // error : " + error);
                // With no ERROR flag, the login completes through resultCertLogin with USER_INFO.
                // On error, checkServerError gets the first chance, and MESSAGE is shown only when
                // it returns false.
                if (!error) {
                    String userInfo = result.optString("USER_INFO");
                    resultCertLogin("S", userInfo, errorCode, errorMessage);
                } else {
                    if(!checkServerError(errorCode, errorMessage)) {
                        showAlertDialog(errorMessage);
                    }
                }
            } else {
                // The result JSON text becomes the error code of the resend below.
                String resultString = result.toString().replaceAll("\\n", "\\\n");
                if ((mAuthType.equals("cert") && !"true".equals(prefAutoLogin)) || (mAuthType.equals("cert") && "true".equals(prefAutoLogin) && "Y".equals(prefLogout))) {
                    callCertLogin(mSendData, resultString);
                } else if ((mAuthType.equals("finCert") && !"true".equals(prefAutoLogin)) || (mAuthType.equals("finCert") && "true".equals(prefAutoLogin) && "Y".equals(prefLogout))) {
                    callCertLogin(mSendData, resultString);
                } else {
                    callFidoLogin(mSendData, resultString);
                }
            }
        }

        @Override
        public void doInBackground(NetworkData networkData) {

        }

        @Override
        public void onError(NetworkData networkData) {
            dismissProgressDialog();
            LogUtil.d(TAG, "onError result : " + networkData.toString());
            String prefAutoLogin = getPreference().getString("PREF_AUTO_LOGIN", "");
            String prefLogout = (String) XApplication.getGlobalData("PREF_LOGOUT_YN");
            // Replies with a URL show the generic error_server alert; otherwise the login is
            // resent with an empty error code.
            if(networkData.getNetworkUrl() != null) {
                String resultStr = getString(R.string.error_server);
                showAlertDialog(resultStr);
            } else {
                if ((mAuthType.equals("cert") && !"true".equals(prefAutoLogin)) || (mAuthType.equals("cert") && "true".equals(prefAutoLogin) && "Y".equals(prefLogout))) {
                    callCertLogin(mSendData, "");
                } else if ((mAuthType.equals("finCert") && !"true".equals(prefAutoLogin)) || (mAuthType.equals("finCert") && "true".equals(prefAutoLogin) && "Y".equals(prefLogout))) {
                    callCertLogin(mSendData, "");
                } else {
                    callFidoLogin(mSendData, "");
                }
            }
        }
    };
}
