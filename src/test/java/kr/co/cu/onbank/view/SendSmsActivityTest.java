/*
 * Tests the bridge command callSMSPage, which opens SendSmsActivity under request code 1221,
 * through to the page's callback. The first test fills in a phone number and sends; it then checks
 * the completion dialog, that TransferRoutes recorded the message for that number, and that the
 * callback reports S. The second test launches with the bank list removed from the global data and
 * expects the common error dialog, after which the screen finishes. Both rely on
 * TransferJobTest.waitFor, called with suppliers that return null until what they look for is
 * ready.
 */
package kr.co.cu.onbank.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import com.nortevia.xecure.XApplication;

import kr.co.cu.onbank.AppLauncher;
import kr.co.cu.onbank.R;
import kr.co.cu.onbank.view.transfer.TransferJobTest;
import stubs.server.TransferRoutes;

/**
 * The transfer notice SMS: the page's callSMSPage (1221) → SendSmsActivity → the bank's
 * TRN_SEND_SMS → RESULT_OK → the page's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class SendSmsActivityTest {

    /**
     * Runs once for the class, so both tests share the same servers.
     */
    @BeforeClass
    public static void startServers() throws Exception {
        // These servers handle the SMS request and record each message sent.
        AppLauncher.startServers();
    }

    @AfterClass
    public static void stopServers() {
        AppLauncher.stopServers();
    }

    @Test
    public void smsFromThePageIsSentAndAnswered() throws Exception {
        // Each test launches its own WebViewActivity.
        WebViewActivity main = AppLauncher.start(AppLauncher.bank, AppLauncher.appIron);
        // The callback is named smsDone here; the test matches it as the javascript:smsDone(
        // prefix below.
        AppLauncher.bridge(main, new JSONObject().put("command", "callSMSPage").put("callback", "smsDone").put("param",
                new JSONObject().put("CHAR_MSG", "홍길동님이 30,000원을 보냈습니다.").put("OAMT_ACTNO", "48000000000001")).toString());
        // The supplier returns null until the command has started a screen for a result.
        ShadowActivity.IntentForResult started = TransferJobTest.waitFor(() -> shadowOf(main).getNextStartedActivityForResult());
        assertEquals(1221, started.requestCode);

        // The screen is built from the intent WebViewActivity started.
        SendSmsActivity sms = Robolectric.buildActivity(SendSmsActivity.class, started.intent).setup().get();
        // CHAR_MSG is shown on the screen as it was sent.
        assertEquals("홍길동님이 30,000원을 보냈습니다.", ((TextView) sms.findViewById(R.id.textSmsMsg)).getText().toString());
        ((EditText) sms.findViewById(R.id.contactNo)).setText("01012345678");
        // Confirm sends the message to the number typed in contactNo.
        sms.findViewById(R.id.btnConfirm).performClick();
        // Takes the newest dialog only when it is showing and has a tvMessage view.
        Dialog done = TransferJobTest.waitFor(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest != null && latest.isShowing() && latest.findViewById(R.id.tvMessage) != null ? latest : null;
        });
        // The completion text comes from the sms_send_complete string.
        assertEquals(sms.getString(R.string.sms_send_complete), ((TextView) done.findViewById(R.id.tvMessage)).getText().toString());
        // Confirming the dialog sets RESULT_OK on the screen.
        done.findViewById(R.id.btnConfirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(sms).getResultCode());
        // The newest message recorded by TransferRoutes went to the typed number.
        JSONObject sent = TransferRoutes.sentSms.get(TransferRoutes.sentSms.size() - 1);
        assertEquals("01012345678", sent.getString("MOBIL_NO"));

        // Hands back RESULT_OK with no data, as the screen's result carries none.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        // The supplier returns null until the WebView loads the smsDone callback.
        String url = TransferJobTest.waitFor(() -> {
            String last = shadowOf((android.webkit.WebView) main.findViewById(R.id.webView)).getLastLoadedUrl();
            return last != null && last.startsWith("javascript:smsDone(") ? last : null;
        });
        // Accepts result S either as escaped quotes inside a string literal or as plain JSON.
        assertTrue(url, url.contains("\\\"result\\\":\\\"S\\\"") || url.contains("\"result\":\"S\""));
    }

    @Test
    public void smsForATransferWithoutTheBankListShowsTheErrorAndCloses() throws Exception {
        // Removes the bank list before launch; without it the screen shows the common error.
        XApplication.removeGlobalData("PREF_ALL_BANK_LIST");
        WebViewActivity main = AppLauncher.start(AppLauncher.bank, AppLauncher.appIron);
        // This param holds a recipient name, a bank code and an amount, and no CHAR_MSG.
        AppLauncher.bridge(main, new JSONObject().put("command", "callSMSPage").put("callback", "smsDone").put("param",
                new JSONObject().put("IAMT_ACT_NAME", "김철수").put("IAMT_BANK_CODE", "48").put("TR_AMT", "30000")).toString());
        ShadowActivity.IntentForResult started = TransferJobTest.waitFor(() -> shadowOf(main).getNextStartedActivityForResult());

        SendSmsActivity sms = Robolectric.buildActivity(SendSmsActivity.class, started.intent).setup().get();
        // The same dialog test as above: the newest dialog, showing, with a tvMessage view.
        Dialog error = TransferJobTest.waitFor(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest != null && latest.isShowing() && latest.findViewById(R.id.tvMessage) != null ? latest : null;
        });
        // The text is the alert_common_error string.
        assertEquals(sms.getString(R.string.alert_common_error), ((TextView) error.findViewById(R.id.tvMessage)).getText().toString());
        error.findViewById(R.id.btnConfirm).performClick();
        // Confirming the error finishes the screen.
        assertTrue(sms.isFinishing());
    }
}
