/*
 * Sends one command from each group of the page's shell commands through the bridge of a running
 * WebViewActivity. The groups are storage, AES under the session key, device utilities and an
 * unknown command, and each test checks the JSON of its callback. Every call must produce exactly
 * one callback of the form javascript:cb('...'), and the JSON between the quotes is parsed. The
 * last test instead drives ExtWebViewActivity's bridge object directly and reads the answer it
 * loads into the main page.
 */
package kr.co.cu.onbank.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import kr.co.cu.commonmodule.define.AppDefine;
import kr.co.cu.onbank.AppLauncher;
import kr.co.cu.onbank.R;
import kr.co.cu.onbank.view.ExtWebViewActivity;
import kr.co.cu.onbank.view.WebViewActivity;

/**
 * Job 3, the page's bridge: a command of each group of shell commands, handed to the running
 * WebViewActivity's hybrid.nativeCall as the page does, answers through the page's callback.
 */
@RunWith(RobolectricTestRunner.class)
public class webJSInterfaceTest {

    /**
     * Starts the shared servers once for the whole class.
     */
    @BeforeClass
    public static void startServers() throws Exception {
        AppLauncher.startServers();
    }

    @AfterClass
    public static void stopServers() {
        AppLauncher.stopServers();
    }

    /** The one javascript: callback of a command, as the page's callback function receives it. */
    private static JSONObject call(WebViewActivity main, String command, JSONObject param) throws Exception {
        String json = new JSONObject().put("command", command).put("param", param).put("callback", "cb").toString();
        List<String> callbacks = AppLauncher.bridge(main, json);
        // Fails unless exactly one callback came, and lists the command and every callback in the
        // message.
        assertEquals(command + " " + callbacks, 1, callbacks.size());
        String url = callbacks.get(0);
        // Only the single-quoted form is accepted; a callback with a double-quoted argument fails
        // here.
        assertTrue(url, url.startsWith("javascript:cb('") && url.endsWith("');"));
        // Strips the "javascript:cb('" prefix and the "');" suffix, leaving the JSON text.
        return new JSONObject(url.substring("javascript:cb('".length(), url.length() - "');".length()));
    }

    @Test
    public void storageKeepsWhatThePageStores() throws Exception {
        WebViewActivity main = AppLauncher.start(AppLauncher.bank, AppLauncher.appIron);

        assertEquals("S", call(main, "setStorageData", new JSONObject().put("key", "YH_UUID2").put("value", "uuid-7")).getString("result"));
        JSONObject got = call(main, "getStorageData", new JSONObject().put("key", "YH_UUID2"));
        assertEquals("uuid-7", got.getJSONObject("param").getString("value"));
        call(main, "removeStorageData", new JSONObject().put("key", "YH_UUID2"));
        // After removal, reading the key gives an empty value rather than an F result.
        assertEquals("", call(main, "getStorageData", new JSONObject().put("key", "YH_UUID2")).getJSONObject("param").getString("value"));
    }

    @Test
    public void aesRoundTripUnderTheSessionKey() throws Exception {
        WebViewActivity main = AppLauncher.start(AppLauncher.bank, AppLauncher.appIron);
        String sessionId = "JSESSIONID_ONBANK=0123456789abcdefghijklmnopqrstuvWXYZ.node1";
        // The session id set here is what the AES commands below work under, so it has to come
        // first.
        call(main, "setSessionId", new JSONObject().put("sessionId", sessionId));

        // The encrypted text comes back under the key "decData", the same key the decode command
        // uses.
        String enc = call(main, "encAES256", new JSONObject().put("data", "9001011234567")).getJSONObject("param").getString("decData");
        assertNotEquals("9001011234567", enc);
        JSONObject dec = call(main, "getDecodeAES256", new JSONObject().put("PER_ENC_NO", enc));
        assertEquals("S", dec.getString("result"));
        assertEquals("9001011234567", dec.getJSONObject("param").getString("decData"));
        // Input that is not base64 answers F rather than throwing.
        assertEquals("F", call(main, "getDecodeAES256", new JSONObject().put("PER_ENC_NO", "not base64!")).getString("result"));
    }

    @Test
    public void deviceUtilitiesAnswer() throws Exception {
        WebViewActivity main = AppLauncher.start(AppLauncher.bank, AppLauncher.appIron);

        assertEquals("1.0.0", call(main, "getAppVersion", new JSONObject()).getJSONObject("param").getString("version"));
        assertEquals("S", call(main, "setClipboard", new JSONObject().put("clipboard", "48123456789012")).getString("result"));
        assertEquals("48123456789012", call(main, "getClipboard", new JSONObject()).getJSONObject("param").getString("clipboard"));
        // An unknown command still answers through the callback, with F.
        assertEquals("F", call(main, "noSuchCommand", new JSONObject()).getString("result"));
    }
    @Test
    public void financialCertificateErrorReachesThePage() throws Exception {
        WebViewActivity main = AppLauncher.start(AppLauncher.bank, AppLauncher.appIron);
        Intent intent = new Intent(main, ExtWebViewActivity.class)
                .putExtra("param", new JSONObject().put("url", AppDefine.finCertUrl).put("nativePage", "web").toString());
        // back before the answer has loaded a page closes the screen
        ExtWebViewActivity early = Robolectric.buildActivity(ExtWebViewActivity.class, intent).setup().get();
        // Back pressed before any page has loaded finishes the screen at once.
        early.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(early.isFinishing());

        ExtWebViewActivity ext = Robolectric.buildActivity(ExtWebViewActivity.class, intent).setup().get();
        // A fresh screen is built, since the first one is finishing, and its bridge object is the
        // one registered on its WebView as "hybrid".
        webJSInterface bridge = (webJSInterface) shadowOf((WebView) ext.findViewById(R.id.webView)).getJavascriptInterface("hybrid");

        // The page's F answer, with its code and message, is handed straight to the bridge under
        // callback "cb".
        bridge.extFinCertReturn(new JSONObject().put("nativePage", "web").put("result", "F")
                .put("data", new JSONObject().put("code", "E9").put("errorMessage", "cancelled")), "cb");
        shadowOf(Looper.getMainLooper()).idle();
        // The answer is loaded into the main screen's WebView, not ExtWebViewActivity's, once the
        // main looper has run.
        String url = shadowOf((WebView) main.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url, url.startsWith("javascript:cb(") && url.contains("\"result\":\"F\"") && url.contains("E9"));
    }
}
