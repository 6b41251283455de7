/*
 * Tests the in-app transfer job under Robolectric against the BankServer that AppLauncher starts,
 * and holds the public helpers other job tests call: login, waitFor, alertText and next. Each test
 * starts the main WebViewActivity, sends a bridge command as the web page would, and advances
 * screens only by building each started intent into its activity. Authentication is answered by
 * sending authReturn through the bridge and passing the main page's resulting intent to the
 * waiting screen's onNewIntent. Accounts are shared across tests, so assertions compare against
 * balances read at each test's start.
 */
package kr.co.cu.onbank.view.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.nortevia.xecure.XApplication;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.function.Supplier;

import kr.co.cu.onbank.AppLauncher;
import kr.co.cu.onbank.R;
import kr.co.cu.onbank.view.WebViewActivity;
import stubs.server.BankServer;

/**
 * Job 16, the transfer: the page's callTransfer → TransferActivity → TransferConfirmActivity →
 * the web authentication (authReturn) → TransferCompleteActivity, with the money moved on the
 * stand-in bank; then the rules the transfer rests on (empty amount, limits, a refused receiver,
 * a server error, a partial failure).
 */
@RunWith(RobolectricTestRunner.class)
public class TransferJobTest {

    /**
     * Public so other job tests can register their own customer under the same number that login()
     * places in the user info.
     */
    public static final String PERNO = "9001011234567";
    /**
     * Both accounts are created once per class, so money moved by one test is still there for the
     * next; tests therefore read balances before acting.
     */
    static BankServer.Account mine, other;

    @BeforeClass
    public static void startServers() throws Exception {
        AppLauncher.startServers();
        BankServer.Customer me = AppLauncher.bank.addCustomer(PERNO, "홍길동");
        // The multi-transfer test asks for this whole starting balance in its second row, so that
        // row cannot be covered after the first one.
        mine = AppLauncher.bank.addAccount(me, "48000000000001", "보통예금", 1_000_000);
        other = AppLauncher.bank.addAccount(AppLauncher.bank.addCustomer("8001011234567", "김철수"), "48000000000002", "입출금", 0);
    }

    @AfterClass
    public static void stopServers() {
        AppLauncher.stopServers();
    }

    /** As LoginActivity leaves it (after the start, which logs out): the user fields under the nested ONBANK_USER_INFO key. */
    public static void login() {
        // The user info is a JSON string whose fields sit one level down, under a second
        // ONBANK_USER_INFO key; taxSignTextCarriesTheNestedUserId reads USE_MAN_ID from there.
        XApplication.setGlobalData("PREF_LOGIN_YN", "Y");
        XApplication.setGlobalData("ONBANK_USER_INFO", "{\"ONBANK_USER_INFO\":{\"PERNO\":\"" + PERNO + "\",\"USE_MAN_ID\":\"hong01\",\"NAME\":\"홍길동\"}}");
    }

    /**
     * Polls the supplier until it returns something other than null or Boolean.FALSE, and fails
     * with AssertionError after 15 s. Boolean suppliers finish on TRUE; object suppliers finish on
     * any non-null value, which is returned to the caller.
     */
    public static <T> T waitFor(Supplier<T> value) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        T got;
        while ((got = value.get()) == null || Boolean.FALSE.equals(got)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // Running the main looper's pending tasks between polls lets posted UI work and
            // request callbacks progress; the 20 ms sleep gives background threads time.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return got;
    }

    /** The message of the alert on screen, which is then closed. */
    public static String alertText() throws InterruptedException {
        // Accepts only the newest dialog that is showing and has a tvMessage view, so only the
        // app's alert layout qualifies.
        Dialog dialog = waitFor(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest != null && latest.isShowing() && latest.findViewById(R.id.tvMessage) != null ? latest : null;
        });
        String text = ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString();
        // Dismissing matters because an alert left showing would still be the latest dialog, and
        // the next alertText call would return this same text.
        dialog.dismiss();
        return text;
    }

    /** The page's callTransfer: the success callback, and the transfer screen it opens. */
    static TransferActivity openTransfer(WebViewActivity main) throws Exception {
        // The login flags must be set before callTransfer, because the bridge command runs against
        // the stored user info.
        login();
        String json = new JSONObject().put("command", "callTransfer").put("param", new JSONObject().put("ACTNO", mine.actno))
                .put("callback", "cb").toString();
        // bridge returns the callback URLs the page received; the first must carry result S, and
        // the whole list is shown if it does not.
        List<String> callbacks = AppLauncher.bridge(main, json);
        assertTrue(callbacks.toString(), callbacks.get(0).contains("\"result\":\"S\""));
        Intent intent = next(main, TransferActivity.class);
        return Robolectric.buildActivity(TransferActivity.class, intent).setup().get();
    }

    /**
     * Fills bank code, account and amount as text and presses confirm; the screen's checks run on
     * the click, so passing "" for the amount exercises the empty-input rule.
     */
    static void enter(TransferActivity transfer, String bank, String account, String amount) {
        ((EditText) transfer.findViewById(R.id.editBankCode)).setText(bank);
        ((EditText) transfer.findViewById(R.id.editAccount)).setText(account);
        ((EditText) transfer.findViewById(R.id.editAmount)).setText(amount);
        transfer.findViewById(R.id.btnConfirm).performClick();
    }

    /** The next screen of that class that the activity starts (the main page also opens its own web pages). */
    public static Intent next(Activity activity, Class<?> screen) throws InterruptedException {
        // Each poll pops one intent from the activity's started list; intents for other classes
        // are dropped rather than kept, and a null screen returns whatever comes next.
        return waitFor(() -> {
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (screen == null) return intent;
            return intent != null && intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName()) ? intent : null;
        });
    }

    /** Confirm, the web authentication answered through the bridge, and the complete screen. */
    static TransferCompleteActivity confirmAndAuthenticate(WebViewActivity main, Intent toConfirm) throws Exception {
        // Builds the confirm screen from the intent that carries TRANSFER_LIST; pressing its
        // confirm button starts a WebViewActivity for authentication.
        TransferConfirmActivity confirm = Robolectric.buildActivity(TransferConfirmActivity.class, toConfirm).setup().get();
        confirm.findViewById(R.id.btnConfirm).performClick();
        Intent auth = next(confirm, WebViewActivity.class);
        JSONObject menuParam = new JSONObject(auth.getStringExtra("menuParam"));
        assertEquals("NATIVE_PAGE_TRANSFER", menuParam.getString("nativePage"));
        // menuType is checked only as a string ending in "4"], so the last element of that array
        // must be the string 4.
        assertTrue(auth.getStringExtra("menuType"), auth.getStringExtra("menuType").endsWith("\"4\"]"));

        String authReturn = new JSONObject().put("command", "authReturn").put("callback", "cb").put("param", new JSONObject()
                .put("nativePage", "NATIVE_PAGE_TRANSFER").put("result", "S").put("authResult", new JSONObject().put("SIGN", "signed"))).toString();
        AppLauncher.bridge(main, authReturn);
        // After authReturn the main page starts TransferConfirmActivity again. That intent goes to
        // the existing confirm instance through onNewIntent, which then starts the complete
        // screen.
        Intent back = next(main, TransferConfirmActivity.class);
        confirm.onNewIntent(back);
        Intent complete = next(confirm, TransferCompleteActivity.class);
        return Robolectric.buildActivity(TransferCompleteActivity.class, complete).setup().get();
    }

    @Test
    public void transferFromThePageMovesTheMoney() throws Exception {
        WebViewActivity main = AppLauncher.start(AppLauncher.bank, AppLauncher.appIron);
        long before = mine.balance, received = other.balance;
        TransferActivity transfer = openTransfer(main);
        assertEquals(mine.actno, ((TextView) transfer.findViewById(R.id.textOutAccount)).getText().toString());

        enter(transfer, "48", other.actno, "30000");
        Intent toConfirm = next(transfer, TransferConfirmActivity.class);
        // TRANSFER_LIST is a JSON array string; its first row must hold the receiver name from the
        // server check and a fee of "0" for bank code 48.
        JSONObject row = new JSONArray(toConfirm.getStringExtra("TRANSFER_LIST")).getJSONObject(0);
        assertEquals("김철수", row.getString("IAMT_ACT_NAME"));
        assertEquals("0", row.getString("FEE"));

        TransferCompleteActivity complete = confirmAndAuthenticate(main, toConfirm);
        assertEquals(transfer.getString(R.string.transfer_complete_desc), ((TextView) complete.findViewById(R.id.textComplete)).getText().toString());
        assertEquals(before - 30000, mine.balance);
        assertEquals(received + 30000, other.balance);
        // The receiver's newest transaction must be recorded with the deposit-by-transfer kind
        // name.
        assertEquals("이체입금", other.transactions.get(other.transactions.size() - 1).getString("TR_KIND_NM"));
    }

    @Test
    public void multiTransferWithOneRowFailingShowsThePartialFailure() throws Exception {
        WebViewActivity main = AppLauncher.start(AppLauncher.bank, AppLauncher.appIron);
        long before = mine.balance;
        TransferActivity transfer = openTransfer(main);
        // Row one is 10,000; row two asks for the whole starting balance, e.g. a 1,000,000 start
        // leaves 990,000 against a 1,000,000 request, so only row two fails.
        enter(transfer, "48", other.actno, "10000");
        Intent first = next(transfer, TransferConfirmActivity.class);
        // Confirm's append hands the list back; the second row is more than the balance left.
        TransferConfirmActivity confirm = Robolectric.buildActivity(TransferConfirmActivity.class, first).setup().get();
        confirm.findViewById(R.id.btnAppend).performClick();
        // The append button hands the list back to the transfer screen; delivering it through
        // onNewIntent makes the next entry join the same list.
        transfer.onNewIntent(next(confirm, TransferActivity.class));
        enter(transfer, "48", other.actno, String.valueOf(before));
        Intent both = next(transfer, TransferConfirmActivity.class);
        assertEquals(2, new JSONArray(both.getStringExtra("TRANSFER_LIST")).length());

        TransferCompleteActivity complete = confirmAndAuthenticate(main, both);
        assertEquals(transfer.getString(R.string.transfer_complete_desc_part_fail), ((TextView) complete.findViewById(R.id.textComplete)).getText().toString());
        // A count of 1 and a drop of only 10,000 show that just the first row went through.
        assertEquals("1", ((TextView) complete.findViewById(R.id.totalCount)).getText().toString());
        assertEquals(before - 10000, mine.balance);
    }

    @Test
    public void refusedInputsStopBeforeConfirm() throws Exception {
        WebViewActivity main = AppLauncher.start(AppLauncher.bank, AppLauncher.appIron);
        TransferActivity transfer = openTransfer(main);

        // Each refusal appears as an alert that is read and dismissed before the next entry, so
        // every check sees its own message.
        enter(transfer, "48", other.actno, "");
        assertEquals(transfer.getString(R.string.transfer_input_empty), alertText());
        enter(transfer, "48", other.actno, "5000001");
        assertEquals("1회 이체한도를 초과하였습니다.", alertText());
        enter(transfer, "48", "48999999999999", "1000");
        assertEquals("입금계좌가 존재하지 않습니다.", alertText());

        // Replaces the receiver-check route with an HTTP 500 so the screen must show some alert;
        // the finally block reinstalls the normal routes so later tests find working handlers.
        AppLauncher.bank.on("/mbmainpt/TpyTrnGetTranRecvMan.jct", r -> BankServer.Response.error(500, "down"));
        try {
            enter(transfer, "48", other.actno, "1000");
            assertNotNull(alertText());
        } finally {
            stubs.server.TransferRoutes.install(AppLauncher.bank);
        }
        // Drains every intent the transfer screen started and requires that none opened the
        // confirm screen, which shows every refused input stopped before confirm.
        for (Intent started; (started = shadowOf(transfer).getNextStartedActivity()) != null; ) {
            assertTrue(started.toString(), started.getComponent() == null || !TransferConfirmActivity.class.getName().equals(started.getComponent().getClassName()));
        }
    }

    /** A KakaoTalk transfer: the simple-transfer check, the web authentication, the money held under a link, the Kakao share. */
    @Test
    public void kakaoTransferIsSharedFromTheCompleteScreen() throws Exception {
        WebViewActivity main = AppLauncher.start(AppLauncher.bank, AppLauncher.appIron);
        long before = mine.balance;
        TransferActivity transfer = openTransfer(main);
        ((EditText) transfer.findViewById(R.id.editAmount)).setText("20000");
        ((EditText) transfer.findViewById(R.id.editMemo)).setText("김철수");
        // This path needs only the amount and memo; the memo later appears as the receiver name on
        // the complete screen.
        transfer.findViewById(R.id.btnKakaoTransfer).performClick();
        // No confirm screen comes first: the button starts the authentication page directly,
        // matched here by its menuParam extra.
        Intent auth = waitFor(() -> {
            Intent started = shadowOf(transfer).getNextStartedActivity();
            return started != null && started.hasExtra("menuParam") ? started : null;
        });
        assertEquals("NATIVE_PAGE_SIMPLE_TRANSFER", new JSONObject(auth.getStringExtra("menuParam")).getString("nativePage"));

        AppLauncher.bridge(main, new JSONObject().put("command", "authReturn").put("callback", "cb").put("param", new JSONObject()
                .put("nativePage", "NATIVE_PAGE_SIMPLE_TRANSFER").put("result", "S").put("authResult", new JSONObject().put("SIGN", "signed"))).toString());
        // authReturn for this page routes back to TransferActivity itself, which then starts the
        // complete screen.
        transfer.onNewIntent(next(main, TransferActivity.class));
        TransferCompleteActivity complete = Robolectric.buildActivity(TransferCompleteActivity.class,
                next(transfer, TransferCompleteActivity.class)).setup().get();
        assertEquals(before - 20000, mine.balance);
        assertEquals("김철수", ((TextView) complete.findViewById(R.id.receiveName)).getText().toString());

        complete.findViewById(R.id.btnKakao).performClick();
        // With a null class, next returns the first started intent; the share intent is carried
        // inside it as EXTRA_INTENT, and its text must hold the link path and the
        // sender-and-amount message.
        Intent sent = next(complete, null).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT), sent.getStringExtra(Intent.EXTRA_TEXT).contains("/mbmainpt/cnvn/CNVN"));
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT), sent.getStringExtra(Intent.EXTRA_TEXT).contains("홍길동님이 20,000원을 보냈습니다."));
    }

    @Test
    public void taxSignTextCarriesTheNestedUserId() {
        login();
        // setTaxSignData is static and reads the user info set by login(); the nested USE_MAN_ID
        // must appear in the user-id field of the signed text.
        String text = kr.co.cu.onbank.plugins.transfer.TransferPlugin.setTaxSignData(new JSONObject());
        assertTrue(text, text.contains("유저아이디|:|hong01|"));
    }
}
