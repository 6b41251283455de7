/*
 * Shows the batch of pending transfers handed over by TransferActivity, with the row count, the
 * total amount and the total fee, and lets the user delete rows, add more, go back or confirm.
 * Confirming splits the rows into immediate, reserved and three tax groups, builds sign data and
 * registers the batch through TransferPlugin.setTrnData. On success it opens the authentication
 * web page, whose result comes back through onNewIntent. A successful result runs execTran, which
 * opens TransferCompleteActivity. mTransferList is the one shared state: delete, append and cancel
 * all read it, and setData recomputes the totals from it after every change.
 */
package kr.co.cu.onbank.view.transfer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortevia.xecure.XApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import kr.co.cu.commonmodule.define.DefineType;
import kr.co.cu.commonmodule.define.NetworkUrlDefine;
import kr.co.cu.commonmodule.define.ParamDefine;
import kr.co.cu.commonmodule.utils.LogUtil;
import kr.co.cu.onbank.R;
import kr.co.cu.onbank.common.BaseActivity;
import kr.co.cu.onbank.network.NetworkData;
import kr.co.cu.onbank.plugins.transfer.TransferPlugin;
import kr.co.cu.onbank.utils.StringUtil;
import kr.co.cu.onbank.view.WebViewActivity;
import kr.co.cu.onbank.view.adapters.TransferListAdapter;
import kr.co.cu.onbank.view.custom.TopTitleView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the transfer list between TransferActivity, which builds it, and the authentication and
 * completion screens, which follow it. mLock stops a second confirm while a registration request
 * is still pending.
 */
public class TransferConfirmActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = TransferConfirmActivity.class.getSimpleName();
    /**
     * Formats the registration time put into the result that is built locally for error E000015,
     * for example "2024.01.05 14:03:09" in this pattern.
     */
    private static final SimpleDateFormat mTransferDateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.KOREA);
    TransferListAdapter mAdapter;
    Button mBtnConfirm;
    Button mBtnCancel;
    Button mBtnAppend;
    Button mBtnDirection;
    TextView mTextDirection;
    ViewGroup mDirectionLayout;
    /**
     * Parsed from the TRANSFER_LIST extra. Each entry is a row object with TR_AMT and FEE_AMT, and
     * optionally IAMT_BANK_CODE and TRAN_DATE.
     */
    JSONArray mTransferList;
    RecyclerView mRecyclerView;
    TextView mTotalCount;
    TextView mTotalBalance;
    TextView mTotalCommission;
    /**
     * Recomputed by setData on each change and checked by transferAppend before returning to
     * TransferActivity.
     */
    boolean mCanAppend = true;
    /**
     * Set once the row at the last index is deleted and never cleared. cancel sends it back as
     * TRANSFER_LAST_ROW_DELETE.
     */
    boolean mLastRowDelete = false;
    /**
     * Copied from the FDS_ERR_CD extra when present. The value "20" adds the two-channel step to
     * the authentication menu and is passed on again when appending.
     */
    String mFdsErrCd = "";
    /**
     * Replaced by the RESV_GBN extra in initData and passed to the adapter and to the completion
     * screen.
     */
    String RESV_GBN = "N";
    /**
     * Used as a busy flag: goNextStep returns early while it is held, and each outcome of the
     * registration call releases it.
     */
    final ReentrantLock mLock = new ReentrantLock();

    ViewGroup mToptitleView;   //안내 표시 중 접근성 제어용
    TextView mtextTitleView;   //안내 표시 중 접근성 제어용
    ViewGroup mScrollView;      //안내 표시 중 접근성 제어용


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_transfer_confirm);
        // Registers this screen with BaseActivity's one-shot close mechanism. transferAppend and
        // showError later call callOneShotCloseActivity.
        setOneShotCloseActivity(this);
        sendJavaScriptGA(DefineType.GAScreenCode.TransferConfirm.getScreenCode());
        mVaccineCheckRm();

        TopTitleView topTitleView = (TopTitleView) findViewById(R.id.topTitleView);

        topTitleView.findViewById(R.id.btnRight).setContentDescription("닫기");
        // The close button returns the list to TransferActivity the same way the cancel button and
        // the back key do.
        topTitleView.setCloseClickEvent(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancel();
            }
        });
        topTitleView.setTitle(TopTitleView.LEFT_TYPE.NONE, TopTitleView.CENTER_TYPE.TEXT, TopTitleView.RIGHT_TYPE.CLOSE, getString(R.string.transfer));

        // Must run after setContentView, because it looks up every view, and initData then needs
        // those views to show the totals.
        initLayout();
    }

    void initLayout() {
        mToptitleView = (ViewGroup) findViewById(R.id.topTitleView);
        mtextTitleView = (TextView) findViewById(R.id.textTitle);
        mScrollView = (ViewGroup) findViewById(R.id.transferConfirmScrollView);
        mDirectionLayout = (ViewGroup) findViewById(R.id.directionLayout);
        mTotalCount = (TextView) findViewById(R.id.totalCount);
        mTotalBalance = (TextView) findViewById(R.id.totalBalance);
        mTotalCommission = (TextView) findViewById(R.id.totalCommission);
        mTextDirection = (TextView) findViewById(R.id.textDirection);
        mBtnConfirm = (Button) findViewById(R.id.btnConfirm);
        mBtnCancel = (Button) findViewById(R.id.btnCancel);
        mBtnAppend = (Button) findViewById(R.id.btnAppend);
        mBtnDirection = (Button) findViewById(R.id.btnDirection);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setNestedScrollingEnabled(false);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // Reverse layout with stack-from-end puts index 0 at the bottom, so the highest index
        // appears first at the top.
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);

        mRecyclerView.setLayoutManager(linearLayoutManager);
        mBtnConfirm.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
        mBtnAppend.setOnClickListener(this);
        mBtnDirection.setOnClickListener(this);
        mTextDirection.setText(getString(R.string.transfer_direction));
        findViewById(R.id.closeDirection).setOnClickListener(this);

        // Any failure while reading the extras or computing the totals ends the screen after the
        // user closes the alert, so the list is never shown half built.
        try {
            initData();
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
            showAlertDialog(e.getMessage(), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
    }

    void initData() throws Exception {
        Intent intent = getIntent();

        // getIntent normally returns the launching intent, so this guard only turns an absent
        // intent into the common error message.
        if (intent == null) {
            throw new Exception(getString(R.string.alert_common_error));
        }

        // getStringExtra returns null when the extra is absent, which replaces the default "N".
        RESV_GBN = getIntent().getStringExtra("RESV_GBN");
        // A missing or malformed TRANSFER_LIST throws here. initLayout's catch then shows the
        // message and finishes.
        mTransferList = new JSONArray(intent.getStringExtra("TRANSFER_LIST"));

        if (intent.hasExtra("FDS_ERR_CD")) {
            mFdsErrCd = intent.getStringExtra("FDS_ERR_CD");
        }

        // Called before the adapter exists so the totals appear at once. An empty list here
        // cancels straight back to TransferActivity.
        setData();

        mAdapter = new TransferListAdapter(mTransferList, RESV_GBN, new TransferListAdapter.OnDeleteClickListener() {
            @Override
            public void onClick(int position) {
                // Flags a delete of the row at the last index, for example position 2 in a
                // three-row list, before the adapter drops it.
                if (mTransferList.length() == position + 1) {
                    if (!mLastRowDelete)
                        mLastRowDelete = true;
                }
                mAdapter.onItemDismiss(position);
                try {
                    // Recomputes the count and totals after the delete. If no rows remain, setData
                    // calls cancel, which leaves this screen.
                    setData();
                } catch (Exception e) {
                    LogUtil.e(TAG, e.getMessage(), e);
                    showAlertDialog(e.getMessage(), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    });
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    void setData() throws JSONException {
        // An empty list has nothing to confirm, so the user is sent back to the entry screen.
        if (mTransferList.length() == 0) {
            cancel();
            return;
        }

        boolean canAppend = false;

        // Hides the append button as soon as one row has bank code "00", "01" or "99". Nothing in
        // this file makes the button visible again.
        for (int i = 0; i < mTransferList.length(); i++) {
            JSONObject jsonObject = (JSONObject) mTransferList.optJSONObject(i);
            String IAMT_BANK_CODE = jsonObject.optString("IAMT_BANK_CODE");

            if ("00".equals(IAMT_BANK_CODE)) {
                mBtnAppend.setVisibility(View.GONE);
                break;
            } else if ("01".equals(IAMT_BANK_CODE)) {
                mBtnAppend.setVisibility(View.GONE);
                break;
            } else if ("99".equals(IAMT_BANK_CODE)) {
                mBtnAppend.setVisibility(View.GONE);
                break;
            }
        }

        long totalCommission = 0;
        long totalBalance = 0;
        long commission = 0;
        long balance = 0;

        for (int i = 0; i < mTransferList.length(); i++) {
            JSONObject resultData = mTransferList.getJSONObject(i);

            // TR_AMT must exist and FEE_AMT must parse as a whole number. A missing key throws
            // JSONException and a non-numeric value throws NumberFormatException, and both reach
            // the caller's catch. Example: rows of 10000 with fee 500 and 20000 with fee 0 give a
            // total of 30000 and a fee total of 500.
            balance = Long.parseLong(resultData.getString("TR_AMT"));
            commission = Long.parseLong(resultData.optString("FEE_AMT"));
            totalBalance += balance;
            totalCommission += commission;
        }

        // Appending is allowed while the list holds fewer than 20 rows. For example, 19 rows gives
        // true, while 20 rows takes the local canAppend, which the loop above leaves false.
        mCanAppend = mTransferList.length() < 20 ? true : canAppend;

        mTotalCount.setText(String.valueOf(mTransferList.length()));
        mTotalBalance.setText(StringUtil.moneyForm(totalBalance));
        mTotalCommission.setText(StringUtil.moneyForm(totalCommission));
        LogUtil.i(TAG, mTransferList.toString());
    }

    /**
     * Fades in the guide overlay over 200 ms. It then takes the header, scroll area and confirm
     * button out of accessibility and focus, so a screen reader stays on the guide text.
     */
    void showDirection() {
        mDirectionLayout.setVisibility(View.VISIBLE);
        AlphaAnimation animation = new AlphaAnimation(0f, 1.f);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(200);
        mDirectionLayout.startAnimation(animation);
        //안내 표시 중에는 뒤쪽 화면을 접근성 대상에서 제외
        mToptitleView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        mToptitleView.setFocusable(false);
        mtextTitleView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        mtextTitleView.setFocusable(false);
        mScrollView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        mScrollView.setFocusable(false);
        mBtnConfirm.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        mBtnConfirm.setFocusable(false);
        mDirectionLayout.setFocusableInTouchMode(true);
        mTextDirection.setFocusableInTouchMode(true);
        mTextDirection.requestFocus();
    }

    /**
     * The accessibility and focus settings are restored only when the fade-out ends, so the
     * content behind the overlay stays excluded until the overlay is gone. Focus then returns to
     * the guide button that opened it.
     */
    void hideDirection() {
        AlphaAnimation animation = new AlphaAnimation(1f, 0.f);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setDuration(200);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mDirectionLayout.setVisibility(View.GONE);
                mDirectionLayout.setFocusable(false);
                mTextDirection.setFocusable(false);
                mToptitleView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                mtextTitleView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                mScrollView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                mBtnConfirm.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                mToptitleView.setFocusableInTouchMode(true);
                mScrollView.setFocusableInTouchMode(true);
                mBtnConfirm.setFocusableInTouchMode(true);
                mBtnDirection.setFocusableInTouchMode(true);
                mBtnDirection.requestFocus();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mDirectionLayout.startAnimation(animation);
    }

    void goNextStep() {
        // An empty list shows an alert instead of starting a request.
        if (mTransferList.length() == 0) {
            showAlertDialog(getString(R.string.transfer_list_empty));
            return;
        }

        if (mLock.isLocked())
            return;

        try {
            // The lock is taken before the progress dialog and the request. It is released in the
            // success callback, the error callback or the JSON catch below.
            if (!mLock.isLocked())
                mLock.lock();

            showProgressDialog();
            JSONArray nowList = new JSONArray();
            JSONArray resList = new JSONArray();
            JSONArray taxList = new JSONArray();
            JSONArray ctx_taxList = new JSONArray();
            JSONArray ktx_taxList = new JSONArray();
            final String signData;
            JSONObject acc_list = TransferPlugin.getActInfo();
            // Falls back to "0" for both limits when TransferPlugin has no account info or the
            // keys are absent.
            String SMALL_TRAN_POSS_AMT = acc_list == null ? "0" : acc_list.optString("SMALL_TRAN_POSS_AMT", "0");
            String DD_TR_AMT = acc_list == null ? "0" : acc_list.optString("DD_TR_AMT", "0");

            // Routes each row by bank code: "00", "01" and "99" go to their own tax lists. Other
            // rows go to the reserved list when they carry TRAN_DATE and to the immediate list
            // when they don't.
            for (int i = 0; i < mTransferList.length(); i++) {
                JSONObject jsonObject = null;
                jsonObject = (JSONObject) mTransferList.getJSONObject(i);
                String code = jsonObject.optString("IAMT_BANK_CODE");

                if ("00".equals(code)) {
                    taxList.put(jsonObject);
                } else if ("01".equals(code)) {
                    ctx_taxList.put(jsonObject);
                } else if ("99".equals(code)) {
                    ktx_taxList.put(jsonObject);
                } else if (jsonObject.has("TRAN_DATE")) {
                    resList.put(jsonObject);
                } else {
                    nowList.put(jsonObject);
                }
            }

            // Only one group is signed, in the order 00, 01, 99, and for a tax group only its
            // first row is signed. For example, one "01" row among two normal rows gives sign data
            // from that "01" row alone. Without any tax rows, the whole list is signed.
            if (taxList.length() > 0) {
                signData = TransferPlugin.setTaxSignData(taxList.getJSONObject(0));
            } else if (ctx_taxList.length() > 0) {
                signData = TransferPlugin.setCtxTaxSignData(ctx_taxList.getJSONObject(0));
            } else if (ktx_taxList.length() > 0) {
                if (ParamDefine.isPgp)
                    signData = TransferPlugin.setKTaxIsPgpSignData(ktx_taxList.getJSONObject(0));
                else
                    signData = TransferPlugin.setKTaxSignData(ktx_taxList.getJSONObject(0));
            } else {
                signData = TransferPlugin.setSignData(mTransferList);
            }

            // Sends the five groups as JSON strings, an empty array for the sixth list and the two
            // account limits. signData is held until success puts it in the authentication
            // parameters.
            TransferPlugin.setTrnData(nowList.toString(), resList.toString(), taxList.toString(), ctx_taxList.toString(), ktx_taxList.toString(), new JSONArray().toString(), SMALL_TRAN_POSS_AMT, DD_TR_AMT, new TransferPlugin.TransferInfoListener() {
                @Override
                public void success(JSONObject resultData) {
                    dismissProgressDialog();

                    if (mLock.isLocked())
                        mLock.unlock();

                    String QSTN_YN = resultData.optString("QSTN_YN", "");
                    String CHUGA_YN = resultData.optString("CHUGA_YN", "");
                    String SECU_MEDU_TY = resultData.optString("SECU_MEDU_TY", "");
                    String twoChannelCode = "";
                    //즉시/예약 이체 건수에 따른 2채널 인증 분류 코드

                    if (nowList.length() > 0) {
                        if (nowList.length() > 1 || resList.length() > 0) {
                            twoChannelCode = "0502";
                        } else {
                            twoChannelCode = "0501";
                        }
                    } else if (nowList.length() == 0) {
                        if (resList.length() == 1) {
                            twoChannelCode = "0503";
                        } else if (resList.length() > 1) {
                            twoChannelCode = "0504";
                        } else {
                            twoChannelCode = "0501";
                        }
                    } else {
                        twoChannelCode = "0501";
                    }


                    Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);

                    // REORDER_TO_FRONT brings an existing WebViewActivity forward instead of
                    // stacking another one. Its result comes back to this activity through
                    // onNewIntent.
                    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

                    JSONObject menuParam = new JSONObject();
                    try {
                        menuParam.put("data", signData);
                        menuParam.put("nativePage", "NATIVE_PAGE_TRANSFER");

                        // menuType lists the authentication steps in order. For example, a survey
                        // flag, FDS code "20" and extra medium type "2" give ["5","0","2","4"].
                        // "4" is always added last, and medium type "9" is never added.
                        JSONArray jsonArray = new JSONArray();
                        //설문
                        if (StringUtil.checkYn(QSTN_YN))
                            jsonArray.put("5");

                        //2채널 인증
                        if ("20".equals(mFdsErrCd)) {
                            jsonArray.put("0");
                            // The two-channel code is sent only when step "0" is requested.
                            menuParam.put("twoChannelCode", twoChannelCode);
                        }

                        //추가매체
                        if (StringUtil.checkYn(CHUGA_YN) && !"9".equals(SECU_MEDU_TY))
                            jsonArray.put(SECU_MEDU_TY);

                        jsonArray.put("4");
                        intent.putExtra("menuId", DefineType.MovePage.AUTH.getPage());
                        intent.putExtra("menuParam", menuParam.toString());
                        intent.putExtra("menuType", jsonArray.toString());

                        startActivity(intent);
                    } catch (JSONException e) {
                        LogUtil.e(TAG, e.getMessage(), e);
                    }
                }

                @Override
                public void error(String errorCode, String message) {
                    LogUtil.e(TAG, message);
                    dismissProgressDialog();

                    if (mLock.isLocked())
                        mLock.unlock();

                    // showError decides between a plain alert and BaseActivity's server-error
                    // handling.
                    showError(errorCode, message);
                }
            });
        } catch (JSONException e) {
            LogUtil.e(TAG, e.getMessage(), e);
            dismissProgressDialog();

            if (mLock.isLocked())
                mLock.unlock();

            showAlertDialog(e.getMessage());
        }
    }

    void transferAppend() {
        if (mCanAppend) {
            callOneShotCloseActivity();

            Intent intent = new Intent(this, TransferActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("TRANSFER_LIST", mTransferList.toString());
            intent.putExtra("FDS_ERR_CD", mFdsErrCd);
            if (getIntent().hasExtra("ACCOUNT_INFO"))
                intent.putExtra("ACCOUNT_INFO", getIntent().getStringExtra("ACCOUNT_INFO"));
            startActivity(intent);
        } else {
            showAlertDialog(getString(R.string.transfer_can_not_append));
        }
    }

    void cancel() {
        Intent intent = new Intent(this, TransferActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("TRANSFER_LAST_ROW_DELETE", mLastRowDelete);
        intent.putExtra("TRANSFER_LIST", mTransferList.toString());

        startActivity(intent);
        finish();
    }

    /**
     * Runs after authentication succeeds, with the authentication result as the extra request
     * object. It rebuilds the same five groups from the current list, because goNextStep's local
     * lists are gone.
     */
    void execTran(JSONObject jsonObject) {
        try {
            JSONArray nowList = new JSONArray();
            JSONArray resList = new JSONArray();
            JSONArray taxList = new JSONArray();
            JSONArray ctx_taxList = new JSONArray();
            JSONArray ktx_taxList = new JSONArray();

            for (int i = 0; i < mTransferList.length(); i++) {
                JSONObject resultData = mTransferList.getJSONObject(i);
                String code = resultData.optString("IAMT_BANK_CODE");

                if ("00".equals(code)) {
                    taxList.put(resultData);    ///TAX
                } else if ("01".equals(code)) {
                    ctx_taxList.put(resultData);    ///TAX
                } else if ("99".equals(code)) {
                    ktx_taxList.put(resultData);    ///TAX
                } else if (resultData.has("TRAN_DATE")) {
                    resList.put(resultData);
                } else {
                    nowList.put(resultData);
                }
            }

            // The progress dialog starts only after the grouping, so a JSON failure in the loop
            // reaches the catch before any dialog exists.
            showProgressDialog();

            TransferPlugin.execTran(nowList.toString(), resList.toString(), taxList.toString(), ctx_taxList.toString(), ktx_taxList.toString(), jsonObject.toString(), new TransferPlugin.TransferInfoListener() {
                @Override
                public void success(JSONObject resultData) {
                    dismissProgressDialog();
                    Intent intent = new Intent(getApplicationContext(), TransferCompleteActivity.class);
                    intent.putExtra("TRANSFER_DATA", resultData.toString());
                    intent.putExtra("RESV_GBN", RESV_GBN);
                    intent.putExtra("TRANSFER_DATA", resultData.toString());
                    // The completion screen gets the server result, the reservation flag and the
                    // account transfer type.
                    intent.putExtra("TRANSFER_TYPE", TransferActivity.TRANSFER_TYPE.ACCOUNT.name());
                    startActivity(intent);
                }

                @Override
                public void error(String errorCode, String message) {
                    //E000015 발생 시 요청 내용으로 결과 데이터를 만들어 완료 화면으로 넘김
                    if ("E000015".equals(errorCode)) {
                        if (nowList.toString() != null) {
                            HashMap<String, String> requestParams = new HashMap<String, String>();
                            requestParams.put("COMON_INPT_DATA", "");
                            requestParams.put("REC_TRN_NOW", nowList.toString());
                            requestParams.put("REC_TRN_RESV", resList.toString());
                            requestParams.put("REC_TRN_NTAX", taxList.toString());
                            requestParams.put("REC_TRN_LTAX", ctx_taxList.toString());
                            requestParams.put("REC_TRN_KTAX", ktx_taxList.toString());
                            requestParams.put("IP_ADDR", "");
                            requestParams.put("T_SUC_CNT", String.valueOf(mTransferList.length()));
                            requestParams.put("T_TOT_TRN_AMT", mTotalBalance.getText().toString());
                            requestParams.put("T_TOT_TRN_FEE", mTotalCommission.getText().toString());
                            requestParams.put("T_REG_DTIM", mTransferDateFormat.format(new Date()));
                            requestParams.put("T_ERR_CODE", errorCode);
                            requestParams.put("T_ERR_MSG", message);

                            ArrayList<String> list = new ArrayList<>();
                            if (nowList != null) {
                                for (int i = 0; i < nowList.length(); i++) {
                                    try {
                                        list.add(nowList.getString(i));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            JSONObject responseObject = new JSONObject();
                            for (Map.Entry<String, String> entry : requestParams.entrySet()) {
                                String key = entry.getKey();
                                String value = entry.getValue();
                                try {
                                    responseObject.put(key, value);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // The locally built result is passed through NetworkData under the
                            // execute-transfer URL and read back with getResult before it is
                            // handed to the completion screen.
                            NetworkData networkData = new NetworkData();
                            networkData.setContext(XApplication.getContext());
                            networkData.setNetworkUrl(NetworkUrlDefine.TRN_EXEC_TRAN);
                            networkData.setRequestParams(requestParams);
                            networkData.setResult(responseObject);
                            networkData.setErrorHandleType(NetworkData.ErrorHandleType.COMMON);
                            responseObject = networkData.getResult();
                            dismissProgressDialog();

                            Intent intent = new Intent(getApplicationContext(), TransferCompleteActivity.class);
                            intent.putExtra("TRANSFER_DATA", responseObject.toString());
                            intent.putExtra("RESV_GBN", RESV_GBN);
                            intent.putExtra("TRANSFER_TYPE", TransferActivity.TRANSFER_TYPE.ACCOUNT.name());
                            startActivity(intent);
                        }
                    } else {
                        LogUtil.e(TAG, message);
                        dismissProgressDialog();
                        showError(errorCode, message);
                    }
                }
            });
        } catch (JSONException e) {
            LogUtil.e(TAG, e.getMessage(), e);
            dismissProgressDialog();
            showAlertDialog(e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        // BaseActivity sees every click first, then the view id picks the action. Ids not listed
        // here do nothing more.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnCancel:
                cancel();
                break;
            case R.id.btnAppend:
                transferAppend();
                break;
            case R.id.btnConfirm:
                goNextStep();
                break;
            case R.id.closeDirection:
                hideDirection();
                break;
            case R.id.btnDirection:
                showDirection();
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Expects the result extra as a JSON object with a "result" code and an "authResult"
        // object. The code is upper-cased, so "s" and "S" both run the transfer. A missing key
        // throws, and the failure is only logged.
        if (intent.hasExtra("result")) {
            try {
                JSONObject resultObject = new JSONObject(intent.getStringExtra("result"));
                JSONObject authResult = resultObject.getJSONObject("authResult");
                String resultCode = resultObject.getString("result").toUpperCase();

                if ("S".equals(resultCode)) {
                    execTran(authResult);
                } else if ("C".equals(resultCode)) {
                    showAlertDialog(getString(R.string.msg_cancel));
                } else {
                    showAlertDialog(getString(R.string.alert_common_error));
                }
            } catch (JSONException e) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The back key returns the current list to TransferActivity instead of dropping it.
        cancel();
    }

    void showError(String errorCode, String message) {
        // checkServerError from BaseActivity either handles the error itself or returns false. On
        // false the raw message is shown in a dialog that only closes itself. On true the progress
        // dialog is dismissed and the one-shot close registered in onCreate is triggered.
        if (!checkServerError(errorCode, message)) {
            StringUtil.isNotEmpty(errorCode);
            LogUtil.e(TAG, message);
            showAlertDialog(message, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissAlertDialog();
                }
            });
        } else {
            dismissProgressDialog();

            callOneShotCloseActivity();
        }
    }
}
