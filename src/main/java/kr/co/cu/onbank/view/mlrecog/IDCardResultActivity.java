/*
 * Shows the fields read from a scanned ID card (type 1 resident card, type 2 driver's license),
 * lets the user correct them, and submits them for an authenticity check. The encrypted
 * recognition payload is read from the app preference "ENC_VRECOG_PARAM" and sent to a decode
 * endpoint, whose decrypted name, number, issue date and license number fill the form. The back
 * seven digits of the registration number are typed only through a secure keypad, which returns
 * cipher text into a field while the visible box shows asterisks. Touch and click handlers set
 * modification flags that later decide which type codes and values go into the truth request. The
 * caller receives RESULT_OK with the response JSON in "value", RESULT_CANCELED, or result code 16
 * meaning the card should be scanned again.
 */
package kr.co.cu.onbank.view.mlrecog;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nortevia.xecure.XApplication;
import com.quarira.transkey.ITransKeyActionListener;
import com.quarira.transkey.ITransKeyActionListenerEx;
import com.quarira.transkey.ITransKeyCallbackListener;

import java.util.HashMap;

import kr.co.cu.commonmodule.define.NetworkUrlDefine;
import kr.co.cu.commonmodule.define.ParamDefine;
import kr.co.cu.commonmodule.utils.LogUtil;
import kr.co.cu.onbank.R;
import kr.co.cu.onbank.common.BaseActivity;
import kr.co.cu.onbank.network.NetworkData;
import kr.co.cu.onbank.network.NetworkDataMultipart;
import kr.co.cu.onbank.network.listener.NetworkExtendsListener;
import kr.co.cu.onbank.network.listener.NetworkListener;
import kr.co.cu.onbank.plugins.mtranskey.mTransKeyPlugin;
import kr.co.cu.onbank.utils.StringUtil;
import kr.co.cu.onbank.view.custom.TopTitleView;

import org.json.JSONObject;

/**
 * Acts as the click listener for the retry and confirm buttons; other views get their own
 * anonymous listeners in onCreate.
 */
public class IDCardResultActivity extends BaseActivity implements View.OnClickListener{
    private static final String TAG = IDCardResultActivity.class.getSimpleName();

    /**
     * Taken from the "COMON_INPT_DATA" intent extra and passed unchanged as the first argument of
     * the truth-check parameters; stays null when the extra is absent.
     */
    private String mComonInptData;
    private String mTempPath;          // 임시 저장 경로
    /**
     * Filled from the preference, not the intent; it is sent to both the decode and truth
     * endpoints and removed from the preference on retry or on a successful check.
     */
    private String mVrecogParam;       // 인식 결과 데이터
    /**
     * Set from the "IDCARD_TYPE" extra, defaulting to -1, which setResultData treats like any
     * value other than 1 or 2 and closes the screen.
     */
    private int mVrecogType;           // 인식 타입
    private boolean mIsMaskingChecked = false;

    /**
     * View
     */
    private LinearLayout mInfoLayout;
    /**
     * mIdNumber2 only ever holds asterisks mirroring keypad presses; the real back half is kept as
     * cipher text in mBACK_AMED_INHB_RGST_NO.
     */
    private EditText mIdName, mIdNumber, mIdNumber2, mIdIssueDate, mLicenseNum, mLicenseCheck;      // 신분증 정보
    private LinearLayout mLayoutIssuedate, mLayoutLicenseNum, mLayoutLicenseCheck;

    private String		mIDECD_CODE = "";					//신분증 타입
    private String 		mAMED_DVG_NO = "";					//운전면허번호
    private String 		mAMED_DVG_NO_TYPE = "";				//진위검사 시 운전면허번호가 변경되었는지 정보

    private String 		mAMED_INHB_RGST_NO = "";			//진위검사용 주민등록번호
    private String 		mAMED_INHB_RGST_NO_TYPE = "";		//진위검사 시 주민등록번호가 변경되었는지 정보

    private String      mFRONT_AMED_INHB_RGST_NO = "";           //신분증번호 앞 6자리
    /**
     * Assigned only in the keypad's done callback as the plugin's RANDOM_KEY followed by the
     * cipher data, so it stays empty until the user finishes the keypad at least once.
     */
    private String      mBACK_AMED_INHB_RGST_NO = "";          //신분증번호 뒤 7자리

    /**
     * Defaults to true and is switched to false by setResultData for a resident card; it selects
     * both the validation branch and the ID code sent.
     */
    private boolean isLicense = true;
    /**
     * Set by any press on the license field, which also clears it; once true the typed license
     * number is sent with type "3".
     */
    private boolean isModify_licenseNo = false;		//운전면허번호 변경여부
    /**
     * Set on the first press of either number field; that first press wipes the decoded front
     * number so recognised and typed digits are never mixed, and the request then carries type
     * "2".
     */
    private boolean isModify_inhbNo = false;		//신분증번호 변경여부

    //보안키패드 관련 변수
    final JSONObject mParam = new JSONObject();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_idcard_result);

        TopTitleView topTitleView = (TopTitleView) findViewById(R.id.topTitleView);
        // Closing from the title bar reports RESULT_CANCELED and leaves the stored recognition
        // payload in place.
        topTitleView.setCloseClickEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        topTitleView.setTitle(TopTitleView.LEFT_TYPE.NONE, TopTitleView.CENTER_TYPE.TEXT, TopTitleView.RIGHT_TYPE.CLOSE, getString(R.string.recognize_title));

        mInfoLayout = (LinearLayout) findViewById(R.id.infoLayout);
        mIdName = (EditText) findViewById(R.id.idName);
        mIdNumber = (EditText) findViewById(R.id.idNumber);
        mIdNumber2 = (EditText) findViewById(R.id.idNumber2);
        mIdIssueDate = (EditText) findViewById(R.id.idIssueDate);
        mLayoutLicenseNum = (LinearLayout) findViewById(R.id.layoutLicenseNum);
        mLayoutLicenseCheck = (LinearLayout) findViewById(R.id.layoutLicenseCheck);
        mLayoutIssuedate = (LinearLayout) findViewById(R.id.idIssueDateLayout);
        mLicenseNum = (EditText) findViewById(R.id.idLicenseNum);
        mLicenseCheck = (EditText) findViewById(R.id.idLicenseCheck);

        findViewById(R.id.btn_retry).setOnClickListener(this);
        findViewById(R.id.btn_confirm).setOnClickListener(this);

        Intent intent = getIntent();
        // With no intent nothing is read and setResultData is not called, so neither the decode
        // request nor the type-based layout runs.
        if(intent != null) {
            if (intent.hasExtra("COMON_INPT_DATA")) {
                mComonInptData = intent.getStringExtra("COMON_INPT_DATA");
            }

            // The recognition payload comes from the preference store, so the screen that scanned
            // the card must have saved it there before this activity starts.
            mVrecogParam = XApplication.getInstance().getPreference().getString("ENC_VRECOG_PARAM");
            mVrecogType = intent.getIntExtra("IDCARD_TYPE", -1);
            // 결과 뷰 데이터 세팅
            setResultData();
        }

        // Configures the secure keypad for the seven-digit back half; minLength and maxLength are
        // equal, so reaching that length triggers the keypad callbacks that hide it.
        try {
            mParam.put("keyType", 2);
            mParam.put("hint", "주민등록번호 뒷자리");
            mParam.put("minLength", 7);
            mParam.put("maxLength", 7);

        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }

        // Returns false so the touch is not consumed and the click listener below also runs; the
        // isModify_inhbNo guard keeps the clearing to the first press only.
        mIdNumber.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent arg1) {

                int action = arg1.getAction();

                // ACTION_MASK removes the pointer-index bits so multi-touch events still compare
                // against ACTION_DOWN.
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        if (!isModify_inhbNo) {
                            mIdNumber.setText("");
                            mIdNumber2.setText("");
                            isModify_inhbNo = true;
                        }

                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                }
                return false;
            }
        });

        // Input type 0 stops the system keyboard from editing this field, leaving the secure
        // keypad as the only way to enter the back half.
        mIdNumber2.setInputType(0);
        mIdNumber2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent arg1) {

                int action = arg1.getAction();

                switch (action & MotionEvent.ACTION_MASK) {
                    // Every press, not just the first, empties the masked field and opens the
                    // keypad, so the asterisk count restarts from zero for each entry.
                    case MotionEvent.ACTION_DOWN:

                        hideInputKeyboard(v);

                        if (!isModify_inhbNo) {
                            isModify_inhbNo = true;
                            mIdNumber.setText("");
                        }

                        mIdNumber2.setText("");

                        callSecureKey(mParam);

                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        hideInputKeyboard(v);
                        break;
                }
                return false;
            }
        });

        // Unlike the number fields there is no first-press guard: each press clears the license
        // text and marks it modified.
        mLicenseNum.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent arg1) {

                int action = arg1.getAction();

                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        isModify_licenseNo = true;
                        mLicenseNum.setText("");

                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                }
                return false;
            }
        });

        // The click path repeats the touch path so the same clearing happens when the view is
        // activated without a touch event.
        mIdNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isModify_inhbNo) {
                    mIdNumber.setText("");
                    mIdNumber2.setText("");
                    isModify_inhbNo = true;
                }
            }
        });

        mIdNumber2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideInputKeyboard(v);

                if (!isModify_inhbNo) {
                    isModify_inhbNo = true;
                    mIdNumber.setText("");
                }

                mIdNumber2.setText("");

                callSecureKey(mParam);
            }
        });

        mLicenseNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                isModify_licenseNo = true;
                mLicenseNum.setText("");
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Passes the orientation change to the keypad control so an open keypad is laid out again
        // for the new configuration.
        mTransKeyPlugin.mTransKeyCtrl.showKeypad_changeOrientation();	//보안키패드 newConfig 적용
    }

    /**
     * Adjusts the form for the card type, then, for types 1 and 2 only, asks the server to decrypt
     * the recognition payload and fills the fields from the reply.
     */
    private void setResultData() {
        // Resident card: license rows are hidden and emptied, so validation and the request never
        // use license input.
        if (mVrecogType == 1) {
            // 인식된 주민등록증 정보 데이터 세팅
            isLicense = false;
            mLayoutLicenseNum.setVisibility(View.GONE);
            mLayoutLicenseCheck.setVisibility(View.GONE);
            mLicenseNum.setText("");
            mLicenseCheck.setText("");

        } else if (mVrecogType == 2) {

            // Driver's license: issue date and license number rows are shown; the license check
            // row keeps its layout default.
            isLicense = true;
            mLayoutIssuedate.setVisibility(View.VISIBLE);
            mLayoutLicenseNum.setVisibility(View.VISIBLE);

        } else { // 유효하지 않은 이미지 일경우
            // Result code 16 is the same one the retry button returns, so the caller handles an
            // unrecognised image like a request to rescan.
            Toast.makeText(getApplicationContext(), R.string.idcard_str_recognize_unknown, Toast.LENGTH_SHORT).show();
            setResult(16);
            finish();
        }

        // Guards the request so nothing is sent after finish() in the unknown-type branch.
        if(mVrecogType == 1 || mVrecogType == 2) {

            HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("ENC_VRECOG_PARAM", mVrecogParam);

            // Sends the encrypted payload under the key "ENC_VRECOG_PARAM"; the reply carries
            // DEC_INHB_RGST_NO, DEC_NAME, DEC_ISSUE_DATE and, for licenses, DEC_DVG_NO.
            sendNetworkRequest(NetworkUrlDefine.CONFIRM_IDCARD_VRECOG_DEC, hashMap, new NetworkListener() {
                @Override
                public void doInBackground(NetworkData networkData) {

                }

                @Override
                public void preStart(NetworkData networkData) {
                    showProgressDialog();
                }

                @Override
                public void onSuccess(final NetworkData networkData) {
                    dismissProgressDialog();

                    // Views are updated inside runOnUiThread so the fill happens on the main
                    // thread whatever thread delivers the callback.
                    IDCardResultActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject recogResult = networkData.getResult();

                            String idNumber = "";

                            // A missing or empty DEC_INHB_RGST_NO leaves the front field empty,
                            // which checkValidation then reports.
                            if(StringUtil.isNotEmpty(recogResult.optString("DEC_INHB_RGST_NO", ""))) {
                                idNumber = recogResult.optString("DEC_INHB_RGST_NO", "");
                            }

                            mIdNumber.setText(idNumber);
                            // Seven asterisks satisfy the length-7 check in checkValidation, so an
                            // unedited recognised number passes validation without the keypad
                            // being opened.
                            mIdNumber2.setText("*******");

                            String idName = networkData.getResult().optString("DEC_NAME", "");
                            mIdName.setText(idName);
                            String idIssueDate = networkData.getResult().optString("DEC_ISSUE_DATE", "");
                            mIdIssueDate.setText(idIssueDate);

                            if (mVrecogType == 2) {

                                String idLicenseNum = networkData.getResult().optString("DEC_DVG_NO", "");
                                String idLicenseFront = "";

                                // The decoded number gets seven asterisks appended, e.g. "1234"
                                // becomes "1234*******"; an empty value leaves the field empty so
                                // the license check in checkValidation fails.
                                if (StringUtil.isNotEmpty(idLicenseNum)) {
                                    idLicenseFront = idLicenseNum + "*******";
                                }

                                mLicenseNum.setText(idLicenseFront);
                            }
                        }
                    });
                }

                @Override
                public void onError(NetworkData networkData) {
                    // On failure the fields stay empty, so the validation messages block the
                    // confirm button until the user types the data or retries.
                    dismissProgressDialog();
                }
            });
        }

        // Starts the window with the soft keyboard hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_confirm) {
            checkValidation();
        } else if (id == R.id.btn_retry) {
            // Retry drops the stored payload so the next scan cannot reuse it, then returns code
            // 16.
            XApplication.getInstance().getPreference().remove("ENC_VRECOG_PARAM");
            setResult(16);
            finish();
        }
    }

    /**
     * 사용자 입력값 Validation 체크
     */
    private void checkValidation() {
        // Checks run in a fixed order and stop at the first failure, so the user sees one alert at
        // a time: name, front number, back half, then license number or issue date.
        String idName = mIdName.getEditableText().toString();

        String idNumber1 = mIdNumber.getEditableText().toString();
        String idNumber2 = mIdNumber2.getEditableText().toString();

        // TextView.length() counts characters, e.g. "900101" gives 6 and passes, while "9001"
        // fails with recognize_error_id_num.
        boolean isTrueNumber1 = mIdNumber.length() == 6;
        boolean isTrueNumber2 = mIdNumber2.length() == 7;

        // Exactly eight characters are required; hyphens count toward this length, so a value of
        // "12345678" passes but a ten-character value with separators fails.
        boolean isTrueIssueDate = mIdIssueDate.length() == 8;

        if(StringUtil.isEmptyString(idName)) {
            showAlertDialog(R.string.recognize_error_name);
            return;
        }

        if(StringUtil.isEmptyString(idNumber1)){
            showAlertDialog(R.string.recognize_error_id_num_all);
            return;
        }

        if(!isTrueNumber1){
            showAlertDialog(R.string.recognize_error_id_num);
            return;
        }

        if(StringUtil.isEmptyString(idNumber2) || !isTrueNumber2) {
            showAlertDialog(R.string.recognize_error_id_num_all);
            return;
        }

        // A license only needs a non-empty license number here; the issue date length rule applies
        // to the resident card branch.
        if(isLicense) {
            if(StringUtil.isEmptyString(mLicenseNum.getEditableText().toString())) {
                showAlertDialog(R.string.recognize_error_license_num);
                return;
            }

        } else {
            if(StringUtil.isEmpty(mIdIssueDate) || !isTrueIssueDate){

                showAlertDialog(R.string.recognize_error_issue_date);
                return;
            }
        }

        if(StringUtil.isEmpty(mIdNumber.getText().toString())){
            showAlertDialog(R.string.recognize_retry_msg);
            return;
        }

        // For a resident card, hyphens are removed before the emptiness test, so a field holding
        // only "-" characters also counts as empty and gets focus.
        if (StringUtil.isEmptyString(mIdIssueDate.getEditableText().toString().replaceAll("-", "")) && this.mVrecogType == 1) { // 발급일자 수기 입력 체크
            showAlertDialog((int) R.string.recognize_error_issue_date);
            mIdIssueDate.requestFocus();
            return;
        }

        // A license card must also have license text before the request is built.
        if(mVrecogType == 2){
            if(StringUtil.isEmpty(mLicenseNum.getText().toString())){
                showAlertDialog(R.string.recognize_retry_msg);
                return;
            }
        }

        callConfirmIdcardTruth();
    }

    /**
     * 신분증 진위확인
     */
    private void callConfirmIdcardTruth() {
        String idName = mIdName.getEditableText().toString().trim();
        String idDate = mIdIssueDate.getEditableText().toString().trim();

        // The code follows isLicense, which setResultData sets from the card type: "20" for a
        // license and "10" for a resident card.
        if (isLicense) {
            mIDECD_CODE = "20";     // 신분증코드 (운전면허증)

        } else {
            mIDECD_CODE = "10";     // 신분증코드 (주민등록증)
        }

        // Unchanged license numbers send type "1" and leave mAMED_DVG_NO at its initial value
        // rather than the masked text shown.
        if (isModify_licenseNo) {//운전면허번호 변경되었는지
            mAMED_DVG_NO_TYPE = "3";
            mAMED_DVG_NO = mLicenseNum.getText().toString();          //운전면허번호

        } else {
            mAMED_DVG_NO_TYPE = "1";
        }

        // An edited number sends type "2" with the typed front six digits; otherwise type "1" and
        // the front field value keeps its initial value.
        if (isModify_inhbNo) {//신분증번호 변경되었는지
            mAMED_INHB_RGST_NO_TYPE = "2";
            mFRONT_AMED_INHB_RGST_NO = mIdNumber.getText().toString();          //주민등록증

        } else {
            mAMED_INHB_RGST_NO_TYPE = "1";
        }

        // Arguments are positional and must match the order ParamDefine expects; "Y" is a fixed
        // flag, followed by the cipher back half, the front half and the encrypted recognition
        // payload.
        HashMap<String, String> hashMap = ParamDefine.getParamsApiConfirmIDCardTruth(
                mComonInptData
               ,mIDECD_CODE             // 신분증코드(10 - 주민등록증 / 20 - 운전면허증)
               ,idName                  // 성명
               ,idDate                  // 발급일자
               ,mAMED_INHB_RGST_NO_TYPE // 진위검사시 주민등록번호(변경O - 2 / 변경X - 1)
               ,mAMED_DVG_NO_TYPE       // 진위검사시 운전면허번호(변경O - 3 / 변경X - 1)
               ,mAMED_INHB_RGST_NO      // 주민등록번호
               ,mAMED_DVG_NO            // 운전면허번호
               ,"Y"
               ,mBACK_AMED_INHB_RGST_NO
               ,mFRONT_AMED_INHB_RGST_NO
               ,mVrecogParam
        );

        // The reply is handled by mNetworkExtendsListener, which shows and hides the progress
        // dialog around the call.
        sendNetworkRequest(NetworkUrlDefine.CONFIRM_IDCARD_TRUTH, hashMap, mNetworkExtendsListener);
    }

    /**
     * NetworkExtend 결과 처리 Listener
     */
    private NetworkExtendsListener mNetworkExtendsListener = new NetworkExtendsListener() {

        @Override
        public void preStart(NetworkData networkData) {
            showProgressDialog();
        }

        @Override
        public void doInBackground(NetworkData networkData) {

        }

        @Override
        public void onProgress(NetworkDataMultipart networkDataMultipart) {

        }

        // Decides between failure and success from both the common header and the body result
        // code.
        @Override
        public void onSuccess(NetworkData networkData) {
            dismissProgressDialog();
            deleteImageFile();

            JSONObject recogResult = networkData.getResult(); //수신데이터

            JSONObject commonJson = recogResult.optJSONObject("COMMON_HEAD"); //공통헤더
            String resultCode = recogResult.optString("RESULT_CODE", "0000");
            // Failure if COMMON_HEAD.ERROR is true or RESULT_CODE is not "0000"; a missing
            // RESULT_CODE defaults to "0000", e.g. ERROR false with RESULT_CODE "E100" yields
            // "true".
            String isCommError = commonJson.optBoolean("ERROR") == true ? "true" : (!"0000".equals(resultCode) ? "true" : "false");

            if ("true".equals(isCommError)) {

                // The reported code is the header CODE when the header flags an error, otherwise
                // the body RESULT_CODE.
                resultCode = commonJson.optBoolean("ERROR") == true ? commonJson.optString("CODE") : (!"0000".equals(resultCode) ? resultCode : "0000");
                String resultMsg = "";

                if (commonJson.optBoolean("ERROR") == true) {
                    resultMsg = commonJson.optString("MESSAGE");

                } else {
                    if (StringUtil.isNotEmpty(recogResult.optString("RESULT_MESSAGE", ""))) {
                        resultMsg = recogResult.optString("RESULT_MESSAGE", "");
                    }
                }

                // When checkServerError returns true the screen closes with RESULT_CANCELED;
                // otherwise the message is shown and the user may correct fields and confirm
                // again.
                if (checkServerError(resultCode, resultMsg)) {
                    setResult(RESULT_CANCELED);
                    finish();

                } else {
                    showAlertDialog(resultMsg);
                }

            } else {
                // On success the stored payload is removed and the whole response JSON goes back
                // as a string in the "value" extra.
                XApplication.getInstance().getPreference().remove("ENC_VRECOG_PARAM");
                Intent intent = new Intent();
                intent.putExtra("value", recogResult.toString());
                setResult(RESULT_OK, intent);
                finish();
            }
        }

        @Override
        public void onStop(NetworkDataMultipart networkDataMultipart) {
            dismissProgressDialog();
        }

        @Override
        public void onError(NetworkData networkData) {
            dismissProgressDialog();
            deleteImageFile();

            // A transport failure only shows a generic server error; the form stays filled for
            // another attempt.
            showAlertDialog(R.string.error_server);
        }
    };

    /**
     * 보안키패드 호출(컨트롤 분리)
     */
    public void callSecureKey(JSONObject jso) {
        LogUtil.d(TAG, "보안키패드 호출(컨트롤 분리)");
        // Read from the options with an empty default.
        String pressCallbackMethod = jso.optString("pressCallbackMethod", "");

        // Opens the keypad with three listeners: done/cancel for completion, an input listener for
        // each key action, and callbacks when the minimum or maximum length is reached.
        mTransKeyPlugin.showCtrlKeyPad(IDCardResultActivity.this, jso, new ITransKeyActionListener() {
                    public void done(Intent toActivity) {
                        LogUtil.i(TAG, "Done : "+ mTransKeyPlugin.RANDOM_KEY + (mTransKeyPlugin.mTransKeyCtrl.getCipherData()));
                        hideTransKeyPad();

                        // The stored back half is the plugin's RANDOM_KEY concatenated with the
                        // cipher data, and this combined string is what the truth request sends.
                        mBACK_AMED_INHB_RGST_NO = mTransKeyPlugin.RANDOM_KEY + (mTransKeyPlugin.mTransKeyCtrl.getCipherData());
                    }

                    public void cancel(Intent toActivity) {
                        // Cancel clears only the asterisks; any cipher text saved by an earlier
                        // done stays in mBACK_AMED_INHB_RGST_NO.
                        mIdNumber2.setText("");
                        hideTransKeyPad();
                    }

                }, new ITransKeyActionListenerEx() {

                    @Override
                    public void input(int length) {
                        // currentLength is read from the keypad only while it is shown and is used
                        // just for logging.
                        int currentLength = 0;
                        if (mTransKeyPlugin.mTransKeyCtrl != null && mTransKeyPlugin.mTransKeyCtrl.isShown())
                            currentLength = mTransKeyPlugin.mTransKeyCtrl.getInputLength();

                        LogUtil.d(TAG, "currentLength : " + currentLength);

                        if(!StringUtil.isEmpty(pressCallbackMethod)) {
                            String script = String.format("javascript:%s('%s');", pressCallbackMethod, currentLength);
                            LogUtil.d(TAG, "pressCallbackMethod : " + script);
                        }

                        // The length argument is an action code, not a count: 0 adds a character,
                        // 1 deletes one, 2 clears everything, and the asterisks are kept in step.
                        if (length == 0) { // 입력 시 마스킹 문자 추가
                            mIdNumber2.append("*");

                        } else if (length == 1) { // 한 글자 삭제
                            String tempStr = mIdNumber2.getText().toString();
                            if(StringUtil.isNotEmpty(tempStr)) {
                                // Removes the last asterisk, e.g. "***" becomes "**"; an already
                                // empty field is left untouched.
                                tempStr = tempStr.substring(0, tempStr.length() - 1);
                                mIdNumber2.setText(tempStr);
                            }

                        } else if (length == 2) {  // 초기화
                            mIdNumber2.setText("");

                        }
                    }
                }, new ITransKeyCallbackListener() {
                    // 입력값이 최소/최대값에 도달했을 때 호출되는 Callback Method 처리
                    @Override
                    public void minTextSizeCallback() {
                        // With minLength and maxLength both 7 in mParam, these callbacks hide the
                        // keypad once the seventh digit is entered.
                        hideTransKeyPad();
                    }

                    @Override
                    public void maxTextSizeCallback() {
                        hideTransKeyPad();
                    }
                }
        );
    }

    public void deleteImageFile() {
        // TODO 임시파일 삭제 구현해야함.
    }

}
