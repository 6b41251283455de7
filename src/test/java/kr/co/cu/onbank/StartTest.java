/*
 * Drives the app's start under Robolectric against local test servers that AppLauncher starts once
 * per class and keeps in its static fields, which the tests read back. One test follows the
 * launcher path to the bank's main page. One makes the notice reply slow and times
 * WebViewActivity's setup. One opens a deep link, lets StartUpActivity restart IntroActivity, and
 * checks that the link's action and parameter reach the page URL. The slow-notice test puts back a
 * prompt notice handler at its end, so the tests run after it are not delayed by the sleeping one.
 */
package kr.co.cu.onbank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.Base64;

import com.nortevia.xecure.XApplication;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import kr.co.cu.onbank.view.WebViewActivity;
import kr.co.cu.onbank.web.SHWebView;
import stubs.server.AppIronServer;
import stubs.server.BankServer;

/**
 * Jobs 1 and 2: the start through the launcher, the permission screen, the notice and integrity
 * checks to the bank's main page; and a deep link that StartUpActivity routes back into the app.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void startServers() throws Exception {
        // Reuses AppLauncher's setup, so every port is a system property before the app first
        // reads AppDefine.
        AppLauncher.startServers();
    }

    @AfterClass
    public static void stopServers() {
        // AppLauncher checks each server for null, so this is harmless if startup failed part way.
        AppLauncher.stopServers();
    }

    @Test
    public void launcherOpensTheBanksMainPage() throws Exception {
        // Walks the launcher, the permission screen and IntroActivity's hand-over, and returns
        // once the WebView has loaded a URL; it throws after 30 seconds without one.
        WebViewActivity main = AppLauncher.start(AppLauncher.bank, AppLauncher.appIron);

        String loaded = shadowOf((SHWebView) main.findViewById(R.id.webView)).getLastLoadedUrl();
        // The page URL ends in a query after ?v=, so only the prefix up to it is compared, built
        // from the bank server's domain.
        assertTrue(loaded, loaded.startsWith(AppLauncher.bank.getDomain() + "/mbmainpt/vue/index.html?v="));
        assertEquals("N", XApplication.getInstance().getPreference().getString("QUAVIFEN_CHK"));
        // Ties the session id the app kept in its global data to one the integrity server recorded
        // in its sessions map.
        assertTrue(AppLauncher.appIron.sessions.containsKey((String) XApplication.getGlobalData("APPIRON_SESSIONID")));
    }

    @Test
    public void slowNoticeServerDoesNotHoldTheMainScreen() throws Exception {
        // The handler sleeps 10 seconds before answering, longer than the 8-second bound below, so
        // the bound holds only if setup does not wait for the notice reply.
        AppLauncher.bank.on("/notice.json", r -> {
            Thread.sleep(10000);
            return BankServer.Response.json(new JSONObject().put("ingSvcChk", "N"));
        });
        // Building the activity directly skips AppLauncher.start, where the addresses are
        // otherwise chosen, so they are set here.
        AppLauncher.pointAtServers();
        long begin = System.nanoTime();
        // Built without an intent, so no intro hand-over happens; setup runs the activity's
        // create, start and resume on the test thread.
        Robolectric.buildActivity(WebViewActivity.class).setup();
        // 8_000_000_000 nanoseconds is 8 seconds.
        assertTrue(System.nanoTime() - begin < 8_000_000_000L);
        // Restores a prompt reply so later tests, in whatever order JUnit runs them, are not held
        // up by the sleeping handler.
        AppLauncher.bank.on("/notice.json", r -> BankServer.Response.json(new JSONObject().put("ingSvcChk", "N")));
    }

    @Test
    public void deepLinkRestartsTheAppWithItsAction() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        XApplication.getInstance().getPreference().setString("PREF_LOGIN_AUTH", "4");
        // The plus and the space both change under URL encoding, so the round trip checked at the
        // end shows each survives.
        String param = "48123456789012+a b";
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("exampleapp://app.example?SCHEME_ACTION=REQUEST_SCHEME_WIDGET_TRANSFER&SCHEME_PARAM="
                + Uri.encode(param))).addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving against the manifest proves a browsable VIEW intent with this URI reaches
        // StartUpActivity.
        ResolveInfo target = app.getPackageManager().resolveActivity(link, 0);
        assertNotNull("the manifest routes the link", target);
        assertEquals(StartUpActivity.class.getName(), target.activityInfo.name);

        StartUpActivity startUp = Robolectric.buildActivity(StartUpActivity.class, link).setup().get();
        // StartUpActivity does not handle the link itself; it starts IntroActivity, and that
        // intent is reused as the new launch.
        Intent restart = shadowOf(startUp).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), restart.getComponent().getClassName());

        // The restart intent takes the same path as a normal start, permission screen and
        // integrity check included.
        WebViewActivity main = AppLauncher.start(AppLauncher.bank, AppLauncher.appIron, restart);
        Uri loaded = Uri.parse(shadowOf((SHWebView) main.findViewById(R.id.webView)).getLastLoadedUrl());
        // The action name is translated on the way: REQUEST_SCHEME_WIDGET_TRANSFER reaches the
        // page as callTransfer.
        assertEquals("callTransfer", loaded.getQueryParameter("SCHEME_ACTION"));
        // The page gets SCHEME_PARAM as Base64 of the URL-encoded text, so both layers are undone
        // before comparing with the original string.
        byte[] sent = Base64.decode(loaded.getQueryParameter("SCHEME_PARAM"), Base64.DEFAULT);
        assertEquals(param, URLDecoder.decode(new String(sent, StandardCharsets.UTF_8), "UTF-8"));
    }
}
