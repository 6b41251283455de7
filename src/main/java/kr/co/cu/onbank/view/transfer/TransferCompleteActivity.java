/*
 * Shows the outcome of a money transfer, using a single-recipient layout for contact and Kakao
 * transfers and a multi-record layout for other types. onCreate reads the intent extras, picks the
 * layout and sets the title, then initData parses the TRANSFER_DATA JSON and, for the full layout,
 * merges five record arrays into one list before initLayout binds the views. The merged list backs
 * a RecyclerView adapter whose callbacks look records up by position to bookmark an account,
 * delete a recent entry, or open web pages. Buttons lead home, to the transfer history, to a
 * fading detail panel, or to a Kakao share, which Kakao transfers also send on their own shortly
 * after layout.
 */
package kr.co.cu.onbank.view.transfer;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortevia.xecure.XApplication;

import kr.co.cu.commonmodule.define.DefineType;
import kr.co.cu.commonmodule.utils.LogUtil;
import kr.co.cu.onbank.R;
import kr.co.cu.onbank.common.BaseActivity;
import kr.co.cu.onbank.plugins.kakao.KakaoLinkPlugin;
import kr.co.cu.onbank.plugins.transfer.TransferPlugin;
import kr.co.cu.onbank.utils.StringUtil;
import kr.co.cu.onbank.view.adapters.TransferListAdapter;
import kr.co.cu.onbank.view.custom.TopTitleView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity registers itself as the click listener for every button it binds, so onClick
 * dispatches on view id for both layouts.
 */
public class TransferCompleteActivity extends BaseActivity implements View.OnClickListener {

    private final static String TAG = TransferCompleteActivity.class.getSimpleName();

    /**
     * Replaced in onCreate by the TRANSFER_TYPE extra and compared elsewhere against enum names,
     * never against enum values.
     */
    String mType = TransferActivity.TRANSFER_TYPE.ACCOUNT.name();

    /**
     * Chooses both the layout and which group of view fields initLayout binds; fields of the other
     * group stay null.
     */
    boolean isSimple = false;
    /**
     * Default "N" is replaced by the RESV_GBN extra; it is only handed on to the list adapter.
     */
    String RESV_GBN = "N";
    Boolean isSendSMS = false;

    /** DATA **/
    JSONObject mTransferResult;
    /**
     * Built only when isSimple is false, so it stays null for contact and Kakao transfers. Adapter
     * callbacks and the history button index into it by position.
     */
    JSONArray mTransferList;

    /** LAYOUT **/
    TextView mTextTime;
    TextView mTextComplete;
    /**
     * Detail panel shown and hidden by showDirection and hideDirection; bound only in the full
     * layout.
     */
    ViewGroup mDirectionLayout;
    TextView mTextDirection;
    TextView mTotalCount;
    TextView mTotalBalance;
    TextView mTotalCommission;
    TextView mDetailCount;
    Button mBtnHistory;
    Button mBtnConfirm;
    Button mBtnDirection;
    RecyclerView mRecyclerView;
    /**
     * Present only in the simple layout and made visible only for Kakao transfers.
     */
    Button mBtnKakao;

    /** LAYOUT SIMPLE **/
    TextView mSendAccount;
    /**
     * The fields in this group are bound only when isSimple is true.
     */
    TextView mMoney;
    TextView mReceiveName;
    TextView mReceiveAccount;

    /** ADAPTER **/
    TransferListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callOneShotCloseActivity();
        sendJavaScriptGA(DefineType.GAScreenCode.TransferComplete.getScreenCode());

        if (StringUtil.isNotEmpty(getIntent())) {
            mType = getIntent().getStringExtra("TRANSFER_TYPE");
            LogUtil.d(TAG, "Type ? " + mType);
            // Only CONTACT and KAKAO give the simple screen; for example "KAKAO" gives true and
            // "ACCOUNT" gives false.
            isSimple = mType.equals(TransferActivity.TRANSFER_TYPE.CONTACT.name()) || mType.equals(TransferActivity.TRANSFER_TYPE.KAKAO.name());

            LogUtil.d(TAG, "isSimple ? " + isSimple);

            RESV_GBN = getIntent().getStringExtra("RESV_GBN");

            // The layout must be set before any findViewById call. Both layouts must hold
            // topTitleView, textTime, btnConfirm, btnHistory and textComplete, because initLayout
            // looks these up in either mode.
            setContentView(isSimple ? R.layout.activity_transfer_complete_simple : R.layout.activity_transfer_complete);

            TopTitleView topTitleView = (TopTitleView) findViewById(R.id.topTitleView);
            // Title bar with no left button and a home button on the right.
            topTitleView.setTitle(TopTitleView.LEFT_TYPE.NONE, TopTitleView.CENTER_TYPE.TEXT, TopTitleView.RIGHT_TYPE.HOME, getString(R.string.transfer));

            // initData parses the payload and then calls initLayout, so views are bound only on
            // this path; when the intent check fails no content view is set.
            initData(getIntent().getStringExtra("TRANSFER_DATA"));
        }

        // The IS_SEND_SMS preference is reset to false on every creation, whether or not an intent
        // was present.
        XApplication.getInstance().getPreference().setBoolean("IS_SEND_SMS", false);
    }

    /**
     * Parses the transfer result and, for the full layout, flattens the record arrays into
     * mTransferList. initLayout runs after the try block, so it is reached even when parsing
     * throws.
     */
    void initData(String data) {

        try {
            mTransferResult = new JSONObject(data);

            // Simple transfers keep their fields at the top level of the result, so no record list
            // is built.
            if (!isSimple) {
                mTransferList = new JSONArray();
                LogUtil.i(TAG, "Transfer result : " + mTransferResult.toString());

                // Records are appended in a fixed order: REC_TRN_NOW, REC_TRN_RESV, then the three
                // *_TAX arrays. This order sets adapter positions; with two NOW records and one
                // RESV record, the RESV record sits at position 2. optJSONArray yields null when a
                // key is missing or holds no array, and each array is checked before its loop.
                JSONArray JSONArray_1 = mTransferResult.optJSONArray("REC_TRN_NOW");
                JSONArray JSONArray_2 = mTransferResult.optJSONArray("REC_TRN_RESV");
                JSONArray JSONArray_3 = mTransferResult.optJSONArray("REC_TRN_NTAX");
                JSONArray JSONArray_4 = mTransferResult.optJSONArray("REC_TRN_LTAX");
                JSONArray JSONArray_5 = mTransferResult.optJSONArray("REC_TRN_KTAX");
                if(StringUtil.isNotEmpty(JSONArray_1)) {
                    if (0 < JSONArray_1.length()) {
                        JSONObject jObj = null;
                        for (int i = 0; i < JSONArray_1.length(); i++) {
                            jObj = JSONArray_1.optJSONObject(i);
                            mTransferList.put(jObj);
                        }
                    }
                }
                if(StringUtil.isNotEmpty(JSONArray_2)) {
                    if (0 < JSONArray_2.length()) {
                        JSONObject jObj = null;
                        for (int i = 0; i < JSONArray_2.length(); i++) {
                            jObj = JSONArray_2.optJSONObject(i);
                            mTransferList.put(jObj);
                        }
                    }
                }
                if(StringUtil.isNotEmpty(JSONArray_3)) {
                    if (0 < JSONArray_3.length()) {
                        JSONObject jObj = null;
                        for (int i = 0; i < JSONArray_3.length(); i++) {
                            jObj = JSONArray_3.optJSONObject(i);
                            mTransferList.put(jObj);
                        }
                    }
                }
                if(StringUtil.isNotEmpty(JSONArray_4)) {
                    if (0 < JSONArray_4.length()) {
                        JSONObject jObj = null;
                        for (int i = 0; i < JSONArray_4.length(); i++) {
                            jObj = JSONArray_4.optJSONObject(i);
                            mTransferList.put(jObj);
                        }
                    }
                }
                if(StringUtil.isNotEmpty(JSONArray_5)) {
                    if (0 < JSONArray_5.length()) {
                        JSONObject jObj = null;
                        for (int i = 0; i < JSONArray_5.length(); i++) {
                            jObj = JSONArray_5.optJSONObject(i);
                            mTransferList.put(jObj);
                        }
                    }
                }
            }

        } catch (JSONException e) {
            // The error is only logged; control continues to initLayout below.
            LogUtil.e(TAG, e.getMessage(), e);
        }

        initLayout();
    }

    /**
     * Binds the views shared by both layouts, then fills either the single-recipient summary or
     * the multi-record summary and list. It finishes by setting the completion time and, for
     * Kakao, scheduling the share.
     */
    void initLayout() {

        mTextTime = (TextView) findViewById(R.id.textTime);
        mBtnConfirm = (Button) findViewById(R.id.btnConfirm);
        mBtnHistory = (Button) findViewById(R.id.btnHistory);
        mTextComplete = (TextView) findViewById(R.id.textComplete);

        mBtnConfirm.setOnClickListener(this);
        mBtnHistory.setOnClickListener(this);

        //오류 코드가 있을 때 화면에 표시하는 값
		String strErrCode = mTransferResult.optString("T_ERR_CODE", "");
		// The T_* values are read for every result but used only when T_ERR_CODE is non-empty,
		// where they replace the success count, totals and time. Each defaults to "0" when absent.
		String strSucCnt = mTransferResult.optString("T_SUC_CNT", "0");
		String strTotAmt = mTransferResult.optString("T_TOT_TRN_AMT", "0");
		String strTotFee = mTransferResult.optString("T_TOT_TRN_FEE", "0");
		String strRegDtim = mTransferResult.optString("T_REG_DTIM", "0");

        if (isSimple) {

            mBtnKakao = (Button) findViewById(R.id.btnKakao);
            mSendAccount = (TextView) findViewById(R.id.sendAccount);
            mMoney = (TextView) findViewById(R.id.money);
            mReceiveName = (TextView) findViewById(R.id.receiveName);
            mReceiveAccount = (TextView) findViewById(R.id.receiveAccount);

            // The simple layout always shows the plain completion message; it has no partial or
            // failure wording.
            mTextComplete.setText(Html.fromHtml(getString(R.string.transfer_complete_desc)));

            // Kakao transfers get the share button; contact transfers instead reveal the receiving
            // number, formatted with phoneNumberForm.
            if (mType.equals(TransferActivity.TRANSFER_TYPE.KAKAO.name())) {
                mBtnKakao.setVisibility(View.VISIBLE);
                mBtnKakao.setOnClickListener(this);
            } else {
                mReceiveAccount.setVisibility(View.VISIBLE);
                String transferAccount = StringUtil.phoneNumberForm(mTransferResult.optString("IAMT_ACTNO"));
                mReceiveAccount.setText(transferAccount);
            }

            mMoney.setText(StringUtil.moneyForm(mTransferResult.optString("TR_AMT")));
            mSendAccount.setText(StringUtil.accountForm("48", mTransferResult.optString("OAMT_ACTNO")));
            mReceiveName.setText(mTransferResult.optString("IAMT_ACT_NAME"));
        } else {

            mDirectionLayout = (ViewGroup) findViewById(R.id.directionLayout);
            mTotalCount = (TextView) findViewById(R.id.totalCount);
            mTotalBalance = (TextView) findViewById(R.id.totalBalance);
            mTotalCommission = (TextView) findViewById(R.id.totalCommission);
            mTextDirection = (TextView) findViewById(R.id.textDirection);
            mDetailCount = (TextView) findViewById(R.id.detailCount);
            mBtnDirection = (Button) findViewById(R.id.btnDirection);

            mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
            // Nested scrolling is turned off so the list does not scroll on its own inside its
            // scrolling parent.
            mRecyclerView.setNestedScrollingEnabled(false);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

            mBtnDirection.setOnClickListener(this);
            findViewById(R.id.closeDirection).setOnClickListener(this);

            mTextDirection.setText(getString(R.string.transfer_direction));

            // Non-digit characters are stripped before parsing; for example " 3" becomes "3".
            int successCount = Integer.parseInt(StringUtil.getOnlyDigit(mTransferResult.optString("SUC_CNT", "0")));
            int failCount = Integer.parseInt(StringUtil.getOnlyDigit(mTransferResult.optString("FAIL_CNT", "0")));

            // The total is taken from SUC_CNT plus FAIL_CNT before any error override, so with an
            // error code the shown success count can come from T_SUC_CNT while the total still
            // does not.
            int totCount = successCount + failCount;
            // "1" selects the immediate-transfer wording below; any other value selects the
            // *_dly_* strings. The default is "1".
            String trType = mTransferResult.optString("TRN_MTHD_TY", "1");

            if (!strErrCode.isEmpty()) {
                successCount = Integer.parseInt(StringUtil.getOnlyDigit(strSucCnt));
            }

            mTotalCount.setText(String.valueOf(successCount));

            // Trace: SUC 3, FAIL 0 gives total 3, so every transfer succeeded. SUC 0, FAIL 1 gives
            // the one-fail text. SUC 2, FAIL 1 falls to the partial branch. With both counts zero,
            // this first branch wins, since 0 equals 0.
            if (successCount == totCount) {

                if (trType.equals("1")) {
                    mTextComplete.setText(Html.fromHtml(getString(R.string.transfer_complete_desc)));
                } else {
                    mTextComplete.setText(Html.fromHtml(getString(R.string.transfer_dly_complete_desc)));
                }

            } else if (failCount == totCount) {

                if(totCount == 1){
                    mTextComplete.setText(Html.fromHtml(getString(R.string.transfer_complete_desc_one_fail)));
                }else{
                    mTextComplete.setText(Html.fromHtml(getString(R.string.transfer_complete_desc_all_fail)));
                }
            } else {

                if (trType.equals("1")) {
                    mTextComplete.setText(Html.fromHtml(getString(R.string.transfer_complete_desc_part_fail)));
                } else {
                    mTextComplete.setText(Html.fromHtml(getString(R.string.transfer_dly_complete_desc_part_fail)));
                }

                // Format arguments are total then successes, so SUC 2 and FAIL 1 pass 3 and 2.
                mDetailCount.setText(String.format(getString(R.string.transfer_complete_cnt), totCount, successCount));
                mDetailCount.setVisibility(View.VISIBLE);
            }

            // Numeric totals default to 0 when absent or unparsable.
            long TOT_TRN_AMT = mTransferResult.optLong("TOT_TRN_AMT", 0);
            long TOT_TRN_FEE = mTransferResult.optLong("TOT_TRN_FEE", 0);

            // With an error code, the message chosen above is overwritten by the sub-description,
            // and the T_* totals are formatted as given, without parsing.
            if(!strErrCode.isEmpty()){
            	mTextComplete.setText(Html.fromHtml(getString(R.string.transfer_complete_sub_desc)));
	            mTotalBalance.setText(StringUtil.moneyForm(strTotAmt));
	            mTotalCommission.setText(StringUtil.moneyForm(strTotFee));
            }
            else {
	            mTotalBalance.setText(StringUtil.moneyForm(String.valueOf(TOT_TRN_AMT)));
	            mTotalCommission.setText(StringUtil.moneyForm(String.valueOf(TOT_TRN_FEE)));
            }

            // The adapter shares mTransferList, so each callback position refers directly to the
            // merged record at that index.
            mAdapter = new TransferListAdapter(mTransferList, RESV_GBN, new TransferListAdapter.OnAdditionalClickListener() {
                @Override
                public void bookmark(int position) {
                    // The progress dialog is dismissed on every exit: request success, request
                    // error, and a JSON failure before the request is sent.
                    showProgressDialog();

                    try {
                        // getJSONObject throws when the position has no object, which lands in the
                        // catch below.
                        JSONObject data = mTransferList.getJSONObject(position);

                        JSONObject param = new JSONObject();
                        param.put("IAMT_ACTNO", data.getString("IAMT_ACTNO"));
                        param.put("PROC_TY", "1");
                        param.put("ACT_GRUP_CODE", "001");
                        param.put("BANK_CODE", data.getString("IAMT_BANK_CODE"));
                        param.put("ACT_DESC", data.getString("IAMT_ACT_NAME"));
                        param.put("MEMO_CNTN", "");

                        TransferPlugin.setFreqAct(param, new TransferPlugin.TransferInfoListener() {
                            @Override
                            public void success(JSONObject result) {

                                dismissProgressDialog();
                                Toast.makeText(TransferCompleteActivity.this, getString(R.string.transfer_account_bookmark_add), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void error(String code, String message) {

                                dismissProgressDialog();
                                // APP01235 is shown as a plain alert; other codes go through
                                // showError, which can finish this activity.
                                if ("APP01235".equals(code)) {
                                    showAlertDialog(message);
                                } else {
                                    showError(code, message);
                                }
                            }
                        });
                    } catch (JSONException e) {
                        dismissProgressDialog();
                        LogUtil.e(TAG, e.getMessage(), e);
                    }
                }

                @Override
                public void deleteRecent(int position) {
                    showProgressDialog();

                    try {
                        JSONObject data = mTransferList.getJSONObject(position);

                        JSONObject param = new JSONObject();

                        // User identifiers come from the logged-in user info and fall back to
                        // empty strings.
                        param.put("PERNO", XApplication.getUserInfo().optJSONObject("ONBANK_USER_INFO").optString("PERNO", ""));
                        param.put("USE_MAN_ID", XApplication.getUserInfo().optJSONObject("ONBANK_USER_INFO").optString("USE_MAN_ID", ""));
                        // The count "1" matches the single entry placed in REC below.
                        param.put("GD01_CNT", "1");

                        JSONArray rec = new JSONArray();
                        JSONObject recData = new JSONObject();
                        recData.put("IAMT_ACTNO", data.getString("IAMT_ACTNO"));
                        recData.put("OAMT_ACTNO", data.getString("OAMT_ACTNO"));
                        recData.put("EM", "EM");

                        rec.put(recData);

                        param.put("REC", rec);

                        TransferPlugin.setRecentActDelete(param, new TransferPlugin.TransferInfoListener() {
                            @Override
                            public void success(JSONObject result) {

                                dismissProgressDialog();
                                Toast.makeText(TransferCompleteActivity.this, getString(R.string.transfer_account_recent_delete), Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void error(String code, String message) {

                                dismissProgressDialog();
                                if ("APP01235".equals(code)) {
                                    showAlertDialog(message);
                                } else {
                                    showError(code, message);
                                }
                            }
                        });
                    } catch (JSONException e) {
                        dismissProgressDialog();
                        LogUtil.e(TAG, e.getMessage(), e);
                    }
                }

                @Override
                public void autoReg(int position) {
                    JSONObject param = new JSONObject();
                    try {
                        // On success the web page opens and this screen closes; if a field is
                        // missing, the error is only logged and the screen stays open.
                        JSONObject data = mTransferList.optJSONObject(position);
                        param.put("PARAM_ACTNO", data.getString("OAMT_ACTNO"));
                        param.put("PARAM_IBANKCD", data.getString("IAMT_BANK_CODE"));
                        param.put("PARAM_IACTNO", data.getString("IAMT_ACTNO"));

                        goWebView(DefineType.MovePage.AUTO_TRANSFER.getPage(), param.toString());
                        finish();
                    } catch (JSONException e) {
                        LogUtil.e(TAG, e.getMessage());
                    }
                }

                @Override
                public void sendSms(int position) {

                    // Unlike autoReg, a missing field does not stop navigation: the page opens
                    // with whatever params were filled before the exception, and this activity
                    // stays open.
                    JSONObject data = mTransferList.optJSONObject(position);
                    JSONObject params = new JSONObject();

                    try {
                        params.put("TRN_DTL_IAMT_BANK_CODE", data.getString("IAMT_BANK_CODE"));               //입금은행
                        params.put("TRN_DTL_RECV_MAN_NAME", data.getString("IAMT_ACT_NAME"));                 //받는분
                        params.put("TRN_DTL_IAMT_TR_AMT", data.getString("TR_AMT"));                          //이체금액
                        params.put("TRN_DTL_TYPE", "1");
                        params.put("TRN_DTL_TR_RSLT", "1");  //이체결과
                        params.put("TRN_DTL_OAMT_ACTNO", data.getString("OAMT_ACTNO"));  //출금계좌번호
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    LogUtil.e(TAG, params.toString());
                    goWebView(DefineType.MovePage.SEND_TRANS_MSG.getPage(), params.toString());
                }
            });

            // The adapter is attached only in the full layout; the simple layout has no list.
            mRecyclerView.setAdapter(mAdapter);
        }

        // The completion time comes from T_REG_DTIM, default "0", when an error code is present,
        // and from REG_DTIM otherwise.
        if (!strErrCode.isEmpty()) {
        	mTextTime.setText(String.format(getString(R.string.transfer_complete_time), strRegDtim));
        }
        else {
        	mTextTime.setText(String.format(getString(R.string.transfer_complete_time), mTransferResult.optString("REG_DTIM")));
        }


        // The share is posted on a Handler created on the main thread, so it runs after onCreate
        // returns, about 100 ms later.
        if (mType.equals(TransferActivity.TRANSFER_TYPE.KAKAO.name())) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendKaKao();
                }
            }, 100);
        }
    }

    /**
     * The panel is made visible first, then faded in over 200 ms with a decelerating curve.
     */
    void showDirection() {
        mDirectionLayout.setVisibility(View.VISIBLE);
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(200);
        mDirectionLayout.startAnimation(animation);
    }

    /**
     * The panel is set to GONE only when the 200 ms fade-out ends, so it stays visible while the
     * fade plays.
     */
    void hideDirection() {
        Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setDuration(200);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mDirectionLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mDirectionLayout.startAnimation(animation);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; the switch below adds this screen's actions.
        super.onClick(v);

        switch (v.getId()) {

            //확인
            case R.id.btnConfirm:
                // This screen is closed before the main page is opened.
                finish();
                goMain();
                break;

            // 이체내역
            case R.id.btnHistory: {

                try {

                    // The history page needs the sending account. Simple results carry it at the
                    // top level; full results take it from the first merged record, and an empty
                    // list throws a JSONException that is caught below.
                    String account;
                    if (isSimple) {
                        account = mTransferResult.getString("OAMT_ACTNO");
                    } else {
                        account = mTransferList.getJSONObject(0).getString("OAMT_ACTNO");
                    }

                    JSONObject param = new JSONObject();
                    param.put("PARAM_ACTNO", account);
                    goWebView(DefineType.MovePage.TRANSFER_LIST.getPage(), param.toString());
                } catch (JSONException e) {
                    LogUtil.e(TAG, e.getMessage(), e);
                }

                // This activity closes even when building the parameters failed and no page was
                // opened.
                finish();
                break;
            }

            //이체완료 상세보기
            case R.id.btnDirection:
                showDirection();
                break;

            case R.id.closeDirection:
                hideDirection();
                break;

            //카카오톡 보내기
            case R.id.btnKakao:
                // The same share runs automatically for Kakao transfers; this button lets the user
                // send it again.
                sendKaKao();
                break;
        }
    }

    /**
     * Builds the share payload with the link URL, time and the whole transfer result as its
     * parameter. A failure reported by the plugin is shown as an alert; JSON errors are only
     * logged.
     */
    void sendKaKao() {
        try {
            JSONObject data = new JSONObject();
            data.put("KAKAO_LINK_TYPE", "KAKAO_LINK_TYPE_TRN");
            data.put("KAKAO_LINK_URL", mTransferResult.optString("CNVN_REG_URL"));
            data.put("KAKAO_LINK_DTIM", mTransferResult.optString("KAKAO_LINK_DTIM"));
            data.put("KAKAO_LINK_PARAM", mTransferResult);

            KakaoLinkPlugin.sendDefault(this, data, new KakaoLinkPlugin.OnKakaoLinkCallBack() {
                @Override
                public void end() {
                    LogUtil.d(TAG, "KAKAO SUCCESS");
                }

                @Override
                public void fail(String message) {
                    showAlertDialog(message);
                }
            });
        } catch (JSONException e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * When checkServerError returns true, the progress dialog is dismissed and the screen closes.
     * Otherwise the message is logged and shown in an alert whose button only dismisses that
     * alert.
     */
    void showError(String code, String message) {

        if (!checkServerError(code, message)) {
            if (StringUtil.isNotEmpty(code)) {
            }
            LogUtil.e(TAG, message);
            showAlertDialog(message, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissAlertDialog();
                }
            });
        } else {
            dismissProgressDialog();
            finish();
        }
    }

    @Override
    public void onBackPressed() {

        // When closeFragment returns false, back behaves like the confirm button: this screen
        // closes and the main page opens.
        if (!closeFragment()) {
            finish();
            goMain();
        }
    }
}
