/*
 * Drives the exchange transfer end to end under Robolectric. A bridge command opens
 * HanaExchangeTransferActivity, and the confirm buttons lead to the authentication page. An
 * authReturn bridge command then hands control back, and the test checks the balances and the
 * filed exchange request on the BankServer. Customers and accounts are created once per class on
 * the servers AppLauncher starts. The class reuses TransferJobTest's login, waiting and alert
 * helpers, and the second test checks that an amount above the balance is refused on the screen
 * with confirm left disabled.
 */
package kr.co.cu.onbank.view.hanaexchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import kr.co.cu.onbank.AppLauncher;
import kr.co.cu.onbank.R;
import kr.co.cu.onbank.view.WebViewActivity;
import kr.co.cu.onbank.view.transfer.TransferJobTest;
import stubs.server.BankServer;
import stubs.server.TransferRoutes;

/**
 * Job 17, the exchange-house transfer: the page's callHanaExchangeTransfer → the receiver check
 * (with the device-risk data) → the web authentication (authReturn) → the KRW transfer and the
 * exchange request → HanaExchangeWebActivity; and the amount rule that stops it before the bank.
 */
@RunWith(RobolectricTestRunner.class)
public class HanaExchangeTransferTest {

    /**
     * The receiving exchange account starts at zero, so its balance after the first test equals
     * exactly what was moved into it; the second test never presses confirm.
     */
    static BankServer.Account exchange;

    @BeforeClass
    public static void startServers() throws Exception {
        AppLauncher.startServers();
        // The sender is registered under TransferJobTest.PERNO, the same number login() writes
        // into the user info, so the logged-in user owns the withdrawal account.
        BankServer.Customer me = AppLauncher.bank.addCustomer(TransferJobTest.PERNO, "홍길동");
        // 500,000 covers the 100,000 transfer plus the fee, but is far below the 90,000,000 that
        // the refusal test asks for.
        AppLauncher.bank.addAccount(me, "48000000000001", "보통예금", 500_000);
        exchange = AppLauncher.bank.addAccount(AppLauncher.bank.addCustomer("1101110000000", "하나은행 환전"), "81012345678901", "환전", 0);
    }

    @AfterClass
    public static void stopServers() {
        AppLauncher.stopServers();
    }

    /**
     * Logs in and sends callHanaExchangeTransfer through the bridge with the KRW amount as a
     * string, the exchange account and USD. It then waits for the main page to start
     * HanaExchangeTransferActivity and builds that activity through its full setup lifecycle from
     * the captured intent.
     */
    static HanaExchangeTransferActivity open(WebViewActivity main, String krwAmount) throws Exception {
        TransferJobTest.login();
        String json = new JSONObject().put("command", "callHanaExchangeTransfer").put("callback", "cb").put("param", new JSONObject()
                .put("KRW_AMT", krwAmount).put("BANK_ACCOUNT_NUMBER", exchange.actno).put("CURRENCY", "USD")).toString();
        AppLauncher.bridge(main, json);
        // next() drops any other activities the main page starts and returns only this class's
        // intent, or fails after 15 s.
        Intent intent = TransferJobTest.next(main, HanaExchangeTransferActivity.class);
        return Robolectric.buildActivity(HanaExchangeTransferActivity.class, intent).setup().get();
    }

    @Test
    public void exchangeTransferMovesTheMoneyAndFilesTheRequest() throws Exception {
        WebViewActivity main = AppLauncher.start(AppLauncher.bank, AppLauncher.appIron);
        HanaExchangeTransferActivity hana = open(main, "100000");
        // Waits until the confirm button is enabled and the commission view is visible before
        // pressing it.
        TransferJobTest.waitFor(() -> hana.findViewById(R.id.btnConfirm).isEnabled() && hana.findViewById(R.id.commission).getVisibility() == android.view.View.VISIBLE);

        hana.findViewById(R.id.btnConfirm).performClick();
        // Matches only a started intent that carries menuParam, which is the authentication page;
        // each poll pops one intent, so unmatched ones are discarded.
        Supplier<Intent> authPage = () -> {
            Intent started = shadowOf(hana).getNextStartedActivity();
            return started != null && started.hasExtra("menuParam") ? started : null;
        };
        hana.findViewById(R.id.btnBottomConfirm).performClick();
        TransferJobTest.waitFor(authPage);
        // the user comes back and confirms again: still one transfer (checked by the balances below)
        hana.findViewById(R.id.btnBottomConfirm).performClick();
        // This wait consumes the intent produced by the second press, so the extra it checks
        // belongs to the latest attempt.
        Intent auth = TransferJobTest.waitFor(authPage);
        assertEquals("NATIVE_PAGE_HANA_TRANSFER", new JSONObject(auth.getStringExtra("menuParam")).getString("nativePage"));

        // Answers the authentication page as a signed success, addressed to
        // NATIVE_PAGE_HANA_TRANSFER, so the main page sends control back to the exchange screen.
        AppLauncher.bridge(main, new JSONObject().put("command", "authReturn").put("callback", "cb").put("param", new JSONObject()
                .put("nativePage", "NATIVE_PAGE_HANA_TRANSFER").put("result", "S").put("authResult", new JSONObject().put("SIGN", "signed"))).toString());
        // The main page's relaunch intent is delivered to the existing exchange activity through
        // onNewIntent, and the activity then starts the exchange web screen.
        hana.onNewIntent(TransferJobTest.next(main, HanaExchangeTransferActivity.class));
        Intent web = TransferJobTest.next(hana, HanaExchangeWebActivity.class);

        // Exact balances show that a single transfer happened: 100,000 arrived, and the sender
        // lost 100,000 plus TransferRoutes.OTHER_BANK_FEE, e.g. 500,000 − 100,000 − fee.
        assertEquals(100_000, exchange.balance);
        assertEquals(500_000 - 100_000 - TransferRoutes.OTHER_BANK_FEE,
                AppLauncher.bank.customers.get(TransferJobTest.PERNO).accounts.get("48000000000001").balance);
        // The most recent filed exchange request belongs to this test, and it must name the
        // sender's account as the withdrawal account.
        JSONObject filed = TransferRoutes.exchangeRequests.get(TransferRoutes.exchangeRequests.size() - 1);
        assertEquals("48000000000001", filed.getString("TRAN_ACTNO"));
        assertEquals("USD", new JSONObject(web.getStringExtra("param")).getString("CURRENCY"));
    }

    @Test
    public void amountOverTheBalanceIsRefusedOnTheScreen() throws Exception {
        WebViewActivity main = AppLauncher.start(AppLauncher.bank, AppLauncher.appIron);
        // 90,000,000 exceeds the 500,000 balance, so the screen raises its own alert and the bank
        // is never asked to move money.
        HanaExchangeTransferActivity hana = open(main, "90000000");
        assertEquals("이체 가능금액을 초과했습니다.", TransferJobTest.alertText());
        assertFalse(hana.findViewById(R.id.btnConfirm).isEnabled());
    }
}
