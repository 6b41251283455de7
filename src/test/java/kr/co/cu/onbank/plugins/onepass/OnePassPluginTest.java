/*
 * Drives FIDO registration and login from the page through the JavaScript bridge against the
 * servers AppLauncher starts. The first test shows the page getting no direct answer until the
 * user confirms the alert, after which the WebView loads the callback with F; for a PIN it is 6023
 * with the SDK's message, for fingerprint it is the not-available text. The second test feeds the
 * plugin's response handler five PIN-failure messages, checks the alert text after each, then
 * shows that a FIDO login is refused with the lock message.
 */
package kr.co.cu.onbank.plugins.onepass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import kr.co.cu.onbank.AppLauncher;
import kr.co.cu.onbank.R;
import kr.co.cu.onbank.view.WebViewActivity;

/**
 * FIDO registration from the page (getFidoRegist): OnePassPlugin has the bank open the transaction
 * on the FIDO server and hands its trId to the OnePass SDK, which stops at its permission check
 * (the permission's name is a hidden string, blank): the user sees the SDK's message and the page
 * gets F with 6023.
 */
@RunWith(RobolectricTestRunner.class)
public class OnePassPluginTest {

    @BeforeClass
    public static void startServers() throws Exception {
        AppLauncher.startServers();
    }

    @AfterClass
    public static void stopServers() {
        AppLauncher.stopServers();
    }

    @Test
    public void registrationReachesTheSdkAndStopsAtItsPermissionName() throws Exception {
        WebViewActivity main = AppLauncher.start(AppLauncher.bank, AppLauncher.appIron);
        List<String> callbacks = AppLauncher.bridge(main, new JSONObject().put("command", "getFidoRegist")
                .put("param", new JSONObject().put("FIDO_TYPE", "4").put("MOBIL_MEMB_UNQNO", "M0001"))
                .put("callback", "cb").toString());
        assertTrue(callbacks.toString(), callbacks.isEmpty());
        // The bank's FIDO server recorded this device ID for member M0001, so the transaction was
        // opened before the SDK stopped.
        assertEquals("M0001", AppLauncher.bank.fido.devices.get(OnePassPlugin.GetDeviceID(main)));

        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        String message = ((TextView) alert.findViewById(R.id.tvMessage)).getText().toString();
        // Confirming the alert is what sends the callback; idling the main looper runs the posted
        // load.
        alert.findViewById(R.id.btnConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String url = shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("javascript:cb('"));
        // The result JSON lies between the "javascript:cb('" prefix and the "');" suffix.
        JSONObject result = new JSONObject(url.substring("javascript:cb('".length(), url.length() - "');".length()));
        assertEquals("F", result.getString("result"));
        assertEquals("6023", result.getString("errorCode"));
        // The page receives the same text the user was shown.
        assertEquals(message, result.getString("errorMessage"));

        // fingerprint, which this device can't register: the page hears of it once, when the alert is confirmed
        callbacks = AppLauncher.bridge(main, new JSONObject().put("command", "getFidoRegist")
                .put("param", new JSONObject().put("FIDO_TYPE", "2").put("MOBIL_MEMB_UNQNO", "M0001"))
                .put("callback", "cb").toString());
        assertTrue(callbacks.toString(), callbacks.isEmpty());
        alert = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.auth_type_non_available), ((TextView) alert.findViewById(R.id.tvMessage)).getText().toString());
        alert.findViewById(R.id.btnConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        url = shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl();
        result = new JSONObject(url.substring("javascript:cb('".length(), url.length() - "');".length()));
        assertEquals("F", result.getString("result"));
        assertEquals(main.getString(R.string.auth_type_non_available), result.getString("errorMessage"));
    }

    /**
     * The PIN's failure count: each failed attempt the SDK reports (241) shows its number; the fifth
     * locks the PIN, and the next FIDO login is refused before it reaches the bank.
     */
    @Test
    public void fifthPinFailureLocksThePin() throws Exception {
        WebViewActivity main = AppLauncher.start(AppLauncher.bank, AppLauncher.appIron);
        OnePassPlugin plugin = new OnePassPlugin(main);
        final String[] released = new String[1];
        // Ends any earlier PIN registration first; its callback's result must be F.
        plugin.fidoRelease("4", result -> released[0] = result);
        // Polls up to 500 times at 10 ms, about five seconds, until a dialog with a confirm button
        // appears.
        for (int i = 0; i < 500 && (ShadowDialog.getLatestDialog() == null
                || ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm) == null); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        assertTrue(released[0], released[0].contains("\"result\":\"F\""));
        for (int attempt = 1; attempt <= 5; attempt++) {
            // Posts to the plugin's handler the message the SDK sends for a failed attempt, with
            // result code 241.
            Message failed = plugin.mRespHandler.obtainMessage(1102);
            failed.getData().putInt("resultCode", 241);
            failed.sendToTarget();
            shadowOf(Looper.getMainLooper()).idle();
            // Attempts 1 to 4 show the count, for example "2" on the second; the fifth shows the
            // lock message instead.
            String expected = attempt < 5 ? main.getString(R.string.alert_auth_pin_error, String.valueOf(attempt))
                    : main.getString(R.string.alert_auth_pin_error2);
            assertEquals(expected, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage)).getText().toString());
        }
        List<String> callbacks = AppLauncher.bridge(main, new JSONObject().put("command", "getFidoLogin")
                .put("param", new JSONObject().put("FIDO_TYPE", "4")).put("callback", "cb").toString());
        // The login is answered at once through the bridge, with exactly one callback carrying the
        // lock message.
        assertEquals(1, callbacks.size());
        assertTrue(callbacks.get(0), callbacks.get(0).contains(main.getString(R.string.auth_type_lock_msg)));
    }
}
