/*
 * Shows one account's details and its transaction history, with search options, paging, memo entry
 * and links to transfer or web pages. onCreate parses the ACCOUNT_INFO extra and calls initLayout,
 * which wires the views, restores any saved search state, draws the header from the passed data,
 * and then starts the detail, group-detail and history requests. Search options are edited as
 * temporary values in a bottom sheet and only copied into the committed values, which drive every
 * query, when confirmed. mApiCount counts outstanding requests so the shared progress dialog
 * closes when the last one answers. History results collect in mDataSet, which backs a lazily
 * created adapter and grows page by page as the list is scrolled to the end.
 */
package kr.co.cu.onbank.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.nortevia.xecure.XApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;

import kr.co.cu.commonmodule.define.DefineType;
import kr.co.cu.commonmodule.utils.LogUtil;
import kr.co.cu.onbank.R;
import kr.co.cu.onbank.common.BaseActivity;
import kr.co.cu.onbank.plugins.transfer.TransferPlugin;
import kr.co.cu.onbank.plugins.transfer.TransferPlugin.TransferInfoListener;
import kr.co.cu.onbank.utils.StringUtil;
import kr.co.cu.onbank.view.adapters.TransactionHistoryListAdapter;
import kr.co.cu.onbank.view.custom.TopTitleView;
import kr.co.cu.onbank.view.fragments.TransactionDetailFragment;
import kr.co.cu.onbank.view.interfaces.BackPressedListener;
import kr.co.cu.onbank.view.transfer.TransferActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountDTLActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    private static final String TAG = AccountDTLActivity.class.getSimpleName();
    /**
     * App bar heights in dp, converted with dpToPx in setAccountInfo: the larger one is used when
     * the extra account buttons row is shown, the smaller when it is hidden.
     */
    static final int EXPAND_SIZE = 438;
    static final int COLLAPSE_SIZE = 394;
    /**
     * Display format; the yyyyMMdd format below is used for query parameters and for the saved
     * searchData, so parsing restored dates must use that one.
     */
    static final SimpleDateFormat mDefaultDateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA);
    static final SimpleDateFormat mSearchDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
    /**
     * Used as a busy flag on the main thread: it is locked when a slide-out animation starts and
     * unlocked when it ends, and both toggles return early while it is locked so a second close
     * cannot start on top of a running one.
     */
    final ReentrantLock mLock = new ReentrantLock();

    /**
     * Search period choices; resId is the button label and is also what setSearchData saves as
     * termTitle, so onCreate restores a period by comparing localized strings.
     */
    enum SEARCH_TERM {
        ONE_WEEK(R.string.account_search_term_1week)
        , ONE_MONTH(R.string.account_search_term_1month)
        , THREE_MONTH(R.string.account_search_term_3month)
        , SIX_MONTH(R.string.account_search_term_6month)
        , SELF(R.string.account_search_term_self);
        final int resId;

        public int getResId() {
            return resId;
        }

        SEARCH_TERM(int resId) {
            this.resId = resId;
        }
    }

    /**
     * Transaction direction filter; code is the value sent as the type parameter of the history
     * query and saved in searchData.
     */
    enum SEARCH_TYPE {
        ALL(R.string.account_search_type_all, "0")
        , RECEIVE(R.string.account_search_type_receive, "1")
        , PAY(R.string.account_search_type_pay, "2");
        final int resId;
        final String code;

        public int getResId() {
            return resId;
        }

        public String getCode() {
            return code;
        }

        SEARCH_TYPE(int resId, String code) {
            this.resId = resId;
            this.code = code;
        }
    }

    /**
     * Sort order; degree rotates mSearchArrow (0 or 180) and code is sent as the sort parameter of
     * the history query.
     */
    enum SEARCH_SORT {
        RECENT(0, "1")
        , PAST(180, "2");
        final float degree;

        public float getDegree() {
            return degree;
        }

        final String code;

        public String getCode() {
            return code;
        }

        SEARCH_SORT(float degree, String code) {
            this.degree = degree;
            this.code = code;
        }
    }

    // ui
    NestedScrollView mScrollView;
    ViewGroup mToptitleView;
    AppBarLayout mAppBarLayout;
    ViewGroup mCoordinatorLayout;
    ViewGroup mBottomLayout;
    ViewGroup mSearchOptionLayout;
    ViewGroup mCalendarLayout;
    ViewGroup mDreamingBtnLayout;
    ViewGroup mMoimBtnLayout;
    ViewGroup mSelfLayout;
    ViewGroup mMoimLayout;
    ViewGroup mHistoryLayout;
    EditText mEtSearch;
    ViewGroup mSearchToolbar;
    CollapsingToolbarLayout mCollToolbar;
    TextView mTextPbook;
    TextView mTextActNo;
    TextView mTextCuName;
    TextView mTextNicName;
    TextView mTextAccountManage;
    TextView mTextMinus;
    TextView mTextMoney;
    TextView mTextPayPossAmt;
    TextView mTextSearchCondition;
    TextView mTextSearchCancel;
    TextView mTextSearchTerm;
    Button mBtnDreaming;
    Button mBtnRealTransfer;
    Button mBtnSms;
    ImageView mBtnAccountCopy;
    Button mBtnTransfer;
    View mBtnLine;
    TextView mEmptyView;
    ImageView mIvSearch;
    ImageView mSearchArrow;
    ImageView mDreamingFlag;


    /**
     * Rows shown by the history list; replaced by a new array on a refreshing query and appended
     * to on a paging query.
     */
    JSONArray mDataSet;

    // calendar
    CalendarView mCalendarView;
    Button mStartDt, mEndDt;
    TextView mBtnCalendarConfirm, mBtnCalendarCancel;
    Calendar mCalendar;

    ArrayList<Button> mSearchTermBtnList = new ArrayList<>();
    ArrayList<Button> mSearchTypeBtnList = new ArrayList<>();
    ArrayList<Button> mSearchSortBtnList = new ArrayList<>();

    Button mBtnSelf, mBtnAll, mBtnPay, mBtnReceive, mBtnRecent, mBtnPast, mBtn1Week, mBtn1Month, mBtn3Month, mBtn6Month;

    // param
    JSONObject mAccountInfo;
    JSONObject mAccountParam;
    JSONObject mMoimInfo;
    String mActNo;
    String mMoimId;
    String mSearchText;
    /**
     * True while the calendar popup edits the start date, false for the end date; set by the
     * startDt and endDt clicks and read by the calendar confirm button.
     */
    boolean mIsMinCalendar = true;
    /**
     * Date picked in the popup calendar; cleared to null each time the popup opens, so confirming
     * without tapping a day shows an alert instead of reusing an older pick.
     */
    Date mTempDate;


    /**
     * Stays "Y" for ordinary accounts and for group accounts the signed-in user opened; becomes
     * "N" only for a group account owned by someone else. It chooses the manage label, the SMS
     * button and the transfer rules.
     */
    String mMyActYn = "Y";


    /**
     * Read once from the passed account data in onCreate; setAccountInfo hides the extra buttons
     * unless StringUtil.checkYn accepts it.
     */
    String OAMT_ACT_ASGN_YN = "";

    /**
     * Reference time for all period calculations; initLayout sets it once, so relative periods
     * stay anchored to the moment the screen was built.
     */
    Date mNow = new Date();
    Date mMaxDate = new Date();
    /**
     * Committed query range start and end; mMaxDate is the field declared just above. Both are
     * formatted into every history request and into saved searchData.
     */
    Date mMinDate;
    /**
     * Range being edited in the direct-input section; only copied into mMinDate and mMaxDate when
     * a SELF search is confirmed.
     */
    Date mMinTempDate;
    Date mMaxTempDate;


    TransactionHistoryListAdapter mAdapter;

    boolean isMoim = false;

    /**
     * Number of requests whose answer is still awaited; each callback decrements it and closes the
     * progress dialog at zero, so whoever starts a batch must set it to the batch size before the
     * first request.
     */
    int mApiCount = 0;

    int mDataCnt = 0;
    /**
     * Paging cursor returned by the history query; reset to "" and "0" on a refresh and sent back
     * unchanged to fetch the next page.
     */
    String mContTy = "";
    String mContSeq = "0";
    /**
     * Remembers which date button opened the calendar so focus returns to it when the popup
     * closes.
     */
    String selectedDt = "";

    /**
     * Committed search options used by queries and header text; the Temp copies below hold what
     * the bottom sheet shows until it is confirmed.
     */
    SEARCH_TERM mSearchTerm = SEARCH_TERM.ONE_MONTH;
    SEARCH_TYPE mSearchType = SEARCH_TYPE.ALL;
    SEARCH_SORT mSearchSort = SEARCH_SORT.RECENT;

    SEARCH_TERM mSearchTermTemp = SEARCH_TERM.ONE_MONTH;
    SEARCH_TYPE mSearchTypeTemp = SEARCH_TYPE.ALL;
    SEARCH_SORT mSearchSortTemp = SEARCH_SORT.RECENT;

    /**
     * Period button handler: records the choice only in the temporary value, then redraws the
     * selection; nothing is queried until confirm.
     */
    View.OnClickListener searchTermListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn1Week:
                    mSearchTermTemp = SEARCH_TERM.ONE_WEEK;
                    break;
                case R.id.btn1Month:
                    mSearchTermTemp = SEARCH_TERM.ONE_MONTH;
                    break;
                case R.id.btn3Month:
                    mSearchTermTemp = SEARCH_TERM.THREE_MONTH;
                    break;
                case R.id.btn6Month:
                    mSearchTermTemp = SEARCH_TERM.SIX_MONTH;
                    break;
                case R.id.btnSelf:
                    mSearchTermTemp = SEARCH_TERM.SELF;
                    break;
            }
            setTermBtn();
        }
    };

    View.OnClickListener searchTypeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnAll:
                    mSearchTypeTemp = SEARCH_TYPE.ALL;
                    break;
                case R.id.btnReceive:
                    mSearchTypeTemp = SEARCH_TYPE.RECEIVE;
                    break;
                case R.id.btnPay:
                    mSearchTypeTemp = SEARCH_TYPE.PAY;
                    break;
            }
            setTypeBtn();
        }
    };

    View.OnClickListener searchSortListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnRecent:
                    mSearchSortTemp = SEARCH_SORT.RECENT;
                    break;
                case R.id.btnPast:
                    mSearchSortTemp = SEARCH_SORT.PAST;
                    break;
            }
            setSortBtn();
        }
    };

    /**
     * Maps the first two characters of an account code to a fixed product label, with "" for any
     * other prefix; a code shorter than two characters makes substring throw.
     */
    String actType(String code){
        switch (code.substring(0,2)){
            case "11":
                return "출자금";
            case "13":
                return "입출금";
            case "15":
                return "예금";
            case "17":
                return "적금";
            case "21":
                return "대출";
            default:
                return "";
        }
    }

    /**
     * Layout is set before parsing because calError and initLayout both work on this activity's
     * window; initLayout runs only when accountInfo was parsed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_dtl);

        sendJavaScriptGA(DefineType.GAScreenCode.ActDtl.getScreenCode());
        // 넘어온 데이터 가져오기
        if (getIntent().hasExtra("ACCOUNT_INFO")) {
            // mAccountParam keeps the whole extra so later page moves can forward it with
            // additions, while mAccountInfo is its accountInfo object that header fields and
            // requests read.
            try {
                mAccountParam = new JSONObject(getIntent().getStringExtra("ACCOUNT_INFO"));
                mAccountInfo = (new JSONObject(getIntent().getStringExtra("ACCOUNT_INFO"))).getJSONObject("accountInfo");
                mActNo = mAccountInfo.getString("ACTNO");
                if (mAccountInfo.has("searchData")) {
                    mSearchData = mAccountInfo.getJSONObject("searchData");
                }
                // A non-empty PBOOK_UNQ_NO marks a group account; isMoim is fixed here and not
                // updated when the detail request later replaces mAccountInfo.
                mMoimId = mAccountInfo.optString("PBOOK_UNQ_NO", "");
                isMoim = StringUtil.isNotEmpty(mMoimId);

               
                OAMT_ACT_ASGN_YN = mAccountInfo.optString("OAMT_ACT_ASGN_YN", "");

                if (isMoim) { // 모임 계좌인 경우 개설자가 본인이 아니면 mMyActYn = "N"
                    // getString throws if MOIM_OWN_ID or the user info keys are missing, which
                    // lands in the catch and shows the closing error dialog.
                    String userId = mAccountInfo.getString("MOIM_OWN_ID");
                    JSONObject info = XApplication.getUserInfo();
                    if (!info.getJSONObject("ONBANK_USER_INFO").getString("USE_MAN_ID").equals(userId)) {
                        mMyActYn = "N";
                    }
                }

                LogUtil.d(TAG, "INFO : " + mAccountInfo.toString());
                LogUtil.d(TAG, "PARAM : " + mAccountParam.toString());
                LogUtil.d(TAG, "ACT_NO : " + mActNo);
                LogUtil.d(TAG, "MOIM : " + isMoim);
                LogUtil.d(TAG, "mMyActYn : " + mMyActYn);
            } catch (JSONException e) {
                LogUtil.e(TAG, e.getMessage(), e);
                calError();
            }
        } else {
            calError();
        }
        // Starts with an empty list so the adapter and length checks have an array before the
        // first history answer.
        mDataSet = new JSONArray();

        // When accountInfo could not be read, mAccountInfo is still null and the error dialog,
        // whose button finishes the activity, is shown instead of the layout.
        if (StringUtil.isNotEmpty(mAccountInfo)) {
            initLayout();
        } else {
            calError();
        }
    }

    ViewGroup memoLayout;
    ViewGroup mSearchOptionLayout2;
    EditText mTextMemoCn;
    TextView mTrSeq;

    /**
     * Binds all views and listeners, sets the default one-month range, restores saved search
     * state, then fills the header and starts the requests; the requests come last because they
     * read the restored range and search text.
     */
    public void initLayout() {
        TopTitleView topTitleView = findViewById(R.id.topTitleView);
        topTitleView.setTitle(TopTitleView.TITLE_TYPE.BLUE, TopTitleView.LEFT_TYPE.BACK, TopTitleView.CENTER_TYPE.TEXT, TopTitleView.RIGHT_TYPE.HOME, getString(R.string.account_detail));
        // Resize mode keeps the search field and memo input visible above the soft keyboard.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Content descriptions and focus settings give screen readers labels for the icon-only
        // title buttons.
        topTitleView.findViewById(R.id.btnLeft).setContentDescription("뒤로가기");
        topTitleView.findViewById(R.id.btnRight).setContentDescription("홈");
        topTitleView.findViewById(R.id.textTopTitle).setFocusable(true);
        topTitleView.findViewById(R.id.textTopTitle).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        topTitleView.findViewById(R.id.textTopTitle).setContentDescription("계좌상세조회");

        mToptitleView = findViewById(R.id.topTitleView);
        mAppBarLayout = findViewById(R.id.appBarLayout);
        mScrollView = findViewById(R.id.scrollView);
        mCoordinatorLayout = findViewById(R.id.coordinatorLayout);
        mBottomLayout = findViewById(R.id.bottomLayout);
        mSearchOptionLayout = findViewById(R.id.searchOptionLayout);
        mCalendarLayout = findViewById(R.id.calendarLayout);
        mSelfLayout = findViewById(R.id.selfLayout);
        mMoimLayout = findViewById(R.id.moimLayout);
        mMoimBtnLayout = findViewById(R.id.moimBtnLayout);
        mDreamingBtnLayout = findViewById(R.id.dreamingBtnLayout);
        mSearchToolbar = findViewById(R.id.searchToolbar);
        mCollToolbar = findViewById(R.id.collToolbar);
        mTextPbook = findViewById(R.id.textPbook);
        mTextActNo = findViewById(R.id.textActNo);
        mTextCuName = findViewById(R.id.textCuName);
        mTextNicName = findViewById(R.id.textNicName);
        mTextAccountManage = findViewById(R.id.textAccountManage);
        mTextMinus = findViewById(R.id.textMinus);
        mTextSearchCondition = findViewById(R.id.textSearchCondition);
        mTextSearchCancel = findViewById(R.id.textSearchCancel);
        mTextSearchTerm = findViewById(R.id.textSearchTerm);
        mBtnDreaming = findViewById(R.id.btnDreaming);
        mBtnRealTransfer = findViewById(R.id.btnRealTransfer);
        mBtnTransfer = findViewById(R.id.btnTransfer);
        mBtnSms = findViewById(R.id.btnSms);
        mIvSearch = findViewById(R.id.ivSearch);
        mSearchArrow = findViewById(R.id.searchArrow);
        mDreamingFlag = findViewById(R.id.dreamingFlag);
        mEtSearch = findViewById(R.id.etSearch);
        mCalendarView = findViewById(R.id.calendarView);
        mTextMoney = findViewById(R.id.textMoney);
        mTextPayPossAmt = findViewById(R.id.textPayPossAmt);
        mEmptyView = findViewById(R.id.emptyView);
        mBtnLine = findViewById(R.id.btnLine);
        mBtnAccountCopy = findViewById(R.id.btnAccountCopy);

        memoLayout = findViewById(R.id.bottomRegLayout);
        mSearchOptionLayout2 = findViewById(R.id.searchOptionLayout2);
        mTextMemoCn = findViewById(R.id.textMemoCn);
        mTrSeq = findViewById(R.id.trSeq);

        mBtn1Week = findViewById(R.id.btn1Week);
        mBtn1Month = findViewById(R.id.btn1Month);
        mBtn3Month = findViewById(R.id.btn3Month);
        mBtn6Month = findViewById(R.id.btn6Month);
        mBtnSelf = findViewById(R.id.btnSelf);

        // Each list is cleared as a whole by the matching setTermBtn, setTypeBtn or setSortBtn
        // before one button is marked selected.
        mSearchTermBtnList.add(mBtn1Week);
        mSearchTermBtnList.add(mBtn1Month);
        mSearchTermBtnList.add(mBtn3Month);
        mSearchTermBtnList.add(mBtn6Month);
        mSearchTermBtnList.add(mBtnSelf);

        mBtn1Week.setOnClickListener(searchTermListener);
        mBtn1Month.setOnClickListener(searchTermListener);
        mBtn3Month.setOnClickListener(searchTermListener);
        mBtn6Month.setOnClickListener(searchTermListener);
        mBtnSelf.setOnClickListener(searchTermListener);

        mBtnAll = findViewById(R.id.btnAll);
        mBtnReceive = findViewById(R.id.btnReceive);
        mBtnPay = findViewById(R.id.btnPay);

        mSearchTypeBtnList.add(mBtnAll);
        mSearchTypeBtnList.add(mBtnReceive);
        mSearchTypeBtnList.add(mBtnPay);

        mBtnAll.setOnClickListener(searchTypeListener);
        mBtnReceive.setOnClickListener(searchTypeListener);
        mBtnPay.setOnClickListener(searchTypeListener);

        mBtnRecent = findViewById(R.id.btnRecent);
        mBtnPast = findViewById(R.id.btnPast);

        mSearchSortBtnList.add(mBtnRecent);
        mSearchSortBtnList.add(mBtnPast);

        mBtnRecent.setOnClickListener(searchSortListener);
        mBtnPast.setOnClickListener(searchSortListener);

        // calendar confirm/cancel
        mStartDt = findViewById(R.id.startDt);
        mEndDt = findViewById(R.id.endDt);
        mBtnCalendarConfirm = findViewById(R.id.btnCalendarConfirm);
        mBtnCalendarCancel = findViewById(R.id.btnCalendarCancel);

        mTextAccountManage.setOnClickListener(this);
        mTextSearchCondition.setOnClickListener(this);
        mTextSearchCancel.setOnClickListener(this);

        mBtnDreaming.setOnClickListener(this);
        mBtnRealTransfer.setOnClickListener(this);
        mBtnTransfer.setOnClickListener(this);
        mBtnSms.setOnClickListener(this);
        mIvSearch.setOnClickListener(this);
        mSearchArrow.setOnClickListener(this);

        mBtnAccountCopy.setOnClickListener(this);

        memoLayout.setOnClickListener(this);
        mSearchOptionLayout2.setOnClickListener(this);
        mTextMemoCn.setOnClickListener(this);

        findViewById(R.id.btnBottomClose).setOnClickListener(this);
        findViewById(R.id.btnBottomMemoCancel).setOnClickListener(this);
        findViewById(R.id.btnBottomMemoConfirm).setOnClickListener(this);

        mStartDt.setOnClickListener(this);
        mEndDt.setOnClickListener(this);
        mBtnCalendarConfirm.setOnClickListener(this);
        mBtnCalendarCancel.setOnClickListener(this);
        final View bottomCloseView = findViewById(R.id.bottomClose);
        bottomCloseView.setOnClickListener(this);

        findViewById(R.id.btnBottomCancel).setOnClickListener(this);
        findViewById(R.id.btnBottomConfirm).setOnClickListener(this);
        // Making the overlays clickable keeps touches on their empty areas from reaching the list
        // underneath.
        mBottomLayout.setClickable(true);
        mCalendarLayout.setClickable(true);

        // calendar setting
        mCalendar = Calendar.getInstance(Locale.KOREA);
        // Default range is one month back plus one day: if today is the 15th, the range starts on
        // the 16th of the previous month and ends today.
        mNow = new Date();
        mMaxDate = new Date();
        mCalendar.setTime(mNow);
        mCalendar.add(Calendar.MONTH, -1);
        mCalendar.add(Calendar.DATE, 1);
        mMinDate = new Date(mCalendar.getTimeInMillis());


        LogUtil.i(TAG, "Now Date : " + mDefaultDateFormat.format(mNow));
        LogUtil.i(TAG, "Max Date : " + mDefaultDateFormat.format(mMaxDate));
        LogUtil.i(TAG, "Min Date : " + mDefaultDateFormat.format(mMinDate));

        // Caps the picker at today, so a future start or end date cannot be picked.
        mCalendarView.setMaxDate(mNow.getTime());
        // Builds a yyyy.MM.dd string and parses it back to get a midnight Date; the picker month
        // is zero-based, so month 0 becomes 01 and single digits are left-padded.
        mCalendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(@NonNull CalendarView view, int year, int month, int dayOfMonth) {
                String dateStr = year + "." + StringUtil.lpad(String.valueOf(month + 1), 2, "0") + "." + StringUtil.lpad(String.valueOf(dayOfMonth), 2, "0");
                try {
                    mTempDate = mDefaultDateFormat.parse(dateStr);
                } catch (ParseException e) {
                    LogUtil.e(TAG, e.getMessage(), e);
                }
            }
        });

        mEtSearch.setOnEditorActionListener(this);
        // While the search field has focus the app bar collapses and the condition text and arrow
        // are swapped for a cancel label; losing focus reverses this and hides the keyboard.
        mEtSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mAppBarLayout.setExpanded(false);
                    mTextSearchCondition.setVisibility(View.GONE);
                    mSearchArrow.setVisibility(View.GONE);
                    mTextSearchCancel.setVisibility(View.VISIBLE);
                    showInputKeyboard(mEtSearch);
                } else {
                    mTextSearchCondition.setVisibility(View.VISIBLE);
                    mSearchArrow.setVisibility(View.VISIBLE);
                    mTextSearchCancel.setVisibility(View.GONE);
                    hideInputKeyboard(mEtSearch);
                }
            }
        });

        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        // 검색 조건 정의
        if (StringUtil.isNotEmpty(mSearchData)) {
            // Each restored value falls back to the current default when its key is missing; a
            // value that matches no enum entry leaves the default in place.
            String termTitle = mSearchData.optString("termTitle", getString(mSearchTerm.resId));
            String type = mSearchData.optString("type", mSearchType.code);
            String sort = mSearchData.optString("sort", mSearchSort.code);
            String startDate = mSearchData.optString("startDate", mSearchDateFormat.format(mMinDate));
            String endData = mSearchData.optString("endDate", mSearchDateFormat.format(mMaxDate));
            String searchText = mSearchData.optString("searchText", "");

            // Restored values set both committed and temporary fields so the sheet opens showing
            // the restored choice.
            for (SEARCH_TERM searchTerm : SEARCH_TERM.values()) {
                if (getString(searchTerm.resId).equals(termTitle)) {
                    mSearchTerm = searchTerm;
                    mSearchTermTemp = searchTerm;
                    break;
                }
            }

            for (SEARCH_TYPE searchType : SEARCH_TYPE.values()) {
                if (searchType.code.equals(type)) {
                    mSearchType = searchType;
                    mSearchTypeTemp = searchType;
                    break;
                }
            }

            for (SEARCH_SORT searchSort : SEARCH_SORT.values()) {
                if (searchSort.code.equals(sort)) {
                    mSearchSort = searchSort;
                    mSearchSortTemp = searchSort;
                    break;
                }
            }

            // Restored dates are also copied into the temp range; a parse failure leaves whichever
            // dates had been set so far.
            try {
                mMinDate = mSearchDateFormat.parse(startDate);
                mMinTempDate = mMinDate;
                mMaxDate = mSearchDateFormat.parse(endData);
                mMaxTempDate = mMaxDate;
            } catch (ParseException e) {
                LogUtil.e(TAG, e.getMessage(), e);
            }
            mEtSearch.setText(searchText);
        }

        // Group accounts reuse mTextMinus to show the member count; the count is parsed as an int,
        // so a non-numeric MOIM_MEMB_CNT throws NumberFormatException.
        if (isMoim) {
            String acctCount = mAccountInfo.optString("MOIM_MEMB_CNT", "0");
            // 멤버수
            mTextMinus.setText(Html.fromHtml(String.format(getString(R.string.account_detail_moim_text), Integer.parseInt(acctCount))));
            mTextMinus.setCompoundDrawables(null, null, null, null);
            mTextMinus.setVisibility(View.VISIBLE);

            mMoimBtnLayout.setVisibility(View.VISIBLE);
            if ("N".equals(mMyActYn)) { // 매니저가 아닌 경우 계좌 관리 문구 변경
                mTextAccountManage.setText(R.string.account_detail_moim_manage_underline);
            } else {
                // 매니저인 경우 문자 버튼 표시
                mBtnLine.setVisibility(View.VISIBLE);
                mBtnSms.setVisibility(View.VISIBLE);
            }
        } else {
            mDreamingBtnLayout.setVisibility(View.VISIBLE);
        }

        // Header is drawn from the passed data first, then redrawn when the detail request
        // answers; getAccountInfo sets mApiCount before getHistory starts so the history answer is
        // counted in the same batch.
        setAccountInfo();
        getAccountInfo();
        getHistory(true);
    }

    /**
     * Fills the header from mAccountInfo and sizes the app bar; called once with the passed data
     * and again with the detail result, so every field falls back when a key is missing.
     */
    void setAccountInfo() {
        // Default "3" makes a missing DRMG_STAT_CONF take the branch that hides the extra button.
        String minusUseYn = mAccountInfo.optString("MINU_LN_USE_YN", "2");
        String adminUseYn = mAccountInfo.optString("DRMG_STAT_CONF", "3");

        String actName;
        if (isMoim)
            actName = mAccountInfo.optString("MOIM_NAME", mAccountInfo.optString("MOIM_NM", ""));
        else
            actName = mAccountInfo.optString("STOCK_NM", "");

        // The nickname line is shown only for non-group accounts with an ACT_NIC; otherwise it is
        // cleared.
        if (!isMoim && StringUtil.isNotEmpty(mAccountInfo.optString("ACT_NIC"))) {
            mTextNicName.setText(String.format(getString(R.string.transfer_cu_name), mAccountInfo.optString("ACT_NIC")));
        } else {
            mTextNicName.setText("");
        }

        if (StringUtil.isNotEmpty(actName)) {
            mTextPbook.setText(actName);
        }
        // The account number shown is the one from the passed data, not from the detail result.
        mTextActNo.setText(StringUtil.accountForm("48", mActNo));
        mTextCuName.setText(String.format(getString(R.string.transfer_cu_name), mAccountInfo.optString("CU_NM", mAccountInfo.optString("CU_NAME", ""))));
        // The detail result and the passed data name the balance differently, so BAL is tried
        // before LAST_BAL_AMT, with "0" when neither exists.
        mTextMoney.setText(StringUtil.moneyForm(mAccountInfo.optString("BAL", mAccountInfo.optString("LAST_BAL_AMT", "0"))));
        mTextPayPossAmt.setText(StringUtil.moneyForm(mAccountInfo.optString("PAY_POSS_AMT", "0")));

        // Group accounts only show a flag when the status is "1"; the app bar height and buttons
        // are set only on the non-group path.
        if (isMoim) {
            if ("1".equals(adminUseYn)) {
                mDreamingFlag.setVisibility(View.VISIBLE);
            }
        } else {
            // 마이너스 계좌
            mTextMinus.setVisibility(StringUtil.checkYn(minusUseYn) ? View.VISIBLE : View.INVISIBLE);

            // OAMT_ACT_ASGN_YN 이 Y 가 아니면 버튼 숨김
            if (!StringUtil.checkYn(OAMT_ACT_ASGN_YN)) {
                // Without the assignment flag both extra buttons are removed and the app bar
                // shrinks to COLLAPSE_SIZE; a status outside "1", "2" and "3" changes neither the
                // height nor the join button.
                mBtnDreaming.setVisibility(View.GONE);
                mBtnRealTransfer.setVisibility(View.GONE);

                mAppBarLayout.getLayoutParams().height = dpToPx(COLLAPSE_SIZE);
            } else {
                mBtnRealTransfer.setVisibility(View.VISIBLE);

                //DRMG_STAT_CONF : 1 - 이용중 (버튼 비활성)
                if ("1".equals(adminUseYn)) {
                    mAppBarLayout.getLayoutParams().height = dpToPx(EXPAND_SIZE);
                    mBtnDreaming.setVisibility(View.VISIBLE);
                    mBtnDreaming.setText(getString(R.string.account_detail_dreaming_using));
                    mBtnDreaming.setEnabled(false);
                    mBtnDreaming.setTextColor(getResources().getColor(R.color.colorFFF));
                }
                //DRMG_STAT_CONF : 2 - 가입 버튼 표시
                else if ("2".equals(adminUseYn)) {
                    mAppBarLayout.getLayoutParams().height = dpToPx(EXPAND_SIZE);
                    mBtnDreaming.setVisibility(View.VISIBLE);
                    mBtnDreaming.setText(getString(R.string.account_detail_dreaming_join));
                    mBtnDreaming.setEnabled(true);
                }
                //DRMG_STAT_CONF : 3 - 버튼 숨김
                else if ("3".equals(adminUseYn)) {
                    mBtnDreaming.setVisibility(View.GONE);
                    mAppBarLayout.getLayoutParams().height = dpToPx(EXPAND_SIZE);
                }
            }
        }


        // Header summary: period, direction label and mDataCnt, which is 0 until the first history
        // answer.
        String startDateStr = mDefaultDateFormat.format(mMinDate);
        String endDateStr = mDefaultDateFormat.format(mMaxDate);

        mTextSearchTerm.setText(String.format(getString(R.string.account_search_term), startDateStr, endDateStr, mDataCnt));
        mTextSearchCondition.setText(String.format(getString(R.string.account_search_condition), getString(mSearchTerm.getResId()), getString(mSearchType.getResId())));
        mSearchArrow.setRotation(mSearchSort.getDegree());

    }

    /** 계좌 상세 정보 조회
     */
    void getAccountInfo() {
        showProgressDialog();
        // Non-group accounts expect the detail and history answers; group accounts also expect the
        // group detail answer, which is only requested after the detail succeeds.
        mApiCount = isMoim ? 3 : 2;
        TransferPlugin.getActDtl(mAccountInfo, new TransferInfoListener() {
            @Override
            public void success(JSONObject result) {
                // The detail result replaces the passed data, so later reads, including
                // setSearchData's target object via mAccountParam, are unaffected, but header
                // fields now come from the server.
                mAccountInfo = result;
                mApiCount--;
                if (mApiCount == 0) dismissProgressDialog();
                setAccountInfo();

                // Requested only on success; if the detail request fails, the group request never
                // runs and its count is never decremented, so mApiCount does not reach zero
                // through this batch.
                if (isMoim) getMoimDetailInfo();
            }

            @Override
            public void error(String code, String msg) {
                mApiCount--;
                if (mApiCount == 0) dismissProgressDialog();
                showError(code, msg);
            }
        });
    }

    /**
     * Keeps the group detail in mMoimInfo, which the SMS button needs, and refreshes the member
     * count text.
     */
    void getMoimDetailInfo() {
        TransferPlugin.getMoimDetail(mMoimId, new TransferInfoListener() {
            @Override
            public void success(JSONObject result) {
                mMoimInfo = result;
                // Member count parsed as an int; a non-numeric value throws NumberFormatException.
                String acctCount = result.optString("MOIM_MEMB_CNT", "0");
                mTextMinus.setText(Html.fromHtml(String.format(getString(R.string.account_detail_moim_text), Integer.parseInt(acctCount))));
                mTextNicName.setText("");

                mApiCount--;
                if (mApiCount == 0) dismissProgressDialog();
            }

            @Override
            public void error(String code, String msg) {
                mApiCount--;
                if (mApiCount == 0) dismissProgressDialog();
                showError(code, msg);
            }
        });
    }

    /**
     * Single-request history reload from outside the usual batch: sets the counter to one and
     * shows the dialog first.
     */
    public void getHistoryCall() {
        mApiCount = 1;
        showProgressDialog();
        getHistory(true);
    }

    /** 거래내역 조회
     * @param isRefresh true 면 처음부터 다시 조회, false 면 이어서 조회
     */
    void getHistory(boolean isRefresh) {
        // Reads the committed options and range at call time, so callers must commit options
        // before calling.
        String type = mSearchType.code;
        String sort = mSearchSort.code;
        String startDate = mSearchDateFormat.format(mMinDate);
        String endDate = mSearchDateFormat.format(mMaxDate);

        // The search text is read from the field itself on every call, including paging calls.
        String searchText = mEtSearch.getEditableText().toString();
        if (StringUtil.isEmpty(searchText)) searchText = "";

        // 데이터 초기화
        if (isRefresh) {
            // A refresh drops the paging cursor so the first page is requested again.
            mContTy = "";
            mContSeq = "0";
        }


        // Parameter order is continuation type, sequence, direction, sort, account number, start,
        // end, text.
        TransferPlugin.comGetExcpLnTrListInq(mContTy, mContSeq, type, sort, mActNo, startDate, endDate, searchText, new TransferInfoListener() {
            @Override
            public void success(JSONObject result) {
                mApiCount--;
                if (mApiCount == 0) dismissProgressDialog();

                // The returned cursor is kept for the next page; a missing CONT_TY becomes ""
                // which stops further paging in the scroll listener.
                mContTy = result.optString("CONT_TY", "");
                mContSeq = result.optString("CONT_SEQ", "0");
                String startDate = mDefaultDateFormat.format(mMinDate);
                String endDate = mDefaultDateFormat.format(mMaxDate);
                // A missing REC array is replaced by an empty one so the loop and length checks
                // below still work.
                JSONArray recs = result.optJSONArray("REC");
                if (StringUtil.isEmpty(recs)) recs = new JSONArray();

                // 조회 갱신 일 때
                if (isRefresh)
                    mDataSet = recs;
                else // 조회 추가 일 때
                    for (int i = 0; i < recs.length(); i++)
                        mDataSet.put(recs.optJSONObject(i));

                // DATA_CNT is the count the server reports for the header, not the number of rows
                // loaded so far.
                mDataCnt = result.optInt("DATA_CNT", 0);
                mTextSearchTerm.setText(String.format(getString(R.string.account_search_term), startDate, endDate, mDataCnt));
                mTextSearchCondition.setText(String.format(getString(R.string.account_search_condition), getString(mSearchTerm.getResId()), getString(mSearchType.getResId())));

                mSearchArrow.setRotation(mSearchSort.getDegree());


                // Toggles between the empty message and the list depending on all rows loaded, not
                // only this page.
                if (mDataSet.length() == 0) {
                    mEmptyView.setVisibility(View.VISIBLE);
                    mRecyclerView.setVisibility(View.GONE);
                } else {
                    mEmptyView.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.VISIBLE);
                }

                // The adapter, scroll listener and pull-to-refresh handler are created on the
                // first successful answer only; later answers just hand the current array to
                // refresh.
                if (mAdapter == null) {
                    mAdapter = new TransactionHistoryListAdapter(mDataSet, new TransactionHistoryListAdapter.OnHistoryClickListener() {
                        @Override
                        public void result(int position) {
                            // Clicked rows are looked up in mDataSet by position; a missing row
                            // shows the common error alert instead of opening the detail fragment.
                            if (StringUtil.isNotEmpty(mDataSet.optJSONObject(position))) {
                                TransactionDetailFragment fragment = TransactionDetailFragment.newInstance(mDataSet.optJSONObject(position).toString(), mActNo);
                                showFragment(fragment);
                            } else {
                                showAlertDialog(R.string.alert_common_error);
                            }
                        }
                    });
                    mRecyclerView.setAdapter(mAdapter);
                    // Attaches the end-of-list paging listener once, together with the adapter.
                    addData();

                    mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
                    mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            // Pull-to-refresh restarts from the first page as a single-request
                            // batch.
                            mApiCount = 1;
                            showProgressDialog();
                            getHistory(true);
                            // The refresh spinner is hidden on the next message loop pass because
                            // the progress dialog already shows loading; the success path of
                            // getHistory also refreshes the adapter when the answer arrives.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    // to hide refresh icon from the view
                                    mSwipeRefreshLayout.setRefreshing(false);
                                    // reload the data inside adapter

                                    mAdapter.refresh(mDataSet);
                                    LogUtil.i(TAG, mDataSet.length() + " ");
                                }
                            });
                        }
                    });
                } else {
                    mAdapter.refresh(mDataSet);
                }
                dismissProgressDialog();
            }

            @Override
            public void error(String code, String msg) {
                mApiCount--;
                if (mApiCount == 0) dismissProgressDialog();
                showError(code, msg);
            }
        });
    }

    /**
     * Set when the user starts dragging and cleared when a page is requested, so one drag asks for
     * at most one page.
     */
    boolean userScrolled = true;
    RecyclerView mRecyclerView;
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Layout positions from the last scroll event, kept as fields and rewritten on every
     * onScrolled call.
     */
    int pastVisibleItems, visibleItemCount, totalItemCount;

    /**
     * Adds a scroll listener that requests the next page when the last row becomes visible.
     */
    void addData() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager mLinearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                // The layout manager must be a LinearLayoutManager, or this cast throws.
                visibleItemCount = mLinearLayoutManager.getChildCount();
                totalItemCount = mLinearLayoutManager.getItemCount();
                pastVisibleItems = mLinearLayoutManager.findFirstVisibleItemPosition();

                // The last row is visible when the visible count plus the first visible position
                // equals the item count: 10 visible rows starting at position 40 of 50 gives 50,
                // which triggers; paging also requires StringUtil.checkYn to accept mContTy.
                if (userScrolled && (visibleItemCount + pastVisibleItems) == totalItemCount && StringUtil.checkYn(mContTy)) {
                    // Cleared before the request so further scroll events during the same drag do
                    // not start more pages.
                    userScrolled = false;
                    mApiCount = 1;
                    showProgressDialog();
                    getHistory(false);
                    // Posted right after the request starts, so it hands the adapter the array as
                    // it is at that moment; the success path of getHistory refreshes the adapter
                    // again with the appended rows.
                    recyclerView.post(new Runnable() {
                        public void run() {
                            mAdapter.addItem(mDataSet);
                        }
                    });
                    LogUtil.e(TAG, mDataSet.length() + " ");
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The AbsListView constant has the same value, 1, as RecyclerView's dragging
                // state, so this re-arms paging when a new touch drag begins.
                if (newState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    userScrolled = true;
                }
            }
        });
    }

    /**
     * Opens the search sheet when it is hidden and closes it with a slide animation when it is
     * shown; closing keeps the committed options, so cancel just discards the temporary ones.
     */
    void toggleSearchOption() {
        // Temp values are reset to the committed ones before the sheet shows, so earlier
        // unconfirmed choices are dropped.
        if (mBottomLayout.getVisibility() == View.GONE) {
            mSearchTermTemp = mSearchTerm;
            mSearchTypeTemp = mSearchType;
            mSearchSortTemp = mSearchSort;
            setTermBtn();
            setTypeBtn();
            setSortBtn();
            // While the sheet is open the back key closes it instead of leaving the screen.
            setBackPressedListener(new BackPressedListener() {
                @Override
                public void onBackPressed() {
                    toggleSearchOption();
                }
            });
            Animation animationSlideIn = AnimationUtils.loadAnimation(this, R.anim.animation_slide_in_bottom);
            animationSlideIn.setDuration(200);
            mBottomLayout.setVisibility(View.VISIBLE);
            // Hides the screen behind the sheet from accessibility focus and moves focus into the
            // sheet; the closing animation restores this in onAnimationEnd.
            mCoordinatorLayout.setFocusable(false);
            mCoordinatorLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            mSearchOptionLayout.startAnimation(animationSlideIn);

            mToptitleView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            mToptitleView.setFocusable(false);
            mCoordinatorLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
            mCoordinatorLayout.setFocusable(false);
            mBottomLayout.setFocusableInTouchMode(true);
            mBottomLayout.requestFocus();
        } else {

            // Returns while a closing animation holds the lock, so repeated taps cannot restart
            // it.
            if (mLock.isLocked())
                return;

            setBackPressedListener(null);
            final Animation animationSlideOut = AnimationUtils.loadAnimation(this, R.anim.animation_slide_out_bottom);
            animationSlideOut.setDuration(200);
            // Visibility is changed at the end of the animation, so the sheet stays drawn while
            // sliding out.
            animationSlideOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Lock and unlock both run on the main thread in the animation callbacks; the
                    // checks stop the hold count from going above one.
                    if (!mLock.isLocked()) mLock.lock();
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Focus returns to the search condition text that opened the sheet.
                    mBottomLayout.setVisibility(View.GONE);

                    mCoordinatorLayout.setFocusable(true);
                    mCoordinatorLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    if (mLock.isLocked()) mLock.unlock();

                    mBottomLayout.setFocusable(false);
                    mToptitleView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    mCoordinatorLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    mToptitleView.setFocusableInTouchMode(true);
                    mCoordinatorLayout.setFocusableInTouchMode(true);
                    mTextSearchCondition.setFocusableInTouchMode(true);
                    mTextSearchCondition.requestFocus();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mSearchOptionLayout.startAnimation(animationSlideOut);
        }
    }

    /** 기간 버튼 선택
     * */
    void setTermBtn() {
        for (Button button : mSearchTermBtnList) {
            button.setSelected(false);
        }
        // Uses the temporary choice while the sheet is visible and the committed one otherwise;
        // toggleSearchOption calls this before showing the sheet, when both are equal.
        SEARCH_TERM term = (mBottomLayout.getVisibility() == View.VISIBLE) ? mSearchTermTemp : mSearchTerm;
        mSelfLayout.setVisibility(View.GONE);

        // The direct-input layout is hidden above and shown again only for SELF, and ONE_WEEK also
        // catches any unknown value.
        switch (term) {
            case ONE_MONTH:
                mBtn1Month.setSelected(true);
                break;
            case THREE_MONTH:
                mBtn3Month.setSelected(true);
                break;
            case SIX_MONTH:
                mBtn6Month.setSelected(true);
                break;
            case SELF:
                mBtnSelf.setSelected(true);
                // 직접입력 레이아웃

                mStartDt.setText(mDefaultDateFormat.format(mMinTempDate = mMinDate));
                mEndDt.setText(mDefaultDateFormat.format(mMaxTempDate = mMaxDate));

                // Selecting SELF resets the temp range to the committed range, so switching away
                // and back to SELF discards dates picked in the calendar.
                mSelfLayout.setVisibility(View.VISIBLE);
                break;
            case ONE_WEEK:
            default:
                mBtn1Week.setSelected(true);
        }
    }

    /** 거래유형 버튼 선택
     * */
    void setTypeBtn() {
        for (Button button : mSearchTypeBtnList) {
            button.setSelected(false);
        }
        SEARCH_TYPE type = (mBottomLayout.getVisibility() == View.VISIBLE) ? mSearchTypeTemp : mSearchType;

        switch (type) {
            case ALL:
                mBtnAll.setSelected(true);
                break;
            case RECEIVE:
                mBtnReceive.setSelected(true);
                break;
            case PAY:
                mBtnPay.setSelected(true);
                break;
        }
    }

    /** 정렬 버튼 선택
     * */
    void setSortBtn() {
        for (Button button : mSearchSortBtnList) {
            button.setSelected(false);
        }
        SEARCH_SORT sort = (mBottomLayout.getVisibility() == View.VISIBLE) ? mSearchSortTemp : mSearchSort;

        switch (sort) {
            case RECENT:
                mBtnRecent.setSelected(true);
                break;
            case PAST:
                mBtnPast.setSelected(true);
                break;
        }
    }

    /** 선택할때마다 임시값 변경했다가 하단 '확인' 클릭시 기본값으로 변경하여 날짜 바꿔주고 history API 호출
     * */
    void setSearchOption() {
        // Only a direct-input range can be inverted. An inverted range shows an alert and returns,
        // leaving the sheet open, committing nothing and sending no query.
        if (mSearchTermTemp == SEARCH_TERM.SELF && mMinTempDate.getTime() > mMaxTempDate.getTime()) {
            showAlertDialog(getString(R.string.account_search_date_error));
            return;
        }

        // Commits all three temporary options at once, then derives the range from the committed
        // period.
        mSearchTerm = mSearchTermTemp;
        mSearchType = mSearchTypeTemp;
        mSearchSort = mSearchSortTemp;

        // Relative periods are counted back from mNow, and mMaxDate is set to it; SELF overrides
        // both below.
        mCalendar = Calendar.getInstance(Locale.KOREA);
        mCalendar.setTime(mNow);
        mMaxDate = mNow;

        // Each relative period goes back whole months then forward one day; from the 15th, three
        // months gives the 16th three months earlier.
        switch (mSearchTerm) {
            case ONE_MONTH:
                mCalendar.add(Calendar.MONTH, -1);
                mCalendar.add(Calendar.DATE, 1);
                mMinDate = new Date(mCalendar.getTimeInMillis());
                break;
            case THREE_MONTH:
                mCalendar.add(Calendar.MONTH, -3);
                mCalendar.add(Calendar.DATE, 1);
                mMinDate = new Date(mCalendar.getTimeInMillis());
                break;
            case SIX_MONTH:
                mCalendar.add(Calendar.MONTH, -6);
                mCalendar.add(Calendar.DATE, 1);
                mMinDate = new Date(mCalendar.getTimeInMillis());
                break;
            case SELF:
                mMinDate = mMinTempDate;
                mMaxDate = mMaxTempDate;
                break;
            default:
                // ONE_WEEK goes back six days so the range covers seven days counting today.
                mCalendar.add(Calendar.DATE, -6);
                mMinDate = new Date(mCalendar.getTimeInMillis());
        }

        // History reload as a single-request batch, then the sheet is closed; the order does not
        // matter because the query already read the new options.
        mApiCount = 1;
        showProgressDialog();
        getHistory(true);
        // The sheet is visible here, so this call takes the closing branch.
        toggleSearchOption();
    }

    @Override
    public void onClick(View v) {
        // Cases without break fall through: the sheet's close area, its cancel button, the arrow
        // and the condition text all toggle the search sheet.
        switch (v.getId()) {
            case R.id.bottomClose:
            case R.id.btnBottomCancel:
                // 조회 옵션 열기/닫기
            case R.id.searchArrow:
            case R.id.textSearchCondition:
                toggleSearchOption();
                break;
            case R.id.btnAccountCopy:
                // Copies the displayed account number with a fixed label prefix and confirms with
                // a toast.
                String copyText = StringUtil.accountForm("48", mTextActNo.getText().toString());
                ClipData clipboardText = ClipData.newPlainText("text", "신협 " + copyText);
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                clipboardManager.setPrimaryClip(clipboardText);

                Toast.makeText(this, "신협 계좌번호 " + copyText + "를 클립보드에 복사하였습니다.", Toast.LENGTH_SHORT).show();
                break;
            // Closing the memo sheet hides it at once, without the slide-out used by
            // toggleMemoReg.
            case R.id.btnBottomClose:
                hideInputKeyboard();
                memoLayout.setVisibility(View.GONE);
                break;
            case R.id.btnBottomConfirm:
                // 조회 옵션 아래 메뉴 적용 클릭 -> 날짜 바꿔주고 history API 호출
                setSearchOption();
                break;
            case R.id.btnBottomMemoCancel:
                hideInputKeyboard();
                memoLayout.setVisibility(View.GONE);
                break;
            case R.id.btnBottomMemoConfirm:
                setMemoReg();
                break;
            // Closing the calendar returns accessibility and focus to the date button that opened
            // it.
            case R.id.btnCalendarCancel:
                mCalendarLayout.setVisibility(View.GONE);
                mBottomLayout.setFocusable(false);
                mBottomLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                mBottomLayout.setFocusableInTouchMode(true);
                if (selectedDt.equals("startDt")) {
                    mStartDt.setFocusableInTouchMode(true);
                    mStartDt.requestFocus();
                } else {
                    mEndDt.setFocusableInTouchMode(true);
                    mEndDt.requestFocus();
                }
                break;
            case R.id.btnCalendarConfirm:
                // A confirm without a day tapped since opening leaves the dates unchanged and asks
                // the user to pick one.
                if (StringUtil.isNotEmpty(mTempDate)) {
                    // Only the temporary range is updated; the query range changes when the
                    // sheet's confirm commits SELF.
                    if (mIsMinCalendar) {
                        mMinTempDate = mTempDate;
                        mStartDt.setText(mDefaultDateFormat.format(mMinTempDate));
                    } else {
                        mMaxTempDate = mTempDate;
                        mEndDt.setText(mDefaultDateFormat.format(mMaxTempDate));
                    }
                    mCalendarLayout.setVisibility(View.GONE);
                    mBottomLayout.setFocusable(false);
                    mBottomLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                    mBottomLayout.setFocusableInTouchMode(true);
                    if (selectedDt.equals("startDt")) {
                        mStartDt.setFocusableInTouchMode(true);
                        mStartDt.requestFocus();
                    } else {
                        mEndDt.setFocusableInTouchMode(true);
                        mEndDt.requestFocus();
                    }
                } else {
                    showAlertDialog("날짜를 선택해 주세요.");
                }
                break;
            // 계좌 버튼
            case R.id.btnDreaming:
                // Saves the current search into the forwarded parameters before leaving for the
                // web page.
                setSearchData();
                goWebView(DefineType.MovePage.DREAM.getPage(), mAccountParam.toString());
                break;

            case R.id.btnRealTransfer:
                showProgressDialog();
                // goTransfer answers before moving; only success opens the transfer screen, errors
                // go through showError.
                TransferPlugin.goTransfer(new TransferInfoListener() {
                    @Override
                    public void success(JSONObject result) {
                        dismissProgressDialog();
                        goRealTransfer();

                    }

                    @Override
                    public void error(String code, String msg) {
                        dismissProgressDialog();
                        showError(code, msg);
                    }
                });
                break;
            case R.id.btnSms:
                // The SMS page needs the group id from the group detail answer, so it is refused
                // until that answer has arrived.
                if (mMoimInfo == null) {
                    showAlertDialog(R.string.alert_common_error);
                    break;
                }
                setSearchData();
                try {
                    // Adds MOIM_ID to mAccountParam itself, so the key stays in the object for
                    // later page moves.
                    mAccountParam.put("MOIM_ID", mMoimInfo.optString("MOIM_ID", ""));
                    // 모임 문자 페이지
                    goWebView(DefineType.MovePage.MOIM_MSG.getPage(), mAccountParam.toString());
                } catch (JSONException e) {
                    LogUtil.e(TAG, e.getMessage(), e);
                }

                break;
            case R.id.btnTransfer:
                showProgressDialog();
                // After the transfer call succeeds, the account list from TransferPlugin decides
                // the path: managers need more than one account, members at least one.
                TransferPlugin.goTransfer(new TransferInfoListener() {
                    @Override
                    public void success(JSONObject result) {
                        dismissProgressDialog();
                        JSONArray actList = TransferPlugin.getActList();

                        // Example: a manager with exactly one account gets the create-account
                        // alert, while a member with one account goes to the transfer screen.
                        if (StringUtil.checkYn(mMyActYn)) {
                            // 매니저인 경우
                            if (actList == null || actList.length() <= 1) {
                                // 이체가능 계좌가 0~1개 인 경우 알림
                                showAlertDialog(getString(R.string.onmoim_transfer_error_msg_manager), getString(R.string.create_account), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dismissAlertDialog();
                                            goCreateAccount();
                                        }
                                    },
                                    getString(R.string.close), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dismissAlertDialog();
                                        }
                                    }
                                );

                            } else {
                                goTransfer();
                            }
                        } else {
                            // 매니저가 아닌 멤버인 경우
                            if (actList == null || actList.length() <= 0) {
                                // 이체가능 계좌가 0개 인 경우 알림
                                showAlertDialog(getString(R.string.onmoim_transfer_error_msg_member), getString(R.string.create_account), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dismissAlertDialog();
                                            goCreateAccount();
                                        }
                                    },
                                    getString(R.string.close), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dismissAlertDialog();
                                        }
                                    }
                                );
                            } else {
                                goTransfer();
                            }
                        }
                    }

                    @Override
                    public void error(String code, String msg) {
                        dismissProgressDialog();
                        // The no-account case is recognized by matching the exact message text
                        // from the server; any other error goes to showError.
                        if("이체가능 계좌가 없습니다.".equals(msg)) {
                            if (StringUtil.checkYn(mMyActYn)) {
                                // 매니저인 경우 알림
                                showAlertDialog(getString(R.string.onmoim_transfer_error_msg_manager), getString(R.string.create_account), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dismissAlertDialog();
                                            goCreateAccount();
                                        }
                                    },
                                    getString(R.string.close), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dismissAlertDialog();
                                        }
                                    }
                                );
                            } else {
                                // 매니저가 아닌 경우 알림
                                showAlertDialog(getString(R.string.onmoim_transfer_error_msg_member), getString(R.string.create_account), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dismissAlertDialog();
                                            goCreateAccount();
                                        }
                                    },
                                    getString(R.string.close), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dismissAlertDialog();
                                        }
                                    }
                                );
                            }
                        } else {
                            showError(code, msg);
                        }
                    }
                });
                break;
            case R.id.endDt:
                // Opens the calendar for the end date, preset to the committed end date rather
                // than the temporary one.
                mIsMinCalendar = false;
                mTempDate = null;
                mCalendarView.setDate(mMaxDate.getTime());
                mCalendarLayout.setVisibility(View.VISIBLE);
                selectedDt = "endDt";
                // Hides the sheet behind the calendar from screen readers and moves focus into the
                // calendar.
                mBottomLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                mBottomLayout.setFocusable(false);
                mCalendarLayout.setFocusableInTouchMode(true);
                mCalendarLayout.requestFocus();
                break;
            case R.id.ivSearch:
                // The search icon toggles the field: a focused field loses focus and its keyboard,
                // otherwise focus moves to it and the focus listener opens the keyboard.
                if (mEtSearch.hasFocus()) {
                    hideInputKeyboard(mEtSearch);
                    mEtSearch.clearFocus();
                } else {
                    mEtSearch.requestFocus();
                }
                break;
            case R.id.startDt:
                mIsMinCalendar = true;
                mTempDate = null;
                // Opens the calendar for the start date, preset to the committed start date.
                mCalendarView.setDate(mMinDate.getTime());
                mCalendarLayout.setVisibility(View.VISIBLE);
                selectedDt = "startDt";
                mBottomLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                mBottomLayout.setFocusable(false);
                mCalendarLayout.setFocusableInTouchMode(true);
                mCalendarLayout.requestFocus();
                break;

            case R.id.textAccountManage:
                setSearchData();
                try {
                    // The manage page gets the owner flag in addition to the saved search and
                    // account data.
                    mAccountParam.put("myActYn", mMyActYn);
                } catch (JSONException e) {
                    LogUtil.e(TAG, e.getMessage(), e);
                }
                // 계좌 관리 페이지
                goWebView(DefineType.MovePage.ACCOUNT_MANAGE.getPage(), mAccountParam.toString());

                break;
            case R.id.textSearchCancel:
                // Clearing the text does not query again; the next history request uses the empty
                // text.
                mEtSearch.setText(null);
                hideInputKeyboard(mEtSearch);
                mEtSearch.clearFocus();
                break;
        }
    }

    /** 메모하기 클릭시 아래 메뉴 나옴
     * 메모하기 닫기 클릭시 아래 메뉴 사라짐
     */
    public void toggleMemoReg(String trSeq, String memo) {
        // Fills the memo text and the transaction sequence before deciding whether to open or
        // close, so both branches update the fields.
        mTextMemoCn.setText(memo);
        mTrSeq.setText(trSeq);

        // Opening sets a back handler that hides the memo sheet and keyboard; closing removes it.
        if (memoLayout.getVisibility() == View.GONE) {
            setBackPressedListener(new BackPressedListener() {
                @Override
                public void onBackPressed() {
                    memoLayout.setVisibility(View.GONE);
                    hideInputKeyboard();
                }
            });

            Animation animationSlideIn = AnimationUtils.loadAnimation(this, R.anim.animation_slide_in_bottom);
            animationSlideIn.setDuration(200);

            memoLayout.setVisibility(View.VISIBLE);
            mTextMemoCn.setVisibility(View.VISIBLE);
            mSearchOptionLayout2.startAnimation(animationSlideIn);
        } else {

            // Same lock rule as toggleSearchOption: a second close is ignored while one is
            // animating.
            if (mLock.isLocked())
                return;

            setBackPressedListener(null);
            Animation animationSlideOut = AnimationUtils.loadAnimation(this, R.anim.animation_slide_out_bottom);
            animationSlideOut.setDuration(200);
            animationSlideOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (!mLock.isLocked()) mLock.lock();
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    memoLayout.setVisibility(View.GONE);
                    if (mLock.isLocked()) mLock.unlock();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            memoLayout.startAnimation(animationSlideOut);
        }
    }

    void setMemoReg() {
        // Sends the memo text for the transaction sequence held in mTrSeq on this account.
        TransferPlugin.comSetMemo(mActNo, mTrSeq.getText().toString(), mTextMemoCn.getText().toString(), new TransferInfoListener() {
            @Override
            public void success(JSONObject result) {
                // On success the sheet closes and history is reloaded so the list shows the saved
                // memo.
                hideInputKeyboard();
                memoLayout.setVisibility(View.GONE);
                showProgressDialog();
                getHistoryCall();
            }

            @Override
            public void error(String code, String msg) {
                // On failure the sheet stays open with the text so the user can try again.
                Toast.makeText(getApplicationContext(), "등록을 실패 하였습니다.", Toast.LENGTH_SHORT).show();
                hideInputKeyboard();
            }
        });
    }

    /**
     * Opens the transfer screen with this account as the receiving account.
     */
    void goTransfer() {
        Intent intent = new Intent(this, TransferActivity.class);
        intent.putExtra("RECV_ACTNO", mActNo);
        startActivity(intent);
    }

    /**
     * Opens the transfer screen with ACCOUNT_INFO holding this account number under accountInfo.
     */
    void goRealTransfer() {
        JSONObject object = new JSONObject();

        try {
            object.put("accountInfo", mActNo);
        } catch (JSONException e) {
            LogUtil.e(TAG, e.getMessage());
        }

        Intent intent = new Intent(this, TransferActivity.class);
        intent.putExtra("ACCOUNT_INFO", object.toString());

        startActivity(intent);
    }

    void goCreateAccount() {
        setSearchData();
        try {
            mAccountParam.put("myActYn", mMyActYn);
            // Adds a fixed STOCK_CODE and the owner flag to the forwarded parameters before
            // opening the create-account page.
            mAccountParam.put("STOCK_CODE", "1303");
        } catch (JSONException e) {
            LogUtil.e(TAG, e.getMessage(), e);
        }
        goWebView(DefineType.MovePage.CREATE_ACCOUNT.getPage(), mAccountParam.toString());
    }

    // 검색 엔터
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's search action runs a query; the text is read again by getHistory
        // from the field.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            hideInputKeyboard(v);
            mSearchText = v.getText().toString();

            mApiCount = 1;
            showProgressDialog();
            getHistory(true);
        }
        // Returns false so the event is not consumed and the default editor handling still runs.
        return false;
    }

    /**
     * Shows the common error alert whose button closes the screen; used when the passed data
     * cannot be read.
     */
    void calError() {
        showAlertDialog(getString(R.string.alert_common_error), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAlertDialog();
                finish();
            }
        });
    }

    /**
     * Search state restored from accountInfo in onCreate when present; setSearchData writes the
     * same shape into mAccountParam.
     */
    JSONObject mSearchData;

    /**
     * Saves committed options, range and current search text under accountInfo.searchData in
     * mAccountParam, in the formats onCreate reads back; it throws a null pointer error if
     * mAccountParam has no accountInfo object.
     */
    void setSearchData() {
        try {
            JSONObject object = new JSONObject();
            object.put("termTitle", getString(mSearchTerm.resId));
            object.put("type", mSearchType.code);
            object.put("sort", mSearchSort.code);
            object.put("startDate", mSearchDateFormat.format(mMinDate));
            object.put("endDate", mSearchDateFormat.format(mMaxDate));
            object.put("searchText", mEtSearch.getEditableText().toString());
            // Written into mAccountParam's own accountInfo object, separate from mAccountInfo,
            // which may have been replaced by the detail result.
            mAccountParam.optJSONObject("accountInfo").put("searchData", object);
        } catch (JSONException e) {
            LogUtil.e(TAG, e.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Passes the error to checkServerError first; when that returns true the screen closes,
     * otherwise the message is shown in a dismissible alert and the screen stays.
     */
    void showError(String code, String msg) {
        if (!checkServerError(code, msg)) {
            StringUtil.isNotEmpty(code);
            LogUtil.e(TAG, msg);
            showAlertDialog(msg, new View.OnClickListener() {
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
}
