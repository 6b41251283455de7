package kr.co.cu.onbank.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import kr.co.cu.onbank.AppLauncher;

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

        try {
            Robolectric.buildActivity(LoginActivity.class, started.intent).setup();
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
