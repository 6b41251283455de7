/*
 * Lets the user pick a stored certificate, or switch to the financial-certificate path, and then
 * carries out one job chosen by the launching intent's authMode extra: signing, renewal signing,
 * export, PEM retrieval or a scraping request. The result goes back to the caller through
 * setResult before the activity finishes. onCreate reads the extras for the mode and builds the
 * screen, and setAuthType and setTypeCert fill it with the list that getCertList filters. The list
 * adapter's success callback stores the chosen certificate in mSelectCertData and dispatches on
 * mAuthMode to one of the call methods. Scrap requests run through ScrappingPlugin, and its
 * callbacks reach handlerScrap as message codes 1, 2 or 3. Code 2 opens an external web view, and
 * the later call to onNewIntent continues the job with mScrapData and the mApiSeq saved at that
 * step.
 */
package kr.co.cu.onbank.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nortevia.xecure.XApplication;

import java.util.Date;

import kr.co.cu.commonmodule.define.AppDefine;
import kr.co.cu.commonmodule.define.DefineType;
import kr.co.cu.commonmodule.define.ParamDefine;
import kr.co.cu.commonmodule.define.RequestCodeDefine;
import kr.co.cu.commonmodule.interfaces.CertVerificationCallbackListener;
import kr.co.cu.commonmodule.utils.LogUtil;
import kr.co.cu.commonmodule.utils.ResourceUtil;
import kr.co.cu.onbank.R;
import kr.co.cu.onbank.common.BaseActivity;
import kr.co.cu.onbank.plugins.certification.CertPlugin;
import kr.co.cu.onbank.plugins.mtranskey.mTransKeyPlugin;
import kr.co.cu.onbank.plugins.sas.ScrappingPlugin;
import kr.co.cu.onbank.utils.DateUtil;
import kr.co.cu.onbank.utils.StringUtil;
import kr.co.cu.onbank.view.adapters.CertListAdapter;
import kr.co.cu.onbank.view.custom.TopTitleView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 * 공동인증서 정보 가져오는 창
 * </pre>
 */
public class CertAuthActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = CertAuthActivity.class.getSimpleName();

    /**
     * Intent extra key for the mode, followed by the accepted mode values. A value outside these
     * passes through both switches in onCreate and setAuthType without matching, so no
     * mode-specific setup runs for it.
     */
    public static final String AUTH_MODE = "authMode";
    public static final String AUTH_MODE_SIGN = "sign";
    public static final String AUTH_MODE_RENEW = "renew";
    public static final String AUTH_MODE_EXPORT = "export";
    public static final String AUTH_MODE_SCRAP = "scrap";
    public static final String AUTH_MODE_GETPEM = "getPem";

    /**
     * Starts as sign. onCreate replaces it from the authMode extra and puts it back to sign if the
     * extra is empty. The adapter's success callback dispatches on it.
     */
    private String mAuthMode = AUTH_MODE_SIGN;
    /**
     * Holds either "cert" or "finCert". onClick writes it and setLayout reads it to rebuild the
     * contents.
     */
    private String mAuthType = "cert";
    private boolean isRegCert = false;
    private String mData = "";
    private String mPem = "";
    /**
     * Bit-flag option value, decimal 20 by default, passed unchanged to
     * CertPlugin.signDataWithVid. Only sign mode can override it from the intent.
     */
    private int mOption = 0b00010100;

    private FrameLayout mAuthContents;
    private TextView mTextAuthType;
    private ViewGroup mChangeLayout;
    private ViewGroup mListLayout;
    private TextView mTxtAuthTypeChange;
    /**
     * Raw JSON text from the scrapData extra. Each scrap method parses it again into a fresh
     * object, so the stored string is never changed. If the text is not valid JSON, the
     * JSONException is logged and nothing is sent.
     */
    private String mScrapData = "";
    /**
     * Set in the adapter's success callback before the dispatch, so callCertAuth and handlerScrap
     * code 1 can read the chosen certificate's fields. It stays null until a certificate is
     * picked.
     */
    private JSONObject mSelectCertData = null;
    private String mTitle = "";


    /**
     * Created by the first scrap call that finds it null, then reused by later calls. onDestroy
     * releases it and sets it back to null.
     */
    private ScrappingPlugin mScrappingPlugin;
    /**
     * API_SEQ value from the first entry of the pre-login scrap result, saved by
     * resultCertAuthFinLogin. callScrappingFin sends it back as apiSeq. It is null if that step
     * has not run.
     */
    private String mApiSeq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        if (getIntent().hasExtra(AUTH_MODE)) {
            mAuthMode = getIntent().getStringExtra(AUTH_MODE);
        }
        if (getIntent().hasExtra("title")) {
            mTitle = getIntent().getStringExtra("title");
        }

        // An empty mode extra falls back to sign, so the switches below still get a known value.
        if (StringUtil.isEmptyString(mAuthMode)) {
            mAuthMode = AUTH_MODE_SIGN;
        }

        // Only sign and scrap read extra inputs here. Renew, export and getPem run with the field
        // defaults.
        switch (mAuthMode) {
            case AUTH_MODE_SIGN: {
                if (getIntent().hasExtra("data")) {
                    mData = getIntent().getStringExtra("data");
                }
                if (getIntent().hasExtra("pem")) {
                    mPem = getIntent().getStringExtra("pem");
                }
                if (getIntent().hasExtra("option")) {
                    // Because hasExtra is checked first, the default is used only when the extra
                    // is present but cannot be read as an int.
                    mOption = getIntent().getIntExtra("option", 0b00010100);
                }
                break;
            }

            case AUTH_MODE_SCRAP:
                if (getIntent().hasExtra("scrapData")) {
                    mScrapData = getIntent().getStringExtra("scrapData");
                }

                // Reports the scrap screen code through sendJavaScriptGA, and only in scrap mode.
                sendJavaScriptGA(DefineType.GAScreenCode.AuthCertScrap.getScreenCode());
                break;
        }


        TopTitleView topTitleView = findViewById(R.id.topTitleView);
        topTitleView.setCloseClickEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Shows the title from the title extra, or an empty title when the extra is absent.
        topTitleView.setTitle(TopTitleView.LEFT_TYPE.NONE, TopTitleView.CENTER_TYPE.TEXT, TopTitleView.RIGHT_TYPE.CLOSE, mTitle);

        mAuthContents = findViewById(R.id.authContents);
        mTextAuthType = findViewById(R.id.textAuthType);
        mChangeLayout = findViewById(R.id.changeLayout);
        mListLayout = findViewById(R.id.listLayout);
        mTxtAuthTypeChange = findViewById(R.id.txtAuthTypeChange);
        // Registering even a null listener marks the view clickable on Android, so taps on the
        // list layout are taken by it.
        mListLayout.setOnClickListener(null);

        // activity_login is shared with other screens, so its login-only controls are hidden here.
        findViewById(R.id.pin).setVisibility(View.GONE);
        findViewById(R.id.finger).setVisibility(View.GONE);
        findViewById(R.id.pattern).setVisibility(View.GONE);
        findViewById(R.id.btnNewOrChange).setVisibility(View.GONE);
        findViewById(R.id.checkAutoLogin).setVisibility(View.GONE);

        // 레이어 열기
        findViewById(R.id.layoutChange).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the chooser layer first, then slides the list up from the bottom over 200
                // ms.
                mChangeLayout.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animation_slide_in_bottom);
                animation.setDuration(200);
                mListLayout.startAnimation(animation);
            }
        });

        // 레이어 닫기
        mChangeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the dimmed layer outside the list closes it without switching type, so
                // the contents are not rebuilt.
                hideChangeLayout(false);
            }
        });

        setAuthType();

        // 엑스트라 백신
        mVaccineCheckRm();
    }

    /**
     * DESC : onDestroy
     * @Method Name : onDestroy
     * @return : void
     */
    @Override
    protected void onDestroy() {
        LogUtil.d(TAG, "onDestroy");

        if (mScrappingPlugin != null) {
            mScrappingPlugin.release();
            mScrappingPlugin = null;
        }
        super.onDestroy();
    }


    /**
     * DESC : authMode, scrapJobKey 에 따라 인증서 타입 설정
     * @Method Name : setAuthType
     * @return : void
     */
    private void setAuthType() {

        // Renew, sign, export and getPem show the certificate label and hide the scrap section. In
        // scrap mode, a jobKey of SCOURT looks the same. Any other jobKey hides the label and
        // shows layoutScrap. If mScrapData cannot be parsed, the error is logged and both views
        // keep their layout defaults.
        switch (mAuthMode) {
            case AUTH_MODE_RENEW:
            case AUTH_MODE_SIGN:
            case AUTH_MODE_EXPORT:
            case AUTH_MODE_GETPEM:
                mTextAuthType.setText(R.string.auth_type_cert);
                findViewById(R.id.layoutScrap).setVisibility(View.GONE);
                break;
            case AUTH_MODE_SCRAP:
                try {
                    JSONObject scrapData = new JSONObject(mScrapData);
                    if (scrapData.optString("jobKey").equals("SCOURT")) {
                        mTextAuthType.setText(R.string.auth_type_cert);
                        findViewById(R.id.layoutScrap).setVisibility(View.GONE);
                    } else {
                        mTextAuthType.setVisibility(View.GONE);
                        findViewById(R.id.layoutScrap).setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    LogUtil.e(TAG, "Exception ", e);
                }
                break;
        }

        // The screen always opens on the stored-certificate list, whatever the mode.
        setTypeCert("cert");

        // Both rows of the chooser layer go to onClick, which sets mAuthType and rebuilds the
        // contents.
        findViewById(R.id.cert).setOnClickListener(this);
        findViewById(R.id.finCert).setOnClickListener(this);
    }

    /**
     * DESC : 인증서 타입 설정
     * @param certType the cert type
     * @Method Name : setTypeCert
     * @return : void
     */
    public void setTypeCert(String certType) {
        LogUtil.e(TAG, "setTypeCert : START");
        // The list is fetched before branching, so the finCert branch also runs a certificate
        // lookup it does not use.
        JSONArray certList = getCertList();

        if (certType.equals("cert")) {
            mTxtAuthTypeChange.setText(getString(R.string.scrap_auth_use_fincert));
            // With at least one certificate, the list layout is inflated and attached into
            // mAuthContents. An extra object with isFooter true is appended to the array before it
            // reaches the adapter. The adapter is always built with the export mode constant; the
            // real mode only takes effect in the success callback below.
            if (certList.length() > 0) {
                View layout = getLayoutInflater().inflate(R.layout.auth_cert_layout, mAuthContents);
                RecyclerView recycleList = layout.findViewById(R.id.recyclerCertList);
                JSONObject footer = new JSONObject();
                try {
                    footer.put("isFooter", true);
                    certList.put(footer);
                } catch (JSONException e) {
                    LogUtil.d(TAG, e.getMessage());
                }
                CertListAdapter adapter = new CertListAdapter(AUTH_MODE_EXPORT, certList, new CertVerificationCallbackListener() {
                    @Override
                    public void success(JSONObject certData, Intent intent) {
                        // On a verified password the persisted failure count goes back to 0. The
                        // certificate is saved before the dispatch because later steps read
                        // mSelectCertData rather than the certData argument.
                        LogUtil.e(TAG, "certData : " + certData.toString());
                        getPreference().setInt("PREF_CERT_ERROR_COUNT", 0);
                        mSelectCertData = certData;
                        switch (mAuthMode) {
                            case AUTH_MODE_SIGN: // sign
                                callCertAuth(certData, intent);
                                break;
                            case AUTH_MODE_RENEW: // renew
                                callCertReNew(certData, intent);
                                break;
                            case AUTH_MODE_EXPORT: // export
                                callCertExport(certData, intent);
                                break;
                            case AUTH_MODE_SCRAP:
                                callScrapping(certData, intent);
                                break;
                            case AUTH_MODE_GETPEM:
                                callCertPem(certData, intent);
                                break;
                        }
                    }

                    @Override
                    public void fail() {
                        // A failed verification adds one to the persisted failure count and shows
                        // the matching alert.
                        failMessage();
                    }
                });
                recycleList.setAdapter(adapter);
            } else {
                // With no usable certificate, the empty layout offers a link that opens the
                // certificate-center page and closes this screen without setting a result.
                View layout = getLayoutInflater().inflate(R.layout.auth_cert_empty_layout, mAuthContents);

                layout.findViewById(R.id.textCertCenter).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goWebView(DefineType.MovePage.CERT_CENTER.getPage());
                        finish();
                    }
                });
            }
        } else { // finCert
            // The finCert branch always shows the same layout. The pattern row starts the
            // pre-login scrap, and the center link sets RESULT_OK, finishes, and then opens the
            // financial-certificate center page.
            mTxtAuthTypeChange.setText(getString(R.string.scrap_auth_use_cert));
            View layout = getLayoutInflater().inflate(R.layout.auth_fincert_empty_layout, mAuthContents);
            layout.findViewById(R.id.layoutFinCertPattern).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callScrappingFinPreLogin();
                }
            });
            layout.findViewById(R.id.textCertCenter).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_OK);

                    finish();
                    goWebView(DefineType.MovePage.FINCERT_CENTER.getPage());
                }
            });
        }

        LogUtil.e(TAG, "setTypeCert : END");
    }

    /**
     * DESC : 금결원 싱글페이지 연결하기
     * @Method Name : callFinCertSign
     * @return : void
     */
    public void callFinCertSign() {
        // Builds the JSON handed to ExtWebViewActivity as its param extra, with uniqVal set to the
        // same value as ParamDefine.YH_UUID2. If mScrapData cannot be parsed, jobKey is left out
        // and the error is logged, but the web view is still launched with the fields already set.
        JSONObject object = new JSONObject();
        try {
            String verifyHash = ParamDefine.YH_UUID2;
            String busi = "sign";
            String url = AppDefine.finCertUrl;
            String dst = "finCert";
            String nativePage = "CertAuthActivity";
            String uniqVal = verifyHash;

            object.put("busi", busi);
            object.put("url", url);
            object.put("dst", dst);
            object.put("nativePage", nativePage);
            object.put("uniqVal", uniqVal);

            String jobKey = new JSONObject(mScrapData).optString("jobKey");
            object.put("jobKey", jobKey);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        Intent intent = new Intent(CertAuthActivity.this, ExtWebViewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("param", object.toString());
        startActivityForResult(intent, RequestCodeDefine.REQUEST_EXT_VIEW);
    }

    /**
     * DESC : failMessage
     * @Method Name : failMessage
     * @return : void
     */
    private void failMessage() {
        // The failure count is persisted and never reset here, only on success. The number shown
        // cycles from 1 to 5. For a count of 7, 7 % 5 = 2, so 2 is shown. For a count of 10, 10 %
        // 5 = 0, so the message shows 5 and the confirm dialog appears instead, which leads to the
        // certificate center.
        int failCount = getPreference().getInt("PREF_CERT_ERROR_COUNT", 0) + 1;
        getPreference().setInt("PREF_CERT_ERROR_COUNT", failCount);
        String errorMsg = getString(R.string.alert_auth_cert_error, String.valueOf(failCount % 5 == 0 ? 5 : failCount % 5));
        if(failCount % 5 == 0) {
            showAlertDialog(getString(R.string.alert_auth_cert_error1)
                    , getString(R.string.confirm), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirming opens the certificate center with the arguments cert and
                            // re, closes the dialog and ends this screen. Cancel only closes the
                            // dialog.
                            goCertCenter("cert", "re");
                            dismissAlertDialog();
                            finish();
                        }
                    }, getString(R.string.cancel), null);
        } else {
            showAlertDialog(errorMsg);
        }
    }

    /**
     * DESC : getCertList
     * @Method Name : getCertList
     * @return : org.json.JSONArray
     */
    private JSONArray getCertList() {
        try {
            // The request object uses the command/param/callback shape that CertPlugin.getCertTree
            // reads. A result without certList, or any JSONException, gives an empty array, which
            // shows the empty layout.
            JSONObject param = new JSONObject();
            param.put("command", "getCertList");
            param.put("param", "");
            param.put("callback", "test");

            JSONObject result = CertPlugin.getCertTree(param);
            if (result.has("certList")) {
                LogUtil.d(TAG, result.getJSONArray("certList").toString());
                String nowDate = DateUtil.getNowDate("yyyyMMdd");

                JSONArray newArray = new JSONArray();
                // On the REAL server type a certificate is kept only if its USER_NAME contains the
                // logged-in user's trimmed NAME and it has not expired. On other server types only
                // the expiry test applies.
                if (AppDefine.SERVER_TYPE == AppDefine.NetworkDomainDefine.REAL) {
                    getBaseApplication();
                    String name = XApplication.getUserGlobalDataValue("ONBANK_USER_INFO", "NAME");
                    final JSONArray certArr = result.getJSONArray("certList");
                    for (int i = 0; i < certArr.length(); i++) {
                        final JSONObject certData = certArr.optJSONObject(i);
                        String certOwner = certData.optString("USER_NAME");
                        String certExpire = certData.optString("TO");
                        // TO is converted from yyyy-MM-dd HH:mm:ss to yyyyMMdd so it can be
                        // compared as an int with today's yyyyMMdd. Because the test is >=, a
                        // certificate that expires today is still listed.
                        certExpire = DateUtil.getDateCertTo(certExpire, "yyyy-MM-dd HH:mm:ss", "yyyyMMdd");

                        // contains is a substring test, so a certificate whose owner name includes
                        // the user's name as part of a longer name also passes. A trimmed name
                        // that is empty matches every certificate.
                        if (certOwner.contains(name.trim()) && Integer.parseInt(certExpire) >= Integer.parseInt(nowDate)) {
                            newArray.put(certData);
                        }
                    }
                } else {
                    final JSONArray certArr = result.getJSONArray("certList");
                    for (int i = 0; i < certArr.length(); i++) {
                        final JSONObject certData = certArr.optJSONObject(i);
                        String certExpire = certData.optString("TO");
                        certExpire = DateUtil.getDateCertTo(certExpire, "yyyy-MM-dd HH:mm:ss", "yyyyMMdd");
                        if (Integer.parseInt(certExpire) >= Integer.parseInt(nowDate)) {
                            newArray.put(certData);
                        }
                    }
                }
                return newArray;
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, e);
        }

        return new JSONArray();
    }

    /**
     * DESC : onBackPressed
     * @Method Name : onBackPressed
     * @return : void
     */
    @Override
    public void onBackPressed() {
        // Back closes the chooser layer if it is open. Otherwise it leaves with RESULT_CANCELED.
        if (mChangeLayout == null || mChangeLayout.getVisibility() != View.VISIBLE) {
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        } else {
            hideChangeLayout(false);
        }
    }


    /**
     * DESC : CertPEM 하기
     * @param certData the cert data
     * @param intent the intent
     * @Method Name : callCertPem
     * @return : void
     */
    private void callCertPem(JSONObject certData, Intent intent) {

        // The password comes from mTransKeyPlugin.decrypt. getCertPem returns JSON text with
        // policy and pem fields, and the fixed text TEST is signed with signDataCMS.
        String certName = certData.optString("SUBJECT_RDN");
        String certPwd = mTransKeyPlugin.decrypt(intent);
        String certPemStr = CertPlugin.getCertPem(certName);
        LogUtil.e(TAG, "certPem : " + certPemStr);

        String aSignedMsg = CertPlugin.signDataCMS("", certName, certPwd, "TEST");

        // old 전자서명 비밀번호 세팅
        String oldPwd = "";
        // The old-password value is the secure-key bytes turned into a String, followed by the
        // cipher text. Both come unchanged from the keypad intent.
        String mTK_cipherData = intent.getStringExtra("mTK_cipherData");
        byte[] mTK_secureKey = intent.getByteArrayExtra("mTK_secureKey");
        oldPwd = new String(mTK_secureKey) + mTK_cipherData;

        // An empty or unparsable PEM result finishes with RESULT_CANCELED. Otherwise policy, pem,
        // the signed message and oldpwd are returned with RESULT_OK.
        if (!StringUtil.isEmptyString(certPemStr)) {
            try {

                JSONObject certPem = new JSONObject(certPemStr);
                String policy = certPem.optString("policy");
                String pem = certPem.optString("pem");
                Intent resultIntent = new Intent();
                resultIntent.putExtra("policy", policy);
                resultIntent.putExtra("pem", pem);
                resultIntent.putExtra("signedData", aSignedMsg);
                resultIntent.putExtra("oldpwd", oldPwd);
                resultCertAuth(resultIntent);
            } catch (JSONException e) {
                setResult(RESULT_CANCELED);
                finish();
            }
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }


    }

    /**
     * Signs the current time in epoch milliseconds as a decimal string. An empty signature
     * cancels. Otherwise the signature is returned together with the renew mode marker.
     */
    private void callCertReNew(JSONObject certData, Intent intent) {
        String aSignedMsg = CertPlugin.signDataCMS("", certData.optString("SUBJECT_RDN"), mTransKeyPlugin.decrypt(intent), String.valueOf(new Date().getTime()));

        if ( !StringUtil.isEmptyString(aSignedMsg) ) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra(AUTH_MODE, AUTH_MODE_RENEW);
            resultIntent.putExtra("signedData", aSignedMsg);
            resultCertAuth(resultIntent);
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Signs mData with the options and PEM supplied by the caller. The VID info is read after that
     * signing call. Both values must be non-empty, or the result is RESULT_CANCELED.
     */
    private void callCertAuth(JSONObject certData, Intent intent) {
        String aSignedMsg = CertPlugin.signDataWithVid("", "", certData.optString("SUBJECT_RDN"), mTransKeyPlugin.decrypt(intent), mData, mOption, mPem);
        String aVidInfoMsg = CertPlugin.getVidInfo();

        if (!StringUtil.isEmptyString(aSignedMsg) && !StringUtil.isEmptyString(aVidInfoMsg)) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra(AUTH_MODE, AUTH_MODE_SIGN);
            resultIntent.putExtra("sign", aSignedMsg);
            resultIntent.putExtra("vid", aVidInfoMsg);

            try {
                // FROM fills both CERT_ISSUE_DT and CERT_STR_DT. The same five keys are built from
                // mSelectCertData in handlerScrap code 1.
                String certIssueDt = mSelectCertData.optString("FROM");
                String certMngNo = mSelectCertData.optString("SERIAL");
                String certDnnm = mSelectCertData.optString("SUBJECT_RDN");
                String certStrDt = mSelectCertData.optString("FROM");
                String certEndDt = mSelectCertData.optString("TO");

                JSONObject subData = new JSONObject();
                subData.put("CERT_ISSUE_DT", certIssueDt);
                subData.put("CERT_MNG_NO", certMngNo);
                subData.put("CERT_DNNM", certDnnm);
                subData.put("CERT_STR_DT", certStrDt);
                subData.put("CERT_END_DT", certEndDt);

                resultIntent.putExtra("certData", subData.toString());
            } catch (JSONException e) {
                LogUtil.e(TAG, "Exception ", e);
            }
            resultCertAuth(resultIntent);
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * DESC : 인증서 내보내기
     * @param certData the cert data
     * @param intent the intent
     * @Method Name : callCertExport
     * @return : void
     */
    private void callCertExport(JSONObject certData, Intent intent) {
        // Export does not decrypt the password. It sends RANDOM_KEY followed by the keypad cipher
        // text and always finishes with RESULT_OK.
        String certPwd = mTransKeyPlugin.RANDOM_KEY + intent.getStringExtra("mTK_cipherData");
        Intent resultIntent = new Intent();
        resultIntent.putExtra("certData", certData.toString());
        resultIntent.putExtra("certPwd", certPwd);
        resultCertAuth(resultIntent);
    }


    /**
     * DESC : callScrapping
     * @param certData the cert data
     * @param intent the intent
     * @Method Name : callScrapping
     * @return : void
     */
    private void callScrapping(JSONObject certData, Intent intent) {
        // Adds the chosen certificate's name, expiry and decrypted password to a copy of the scrap
        // request and marks it as a cert login with no pre-login. jobKey HOMETAX adds checkType 3,
        // HOMETAX2 adds checkType 1, and any other jobKey adds no checkType.
        String certName = certData.optString("SUBJECT_RDN");
        String certExp = certData.optString("TO");
        String certPw = mTransKeyPlugin.decrypt(intent);

        JSONObject jsonScrapData = null;
        try {
            jsonScrapData = new JSONObject(mScrapData);
            jsonScrapData.put("certNm", certName);
            jsonScrapData.put("certExpire", certExp);
            jsonScrapData.put("certPw", certPw);
            jsonScrapData.put("authType", "cert");
            jsonScrapData.put("preLogin", "N");

            String jobKey = jsonScrapData.optString("jobKey");
            if (jobKey.equals("HOMETAX")) {
                jsonScrapData.put("checkType", "3");
            } else if(jobKey.equals("HOMETAX2")) {
                jsonScrapData.put("checkType", "1");
            }

            final JSONObject finalParam = jsonScrapData;

            if (mScrappingPlugin == null) {
                mScrappingPlugin = new ScrappingPlugin(CertAuthActivity.this);
            }

            // The send is posted to a Handler made on the calling thread, so scrapSend runs after
            // the current callback returns.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    mScrappingPlugin.scrapSend(finalParam, new ScrappingPlugin.OnDoneListener() {
                        @Override
                        public void callback(JSONObject data) {
                            dismissProgressDialog();
                            // Every apostrophe in the plugin result gets a backslash before it,
                            // and the text is parsed again. If parsing fails, the stack trace is
                            // printed and no message is sent, so the screen stays open.
                            final String result = data.toString().replaceAll("'", "\\\\'");
                            try {
                                JSONObject jsonResult = new JSONObject(result);
                                handlerScrap.sendMessage(handlerScrap.obtainMessage(1, jsonResult));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        } catch (JSONException e) {
            LogUtil.e(TAG, "Exception ", e);
        }

    }

    /**
     * The financial-certificate pre-login sends only authType finCert and preLogin Y with the same
     * checkType rule. Its result arrives as message code 2.
     */
    private void callScrappingFinPreLogin() {
        JSONObject jsonScrapData = null;
        try {
            jsonScrapData = new JSONObject(mScrapData);
            jsonScrapData.put("authType", "finCert");
            jsonScrapData.put("preLogin", "Y");

            String jobKey = jsonScrapData.optString("jobKey");
            if (jobKey.equals("HOMETAX")) {
                jsonScrapData.put("checkType", "3");
            } else if (jobKey.equals("HOMETAX2")) {
                jsonScrapData.put("checkType", "1");
            }
            final JSONObject finalParam = jsonScrapData;

            if (mScrappingPlugin == null) {
                mScrappingPlugin = new ScrappingPlugin(CertAuthActivity.this);
            }

            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    mScrappingPlugin.scrapSend(finalParam, new ScrappingPlugin.OnDoneListener() {
                        @Override
                        public void callback(JSONObject data) {
                            dismissProgressDialog();
                            final String result = data.toString().replaceAll("'", "\\\\'");
                            try {
                                JSONObject jsonResult = new JSONObject(result);
                                handlerScrap.sendMessage(handlerScrap.obtainMessage(2, jsonResult));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        } catch (JSONException e) {
            LogUtil.e(TAG, "Exception ", e);
        }

    }

    /**
     * The second financial-certificate step sends the signed values, certificate serial number,
     * certificate, rValue and the saved mApiSeq with preLogin N. Here only HOMETAX gets a
     * checkType. The result arrives as message code 3.
     */
    private void callScrappingFin(String signData, String certNo, String certificateStr, String rValue) {
        JSONObject jsonScrapData = null;
        try {
            jsonScrapData = new JSONObject(mScrapData);
            jsonScrapData.put("signedVals", signData);
            jsonScrapData.put("certSeqNum", certNo);
            jsonScrapData.put("certificate", certificateStr);
            jsonScrapData.put("rValue", rValue);
            jsonScrapData.put("authType", "finCert");
            jsonScrapData.put("preLogin", "N");
            jsonScrapData.put("apiSeq", mApiSeq);

            String jobKey = jsonScrapData.optString("jobKey");
            if (jobKey.equals("HOMETAX")) {
                jsonScrapData.put("checkType", "3");
            }
            final JSONObject finalParam = jsonScrapData;

            if (mScrappingPlugin == null) {
                mScrappingPlugin = new ScrappingPlugin(CertAuthActivity.this);
            }

            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    mScrappingPlugin.scrapSend(finalParam, new ScrappingPlugin.OnDoneListener() {
                        @Override
                        public void callback(JSONObject data) {
                            dismissProgressDialog();
                            final String result = data.toString().replaceAll("'", "\\\\'");
                            try {
                                JSONObject jsonResult = new JSONObject(result);
                                handlerScrap.sendMessage(handlerScrap.obtainMessage(3, jsonResult));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        } catch (JSONException e) {
            LogUtil.e(TAG, "Exception ", e);
        }
    }

    /**
     * Receives scrap results posted by the three scrap methods: 1 is the stored-certificate scrap,
     * 2 the financial-certificate pre-login, 3 the financial-certificate final step. Any other
     * code is ignored. Each reply intent carries value, which is the plugin's param text, and
     * errCode.
     */
    Handler handlerScrap = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogUtil.e(TAG, "handleMessage msg : " + msg);

            if(msg.what == 1) {
                JSONObject data = (JSONObject) msg.obj;
                String result = data.optString("result");
                String param = data.optString("param");
                String errCode = data.optString("errCode");

                Intent intent = new Intent();
                intent.putExtra("value", param);
                intent.putExtra("errCode", errCode);

                // On result S, the param text must be a JSON array of module entries. If any entry
                // has Module HomeTax, Job 로그인 and an Output ErrorCode other than 00000000, a popup
                // is shown before the result is returned. If a key is missing, the JSONException
                // is logged and the screen stays open.
                if (result.equals("S")) {

                    try {
                        String certIssueDt = mSelectCertData.optString("FROM");
                        String certMngNo = mSelectCertData.optString("SERIAL");
                        String certDnnm = mSelectCertData.optString("SUBJECT_RDN");
                        String certStrDt = mSelectCertData.optString("FROM");
                        String certEndDt = mSelectCertData.optString("TO");

                        JSONObject subData = new JSONObject();
                        subData.put("CERT_ISSUE_DT", certIssueDt);
                        subData.put("CERT_MNG_NO", certMngNo);
                        subData.put("CERT_DNNM", certDnnm);
                        subData.put("CERT_STR_DT", certStrDt);
                        subData.put("CERT_END_DT", certEndDt);
                        intent.putExtra("certData", subData.toString());

                        JSONArray paramArr = new JSONArray(param);
                        boolean isHomeTaxLoginFail = false;
                        for(int i = 0; i < paramArr.length(); i++) {
                            JSONObject obj = paramArr.getJSONObject(i);


                            String module = obj.getString("Module");
                            String job = obj.getString("Job");
                            JSONObject output = obj.getJSONObject("Output");
                            String errorCode = output.getString("ErrorCode");

                            if (
                                    module.equals("HomeTax")
                                    && job.equals("로그인")
                                    && !errorCode.equals("00000000")) {
                                isHomeTaxLoginFail = true;
                            }
                        }

                        if (isHomeTaxLoginFail) {
                            showPopupHomeTaxLoginFail(intent);
                        } else {
                            resultCertAuth(intent);
                        }

                    } catch (JSONException e) {
                        LogUtil.e(TAG, "Exception ", e);
                    }
                } else {
                    // Any result other than S finishes with RESULT_CANCELED, but the reply still
                    // carries value and errCode.
                    resultFailCertAuth(intent);
                }
            } else if (msg.what == 2){
                JSONObject data = (JSONObject) msg.obj;
                String result = data.optString("result");
                String param = data.optString("param");
                String errCode = data.optString("errCode");

                Intent intent = new Intent();
                intent.putExtra("value", param);
                intent.putExtra("errCode", errCode);

                if(result.equals("S")) {
                    // A successful pre-login does not finish the screen. It launches the web view
                    // signing step, and the screen waits for a new intent.
                    resultCertAuthFinLogin(intent, param);
                } else {
                    resultFailCertAuth(intent);
                }
            } else if (msg.what == 3){
                JSONObject data = (JSONObject) msg.obj;
                String result = data.optString("result");
                String param = data.optString("param");
                String errCode = data.optString("errCode");

                Intent intent = new Intent();
                intent.putExtra("value", param);
                intent.putExtra("errCode", errCode);

                // No stored certificate is used on the financial-certificate path, so certData
                // carries the five keys with empty values.
                if(result.equals("S")) {
                    try {
                        JSONObject subData = new JSONObject();
                        subData.put("CERT_ISSUE_DT", "");
                        subData.put("CERT_MNG_NO", "");
                        subData.put("CERT_DNNM", "");
                        subData.put("CERT_STR_DT", "");
                        subData.put("CERT_END_DT", "");
                        intent.putExtra("certData", subData.toString());
                    } catch (JSONException e) {
                        LogUtil.e(TAG, "Exception ", e);
                    }
                    resultCertAuth(intent);
                } else {
                    resultFailCertAuth(intent);
                }
            }

        }
    };

    /**
     * Success exit shared by every path, returning the given extras with RESULT_OK.
     */
    private void resultCertAuth(Intent intent) {
        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * Failure exit for scrap results, keeping the extras so the caller can read errCode.
     */
    private void resultFailCertAuth(Intent intent) {
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * DESC : 금결원 싱글페이지 연결
     * @param intent the intent
     * @Method Name : resultCertAuthFinLogin
     * @return : void
     */
    private void resultCertAuthFinLogin(Intent intent, String param) {
        // Only the first entry of the pre-login result is read. Its Output.Result.req.SignParam[0]
        // gives signType and the data to sign. Module NHIS uses content.plainText.plainTexts[0].
        // Any other module uses content.binary.binaries[0] and changes jobKey to HOMETAX.
        String jobKey = "NHIS";     // 모듈이 NHIS가 아닌 경우 HOMETAX로 처리

        JSONObject object = new JSONObject();
        try {
            String verifyHash = ParamDefine.YH_UUID2;
            String busi = "sign";
            String url = AppDefine.finCertUrl;
            String dst = "finCert";
            String nativePage = "CertAuthActivity";
            String uniqVal = verifyHash;

            object.put("busi", busi);
            object.put("url", url);
            object.put("dst", dst);
            object.put("nativePage", nativePage);
            object.put("uniqVal", uniqVal);

            JSONArray array = new JSONArray(param);
            String module = array.getJSONObject(0).optString("Module");
            String apiSeq = array.getJSONObject(0).optString("API_SEQ");
            // Saved here so callScrappingFin can send apiSeq after the web view returns.
            mApiSeq = apiSeq;
            JSONArray signParam = array.getJSONObject(0).getJSONObject("Output").getJSONObject("Result").getJSONObject("req").getJSONArray("SignParam");
            final  String signType = signParam.getJSONObject(0).getJSONObject("info").optString("signType");
            object.put("signType", signType);
            String signData = "";

            if("NHIS".equals(module)) {
                signData = signParam.getJSONObject(0).getJSONObject("content").getJSONObject("plainText").getJSONArray("plainTexts").get(0).toString();
            } else {
                signData = signParam.getJSONObject(0).getJSONObject("content").getJSONObject("binary").getJSONArray("binaries").get(0).toString();
                jobKey = "HOMETAX";
            }
            object.put("signData", signData);

            object.put("jobKey", jobKey);

            Log.e(TAG, "To Fincert SDK : "+object.toString());
            Intent fincert_intent = new Intent(CertAuthActivity.this, ExtWebViewActivity.class);
            fincert_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            fincert_intent.putExtra("param", object.toString());
            startActivityForResult(fincert_intent, RequestCodeDefine.REQUEST_EXT_VIEW);
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
    }


    /**
     * DESC : showPopupHomeTaxLoginFail
     * @param intent the intent
     * @Method Name : showPopupHomeTaxLoginFail
     * @return : void
     */
    private void showPopupHomeTaxLoginFail(Intent intent) {
        // Confirming the popup still returns RESULT_OK with the scrap intent, so the caller gets
        // the HomeTax login failure inside value.
        View view = LayoutInflater.from(this).inflate(R.layout.popup_hometax_login_fail, null);
        view.findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resultCertAuth(intent);
                alert.cancel();
            }
        });

        showCustomDialog(alert, view, false, null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent that carries both signData and certSeqNum continues the
        // financial-certificate scrap. certificate and rValue are passed as they are, so they are
        // null when absent.
        if (intent.hasExtra("signData") && intent.hasExtra("certSeqNum")) {
            callScrappingFin(intent.getStringExtra("signData"), intent.getStringExtra("certSeqNum"), intent.getStringExtra("certificate"), intent.getStringExtra("rValue"));
        }

    }

    /**
     * DESC : hideChangeLayout
     * @param isChange the is change
     * @Method Name : hideChangeLayout
     * @return : void
     */
    private void hideChangeLayout(final boolean isChange) {
        // When isChange is true, setLayout runs as the slide-out starts, so the new contents are
        // built while the layer closes. The layer is hidden only when the animation ends.
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animation_slide_out_bottom);
        animation.setDuration(200);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (isChange) {
                    setLayout();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mChangeLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mListLayout.startAnimation(animation);
    }

    /**
     * DESC : setLayout
     * @Method Name : setLayout
     * @return : void
     */
    private void setLayout() {
        // The label comes from a string resource named after the type, for example
        // auth_type_finCert. The old views are removed first because setTypeCert inflates into
        // mAuthContents and would otherwise add to them.
        String keyName = "auth_type_" + mAuthType;
        String auth = ResourceUtil.getResString(getApplicationContext(), keyName, "");
        mTextAuthType.setText(auth);
        mAuthContents.removeAllViews();

        switch (mAuthType) {
            case "cert":
                setTypeCert("cert");
                break;
            case "finCert":
                setTypeCert("finCert");
                break;
        }
    }

    /**
     * DESC : onClick
     * @param v the v
     * @Method Name : onClick
     * @return : void
     */
    @Override
    public void onClick(View v) {
        // The finCert row selects finCert, and every other id falls back to cert. The layer then
        // closes with isChange true, so the contents are rebuilt even when the type did not
        // change.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.finCert:
                mAuthType = "finCert";
                break;
            case R.id.cert:
            default:
                mAuthType = "cert";
                break;
        }

        hideChangeLayout(true);
    }
}
