package kr.co.cu.onbank.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import com.multiplecontactmodule.ContactResult;

import kr.co.cu.onbank.AppLauncher;
import kr.co.cu.onbank.plugins.ssccard.SSCTaskManager;
import kr.co.cu.onbank.view.WebViewActivity;
import kr.co.cu.onbank.view.zeropay.ZeroPayTest;

/**
 * Jobs 19 and 23 from the page's bridge: the digital OTP card's connection to the KFTC centre
 * (SSCTaskManager), the SMS hash key, contacts and the Kakao channel, each ending in the page's
 * callback.
 */
@RunWith(RobolectricTestRunner.class)
public class PayPluginsBridgeTest {

    @BeforeClass
    public static void startServers() throws Exception {
        AppLauncher.startServers();
    }

    @AfterClass
    public static void stopServers() {
        AppLauncher.stopServers();
    }

    private static int sent;

    /** Hands a command to the page's bridge; each under its own callback name, as two answers may read alike. */
    private static List<String> send(WebViewActivity main, String command, JSONObject param) throws Exception {
        String json = new JSONObject().put("command", command).put("param", param).put("callback", "cb" + (++sent)).toString();
        List<String> callbacks = AppLauncher.bridge(main, json);
        return callbacks;
    }

    /** The page's callback of a command; a task that answers later is waited for. */
    private static JSONObject call(WebViewActivity main, String command, JSONObject param) throws Exception {
        android.webkit.WebView webView = main.findViewById(kr.co.cu.onbank.R.id.webView);
        List<String> callbacks = send(main, command, param);
        if (!callbacks.isEmpty()) return ZeroPayTest.callback(callbacks.get(0));
        return ZeroPayTest.callback(ZeroPayTest.await(() -> {
            String url = shadowOf(webView).getLastLoadedUrl();
            return url != null && url.startsWith("javascript:cb" + sent + "(") ? url : null;
        }));
    }

    @Test
    public void otpCardRegistersItsPinAndRefusesAWrongOne() throws Exception {
        WebViewActivity main = ZeroPayTest.startApp();
        SSCTaskManager.getSscCardManager(main).deleteCard();

        assertEquals("S", call(main, "sscConnect", new JSONObject()).getString("result"));
        // a PIN is registered only after the app registration code is confirmed
        assertEquals("F", call(main, "sscRequestPinReg", new JSONObject().put("encPwd", "enc-1234").put("birthDay", "900101")).getString("result"));
        // a code the card server refuses reaches the page as F with the SDK's error
        JSONObject refused = call(main, "sscRequestRegCodeConfirm", new JSONObject().put("appRegCode", "123"));
        assertEquals("F", refused.getString("result"));
        assertEquals("2001", refused.getString("errorCode"));
        assertEquals("S", call(main, "sscRequestRegCodeConfirm", new JSONObject().put("appRegCode", "12345678")).getString("result"));
        assertEquals("S", call(main, "sscRequestPinReg", new JSONObject().put("encPwd", "enc-1234").put("birthDay", "900101")).getString("result"));

        JSONObject wrong = call(main, "sscRequestPinConfirm", new JSONObject().put("encPwd", "enc-0000"));
        assertEquals("F", wrong.getString("result"));
        assertEquals("1", wrong.getJSONObject("param").getString("failCount"));
        JSONObject right = call(main, "sscRequestPinConfirm", new JSONObject().put("encPwd", "enc-1234"));
        assertEquals("S", right.getString("result"));
        assertTrue(right.getJSONObject("param").getString("pinToken").length() > 0);

        // the PIN keypad under the session's keypad key stops at the keypad's licence check
        assertEquals("F", call(main, "sscTransKeyShow", new JSONObject().put("pressCallbackMethod", "onKey")).getString("result"));
    }

    @Test
    public void smallPluginsAnswerThePage() throws Exception {
        WebViewActivity main = ZeroPayTest.startApp();

        // the app's signature hashes; Robolectric's package carries no signature, so none
        assertEquals("S", call(main, "getSmsHashKey", new JSONObject()).getString("result"));

        assertEquals("S", call(main, "showKakaoPlusFrnd", new JSONObject()).getString("result"));
        Intent channel = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, channel.getAction());
        assertEquals("kakaochannel", channel.getData().getScheme());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        send(main, "getContact", new JSONObject());
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        java.util.ArrayList<ContactResult> picked = new java.util.ArrayList<>();
        picked.add(new ContactResult("홍길동"));
        picked.get(0).getPhoneNumbers().add(new ContactResult.PhoneNumber("01098765432"));
        shadowOf(main).receiveResult(picker.intent, android.app.Activity.RESULT_OK, new Intent().putExtra("extra_result_selection", picked));
        JSONObject contacts = ZeroPayTest.callback(ZeroPayTest.await(() -> {
            String url = shadowOf((android.webkit.WebView) main.findViewById(kr.co.cu.onbank.R.id.webView)).getLastLoadedUrl();
            return url.startsWith("javascript:cb" + sent + "(") ? url : null;
        }));
        JSONObject picked0 = contacts.getJSONObject("param").getJSONArray("value").getJSONObject(0);
        assertEquals("홍길동", picked0.getString("name"));
        assertEquals("01098765432", picked0.getString("tel"));
    }
}
