package kr.co.cu.onbank.view.transfer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nortevia.xecure.XApplication;

import kr.co.cu.onbank.R;
import kr.co.cu.onbank.common.BaseActivity;
import kr.co.cu.onbank.plugins.transfer.TransferPlugin;
import kr.co.cu.onbank.utils.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 이체 입력: 출금계좌(ACCOUNT_INFO), 받는 은행코드와 계좌(RECV_ACTNO), 금액, 메모를 받아
 * 수취인을 조회(TransferPlugin.checkRecvMan)하고 그 결과를 이체 목록으로 TransferConfirmActivity 에 넘긴다.
 */
public class TransferActivity extends BaseActivity {

    public enum TRANSFER_TYPE {ACCOUNT, CONTACT, KAKAO}

    private EditText mBankCode, mAccount, mAmount, mMemo;
    private JSONObject mAccountInfo = new JSONObject();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer);

        mBankCode = findViewById(R.id.editBankCode);
        mAccount = findViewById(R.id.editAccount);
        mAmount = findViewById(R.id.editAmount);
        mMemo = findViewById(R.id.editMemo);
        findViewById(R.id.btnConfirm).setOnClickListener(this);
        setIntentData(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        setIntentData(intent);
    }

    private void setIntentData(Intent intent) {
        try {
            if (intent.hasExtra("ACCOUNT_INFO")) {
                mAccountInfo = new JSONObject(intent.getStringExtra("ACCOUNT_INFO"));
            }
        } catch (JSONException e) {
            mAccountInfo = new JSONObject();
        }
        JSONArray actList = TransferPlugin.getActList();
        if (!mAccountInfo.has("ACTNO") && actList != null && actList.length() > 0) {
            mAccountInfo = actList.optJSONObject(0);
        }
        ((TextView) findViewById(R.id.textOutAccount)).setText(mAccountInfo.optString("ACTNO"));
        if (intent.hasExtra("RECV_ACTNO")) {
            mAccount.setText(intent.getStringExtra("RECV_ACTNO"));
        }
    }

    /** 은행코드(COMON_DTL_CODE)의 은행명. 목록(PREF_ALL_BANK_LIST)에 없으면 "" */
    public String findBankName(String bankCode) {
        try {
            Object list = XApplication.getGlobalData("PREF_ALL_BANK_LIST");
            JSONArray banks = list instanceof JSONArray ? (JSONArray) list : new JSONArray(String.valueOf(list));
            for (int i = 0; i < banks.length(); i++) {
                JSONObject bank = banks.optJSONObject(i);
                if (bank != null && bank.optString("COMON_DTL_CODE").equals(bankCode)) {
                    return bank.optString("COMON_DTL_CODE_NM");
                }
            }
        } catch (JSONException e) {
            return "";
        }
        return "";
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.btnConfirm) return;

        final String bankCode = mBankCode.getText().toString().trim();
        final String account = StringUtil.getOnlyDigit(mAccount.getText().toString());
        final String amount = StringUtil.getOnlyDigit(mAmount.getText().toString());
        if (StringUtil.isEmpty(bankCode) || StringUtil.isEmpty(account) || StringUtil.isEmpty(amount)) {
            showAlertDialog(R.string.transfer_input_empty);
            return;
        }
        showProgressDialog();
        TransferPlugin.checkRecvMan(XApplication.getUserGlobalDataValue("ONBANK_USER_INFO", "PERNO"), bankCode,
                mAccountInfo.optString("ACTNO"), account, amount, amount, amount, mMemo.getText().toString(),
                new TransferPlugin.TransferInfoListener() {
                    @Override
                    public void success(JSONObject result) {
                        dismissProgressDialog();
                        try {
                            result.put("IAMT_BANK_CODE", bankCode);
                            result.put("IAMT_BANK_NAME", findBankName(bankCode));
                            result.put("IAMT_ACTNO", account);
                            result.put("TRAN_AMT", amount);
                        } catch (JSONException e) {
                            showAlertDialog(e.getMessage());
                            return;
                        }
                        Intent intent = new Intent(TransferActivity.this, TransferConfirmActivity.class);
                        intent.putExtra("TRANSFER_LIST", new JSONArray().put(result).toString());
                        intent.putExtra("RESV_GBN", "0");
                        intent.putExtra("ACCOUNT_INFO", mAccountInfo.toString());
                        startActivity(intent);
                    }

                    @Override
                    public void error(String errorCode, String errorMessage) {
                        dismissProgressDialog();
                        if (!checkServerError(errorCode, errorMessage)) {
                            showAlertDialog(errorMessage);
                        }
                    }
                });
    }
}
