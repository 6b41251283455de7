/*
 * Shows the details of one account transaction that the caller passes as a JSON string, together
 * with the account number. onCreate parses these arguments. onViewCreated installs back-key and
 * close handling, hides the activity's accountDtlLayout, and fills the text views from the
 * record's fields. The memo save button checks the length and calls getHistory, which sends the
 * memo through TransferPlugin.comSetMemo; on success it asks AccountDTLActivity to reload its
 * history. close() undoes the accessibility and visibility changes before the activity closes the
 * fragment.
 */
package kr.co.cu.onbank.view.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kr.co.cu.commonmodule.define.DefineType;
import kr.co.cu.commonmodule.utils.LogUtil;
import kr.co.cu.onbank.R;
import kr.co.cu.onbank.common.BaseActivity;
import kr.co.cu.onbank.plugins.transfer.TransferPlugin;
import kr.co.cu.onbank.utils.StringUtil;
import kr.co.cu.onbank.view.AccountDTLActivity;
import kr.co.cu.onbank.view.custom.TopTitleView;
import kr.co.cu.onbank.view.interfaces.BackPressedListener;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.ContextUtils;

/**
 * 거래내역 클릭시 화면
 */
public class TransactionDetailFragment extends Fragment {
    private static final String TAG = TransactionDetailFragment.class.getSimpleName();

    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    static final String KEY_HISTORY_INFO = "historyInfo";
    static final String KEY_ACTNO_INFO = "acnNoInfo";

    JSONObject mHistoryInfo;
    String mActNo;

    View mRootView;

    View mTopTitleView;

    /**
     * Parses the record's date and time fields joined into one 14-digit string (8 digits of date
     * followed by 6 of time) and formats them as "yyyy.MM.dd HH:mm:ss" for display.
     */
    SimpleDateFormat getFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);
    SimpleDateFormat setFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss", Locale.KOREA);

    private Context mContext;

    /**
     * Both values are kept as strings in the argument Bundle, and onCreate turns the history
     * string back into a JSONObject.
     */
    public static TransactionDetailFragment newInstance(String historyInfo, String acnNoInfo) {
        TransactionDetailFragment fragment = new TransactionDetailFragment();
        Bundle args = new Bundle();

        args.putString(KEY_HISTORY_INFO, historyInfo);
        args.putString(KEY_ACTNO_INFO, acnNoInfo);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments the fields stay unset, and onViewCreated later reads mHistoryInfo.
        if (getArguments() != null) {
            try {
                mHistoryInfo = new JSONObject(getArguments().getString(KEY_HISTORY_INFO));
                mActNo = new String(getArguments().getString(KEY_ACTNO_INFO));
            } catch (JSONException e) {
                // A history string that is not valid JSON is logged, and the activity is asked to
                // close this fragment.
                LogUtil.e(TAG, e.getMessage(), e);
                ((BaseActivity) getActivity()).closeFragment();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_history_detail, container, false);

        ((BaseActivity) getActivity()).sendJavaScriptGA(DefineType.GAScreenCode.ActDtlTransaction.getScreenCode());

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() != null) {
            // 백버튼 클릭시 처리
            final BaseActivity baseActivity = (BaseActivity) getActivity();
            // The back key hides the keyboard and then runs close(), which restores the activity
            // layout before the fragment is removed.
            baseActivity.setBackPressedListener(new BackPressedListener() {
                @Override
                public void onBackPressed() {
                    baseActivity.hideInputKeyboard();
                    close();
                }
            });

            TopTitleView topTitleView = mRootView.findViewById(R.id.topTitleView);
            mTopTitleView = topTitleView;
            // content desc 적용 : 탑바 닫기 버튼
            mTopTitleView.findViewById(R.id.btnRight).setContentDescription("팝업닫기");

            topTitleView.setCloseClickEvent(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The close button goes through the activity's back handling instead of
                    // calling close() directly.
                    getActivity().onBackPressed();
                    baseActivity.hideInputKeyboard();
                }
            });

            topTitleView.setTitle(TopTitleView.LEFT_TYPE.NONE, TopTitleView.CENTER_TYPE.TEXT, TopTitleView.RIGHT_TYPE.CLOSE, getString(R.string.history_detail));

            ((BaseActivity) getActivity()).findViewById(R.id.accountDtlLayout).setVisibility(View.GONE);
            // The detail container and the title are made focusable for accessibility, and focus
            // moves to the title so it is announced first; close() reverses the container
            // settings.
            mRootView.findViewById(R.id.accountHistoryDtl).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            mRootView.findViewById(R.id.accountHistoryDtl).setFocusableInTouchMode(true);
            mRootView.findViewById(R.id.accountHistoryDtl).setFocusable(true);

            mRootView.findViewById(R.id.textTopTitle).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            mRootView.findViewById(R.id.textTopTitle).setFocusableInTouchMode(true);
            mRootView.findViewById(R.id.textTopTitle).setFocusable(true);
            mRootView.findViewById(R.id.textTopTitle).requestFocus();

            LinearLayout layoutAccount = (LinearLayout) mRootView.findViewById(R.id.layoutAccount);
            LinearLayout layoutUsePlac = (LinearLayout) mRootView.findViewById(R.id.layoutUsePlac);

            TextView textDate = (TextView) mRootView.findViewById(R.id.textDate);
            TextView textType = (TextView) mRootView.findViewById(R.id.textType);
            TextView textReceive = (TextView) mRootView.findViewById(R.id.textReceive);
            TextView textPay = (TextView) mRootView.findViewById(R.id.textPay);
            TextView textCommission = (TextView) mRootView.findViewById(R.id.textCommission);
            TextView textLeft = (TextView) mRootView.findViewById(R.id.textLeft);
            TextView textMemo = (TextView) mRootView.findViewById(R.id.textMemo);
            TextView textAccount = (TextView) mRootView.findViewById(R.id.textAccount);
            TextView textMan = (TextView) mRootView.findViewById(R.id.textMan);
            // This view has the id titleMan, and its label changes to history_place when no
            // counterpart account can be formatted.
            TextView textPlace = (TextView) mRootView.findViewById(R.id.titleMan);

            final TextView textMemoCn = (TextView) mRootView.findViewById(R.id.textMemoCn);

            // Any touch on the background hides the memo keyboard, and returning true consumes the
            // touch so it does not reach views behind this screen.
            mRootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    downKeyboard(getContext(), (EditText) mRootView.findViewById(R.id.textMemoCn));
                    //blockEvent 설정 처리
                    return true;
                }
            });

            // 확인 클릭시 처리
            mRootView.findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }

            });


            String trDate = mHistoryInfo.optString("TR_DATE") + mHistoryInfo.optString("TR_TIME");

            // If parsing fails, the date stays at the current time, so the screen still shows a
            // date.
            Date getDate = new Date();
            try {
                getDate = getFormat.parse(trDate);
            } catch (ParseException e) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
            // A missing TR_TY counts as "1", which takes the deposit branch below.
            String trType = mHistoryInfo.optString("TR_TY", "1");
            String type = mHistoryInfo.optString("TR_KIND", "1");
            String amount = "-";
            String receive = "-";
            String commission = "0원";
            String date = setFormat.format(getDate);
            String transType = mHistoryInfo.optString("CHL_TR_KIND_NM", "");
            String left = "0원";
            String senderInfo = "";

            // Type "1" fills only the received amount and any other type fills only the paid
            // amount, so the unused field keeps showing "-".
            if ("1".equals(trType)) {// 입금
                receive = StringUtil.moneyForm(mHistoryInfo.optLong("IAMT_TR_AMT", 0)) + getString(R.string.won);

            } else {// 출금
                amount = StringUtil.moneyForm(mHistoryInfo.optLong("OAMT_TR_AMT", 0)) + getString(R.string.won);
                // In the withdrawal branch the account row is shown only for TR_KIND 462 or 468.
                // In the deposit branch its visibility is left as the layout sets it.
                if ("462".equals(type) || "468".equals(type)) {
                    layoutAccount.setVisibility(View.VISIBLE);
                } else {
                    layoutAccount.setVisibility(View.GONE);
                }
            }
            commission = StringUtil.moneyForm(mHistoryInfo.optLong("FEE", 0)) + getString(R.string.won);
            left = StringUtil.moneyForm(mHistoryInfo.optLong("TR_AF_BAL", 0)) + getString(R.string.won);


            String bankNm = mHistoryInfo.optString("IAMT_BANK_NM", "");
            // When IAMT_BANK_CODE is missing, the default code passed on depends on whether the
            // bank name contains 신협; otherwise an empty code is passed.
            String count = StringUtil.accountForm(mHistoryInfo.optString("IAMT_BANK_CODE",
                            bankNm.contains("신협") == true ? "48" : ""),
                    mHistoryInfo.optString("IAMT_ACTNO", ""));
            senderInfo = bankNm + " " + count;

            final String trSeq = mHistoryInfo.optString("TR_SEQ", "");

            String memoCn = mHistoryInfo.optString("MEMO_CNTN", "");
            String USE_PLAC = mHistoryInfo.optString("USE_PLAC", "");

            // An empty formatted account hides the account row even after the withdrawal branch
            // showed it, and relabels the titleMan view.
            if (StringUtil.isEmpty(count)) {
                layoutAccount.setVisibility(View.GONE);
                textPlace.setText(R.string.history_place);
            }
            textDate.setText(date);
            textType.setText(transType);
            textReceive.setText(receive);
            textPay.setText(amount);
            textCommission.setText(commission);
            textLeft.setText(left);
            textMemo.setText(mHistoryInfo.optString("MEMO", ""));
            textAccount.setText(senderInfo);
            // textMan shows the same MEMO field as textMemo.
            textMan.setText(mHistoryInfo.optString("MEMO", ""));
            textMemoCn.setText(memoCn);

            // 메모 저장 클릭시 처리
            mRootView.findViewById(R.id.btnMemoSave).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String memoText = textMemoCn.getText().toString();
                    // A memo of 31 or more characters is stopped with an alert, and 30 characters
                    // or fewer is sent.
                    if (memoText.length() > 30) {
                        baseActivity.showAlertDialog("메모 내용은 30자 이상 입력할수 없습니다");
                    } else {
                        getHistory(mActNo, trSeq, memoText);
                    }
                }
            });
        }
    }

    /**
     * Reverses the accessibility focus settings from onViewCreated and shows accountDtlLayout
     * again before asking the activity to close this fragment.
     */
    void close() {
        mRootView.findViewById(R.id.accountHistoryDtl).setFocusable(false);
        mRootView.findViewById(R.id.accountHistoryDtl).setFocusableInTouchMode(false);
        mRootView.findViewById(R.id.accountHistoryDtl).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        ((BaseActivity) getActivity()).findViewById(R.id.accountDtlLayout).setVisibility(View.VISIBLE);
        ((BaseActivity) getActivity()).closeFragment();
    }

    /**
     * Hides the soft keyboard attached to the given field's window.
     */
    public static void downKeyboard(Context ctx, EditText editText) {
        InputMethodManager inputManager =
                (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Sends the memo for the given account number and TR_SEQ. Both callbacks then leave the screen
     * through the activity's back handling; a success also hides the keyboard and has
     * AccountDTLActivity show progress and reload its history first.
     */
    public void getHistory(String mActNo, String trSeq, String memoCn) {
        TransferPlugin.comSetMemo(mActNo, trSeq, memoCn, new TransferPlugin.TransferInfoListener() {
            @Override
            public void success(JSONObject jsonObject) {
                downKeyboard(getContext(), (EditText) mRootView.findViewById(R.id.textMemoCn));
                // 성공
                ((AccountDTLActivity) getActivity()).showProgressDialog();
                ((AccountDTLActivity) getActivity()).getHistoryCall();
                getActivity().onBackPressed();
            }

            @Override
            public void error(String errorCode, String errorMessage) {
                // 실패
                Toast.makeText(
                        ContextUtils.getApplicationContext(),
                        "등록을 실패 하였습니다.",
                        Toast.LENGTH_SHORT).show();
                // A failed save shows a toast from the application context and still leaves the
                // screen.
                getActivity().onBackPressed();
            }
        });
    }
}
