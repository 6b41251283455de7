package kr.co.cu.onbank.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.nortevia.xecure.XApplication;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import java.util.Arrays;

import kr.co.cu.commonmodule.define.AppDefine;
import kr.co.cu.onbank.AppLauncher;
import kr.co.cu.onbank.R;
import kr.co.cu.onbank.utils.PreferenceUtil;

/**
 * Job 7, login: the page's showPageLogin opens LoginActivity for request 1211. Every login type
 * (PIN, fingerprint, pattern, joint certificate, financial certificate, auto-login) and the
 * waiting queue start from the screen's onCreate, which first starts the antivirus module; its
 * isolated-process check asks for a system service under a hidden name, blank here, so the
 * screen stops there with a NullPointerException and no login type is reached.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @BeforeClass
    public static void startServers() throws Exception {
        AppLauncher.startServers();
        AppLauncher.bank.addCustomer("8505051234567", "박신협");
    }

    @AfterClass
    public static void stopServers() {
        AppLauncher.stopServers();
    }

    @Test
    public void loginScreenStopsAtTheAntivirusHiddenServiceName() throws Exception {
        WebViewActivity main = AppLauncher.start(AppLauncher.bank, AppLauncher.appIron);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        JSONObject param = new JSONObject().put("MOBIL_MEMB_UNQNO", "M0001").put("NAME", "박신협").put("APPIRON_2ND_AUTH_YN", true);
        assertEquals("the page waits for the login", 0, AppLauncher.bridge(main,
                new JSONObject().put("command", "showPageLogin").put("param", param).put("callback", "onLogin").toString()).size());
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1211, started.requestCode);
        assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
        // what the login would send: the page's member number, and the start's integrity session
        // since the page asks for it (APPIRON_2ND_AUTH_YN)
        PreferenceUtil pref = XApplication.getInstance().getPreference();
        assertEquals("M0001", pref.getString("MOBIL_MEMB_UNQNO"));
        assertTrue(pref.getBoolean("APPIRON_2ND_AUTH_YN"));
        assertNotNull(XApplication.getGlobalData("APPIRON_SESSIONID"));

        assertLoginScreenStopsAtTheAntivirus(started.intent);
    }

    /**
     * The financial-certificate login's return half: the page has the signature made at the
     * financial-certificate server (ExtWebViewActivity POSTs to AppDefine.finCertUrl) and hands it
     * back through extFinCertReturn, which opens the login screen with signData for CERT_LOGIN;
     * that screen stops where showPageLogin's does. A customer the server doesn't know gets "R"
     * (no certificate) and the login screen is not opened.
     */
    @Test
    public void financialCertificateSignatureReturnsToTheLoginScreen() throws Exception {
        WebViewActivity main = AppLauncher.start(AppLauncher.bank, AppLauncher.appIron);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        JSONObject param = new JSONObject().put("busi", "sign").put("url", AppDefine.finCertUrl).put("dst", "finCert")
                .put("nativePage", "LoginActivity").put("signType", "01");
        AppLauncher.bridge(main, new JSONObject().put("command", "callFinCert").put("param", param).put("callback", "").toString());
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(9999, started.requestCode);
        ExtWebViewActivity ext = Robolectric.buildActivity(ExtWebViewActivity.class, started.intent).setup().get();
        WebView webView = ext.findViewById(R.id.webView);
        for (int i = 0; i < 500 && shadowOf(webView).getLastLoadDataWithBaseURL() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView).getLastLoadDataWithBaseURL();
        assertEquals(AppDefine.finCertUrl, page.baseUrl);
        assertTrue(page.data, page.data.contains("금융인증서 전자서명"));

        // What the page's script does (Robolectric's WebView runs none): the signing call, then the bridge.
        Object hybrid = shadowOf(webView).getJavascriptInterface("hybrid");
        String uniqVal = new JSONObject(started.intent.getStringExtra("param")).getString("uniqVal");
        while (shadowOf(ext).getNextStartedActivity() != null) { } // the started list is the application's
        JSONObject refused = sign("0000000000000", uniqVal);
        assertEquals("R", refused.getString("result"));
        ((kr.co.cu.onbank.web.webJSInterface) hybrid).nativeCall(new JSONObject().put("command", "extFinCertReturn").put("param", refused).toString());
        assertNull(shadowOf(ext).getNextStartedActivity());
        assertFalse(ext.isFinishing());

        JSONObject signed = sign("8505051234567", uniqVal);
        ((kr.co.cu.onbank.web.webJSInterface) hybrid).nativeCall(new JSONObject().put("command", "extFinCertReturn").put("param", signed).toString());
        Intent login = shadowOf(ext).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(signed.getJSONObject("data").getJSONArray("signedVals").getString(0), login.getStringExtra("signData"));
        assertTrue(ext.isFinishing());
        assertLoginScreenStopsAtTheAntivirus(login);
    }

    private static JSONObject sign(String perno, String uniqVal) throws Exception {
        URL url = new URL(AppDefine.finCertUrl + "/sign?PERNO=" + perno + "&uniqVal=" + URLEncoder.encode(uniqVal, "UTF-8") + "&nativePage=LoginActivity");
        try (InputStream in = url.openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /**
     * The screen's onCreate first starts the antivirus module, whose isolated-process check asks
     * for a system service under a hidden (blank) name: NullPointerException there.
     */
    private static void assertLoginScreenStopsAtTheAntivirus(Intent intent) {
        try {
            Robolectric.buildActivity(LoginActivity.class, intent).setup();
            fail("the login screen was built");
        } catch (NullPointerException e) {
            StackTraceElement[] stack = e.getStackTrace();
            assertEquals("isIsolateProcess", stack[0].getMethodName());
            assertEquals("com.WellaVik.mVaccine.b2b2c.util.CommonUtil", stack[0].getClassName());
            assertTrue(Arrays.toString(stack), Arrays.stream(stack).anyMatch(f -> f.getClassName().equals(LoginActivity.class.getName())
                    && f.getMethodName().equals("onCreate")));
        }
    }
}
