/*
 * Runs the won-transfer step of a currency exchange, starting from the request passed in the
 * ACCOUNT_INFO extra: it picks a withdrawal account, checks the amount against balance and limits,
 * and then calls TransferPlugin in a fixed chain. The chain is maxCheck, checkRecvMan for the
 * recipient inquiry, a yes/no dialog, setTran (which registers the transfer and opens the
 * authentication web page), onNewIntent with the auth result, execTran, and finally
 * setFexComSetTrListReq, which records the result and opens HanaExchangeWebActivity. Fields such
 * as mParam, mAccountInfo, FEE, mFdsErrCd and mTransferList are filled by earlier steps and read
 * by later ones, so that order matters. mLock is held while a slide-out animation runs, and taps
 * and back presses check it.
 */
package kr.co.cu.onbank.view.hanaexchange;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortevia.xecure.XApplication;

import java.util.concurrent.locks.ReentrantLock;

import kr.co.cu.commonmodule.define.DefineType;
import kr.co.cu.commonmodule.utils.LogUtil;
import kr.co.cu.commonmodule.utils.TextSizeChangeUtil;
import kr.co.cu.onbank.R;
import kr.co.cu.onbank.common.BaseActivity;
import kr.co.cu.onbank.plugins.transfer.TransferPlugin;
import kr.co.cu.onbank.plugins.ymobilemonitor.YMobileMonitorPlugin;
import kr.co.cu.onbank.utils.PreferenceUtil;
import kr.co.cu.onbank.utils.StringUtil;
import kr.co.cu.onbank.view.WebViewActivity;
import kr.co.cu.onbank.view.adapters.AccountListAdapter;
import kr.co.cu.onbank.view.custom.TopTitleView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 환전 송금 화면
 */
public class HanaExchangeTransferActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = HanaExchangeTransferActivity.class.getSimpleName();

    /**
     * Used only as a busy flag on the UI thread: hideAccountList and hideTransfer lock it when
     * their animation starts and unlock it when it ends, while the account-list tap handler and
     * hideBottomLayout return early whenever isLocked() is true.
     */
    final ReentrantLock mLock = new ReentrantLock();
    /**
     * Text-size mode, flipped by the title bar's big-size button, which also stores it under
     * PREF_TRANSFER_BIG_YN; showAccountList passes it to the adapter as 1 for big and 0 for
     * normal.
     */
    boolean mIsBig = false;
    /**
     * True when the selected account's POSS_AMT is non-negative; maxCheck then also caps the
     * transfer at POSS_AMT.
     */
    boolean mIsLimitAccount = false;
    PreferenceUtil mPreferenceUtil;
    ViewGroup rootView;
    ViewGroup bottomLayout;
    ViewGroup accountLayout;
    ViewGroup accountListLayout;
    ViewGroup bottomBtnLayout;
    ViewGroup transferLayout;
    RecyclerView accountRecyclerView;
    Button btnBankSelect;
    Button btnConfirm;
    Button accountClose;
    Button btnBottomCancel;
    Button btnBottomConfirm;
    Button simpleClose;
    TextView actno;
    TextView cuname;
    TextView last_bal_amt;
    TextView name1;
    TextView name2;
    EditText oamt_act_remk;
    EditText recv_act_remk;
    TextView recvAccount;
    TextView sendAccount;
    TextView money;
    TextView textMoney;
    TextView moneyHangul;
    TextView transferAccountNo;
    TextView commission;


    /**
     * Amounts below are kept as plain digit strings and parsed with Long.parseLong in maxCheck, so
     * a value holding commas or other non-digits would throw NumberFormatException there; only
     * mTransferBalance is stripped with getOnlyDigit first.
     */
    String mMaxBalance = "0";
    String mTransferBalance = "0";
    String OAMT_TRAN_1_TIMS_LIMT_AMT = "0";
    String OAMT_TRAN_1_DD_LIMT_AMT = "0";
    String SMALL_TRAN_POSS_AMT = "0";
    /**
     * DD_TR_AMT and TOTAL_TR_AMT are both subtracted from the daily limit in maxCheck to get what
     * is still allowed today.
     */
    String DD_TR_AMT = "0";
    String TOTAL_TR_AMT = "0";
    String FEE = "0";
    String POSS_AMT = "0";
    /**
     * mPrhsActnoYn, mFdsErrCd and mRecvActName are filled by the recipient inquiry in checkRecvMan
     * and read later by setTran; mFdsErrCd ends up either empty or "20".
     */
    String mPrhsActnoYn = "N";
    String mFdsErrCd = "";
    String mRecvActName = "";

    /**
     * mInfo holds the limits from TransferPlugin.getActInfo, and mParam is the parsed ACCOUNT_INFO
     * extra; mParam is later extended with TRAN_ACTNO and TRAN_PROC_DTIM and forwarded to the
     * result page.
     */
    JSONObject mInfo;
    JSONObject mParam;
    JSONObject mAccountInfo = new JSONObject();
    JSONArray mAccountList = new JSONArray();
    /**
     * Built fresh by setTran with exactly one transfer object; execTran sends the same list after
     * authentication, so setTran must have run first.
     */
    JSONArray mTransferList = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hana_exchange_transfer);

        // The first child of the content view is the layout root; it is reused for text-size
        // changes and as the tap target that hides the keyboard.
        rootView = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);

        //중요설정값
        mPreferenceUtil = XApplication.getInstance().getPreference();

        // 상단 타이틀입니다.
        TopTitleView topTitleView = (TopTitleView) findViewById(R.id.topTitleView);
        mVaccineCheckRm();

        topTitleView.setBigClickEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new mode is saved to preferences and then applied to every view under
                // rootView.
                mIsBig = !mIsBig;
                mPreferenceUtil.setBoolean("PREF_TRANSFER_BIG_YN", mIsBig);
                TextSizeChangeUtil.changeSize(rootView, mIsBig);
            }
        });
        topTitleView.setHomeClickEvent(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The home button goes through onBackPressed, so it closes an open bottom sheet
                // first instead of leaving.
                onBackPressed();
            }
        });
        topTitleView.setTitle(TopTitleView.LEFT_TYPE.BACK, TopTitleView.CENTER_TYPE.TEXT, TopTitleView.RIGHT_TYPE.BIG_SIZE_AND_HOME, getString(R.string.hana_exchange_title));

        bottomLayout = (ViewGroup) findViewById(R.id.bottomLayout);
        accountLayout = (ViewGroup) findViewById(R.id.accountLayout);
        accountListLayout = (ViewGroup) findViewById(R.id.accountListLayout);
        bottomBtnLayout = (ViewGroup) findViewById(R.id.bottomBtnLayout);
        transferLayout = (ViewGroup) findViewById(R.id.transferLayout);

        accountRecyclerView = (RecyclerView) findViewById(R.id.accountRecyclerView);

        actno = (TextView) findViewById(R.id.actno);
        cuname = (TextView) findViewById(R.id.cuname);
        last_bal_amt = (TextView) findViewById(R.id.last_bal_amt);
        textMoney = (TextView) findViewById(R.id.textMoney);
        moneyHangul = (TextView) findViewById(R.id.moneyHangul);
        transferAccountNo = (TextView) findViewById(R.id.transferAccountNo);
        commission = (TextView) findViewById(R.id.commission);
        oamt_act_remk = (EditText) findViewById(R.id.oamt_act_remk);
        recv_act_remk = (EditText) findViewById(R.id.recv_act_remk);
        name1 = (TextView) findViewById(R.id.name1);
        name2 = (TextView) findViewById(R.id.name2);
        recvAccount = (TextView) findViewById(R.id.recvAccount);
        sendAccount = (TextView) findViewById(R.id.sendAccount);
        money = (TextView) findViewById(R.id.money);

        btnBankSelect = (Button) findViewById(R.id.btnBankSelect);
        btnConfirm = (Button) findViewById(R.id.btnConfirm);
        accountClose = (Button) findViewById(R.id.accountClose);
        btnBottomCancel = (Button) findViewById(R.id.btnBottomCancel);
        btnBottomConfirm = (Button) findViewById(R.id.btnBottomConfirm);
        simpleClose = (Button) findViewById(R.id.simpleClose);

        // Every one of these views shares the single onClick switch below; the memo field gets a
        // watcher that shows or hides its clear icon.
        accountLayout.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        accountClose.setOnClickListener(this);
        btnBottomCancel.setOnClickListener(this);
        btnBottomConfirm.setOnClickListener(this);
        simpleClose.setOnClickListener(this);
        oamt_act_remk.addTextChangedListener(watcher);

        // A tap on empty space hides the keyboard for whatever view currently has focus.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getCurrentFocus() != null) {
                    hideInputKeyboard(getCurrentFocus());
                }
            }
        });

        // 기본 정보 취득
        getDefaultInfo();
    }

    /**
     * 데이터 설정
     */
    void getDefaultInfo() {
        Intent intent = getIntent();

        // A missing extra and unparsable JSON both leave mParam null, and the check below then
        // closes the screen.
        if (intent.hasExtra("ACCOUNT_INFO")) {
            try {
                mParam = new JSONObject(intent.getStringExtra("ACCOUNT_INFO"));
                LogUtil.i(TAG, mParam.toString());
            } catch (JSONException e) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }

        if (mParam == null) {
            finish();
            return;
        }

        // KRW_AMT is the won amount to send, defaulting to "0"; a zero amount makes maxCheck keep
        // the confirm button disabled.
        mTransferBalance = mParam.optString("KRW_AMT", "0");
        transferAccountNo.setText(mParam.optString("BANK_ACCOUNT_NUMBER", ""));
        // textMoney must show the amount, because checkRecvMan reads its digits back to choose the
        // transfer type.
        textMoney.setText(StringUtil.moneyForm(mTransferBalance));
        moneyHangul.setText(StringUtil.moneyToHangul(mParam.optString("KRW_AMT", "0")));

        // 1회 출금 한도액, 1일 송금 한도액, 소액 이체 가능금액
        mInfo = TransferPlugin.getActInfo();
        // Without limit data no check can run, so the error is shown and no account is loaded.
        if (mInfo == null) {
            showError("", getString(R.string.alert_common_error));
            return;
        }

        OAMT_TRAN_1_TIMS_LIMT_AMT = mInfo.optString("OAMT_TRAN_1_TIMS_LIMT_AMT", "0");
        OAMT_TRAN_1_DD_LIMT_AMT = mInfo.optString("OAMT_TRAN_1_DD_LIMT_AMT", "0");
        SMALL_TRAN_POSS_AMT = mInfo.optString("SMALL_TRAN_POSS_AMT", "0");
        DD_TR_AMT = mInfo.optString("DD_TR_AMT", "0");

        // 계좌조회
        mAccountList = TransferPlugin.getActList();

        // 계좌 리스트 로드
        boolean isParam = false;
        // The extra is parsed a second time to look for an accountInfo field; when it matches an
        // ACTNO in the list, that account is chosen, and the list-only path (no detail request) is
        // used.
        if (intent.hasExtra("ACCOUNT_INFO")) {
            try {
                JSONObject jsonObject = new JSONObject(intent.getStringExtra("ACCOUNT_INFO"));
                if (StringUtil.isNotEmpty(jsonObject)) {
                    String accountInfo = jsonObject.optString("accountInfo");
                    if (StringUtil.isNotEmpty(accountInfo)) {
                        for (int i = 0; i < mAccountList.length(); i++) {
                            if (accountInfo.equals(mAccountList.optJSONObject(i).optString("ACTNO"))) {
                                isParam = true;
                                getActBalDetail(i, false);
                                break;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                LogUtil.e(TAG, e.getMessage(), e);
                showError("", e.getMessage());
            }
        }

        // With no match, the first account whose OWN_ACT_YN passes StringUtil.checkYn is chosen,
        // otherwise index 0; a missing flag defaults to "2". With an empty list no account is set,
        // so maxCheck is not run from here.
        if (isParam == false && mAccountList.length() >= 1) {
            boolean isOwnAccount = false;
            for (int i = 0; i < mAccountList.length(); i++) {
                String ownAccountCode = mAccountList.optJSONObject(i).optString("OWN_ACT_YN", "2");
                if (StringUtil.checkYn(ownAccountCode)) {
                    getActBalDetail(i, false);
                    isOwnAccount = true;
                    break;
                }
            }
            if (!isOwnAccount) {
                getActBalDetail(0, false);
            }
            isParam = true;
        }
        if (isParam == false && mAccountList.length() >= 1) {
            isParam = false;
            for (int i = 0; i < mAccountList.length(); i++) {
                String ownAccountCode = mAccountList.optJSONObject(i).optString("OWN_ACT_YN", "2");
                if (StringUtil.checkYn(ownAccountCode)) {
                    getActBalDetail(i, false);
                    isParam = true;
                    break;
                }
            }
            if (!isParam) {
                getActBalDetail(0, false);
            }
        }
    }

    /**
     * 출금 계좌 정보 설정
     */
    void setAccountInfo(int position, JSONObject balanceObject) {
        // The position indexes mAccountList, so the list must not have changed since the adapter
        // or the startup loop used it.
        mAccountInfo = mAccountList.optJSONObject(position);

        actno.setText(StringUtil.accountForm("48", mAccountInfo.optString("ACTNO")));
        cuname.setText(String.format(getString(R.string.transfer_cu_name), mAccountInfo.optString("CU_NAME")));
        last_bal_amt.setText(StringUtil.moneyForm(mAccountInfo.optString("PAY_POSS_AMT", "0")));
        // A missing POSS_AMT defaults to "-1", which marks a non-limit account; for example "-1"
        // gives false and "300000" gives true.
        POSS_AMT = mAccountInfo.optString("POSS_AMT", "-1");
        mIsLimitAccount = !POSS_AMT.startsWith("-");
        LogUtil.i(TAG, "한도계좌 : " + mIsLimitAccount);

        // The detail response's PAY_POSS_AMT wins over the list value when present; with a null
        // balanceObject, as on first load, the list value is used.
        if (StringUtil.isNotEmpty(balanceObject)) {
            mMaxBalance = balanceObject.optString("PAY_POSS_AMT", mAccountInfo.optString("PAY_POSS_AMT", "0"));
        } else {
            mMaxBalance = mAccountInfo.optString("PAY_POSS_AMT", "0");
        }
        // This overwrites the value set a few lines above, so the label shows the same amount
        // maxCheck compares against.
        last_bal_amt.setText(StringUtil.moneyForm(mMaxBalance));
        maxCheck();
    }

    /**
     * 선택 계좌 정보 취득
     */
    void getActBalDetail(final int position, boolean isDetail) {
        // On the first load no server detail is requested and the account is applied at once;
        // picks from the list fetch detail first and close the list only after the response.
        if (isDetail == false) {
            setAccountInfo(position, null);
            return;
        }
        showProgressDialog();
        // Both success and error close the account list, so the sheet never stays open after a
        // pick.
        TransferPlugin.getActDtl(mAccountList.optJSONObject(position), new TransferPlugin.TransferInfoListener() {
            @Override
            public void success(JSONObject object) {
                dismissProgressDialog();
                LogUtil.i(TAG, object.toString());
                setAccountInfo(position, object);
                hideAccountList();
            }

            @Override
            public void error(String code, String message) {
                dismissProgressDialog();
                hideAccountList();
                showError(code, message);
            }
        });
    }

    /**
     * 이체 가능금액을 체크한다
     */
    void maxCheck() {
        // Checks run in order and the first failure sets the message: balance, then the
        // limit-account cap, then the one-time limit, then what remains of the daily limit. When
        // the transfer is over the balance, the default max warning is kept.
        long maxBalance = Long.parseLong(mMaxBalance);
        long transfer = Long.parseLong(StringUtil.getOnlyDigit(mTransferBalance));
        long oneTimes = Long.parseLong(OAMT_TRAN_1_TIMS_LIMT_AMT);
        // Example: a daily limit of 5000000 with DD_TR_AMT 1000000 and TOTAL_TR_AMT 0 leaves
        // 4000000, so a 4500000 transfer within balance and the one-time limit fails with the
        // daily warning.
        long ddLimit = Long.parseLong(OAMT_TRAN_1_DD_LIMT_AMT) - Long.parseLong(DD_TR_AMT) - Long.parseLong(TOTAL_TR_AMT);
        boolean isEnable = true;
        String msg = getString(R.string.transfer_max_warning);

        if (transfer <= maxBalance) {
            if (mIsLimitAccount && transfer > Long.parseLong(POSS_AMT)) {
                msg = getString(R.string.transfer_limit_warning);
                isEnable = false;
            } else if (transfer > oneTimes) {
                msg = getString(R.string.transfer_1t_warning);
                isEnable = false;
            } else if (transfer > ddLimit) {
                msg = getString(R.string.transfer_1d_warning);
                isEnable = false;
            } else {
                isEnable = true;
            }
        } else {
            isEnable = false;
        }

        // A zero amount also shows the default max-balance message. Only a passing amount goes on
        // to the recipient inquiry.
        if (transfer == 0 || !isEnable) {
            btnConfirm.setEnabled(false);
            showAlertDialog(msg);
        } else {
            btnConfirm.setEnabled(true);
            checkRecvMan();
        }
    }

    /**
     * 수신조회
     */
    void checkRecvMan() {
        String trType;     // 금액에 따라서 "3" / "D"

        // Example: with SMALL_TRAN_POSS_AMT 1000000, sending 1500000 gives "3", while 1000000 or
        // less gives "D", since the comparison is strict.
        Long ilhoeAmt = Long.parseLong(SMALL_TRAN_POSS_AMT);
        Long trAmt = Long.parseLong(StringUtil.getOnlyDigit(textMoney.getText().toString()));

        if (ilhoeAmt < trAmt)
            trType = "3";
        else
            trType = "D";

        showProgressDialog();
        String errorType = "N";
        String iamtBankCode = "81";

        // Device information from YMobileMonitorPlugin is sent with the inquiry as its msg field.
        JSONObject jsonObject = YMobileMonitorPlugin.getDeviceInfo(this);
        String msg = jsonObject.optString("msg");

        // The recipient account and amount come from mParam, and the withdrawal account from the
        // digits of the displayed actno, so an account must already be set.
        TransferPlugin.checkRecvMan(trType, iamtBankCode, errorType,
                mParam.optString("BANK_ACCOUNT_NUMBER", ""), mParam.optString("KRW_AMT", "0"),
                StringUtil.getOnlyDigit(actno.getText().toString()), "", msg, new TransferPlugin.TransferInfoListener() {
                    @Override
                    public void success(JSONObject object) {
                        dismissProgressDialog();
                        LogUtil.i(TAG, object.toString());

                        String fdsErrCode = object.optString("FDS_ERR_CD", "");

                        // Code "90" leaves the screen through callFdsBlock. "10" and "20" both let
                        // the transfer continue, but only "20" is kept in mFdsErrCd, where setTran
                        // later adds an extra authentication step. Any other code, including a
                        // missing one, blocks the confirm button.
                        if ("90".equals(fdsErrCode)) {
                            callFdsBlock();
                        } else if ("10".equals(fdsErrCode) || "20".equals(fdsErrCode)) {
                            mFdsErrCd = "";
                            if ("20".equals(fdsErrCode)) {
                                mFdsErrCd = fdsErrCode;
                            }

                            commission.setVisibility(View.VISIBLE);
                            FEE = object.optString("FEE", "0");
                            // FEE must be an integer string here, because Integer.parseInt formats
                            // it for the commission text.
                            commission.setText(String.format(getString(R.string.transfer_commission_won), Integer.parseInt(FEE)));

                            mPrhsActnoYn = object.optString("PRHS_ACTNO_YN", "");
                            mRecvActName = object.optString("RECV_ACT_NAME", "");
                            // Both memo fields are filled from the inquiry's name fields; setTran
                            // later sends whatever the user left in them as the two remarks.
                            oamt_act_remk.setText(object.optString("RECV_ACT_NAME", ""));
                            recv_act_remk.setText(object.optString("OAMT_ACT_NAME", ""));

                            btnConfirm.setEnabled(true);
                        } else {
                            showError("", getString(R.string.alert_common_error));
                            btnConfirm.setEnabled(false);
                        }
                    }

                    @Override
                    public void error(String code, String message) {
                        LogUtil.e(TAG, message);
                        dismissProgressDialog();
                        btnConfirm.setEnabled(false);
                        showError(code, message);
                    }
                });
    }

    /**
     * 송금을 위한 조건을 셋팅한다
     */
    void setTran() {
        String oamtActno = StringUtil.getOnlyDigit(actno.getText().toString());
        String iamtActno = StringUtil.getOnlyDigit(mParam.optString("BANK_ACCOUNT_NUMBER", ""));

        // The amount comes from the intent's KRW_AMT, while the source account number is taken
        // back from the displayed text with non-digits removed.
        String trAmt = StringUtil.getOnlyDigit(mTransferBalance); // 이체금액
        String feeAmt = StringUtil.getOnlyDigit(FEE);
        String iamtActName = mRecvActName;
        String oamtActRemk = oamt_act_remk.getEditableText().toString();
        String iamtActRemk = recv_act_remk.getEditableText().toString();
        String prhsActnoYn = mPrhsActnoYn;
        String bankName = btnBankSelect.getText().toString();

        JSONObject info = new JSONObject();
        try {
            info.put("ACT_NAME", mAccountInfo.optString("ACT_NAME", ""));
            info.put("OAMT_ACTNO", oamtActno);
            info.put("IAMT_ACTNO", iamtActno);
            // The fixed bank code matches the one sent in checkRecvMan.
            info.put("IAMT_BANK_CODE", "81");
            info.put("TR_AMT", trAmt);
            info.put("IAMT_ACT_NAME", iamtActName);
            info.put("OAMT_ACT_REMK", oamtActRemk);
            info.put("IAMT_ACT_REMK", iamtActRemk);
            info.put("PRHS_ACTNO_YN", prhsActnoYn);
            info.put("FEE", feeAmt);
            info.put("FEE_AMT", feeAmt);
            info.put("BANK_NAME", bankName);
            info.put("FDS_ERR_CD", mFdsErrCd);

            // A new array replaces any previous list, so a repeated confirm never sends two
            // transfers.
            mTransferList = new JSONArray();
            mTransferList.put(info);
        } catch (JSONException e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }

        // The signing data is built before the network call and captured by the success handler,
        // which passes it to the auth page as data.
        String signData = TransferPlugin.setSignData(mTransferList);
        showProgressDialog();
        // Only the first list slot carries the transfer; the other slots are sent as empty "[]"
        // arrays, along with the small-transfer amount and today's transferred total.
        TransferPlugin.setTrnData(mTransferList.toString(), new JSONArray().toString(),
                new JSONArray().toString(), new JSONArray().toString(), new JSONArray().toString(),
                new JSONArray().toString(), SMALL_TRAN_POSS_AMT, DD_TR_AMT, new TransferPlugin.TransferInfoListener() {
                    @Override
                    public void success(JSONObject object) {
                        dismissProgressDialog();
                        String chugayn = object.optString("CHUGA_YN", "");
                        String secuType = object.optString("SECU_MEDU_TY", "");

                        Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
                        // REORDER_TO_FRONT brings an existing WebViewActivity forward; its result
                        // is expected back through onNewIntent on this activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                        JSONObject param = new JSONObject();
                        try {
                            param.put("data", signData);
                            param.put("nativePage", "NATIVE_PAGE_HANA_TRANSFER");
                            JSONArray jsonArray = new JSONArray();

                            // The auth method list is built in order: "0" first when the inquiry
                            // returned FDS code "20", then the returned security medium when
                            // CHUGA_YN is yes and the type is not "9", and "4" always last.
                            // Example: "20", "Y" and "2" give ["0","2","4"].
                            if ("20".equals(mFdsErrCd)) {
                                jsonArray.put("0");
                                param.put("twoChannelCode", "0501");
                            }

                            if (StringUtil.checkYn(chugayn)) {
                                if (!"9".equals(secuType)) {
                                    jsonArray.put(secuType);
                                }
                            }
                            jsonArray.put("4");

                            intent.putExtra("menuId", DefineType.MovePage.AUTH.getPage());
                            intent.putExtra("menuParam", param.toString());
                            intent.putExtra("menuType", jsonArray.toString());
                            startActivity(intent);
                        } catch (JSONException e) {
                            LogUtil.e(TAG, e.getMessage(), e);
                            showError("", e.getMessage());
                        }
                    }

                    @Override
                    public void error(String code, String message) {
                        LogUtil.e(TAG, message);
                        dismissProgressDialog();
                        showError(code, message);
                    }
                });
    }

    /**
     * 실제 전송 데이터 전송함
     */
    void execTran(JSONObject permits) {
        showProgressDialog();
        // The same single-transfer list from setTran is sent with the auth result as permits, so
        // execTran relies on setTran having run in this activity instance.
        TransferPlugin.execTran(mTransferList.toString(), new JSONArray().toString(), new JSONArray().toString(),
                new JSONArray().toString(), new JSONArray().toString(), permits.toString(), new TransferPlugin.TransferInfoListener() {
                    @Override
                    public void success(JSONObject object) {
                        // The progress dialog stays up on success; setFexComSetTrListReq dismisses
                        // it after its own request.
                        setFexComSetTrListReq(object.optString("REG_DTIM"));
                    }

                    @Override
                    public void error(String code, String message) {
                        dismissProgressDialog();
                        LogUtil.e(TAG, message);
                        showError(code, message);
                    }
                });
    }

    void setFexComSetTrListReq(String regDateTime) {
        try {
            // The withdrawal account and server time are added to mParam, which is both sent to
            // the server and passed on to the result page.
            mParam.put("TRAN_ACTNO", mAccountInfo.optString("ACTNO"));
            mParam.put("TRAN_PROC_DTIM", regDateTime);

            TransferPlugin.setFexComSetTrListReq(mParam, new TransferPlugin.TransferInfoListener() {
                @Override
                public void success(JSONObject object) {
                    dismissProgressDialog();
                    hideTransfer();

                    Intent intent = new Intent(HanaExchangeTransferActivity.this, HanaExchangeWebActivity.class);
                    // CLEAR_TOP with SINGLE_TOP returns to an existing HanaExchangeWebActivity
                    // instead of stacking a new one, and this screen then finishes.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("param", mParam.toString());
                    startActivity(intent);
                    finish();
                }

                @Override
                public void error(String code, String message) {
                    dismissProgressDialog();
                    // hideTransfer returns at once when the transfer layout is already gone, so
                    // this call may do nothing.
                    hideTransfer();
                    showError(code, message);
                }
            });
        } catch (JSONException e) {
            dismissProgressDialog();
            LogUtil.e(TAG, e.getMessage(), e);
            showError("", e.getMessage());
        }
    }

    /**
     * 출금 계좌 메모 입력 시 클리어 이미지 체크
     */
    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence s, int i, int i1, int i2) {
            // Only runs while some view has focus; the length of the memo field then decides
            // whether its clear icon shows.
            if (getCurrentFocus() != null) {
                String moneyText = oamt_act_remk.getEditableText().toString();
                toggleClearImage(oamt_act_remk, moneyText.length() > 0);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };


    /**
     * EditText의 Clear 버튼 Show / Hidden 설정한다
     */
    void toggleClearImage(EditText edit, boolean show) {
        // Every ImageView sharing the field's parent is toggled, so the layout must keep the clear
        // icon as a sibling of the field.
        ViewGroup viewGroup = (ViewGroup) edit.getParent();
        if (StringUtil.isNotEmpty(viewGroup)) {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View view = viewGroup.getChildAt(i);
                if (view instanceof ImageView) {
                    view.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
                }
            }
        }
    }

    /**
     * 공통 Edit Clear 버튼 이벤트
     */
    public void onClickClear(View view) {
        // Clears every non-empty EditText sibling of the tapped view, then hides the tapped view.
        ViewGroup viewGroup = (ViewGroup) view.getParent();
        if (StringUtil.isNotEmpty(viewGroup)) {
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View v = viewGroup.getChildAt(i);
                if (v instanceof EditText) {
                    EditText editText = (EditText) v;
                    if (editText.length() > 0) {
                        editText.getText().clear();
                    }
                }
            }
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 에러 표시용
     *
     * @param code    파싱용 에러코드
     * @param message 표시 메세지
     */
    void showError(String code, final String message) {
        // When the BaseActivity check reports the error as handled, the screen closes instead of
        // showing an alert.
        if (checkServerError(code, message)) {
            dismissProgressDialog();
            finish();
            return;
        }
        if (!StringUtil.isNotEmpty(code)) {
        }

        LogUtil.e(TAG, message);
        showAlertDialog(message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAlertDialog();
            }
        });
    }

    /**
     * 계좌리스트 오픈
     */
    void showAccountList() {
        hideInputKeyboard();

        // Taps are dropped while a slide-out animation holds mLock; any other tap fetches that
        // account's detail.
        AccountListAdapter adapter = new AccountListAdapter(mAccountList, mIsBig ? 1 : 0, new AccountListAdapter.OnAccountClickListener() {
            @Override
            public void result(int position) {
                if (mLock.isLocked()) {
                    return;
                }

                LogUtil.i(TAG, "account position : " + position);
                getActBalDetail(position, true);
            }
        });
        accountRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        accountRecyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        bottomLayout.setVisibility(View.VISIBLE);
        accountListLayout.setVisibility(View.VISIBLE);
        accountRecyclerView.setVisibility(View.VISIBLE);
        // The button bar is hidden so that only the account list shows in the bottom sheet.
        bottomBtnLayout.setVisibility(View.GONE);

        accountRecyclerView.startAnimation(slideIn());
    }

    /**
     * 계좌리스트 닫기
     */
    void hideAccountList() {
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animation_slide_out_bottom);
        animation.setDuration(200);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The isLocked guards mean lock and unlock happen at most once each per animation
                // on this thread.
                if (!mLock.isLocked()) {
                    mLock.lock();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                accountListLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                if (mLock.isLocked()) {
                    mLock.unlock();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        accountListLayout.startAnimation(animation);
    }

    /**
     * 이체 확인 팝업 열기
     */
    void showTransfer() {
        hideInputKeyboard();

        showAlertDialog(getString(R.string.transfer_confirm), getString(R.string.yes), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAlertDialog();
                setTran();
            }
        }, getString(R.string.no), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAlertDialog();
            }
        });
    }

    /**
     * 이체 팝업창 닫기
     */
    void hideTransfer() {
        // Returns early when the sheet is already hidden, which skips clearing the global transfer
        // data.
        if (transferLayout.getVisibility() == View.GONE) {
            return;
        }
        XApplication.removeGlobalData("TRANSFER_TYPE");
        XApplication.removeGlobalData("TRANSFER_DATA");

        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.animation_slide_out_bottom);
        animation.setDuration(200);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (!mLock.isLocked()) {
                    mLock.lock();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                transferLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
                bottomBtnLayout.setVisibility(View.GONE);
                btnBottomConfirm.setVisibility(View.GONE);
                if (mLock.isLocked()) {
                    mLock.unlock();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        transferLayout.startAnimation(animation);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        hideInputKeyboard();
        switch (v.getId()) {

            // Both close buttons go through onBackPressed, so they close the open sheet or leave
            // the screen.
            case R.id.accountClose:        //계좌 팝업창 닫기
            case R.id.simpleClose:
                onBackPressed();
                break;

            case R.id.accountLayout:       //계좌 리스트 팝업창 보여주기
                showAccountList();
                break;

            // btnConfirm asks for confirmation first, while btnBottomConfirm below calls setTran
            // directly.
            case R.id.btnConfirm:        // 이체 확인 팝업 보여주기
                showTransfer();
                break;

            case R.id.btnBottomCancel:         // 송금 창 닫기
                hideTransfer();
                break;

            case R.id.btnBottomConfirm:     // 실제 송금 진행
                setTran();
                break;
            default:
                break;
        }
    }

    /**
     * 하단 레이아웃 닫기
     */
    void hideBottomLayout() {
        // Ignored during a running slide-out, so a second back press cannot start another
        // animation.
        if (mLock.isLocked()) {
            return;
        }

        // The visible account list decides which sheet to close; otherwise the transfer sheet is
        // closed.
        if (accountListLayout.getVisibility() == View.VISIBLE) {   // 계좌정보 팝업창 닫기
            hideAccountList();
        } else {
            hideTransfer();     // 이체 팝업창 닫기
        }
    }

    @Override
    public void onBackPressed() {
        // With a bottom sheet open, back only closes it; otherwise the screen finishes.
        if (bottomLayout.getVisibility() == View.VISIBLE) {
            hideBottomLayout();
        } else {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent.hasExtra("result")) {
            try {
                JSONObject onNewIntentResult = new JSONObject(intent.getStringExtra("result"));

                // authResult is read before result is checked, so a payload without it falls into
                // the catch and is only logged, even for a cancel.
                JSONObject authResult = onNewIntentResult.getJSONObject("authResult");
                String result = onNewIntentResult.getString("result").toUpperCase();

                // The result is upper-cased, so "s" and "S" both count as success and start
                // execTran with the auth result.
                if ("S".equals(result)) {
                    execTran(authResult);
                } else if ("C".equals(result)) {
                    showAlertDialog(getString(R.string.msg_cancel));
                } else {
                    showAlertDialog(getString(R.string.alert_common_error));
                }
            } catch (JSONException e) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Opens the error web page with kind "0" and code "90", and the finally block closes this
     * screen even when building the JSON fails.
     */
    void callFdsBlock() {
        try {
            JSONObject object = new JSONObject();
            object.put("kind", "0");
            object.put("code", "90");
            goWebView(DefineType.MovePage.ERROR.getPage(), object.toString());
        } catch (JSONException e) {
            LogUtil.e(TAG, e.getMessage(), e);
        } finally {
            finish();
        }
    }
}
