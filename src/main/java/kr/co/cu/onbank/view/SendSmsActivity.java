/*
 * Shows an SMS text and lets the user enter or pick a phone number and send it through
 * TransferPlugin.sendSMS. init chooses how the text is made. If the "smsInfo" JSON extra has
 * IAMT_ACT_NAME, a transfer notice is built from a string template using today's date, the first
 * account's name, the bank name looked up by code in the global bank list, the recipient and the
 * amount, with a time window for reserved transfers. Otherwise CHAR_MSG is shown as given and
 * isCallBridge is set. close(boolean) reports RESULT_OK only in that mode and only after a
 * successful send.
 */
package kr.co.cu.onbank.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortevia.xecure.XApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kr.co.cu.commonmodule.utils.LogUtil;
import kr.co.cu.onbank.R;
import kr.co.cu.onbank.common.BaseActivity;
import kr.co.cu.onbank.plugins.contact.ContactPlugin;
import kr.co.cu.onbank.plugins.transfer.TransferPlugin;
import kr.co.cu.onbank.utils.StringUtil;
import kr.co.cu.onbank.view.custom.TopTitleView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendSmsActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = SendSmsActivity.class.getSimpleName();

    public static final String KEY_SMS_INFO = "smsInfo";

    Button mBtnConfirm;
    EditText mContactNo;
    TextView mTextSmsMsg;

    String mSmsMsg;
    /**
     * dateFormat prints today's date, getFormat parses TRAN_DATE as yyyyMMdd joined with the
     * two-digit TRAN_REQ hour, and resvFormat prints that time with an AM/PM marker and a trailing
     * "~".
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.KOREA);
    SimpleDateFormat resvFormat = new SimpleDateFormat("yyyy년 MM월 dd일 a h시~", Locale.KOREA);
    SimpleDateFormat getFormat = new SimpleDateFormat("yyyyMMddHH", Locale.KOREA);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_sms);
        Intent intent = getIntent();
        if(intent != null){
            try {
                // Malformed JSON ends the activity before init, which reads mSmsInfo.
                mSmsInfo = new JSONObject(intent.getStringExtra(KEY_SMS_INFO));
            } catch (JSONException e) {
                LogUtil.e(TAG, e.getMessage(), e);
                finish();
                return;
            }
        }
        init();
    }

    JSONObject mSmsInfo;
    /**
     * True when the message text came ready-made in CHAR_MSG; only then does close report
     * RESULT_OK.
     */
    boolean isCallBridge = false;

    void init() {
        TopTitleView top_title_view = (TopTitleView)findViewById(R.id.topTitleView);
        top_title_view.setCloseClickEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        top_title_view.setTitle(TopTitleView.LEFT_TYPE.NONE, TopTitleView.CENTER_TYPE.TEXT, TopTitleView.RIGHT_TYPE.CLOSE, getString(R.string.sms));

        mContactNo = (EditText)findViewById(R.id.contactNo);
        mTextSmsMsg = (TextView)findViewById(R.id.textSmsMsg);
        mBtnConfirm = (Button)findViewById(R.id.btnConfirm);

        mContactNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String checkContact = mContactNo.getEditableText().toString();

                toggleClearImage(mContactNo, checkContact.length() > 0);
                // The confirm button is enabled only for 10 to 12 characters, for example an
                // 11-digit mobile number; 9 or 13 characters disable it.
                if(StringUtil.isNotEmpty(checkContact) && checkContact.length() >= 10 && checkContact.length() <= 12) {
                    mBtnConfirm.setEnabled(true);
                }else{
                    mBtnConfirm.setEnabled(false);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        findViewById(R.id.btnContactSelect).setOnClickListener(this);
        findViewById(R.id.clearBtn).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);

        if(mSmsInfo.has("IAMT_ACT_NAME")) {
            String allBankList = XApplication.getGlobalData("PREF_ALL_BANK_LIST") == null ? "" : String.valueOf(XApplication.getGlobalData("PREF_ALL_BANK_LIST"));
            if(StringUtil.isNotEmpty(allBankList)){
                try {

                    String outName = "";
                    JSONObject actInfo;

                    // outName ends up as ACT_NAME of the first account only; later entries are
                    // skipped.
                    JSONArray getActList = TransferPlugin.getActList();
                    if(StringUtil.isNotEmpty(getActList) && getActList.length() > 0) {
                        for(int i = 0; i < getActList.length(); i++){
                            if(i == 0) {
                                actInfo = getActList.getJSONObject(i);
                                outName = actInfo.getString("ACT_NAME");
                            }
                        }
                    }
                    String inpName = "";
                    String inpBankCd = "";
                    String inpBank = "";
                    JSONArray jsonArray = new JSONArray(allBankList);
                    // Linear search of the bank list for the entry whose COMON_DTL_CODE equals
                    // IAMT_BANK_CODE; with no match inpName stays empty.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject bankObj = jsonArray.getJSONObject(i);
                        inpBankCd = bankObj.getString("COMON_DTL_CODE");
                        inpBank = bankObj.getString("COMON_DTL_CODE_NM");

                        if (inpBankCd.equals(mSmsInfo.optString("IAMT_BANK_CODE"))) {
                            inpName = inpBank;
                            break;
                        }
                    }

                    // TRAN_REQ marks a reserved transfer and adds the time window to the message.
                    if (mSmsInfo.has("TRAN_REQ")) {
                        String tranDate = mSmsInfo.optString("TRAN_DATE");
                        String tranHour = mSmsInfo.optString("TRAN_REQ");
                        Date stringTime = getFormat.parse(tranDate + tranHour);
                        // Hour "10" gives an end of "11시", so the window reads "오전 10시~11시"; any
                        // other hour ends in "4시".
                        if ("10".equals(tranHour)) {
                            tranHour = "11시";
                        } else {
                            tranHour = "4시";
                        }
                        String formatDate = dateFormat.format(new Date());
                        String formatTime = resvFormat.format(stringTime);
                        // Template arguments in order: today's date, sending account name, bank
                        // name, recipient name, amount formatted as money with TR_AMT defaulting
                        // to "0", and the time window.
                        mSmsMsg = String.format(getString(R.string.transfer_sms_template_resv), formatDate, outName, inpName, mSmsInfo.optString("IAMT_ACT_NAME"), StringUtil.moneyForm(mSmsInfo.optString("TR_AMT", "0")), (formatTime + tranHour));
                    } else {
                        String formatDate = dateFormat.format(new Date());
                        mSmsMsg = String.format(getString(R.string.transfer_sms_template_now), formatDate, outName, inpName, mSmsInfo.optString("IAMT_ACT_NAME"), StringUtil.moneyForm(mSmsInfo.optString("TR_AMT", "0")));
                    }

                    mTextSmsMsg.setText(mSmsMsg);
                } catch (JSONException | ParseException e) {
                    LogUtil.e(TAG, e.getMessage(), e);
                    showAlertDialog(getString(R.string.alert_common_error), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissAlertDialog();
                            close();
                        }
                    });
                }
            }else{
                // Without a bank list the bank name cannot be resolved, so the same error alert
                // closes the screen.
                showAlertDialog(getString(R.string.alert_common_error), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissAlertDialog();
                        close();
                    }
                });
            }
        }else{
            isCallBridge = true;
            mSmsMsg = mSmsInfo.optString("CHAR_MSG", "");
            mTextSmsMsg.setText(mSmsMsg);
        }

    }



    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCancel:
                close();
                break;
            case R.id.btnConfirm:
                sendSms();
                break;
            case R.id.btnContactSelect:
                ContactPlugin.getContact(SendSmsActivity.this, false, new ContactPlugin.OnContactSelectListener() {
                    @Override
                    public void success(JSONArray jsonArray) {
                        JSONObject json;
                        // Each non-null contact overwrites the number field, so the last one wins.
                        for (int i = 0; i < jsonArray.length(); ++i) {
                            json = jsonArray.optJSONObject(i);
                            if (json != null) {
                                LogUtil.d(TAG, "NAME : " + json.optString("name") + " / PHONE_NUMBER : " + json.optString("tel"));
                                mContactNo.setText(json.optString("tel"));
                            }
                        }
                    }

                    @Override
                    public void cancel() {
                        LogUtil.i(TAG, "Contact Select Cancel");
                    }
                });

                break;
            case R.id.clearBtn:
                // Clearing the text also fires onTextChanged, which disables confirm; the clear
                // button is hidden directly.
                mContactNo.getText().clear();
                v.setVisibility(View.INVISIBLE);
                break;
        }
    }

    void sendSms(){
        String mobileNo = mContactNo.getEditableText().toString();

        // An empty number shows an alert and nothing is sent.
        if(StringUtil.isEmptyString(mobileNo)) {
            showAlertDialog(getString(R.string.transfer_contact_no_error));
        }else {
            showProgressDialog();
            // The sending account number is read from OAMT_ACTNO, then OAMT_ACT_NO, then empty.
            TransferPlugin.sendSMS(mobileNo, mSmsMsg, mSmsInfo.optString("OAMT_ACTNO", mSmsInfo.optString("OAMT_ACT_NO", "")), new TransferPlugin.TransferInfoListener() {
                @Override
                public void success(JSONObject json) {
                    dismissProgressDialog();
                    showAlertDialog(getString(R.string.sms_send_complete), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The IS_SEND_SMS flag is saved only when the user dismisses the
                            // success dialog.
                            XApplication.getInstance().getPreference().setBoolean("IS_SEND_SMS", true);
                            dismissAlertDialog();
                            close(true);
                        }
                    });
                }

                @Override
                public void error(String code, String message) {
                    dismissProgressDialog();
                    showError(code, message);
                }
            });
        }
    }

    /**
     * Closes without reporting success.
     */
    void close() {
        close(false);
    }

    void close(boolean isCallSuccess) {
        if(isCallBridge) {
            if(isCallSuccess) {
                setResult(RESULT_OK);
            }
        }
        finish();
    }

    /**
     * Shows or hides every ImageView among the field's siblings, which is how the clear button
     * follows the text.
     */
    void toggleClearImage(EditText mEditText, boolean isChecked){
        ViewGroup mParentView = (ViewGroup)mEditText.getParent();

        if(StringUtil.isNotEmpty(mParentView)) {
            View v;
            for (int i = 0; i < mParentView.getChildCount(); i++) {
                v = mParentView.getChildAt(i);
                if (v instanceof ImageView) {
                    v.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
                }
            }
        }
    }

    /**
     * When checkServerError handles the code the screen closes; otherwise the message is shown and
     * the screen stays open for another try.
     */
    void showError(String code, String message){
        if(!checkServerError(code, message)){
            StringUtil.isNotEmpty(code);
            LogUtil.e(TAG, message);
            showAlertDialog(message, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dismissAlertDialog();
                }
            });
        }else{
            close();
        }
    }
}
