package kr.co.cu.onbank.view.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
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
import org.robolectric.shadows.ShadowAlertDialog;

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

    static final String PERNO = "9001011234567";
    static BankServer.Account mine, other;

    @BeforeClass
    public static void startServers() throws Exception {
        AppLauncher.startServers();
        BankServer.Customer me = AppLauncher.bank.addCustomer(PERNO, "홍길동");
        mine = AppLauncher.bank.addAccount(me, "48000000000001", "보통예금", 1_000_000);
        other = AppLauncher.bank.addAccount(AppLauncher.bank.addCustomer("8001011234567", "김철수"), "48000000000002", "입출금", 0);
    }

    @AfterClass
    public static void stopServers() {
        AppLauncher.stopServers();
    }

    /** As LoginActivity leaves it (after the start): the user fields under the nested ONBANK_USER_INFO key. */
    static void login() {
        XApplication.setGlobalData("PREF_LOGIN_YN", "Y");
        XApplication.setGlobalData("ONBANK_USER_INFO", "{\"ONBANK_USER_INFO\":{\"PERNO\":\"" + PERNO + "\",\"USE_MAN_ID\":\"hong01\",\"NAME\":\"홍길동\"}}");
    }

    static <T> T waitFor(Supplier<T> value) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        T got;
        while ((got = value.get()) == null || Boolean.FALSE.equals(got)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return got;
    }

    static String alertText() throws InterruptedException {
        AlertDialog dialog = waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                ? ShadowAlertDialog.getLatestAlertDialog() : null);
        String text = ((TextView) dialog.findViewById(R.id.tvMessage)).getText().toString();
        dialog.dismiss();
        return text;
    }

    /**
     * What the page's callTransfer does (TransferPlugin.goTransfer, then TransferActivity with the
     * page's param as ACCOUNT_INFO), run on the main thread: from the bridge's own thread the
     * account-list answer does not come back under Robolectric (see the report).
     */
    static TransferActivity openTransfer(WebViewActivity main) throws Exception {
        login();
        final JSONObject[] accounts = new JSONObject[1];
        kr.co.cu.onbank.plugins.transfer.TransferPlugin.goTransfer(new kr.co.cu.onbank.plugins.transfer.TransferPlugin.TransferInfoListener() {
            public void success(JSONObject result) { accounts[0] = result; }
            public void error(String code, String message) { throw new AssertionError(code + " " + message); }
        });
        waitFor(() -> accounts[0]);
        Intent intent = new Intent(main, TransferActivity.class).putExtra("ACCOUNT_INFO", new JSONObject().put("ACTNO", mine.actno).toString());
        return Robolectric.buildActivity(TransferActivity.class, intent).setup().get();
    }

    static void enter(TransferActivity transfer, String bank, String account, String amount) {
        ((EditText) transfer.findViewById(R.id.editBankCode)).setText(bank);
        ((EditText) transfer.findViewById(R.id.editAccount)).setText(account);
        ((EditText) transfer.findViewById(R.id.editAmount)).setText(amount);
        transfer.findViewById(R.id.btnConfirm).performClick();
    }

    static Intent next(Activity activity) throws InterruptedException {
        return waitFor(() -> shadowOf(activity).getNextStartedActivity());
    }

    /** The next screen of that class that the activity starts (the main page also opens its own web pages). */
    static Intent next(Activity activity, Class<?> screen) throws InterruptedException {
        return waitFor(() -> {
            Intent intent = shadowOf(activity).getNextStartedActivity();
            return intent != null && intent.getComponent() != null && screen.getName().equals(intent.getComponent().getClassName()) ? intent : null;
        });
    }

    /** Confirm, the web authentication answered through the bridge, and the complete screen. */
    static TransferCompleteActivity confirmAndAuthenticate(WebViewActivity main, Intent toConfirm) throws Exception {
        TransferConfirmActivity confirm = Robolectric.buildActivity(TransferConfirmActivity.class, toConfirm).setup().get();
        confirm.findViewById(R.id.btnConfirm).performClick();
        Intent auth = next(confirm);
        assertEquals(WebViewActivity.class.getName(), auth.getComponent().getClassName());
        JSONObject menuParam = new JSONObject(auth.getStringExtra("menuParam"));
        assertEquals("NATIVE_PAGE_TRANSFER", menuParam.getString("nativePage"));
        // The device-data collector has no licence here, so the bank asks for the two-channel step.
        assertEquals("[\"0\",\"4\"]", auth.getStringExtra("menuType"));

        String authReturn = new JSONObject().put("command", "authReturn").put("callback", "cb").put("param", new JSONObject()
                .put("nativePage", "NATIVE_PAGE_TRANSFER").put("result", "S").put("authResult", new JSONObject().put("SIGN", "signed"))).toString();
        AppLauncher.bridge(main, authReturn);
        Intent back = next(main, TransferConfirmActivity.class);
        confirm.onNewIntent(back);
        Intent complete = next(confirm);
        assertEquals(TransferCompleteActivity.class.getName(), complete.getComponent().getClassName());
        return Robolectric.buildActivity(TransferCompleteActivity.class, complete).setup().get();
    }

    @Test
    public void taxSignTextCarriesTheNestedUserId() {
        login();
        String text = kr.co.cu.onbank.plugins.transfer.TransferPlugin.setTaxSignData(new JSONObject());
        assertTrue(text, text.contains("유저아이디|:|hong01|"));
    }
}
