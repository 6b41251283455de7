/*
 * Drives AccountDTLActivity against a stub bank server that is started once for the class. Each
 * test starts the app, sends callAccountDtl through the bridge, and builds the activity from the
 * intent the page's activity asked to start. It then waits until mApiCount reaches zero before
 * reading the views. Bank replies come back while the test thread runs, so waitFor alternates
 * main-looper idling with short sleeps until a condition holds, for up to 15 seconds. The bank's
 * accounts and the static account object are shared by all tests, and some tests change them (a
 * memo, a removed account).
 */
package kr.co.cu.onbank.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import kr.co.cu.commonmodule.define.DefineType;
import kr.co.cu.onbank.AppLauncher;
import kr.co.cu.onbank.R;
import kr.co.cu.onbank.view.fragments.TransactionDetailFragment;
import stubs.server.BankServer;

/**
 * Job 15, account detail and history: the page's callAccountDtl opens AccountDTLActivity for
 * request 1219; the screen shows the bank's balance and the history of the chosen period, a row
 * opens TransactionDetailFragment, whose memo the bank keeps and shows again.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountDTLActivityTest {

    /**
     * Its history holds an old salary deposit, the opening deposit and a card payment, for a
     * balance of 100,000 + 50,000 − 30,000 = 120,000.
     */
    static final String ACTNO = "1320001234567";
    static final String CLOSED_ACTNO = "1320007654321";
    static final String BUSY_ACTNO = "1320005555555";
    /**
     * Kept so that a test can read the memo the bank stored on the server side.
     */
    static BankServer.Account account;

    @BeforeClass
    public static void startServers() throws Exception {
        AppLauncher.startServers();
        BankServer.Customer customer = AppLauncher.bank.addCustomer("9001011234567", "김신협");
        account = AppLauncher.bank.addAccount(customer, ACTNO, "입출금통장", 100000);
        // a deposit 40 days ago, before the opening one in the history (outside the first month)
        Calendar old = Calendar.getInstance(Locale.KOREA);
        // Forty days back lies outside the default one-month search but inside a three-month one.
        old.add(Calendar.DATE, -40);
        account.transactions.add(0, new JSONObject().put("TR_DATE", new SimpleDateFormat("yyyyMMdd", Locale.KOREA).format(old.getTime()))
                .put("TR_TIME", "093000").put("TR_KIND_NM", "급여").put("IAMT_TR_AMT", "50000").put("OAMT_TR_AMT", "0").put("TR_TY", "1"));
        // The deposit is inserted straight into the list rather than booked, so the balance is
        // raised by hand to match.
        account.balance += 50000;
        AppLauncher.bank.book(account, "카드결제", 0, 30000);
        AppLauncher.bank.addAccount(customer, CLOSED_ACTNO, "저축통장", 7000);
        BankServer.Account busy = AppLauncher.bank.addAccount(customer, BUSY_ACTNO, "생활비통장", 500000);
        // The 24 bookings plus the opening deposit make 25 rows, more than the first page of 20,
        // which gives the paging test something to fetch.
        for (int i = 1; i <= 24; i++) AppLauncher.bank.book(busy, "편의점", 0, 1000);
    }

    @AfterClass
    public static void stopServers() {
        AppLauncher.stopServers();
    }

    /**
     * The app started and its page shown: a second passes before the page's first bridge call
     * (the splash's blink, 0.9 s after it shows, finds the splash still there).
     */
    static WebViewActivity start() throws Exception {
        WebViewActivity main = AppLauncher.start(AppLauncher.bank, AppLauncher.appIron);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        return main;
    }

    /** callAccountDtl from the page; returns the screen WebViewActivity started for 1219, loaded. */
    static AccountDTLActivity open(WebViewActivity main, String actno) throws Exception {
        JSONObject param = new JSONObject().put("accountInfo", new JSONObject().put("ACTNO", actno).put("OAMT_ACT_ASGN_YN", "Y"));
        String json = new JSONObject().put("command", "callAccountDtl").put("param", param).put("callback", "cb").toString();
        // The bridge returns no immediate reply: the page's callback "cb" comes only once the
        // detail screen finishes.
        assertEquals("the page waits for the screen", 0, AppLauncher.bridge(main, json).size());
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1219, started.requestCode);
        assertEquals(AccountDTLActivity.class.getName(), started.intent.getComponent().getClassName());
        // Robolectric only records the requested start, so the activity is built by hand from that
        // intent.
        AccountDTLActivity dtl = Robolectric.buildActivity(AccountDTLActivity.class, started.intent).setup().get();
        // Waits until mApiCount drops to zero or below; the tests treat this as the point where
        // the opening search has finished loading.
        waitFor(() -> dtl.mApiCount <= 0);
        return dtl;
    }

    static TextView text(View parent, int id) {
        return parent.findViewById(id);
    }

    static View row(AccountDTLActivity dtl, int position) {
        // Throws if the row has not been laid out yet, which is why the tests wait for
        // findViewHolderForAdapterPosition to be non-null after the list changes.
        return dtl.mRecyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    static String alertText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns "" when no dialog is showing, so asserting a message fails unless an alert with
        // that text is actually up.
        return dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString() : "";
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new IllegalStateException("timed out");
            // Idling runs the main-thread work that bank replies post, and the sleep lets the
            // other threads make progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A final idle flushes the work posted by the step that met the condition.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void historyOfThePeriodThenBackToThePage() throws Exception {
        WebViewActivity main = start();
        AccountDTLActivity dtl = open(main, ACTNO);

        // This is the 120,000 worked out in the setup, not the 100,000 the account was opened
        // with.
        assertEquals("120,000", dtl.mTextMoney.getText().toString());
        assertEquals("입출금통장", dtl.mTextPbook.getText().toString());
        // One month covers only the opening deposit and the card payment; the 40-day-old salary is
        // left out.
        assertTrue(dtl.mTextSearchTerm.getText().toString(), dtl.mTextSearchTerm.getText().toString().endsWith("(2건)"));
        assertEquals("1개월 · 전체", dtl.mTextSearchCondition.getText().toString());
        assertEquals(2, dtl.mAdapter.getItemCount());
        assertEquals("카드결제", text(row(dtl, 0), R.id.textName).getText().toString());
        assertEquals("-30,000원", text(row(dtl, 0), R.id.textMoney).getText().toString());
        assertEquals("120,000원", text(row(dtl, 0), R.id.textAmt).getText().toString());

        // three months picked, then cancelled: the sheet opened again and confirmed keeps one month
        dtl.findViewById(R.id.textSearchCondition).performClick();
        dtl.findViewById(R.id.btn3Month).performClick();
        dtl.findViewById(R.id.btnBottomCancel).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        dtl.findViewById(R.id.textSearchCondition).performClick();
        // After the cancel, reopening and confirming searches again with one month, so the
        // three-month pick was dropped.
        dtl.findViewById(R.id.btnBottomConfirm).performClick();
        waitFor(() -> dtl.mApiCount <= 0);
        assertEquals("1개월 · 전체", dtl.mTextSearchCondition.getText().toString());
        assertEquals(2, dtl.mAdapter.getItemCount());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

        // three months, deposits only, oldest first
        dtl.findViewById(R.id.textSearchCondition).performClick();
        dtl.findViewById(R.id.btn3Month).performClick();
        // Deposits only and oldest first: the card payment is left out, the salary comes first,
        // then the opening deposit.
        dtl.findViewById(R.id.btnReceive).performClick();
        dtl.findViewById(R.id.btnPast).performClick();
        dtl.findViewById(R.id.btnBottomConfirm).performClick();
        // the old rows are 2 as well: wait for the new search's first row
        waitFor(() -> dtl.mAdapter.getItemCount() == 2 && dtl.mRecyclerView.findViewHolderForAdapterPosition(0) != null
                && "급여".equals(text(row(dtl, 0), R.id.textName).getText().toString()));
        assertEquals("3개월 · 입금", dtl.mTextSearchCondition.getText().toString());
        assertEquals("급여", text(row(dtl, 0), R.id.textName).getText().toString());
        assertEquals("50,000원", text(row(dtl, 0), R.id.textAmt).getText().toString());
        assertEquals("입금", text(row(dtl, 1), R.id.textName).getText().toString());

        // the account's manage link hands the page back the account with the search kept
        dtl.findViewById(R.id.textAccountManage).performClick();
        Intent toWeb = shadowOf(dtl).getNextStartedActivity();
        assertEquals(DefineType.MovePage.ACCOUNT_MANAGE.getPage(), toWeb.getStringExtra(WebViewActivity.MENU_ID));
        // The search is handed on with termTitle "3개월" and type "1", which is how the deposit-only
        // filter chosen above is sent.
        JSONObject searchData = new JSONObject(toWeb.getStringExtra(WebViewActivity.MENU_PARAM)).getJSONObject("accountInfo").getJSONObject("searchData");
        assertEquals("3개월", searchData.getString("termTitle"));
        assertEquals("1", searchData.getString("type"));
        assertTrue(dtl.isFinishing());

        // the screen closed: the page's callback comes
        shadowOf(main).receiveResult(dtl.getIntent(), Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        String url = shadowOf((android.webkit.WebView) main.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("javascript:cb('") && url.contains("\"result\":\"S\""));
    }

    @Test
    public void historyPagesOnAtTheListsEnd() throws Exception {
        AccountDTLActivity dtl = open(start(), BUSY_ACTNO);
        // Only the first 20 of the 25 rows are loaded, and mContTy "Y" marks that more remain.
        assertEquals(25, dtl.mDataCnt);
        assertEquals(20, dtl.mDataSet.length());
        assertEquals("Y", dtl.mContTy);

        // Scrolling to row 19, the last one loaded, makes the screen fetch the next page. The wait
        // covers both the data set and the adapter.
        dtl.mRecyclerView.scrollToPosition(19);
        waitFor(() -> dtl.mDataSet.length() == 25 && dtl.mAdapter.getItemCount() == 25);
        assertEquals("N", dtl.mContTy);
        assertEquals("the opening deposit comes last", "500000", dtl.mDataSet.getJSONObject(24).getString("TR_AF_BAL"));
    }

    @Test
    public void memoIsSavedAndShownAgain() throws Exception {
        WebViewActivity main = start();
        AccountDTLActivity dtl = open(main, ACTNO);

        // Tapping a row adds TransactionDetailFragment, which is found by its class-name tag.
        row(dtl, 0).findViewById(R.id.mainView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment detail = dtl.getSupportFragmentManager().findFragmentByTag(TransactionDetailFragment.class.getName());
        View view = detail.getView();
        assertEquals("30,000원", text(view, R.id.textPay).getText().toString());
        assertEquals("120,000원", text(view, R.id.textLeft).getText().toString());

        // Thirty-one characters are refused with the 30-character message, and nothing is saved.
        text(view, R.id.textMemoCn).setText("0123456789012345678901234567890");
        view.findViewById(R.id.btnMemoSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("메모 내용은 30자 이상 입력할수 없습니다", alertText());
        // Index 2 is the card payment, with the salary at 0 and the opening deposit at 1. It is
        // the newest transaction, so it is row 0 on screen.
        assertEquals("", account.transactions.get(2).optString("MEMO_CNTN"));

        text(view, R.id.textMemoCn).setText("점심 회식");
        view.findViewById(R.id.btnMemoSave).performClick();
        // A valid save closes the fragment and updates row 0's memo in the screen's data. The wait
        // also needs the row to be rebound before it can be read.
        waitFor(() -> !detail.isAdded() && "점심 회식".equals(dtl.mDataSet.optJSONObject(0).optString("MEMO_CNTN"))
                && dtl.mRecyclerView.findViewHolderForAdapterPosition(0) != null);
        assertEquals(View.VISIBLE, dtl.findViewById(R.id.accountDtlLayout).getVisibility());
        TextView memo = text(row(dtl, 0), R.id.textMemoCn);
        assertEquals(View.VISIBLE, memo.getVisibility());
        assertEquals("점심 회식", memo.getText().toString());

        // Opening the row again shows the memo the bank now holds.
        row(dtl, 0).findViewById(R.id.mainView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment again = dtl.getSupportFragmentManager().findFragmentByTag(TransactionDetailFragment.class.getName());
        assertEquals("점심 회식", text(again.getView(), R.id.textMemoCn).getText().toString());
    }

    @Test
    public void searchDateAndServerErrors() throws Exception {
        WebViewActivity main = start();
        AccountDTLActivity dtl = open(main, ACTNO);

        // a start after the end: the screen says so and asks the bank nothing
        dtl.findViewById(R.id.textSearchCondition).performClick();
        dtl.findViewById(R.id.btnSelf).performClick();
        Calendar day = Calendar.getInstance(Locale.KOREA);
        dtl.findViewById(R.id.startDt).performClick();
        // mTempDate is set directly to the day the calendar would record, since no calendar tap is
        // simulated.
        dtl.mTempDate = day.getTime();
        dtl.findViewById(R.id.btnCalendarConfirm).performClick();
        // the end's calendar confirmed with no day tapped: a day is asked for
        dtl.findViewById(R.id.endDt).performClick();
        // The start's day is not carried over to the end calendar, so confirming it without a day
        // raises the alert.
        dtl.findViewById(R.id.btnCalendarConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("날짜를 선택해 주세요.", alertText());
        // With the end ten days before the start, confirming shows the date error. The sheet stays
        // open and the condition text keeps "1개월 · 전체".
        day.add(Calendar.DATE, -10);
        dtl.findViewById(R.id.endDt).performClick();
        dtl.mTempDate = day.getTime();
        dtl.findViewById(R.id.btnCalendarConfirm).performClick();
        dtl.findViewById(R.id.btnBottomConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(dtl.getString(R.string.account_search_date_error), alertText());
        assertEquals(View.VISIBLE, dtl.mBottomLayout.getVisibility());
        assertEquals("1개월 · 전체", dtl.mTextSearchCondition.getText().toString());

        // an account the bank does not hold: its message is shown
        AccountDTLActivity unknown = open(main, "1329999999999");
        assertTrue(alertText(), alertText().startsWith("계좌 정보가 없습니다."));
        // mAdapter can still be null here, because no history was ever loaded for the unknown
        // account.
        assertEquals(0, unknown.mAdapter == null ? 0 : unknown.mAdapter.getItemCount());

        // the account is closed while its detail is open: the memo is refused
        AccountDTLActivity closing = open(main, CLOSED_ACTNO);
        row(closing, 0).findViewById(R.id.mainView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment detail = closing.getSupportFragmentManager().findFragmentByTag(TransactionDetailFragment.class.getName());
        // Removing the account from every customer makes the bank refuse the memo save. The
        // refusal shows as a toast, the fragment closes and the screen stays open.
        for (BankServer.Customer customer : AppLauncher.bank.customers.values()) customer.accounts.remove(CLOSED_ACTNO);
        text(detail.getView(), R.id.textMemoCn).setText("적금 이체");
        detail.getView().findViewById(R.id.btnMemoSave).performClick();
        waitFor(() -> !detail.isAdded());
        assertEquals("등록을 실패 하였습니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(closing.isFinishing());
    }
}
