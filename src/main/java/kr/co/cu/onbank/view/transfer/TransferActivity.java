/*
 * Collects the transfer inputs, asks the server to check the recipient, and appends the checked
 * transfer as a row to a list. That list travels to and from the confirm screen in the
 * TRANSFER_LIST extra. The simple-transfer button takes a second path: an availability check, a
 * hand-off to the web auth screen, then registration and the completion screen once that screen
 * reopens this activity with a result. onNewIntent reuses setIntentData, so the account, list and
 * FDS code come from whichever intent arrived last. mSimpleData links the two halves of that path.
 */
package kr.co.cu.onbank.view.transfer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nortevia.xecure.XApplication;

import kr.co.cu.commonmodule.define.DefineType;
import kr.co.cu.onbank.R;
import kr.co.cu.onbank.common.BaseActivity;
import kr.co.cu.onbank.plugins.transfer.TransferPlugin;
import kr.co.cu.onbank.plugins.ymobilemonitor.YMobileMonitorPlugin;
import kr.co.cu.onbank.utils.StringUtil;
import kr.co.cu.onbank.view.WebViewActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 이체 입력: 출금계좌(ACCOUNT_INFO), 받는 은행코드와 계좌(RECV_ACTNO), 금액, 메모를 받아
 * 수취인을 조회(TransferPlugin.checkRecvMan)하고 그 결과를 이체 목록에 더해 TransferConfirmActivity 에 넘긴다.
 * 카카오톡 송금은 간편이체(getCnvnTrnPosImmd → 인증 → cnvnTrnReg) 후 TransferCompleteActivity(KAKAO)로 간다.
 */
public class TransferActivity extends BaseActivity {

    /**
     * Tells TransferCompleteActivity which flow produced TRANSFER_DATA. This screen only sends
     * KAKAO.
     */
    public enum TRANSFER_TYPE {ACCOUNT, CONTACT, KAKAO}

    private EditText mBankCode, mAccount, mAmount, mMemo;
    /**
     * The withdrawal account. It falls back to the first entry of TransferPlugin.getActList() when
     * no intent has supplied one with an ACTNO.
     */
    private JSONObject mAccountInfo = new JSONObject();
    /**
     * Rows gathered across round trips with the confirm screen. Each successful check appends one
     * row, and the whole list is sent on.
     */
    private JSONArray mTransferList = new JSONArray();
    /**
     * Kept from intent to intent. A "20" from the recipient check overwrites it, and the value
     * goes to the confirm screen.
     */
    private String mFdsErrCd = "";
    /**
     * The availability response without COMMON_HEAD. It is held until the auth result arrives in
     * onNewIntent and cleared after registration succeeds.
     */
    private JSONObject mSimpleData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer);

        mBankCode = findViewById(R.id.editBankCode);
        mAccount = findViewById(R.id.editAccount);
        mAmount = findViewById(R.id.editAmount);
        mMemo = findViewById(R.id.editMemo);
        findViewById(R.id.btnConfirm).setOnClickListener(this);
        findViewById(R.id.btnKakaoTransfer).setOnClickListener(this);
        setIntentData(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() pointing at the latest intent.
        setIntent(intent);
        setIntentData(intent);
        // 간편이체 인증 결과 (authReturn NATIVE_PAGE_SIMPLE_TRANSFER / NATIVE_PAGE_IMMD_TRANSFER)
        if (intent.hasExtra("result")) {
            // The result code is upper-cased, so "s" also counts. "S" registers only while
            // mSimpleData is set; an "S" without it gets the generic error. "C" is a cancel. Any
            // other code, a missing authResult or malformed JSON also shows the generic error.
            try {
                JSONObject result = new JSONObject(intent.getStringExtra("result"));
                String resultCode = result.getString("result").toUpperCase();
                if ("S".equals(resultCode) && mSimpleData != null) {
                    kakaoTransferReg(result.getJSONObject("authResult"));
                } else if ("C".equals(resultCode)) {
                    showAlertDialog(R.string.msg_cancel);
                } else {
                    showAlertDialog(R.string.alert_common_error);
                }
            } catch (JSONException e) {
                showAlertDialog(R.string.alert_common_error);
            }
        }
    }

    private void setIntentData(Intent intent) {
        try {
            if (intent.hasExtra("ACCOUNT_INFO")) {
                // A malformed ACCOUNT_INFO resets to an empty object, which then lets the first
                // listed account fill in below.
                mAccountInfo = new JSONObject(intent.getStringExtra("ACCOUNT_INFO"));
            }
        } catch (JSONException e) {
            mAccountInfo = new JSONObject();
        }
        try {
            // 확인 화면에서 돌아오면(추가/취소) 그 목록에 이어서 담는다
            if (intent.hasExtra("TRANSFER_LIST")) mTransferList = new JSONArray(intent.getStringExtra("TRANSFER_LIST"));
        } catch (JSONException e) {
            mTransferList = new JSONArray();
        }
        if (intent.hasExtra("FDS_ERR_CD")) mFdsErrCd = intent.getStringExtra("FDS_ERR_CD");
        JSONArray actList = TransferPlugin.getActList();
        // Used only when no ACTNO is known. With a null or empty list the screen shows an empty
        // withdrawal account.
        if (!mAccountInfo.has("ACTNO") && actList != null && actList.length() > 0) {
            mAccountInfo = actList.optJSONObject(0);
        }
        ((TextView) findViewById(R.id.textOutAccount)).setText(mAccountInfo.optString("ACTNO"));
        // RECV_ACTNO prefills the recipient account. Without it, the field keeps what was already
        // typed.
        if (intent.hasExtra("RECV_ACTNO")) {
            mAccount.setText(intent.getStringExtra("RECV_ACTNO"));
        }
    }

    /** 은행코드(COMON_DTL_CODE)의 은행명. 목록(PREF_ALL_BANK_LIST)에 없으면 "" */
    public String findBankName(String bankCode) {
        try {
            // The global list may be stored as a JSONArray or as its text. A missing list becomes
            // the text "null", which fails to parse and yields "".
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

    /** 카카오톡 송금: 금액(받는 분 표시는 메모)으로 간편이체 가능 여부를 묻고 인증 화면으로 간다. */
    void kakaoTransfer() {
        // Only the digits of the amount are used, so "10,000" becomes "10000". An empty result
        // stops before any request is made.
        final String amount = StringUtil.getOnlyDigit(mAmount.getText().toString());
        if (StringUtil.isEmpty(amount)) {
            showAlertDialog(R.string.transfer_input_empty);
            return;
        }
        showProgressDialog();
        // Arguments: digits-only amount, withdrawal account, memo as the recipient label, and an
        // empty last argument.
        TransferPlugin.getCnvnTrnPosImmd(amount, mAccountInfo.optString("ACTNO"), mMemo.getText().toString(), "",
                new TransferPlugin.TransferInfoListener() {
                    @Override
                    public void success(JSONObject result) {
                        dismissProgressDialog();
                        // Removed before storing, so the copy later sent to cnvnTrnReg carries no
                        // COMMON_HEAD.
                        result.remove("COMMON_HEAD");
                        mSimpleData = result;
                        try {
                            JSONObject menuParam = new JSONObject();
                            // The signed data and nativePage name go to the auth menu. The result
                            // handler in onNewIntent expects that page to report back here.
                            menuParam.put("data", TransferPlugin.setSimpleSignData(result));
                            menuParam.put("nativePage", "NATIVE_PAGE_SIMPLE_TRANSFER");
                            Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
                            // REORDER_TO_FRONT brings an existing WebViewActivity forward instead
                            // of stacking a new one.
                            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                            intent.putExtra("menuId", DefineType.MovePage.AUTH.getPage());
                            intent.putExtra("menuParam", menuParam.toString());
                            intent.putExtra("menuType", new JSONArray().put("4").toString());
                            startActivity(intent);
                        } catch (JSONException e) {
                            showAlertDialog(e.getMessage());
                        }
                    }

                    @Override
                    public void error(String errorCode, String errorMessage) {
                        dismissProgressDialog();
                        // When checkServerError returns false, the server's message is shown as it
                        // is.
                        if (!checkServerError(errorCode, errorMessage)) {
                            showAlertDialog(errorMessage);
                        }
                    }
                });
    }

    /** 인증을 마친 간편이체를 등록하고 완료 화면(KAKAO)에서 링크를 보내게 한다. */
    void kakaoTransferReg(JSONObject authResult) throws JSONException {
        // Works on a copy, so adding AUTH_RESULT leaves mSimpleData unchanged if registration
        // fails.
        JSONObject data = new JSONObject(mSimpleData.toString());
        data.put("AUTH_RESULT", authResult.toString());
        showProgressDialog();
        TransferPlugin.cnvnTrnReg(data, new TransferPlugin.TransferInfoListener() {
            @Override
            public void success(JSONObject result) {
                dismissProgressDialog();
                // Cleared on success, so a repeated "S" result falls to the generic error instead
                // of registering the same transfer again.
                mSimpleData = null;
                Intent intent = new Intent(TransferActivity.this, TransferCompleteActivity.class);
                intent.putExtra("TRANSFER_TYPE", TRANSFER_TYPE.KAKAO.name());
                intent.putExtra("TRANSFER_DATA", result.toString());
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

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnKakaoTransfer) {
            kakaoTransfer();
            return;
        }
        if (v.getId() != R.id.btnConfirm) return;

        // The bank code is trimmed, while the account and amount keep only their digits. Any one
        // of them empty stops the check.
        final String bankCode = mBankCode.getText().toString().trim();
        final String account = StringUtil.getOnlyDigit(mAccount.getText().toString());
        final String amount = StringUtil.getOnlyDigit(mAmount.getText().toString());
        if (StringUtil.isEmpty(bankCode) || StringUtil.isEmpty(account) || StringUtil.isEmpty(amount)) {
            showAlertDialog(R.string.transfer_input_empty);
            return;
        }
        // SMALL_TRAN_POSS_AMT is the small-transfer ceiling, and 0 when there is no account info.
        // With a ceiling of 300000, an amount of 300000 is sent as "D" and 300001 as "3".
        final long small = Long.parseLong(TransferPlugin.getActInfo() == null ? "0" : TransferPlugin.getActInfo().optString("SMALL_TRAN_POSS_AMT", "0"));
        // Device data is collected on this thread before the request. Only its msg is sent, and
        // optString gives "" when it is absent.
        final String deviceMsg = YMobileMonitorPlugin.getDeviceInfo(this).optString("msg");
        showProgressDialog();
        // 인자 순서: 업무구분(소액 "D" / 그 외 "3"), 입금은행코드, 예약구분, 입금계좌, 금액, 출금계좌, 수취인명, 단말정보
        TransferPlugin.checkRecvMan(Long.parseLong(amount) > small ? "3" : "D", bankCode, "N",
                account, amount, mAccountInfo.optString("ACTNO"), "", deviceMsg,
                new TransferPlugin.TransferInfoListener() {
                    @Override
                    public void success(JSONObject result) {
                        dismissProgressDialog();
                        // FDS_ERR_CD "90" ends here with a generic error and adds no row.
                        if ("90".equals(result.optString("FDS_ERR_CD"))) {
                            showAlertDialog(R.string.alert_common_error);
                            return;
                        }
                        JSONObject row = new JSONObject();
                        try {
                            row.put("OAMT_ACTNO", StringUtil.getOnlyDigit(mAccountInfo.optString("ACTNO")));
                            row.put("OAMT_ACT_NAME", result.optString("OAMT_ACT_NAME"));
                            row.put("IAMT_BANK_CODE", bankCode);
                            row.put("BANK_NM", findBankName(bankCode));
                            row.put("IAMT_ACTNO", account);
                            row.put("IAMT_ACT_NAME", result.optString("RECV_ACT_NAME"));
                            row.put("TR_AMT", amount);
                            // The same fee value is written both as FEE and as FEE_AMT, with "0"
                            // when the response has none.
                            row.put("FEE", result.optString("FEE", "0"));
                            row.put("FEE_AMT", result.optString("FEE", "0"));
                            row.put("OAMT_ACT_REMK", mMemo.getText().toString());
                            row.put("FDS_ERR_CD", result.optString("FDS_ERR_CD"));
                            // Appended before navigating. The confirm screen receives the full
                            // list, including rows from earlier round trips.
                            mTransferList.put(row);
                        } catch (JSONException e) {
                            showAlertDialog(e.getMessage());
                            return;
                        }
                        // Only "20" is recorded. Other codes leave the earlier value in place, so
                        // a "20" seen on any earlier row stays.
                        if ("20".equals(result.optString("FDS_ERR_CD"))) mFdsErrCd = "20";
                        Intent intent = new Intent(TransferActivity.this, TransferConfirmActivity.class);
                        intent.putExtra("TRANSFER_LIST", mTransferList.toString());
                        // "N" matches the reservation flag sent to checkRecvMan above.
                        intent.putExtra("RESV_GBN", "N");
                        intent.putExtra("FDS_ERR_CD", mFdsErrCd);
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
