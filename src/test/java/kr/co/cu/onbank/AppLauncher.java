package kr.co.cu.onbank;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.View;

import com.nortevia.xecure.XApplication;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import kr.co.cu.commonmodule.define.AppDefine;
import kr.co.cu.onbank.view.WebViewActivity;
import kr.co.cu.onbank.web.SHWebView;
import stubs.server.AppIronServer;
import stubs.server.BankServer;
import stubs.server.CaServer;
import stubs.server.CertRelayServer;
import stubs.server.FidoServer;
import stubs.server.QueueServer;
import stubs.server.ScrapServer;

/**
 * The start command (README): `mvn test -Dtest=AppLauncher [-Dbridge='<json>'] [-Dbridge.file=path]`.
 * Starts the stand-in servers on free loopback ports, launches the manifest's launcher activity
 * through the real Application under Robolectric, acts as the user on the permission screen,
 * follows IntroActivity → WebViewActivity to the loaded main page, saves a screenshot
 * (target/screenshots/launch.png), then hands each bridge command (the JSON the page passes to
 * hybrid.nativeCall) to the running WebViewActivity's webJSInterface and prints every javascript:
 * callback the app loads into the WebView. Not matched by surefire's default includes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    public static BankServer bank;
    public static AppIronServer appIron;
    public static CertRelayServer relay;
    public static QueueServer queue;
    public static FidoServer fido;
    public static CaServer ca;
    public static ScrapServer scrap;

    /** Starts the stand-ins and points the app at them (before the app reads AppDefine). */
    @BeforeClass
    public static void startServers() throws Exception {
        System.setProperty(BankServer.PORT_PROPERTY, "0");
        bank = BankServer.start();
        System.setProperty("onbank.appiron.port", "0");
        appIron = new AppIronServer();
        System.setProperty("onbank.appiron.port", String.valueOf(appIron.getPort()));
        relay = new CertRelayServer(); // sets onbank.relay.port
        System.setProperty("onbank.queue.port", "0");
        queue = new QueueServer(100, 1000);
        System.setProperty("onbank.queue.port", String.valueOf(queue.getPort()));
        System.setProperty("onbank.fido.port", "0");
        fido = new FidoServer().start();
        System.setProperty("onbank.fido.port", String.valueOf(fido.port()));
        System.setProperty("onbank.ca.port", "0");
        ca = new CaServer().start(); // sets onbank.ca.port
        System.setProperty("onbank.scrap.port", "0");
        scrap = new ScrapServer();
        System.setProperty("onbank.scrap.port", String.valueOf(scrap.start()));
        scrap.finCerts = bank.logins::finCert; // the sites check financial certificates with their service
        // the counselling SIP server's port on this machine (the PortSIP stand-in contacts no server)
        System.setProperty("onbank.sip.port", "5060");
    }

    @AfterClass
    public static void stopServers() {
        if (bank != null) bank.stop();
        if (appIron != null) appIron.stop();
        try { if (relay != null) relay.stop(); } catch (java.io.IOException ignored) { }
        if (queue != null) queue.stop();
        if (fido != null) fido.stop();
        if (ca != null) ca.stop();
        if (scrap != null) scrap.stop();
    }

    @Test
    public void launch() throws Exception {
        WebViewActivity main = start(bank, appIron);
        SHWebView webView = main.findViewById(R.id.webView);
        say("page loaded: " + shadowOf(webView).getLastLoadedUrl());
        say("screenshot: " + screenshot(main, new File("target/screenshots/launch.png")));

        for (String command : bridgeCommands()) {
            say("bridge → " + command);
            List<String> callbacks = bridge(main, command);
            for (String callback : callbacks) {
                say("callback ← " + callback);
            }
            boolean opened = false;
            for (ShadowActivity.IntentForResult started; (started = shadowOf(main).getNextStartedActivityForResult()) != null; ) {
                if (started.intent.getComponent() == null) {
                    grantRequested(main); // the permission dialog: the user allows
                } else if (!started.intent.getComponent().getClassName().equals(WebViewActivity.class.getName())) {
                    say("screen opened: " + started.intent.getComponent().getClassName() + " (request " + started.requestCode + ")");
                    opened = true;
                }
            }
            android.app.Dialog alert = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (callbacks.isEmpty() && !opened && alert != null && alert.isShowing() && alert.findViewById(R.id.btnConfirm) != null) {
                // an alert waits for the user: show it, tap 확인 as the user would, and print what the page gets
                say("alert: " + ((android.widget.TextView) alert.findViewById(R.id.tvMessage)).getText() + " — user taps 확인");
                alert.findViewById(R.id.btnConfirm).performClick();
                idle();
                say("callback ← " + shadowOf(webView).getLastLoadedUrl());
            } else if (callbacks.isEmpty() && !opened) say("(no callback)");
            if (ShadowToast.getLatestToast() != null) say("toast: " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
    }

    /**
     * The start as a user goes through it: the launcher intent through the real Application,
     * the permission screen (button, grant, result), IntroActivity's hand-over, and
     * WebViewActivity up to the main page's loadUrl. Returns the running WebViewActivity.
     */
    public static WebViewActivity start(BankServer bank, AppIronServer appIron) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        return start(bank, appIron, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** The same from a given launch of the launcher (e.g. a restart that carries a deep link). */
    public static WebViewActivity start(BankServer bank, AppIronServer appIron, Intent launch) throws Exception {
        pointAtServers();
        Application app = RuntimeEnvironment.getApplication();
        say("application: " + app.getClass().getName());
        android.content.pm.PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
        appIron.register(app.getPackageName(), info.versionName + info.versionCode);
        say("launcher: " + launch.getComponent().getClassName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity intro = Robolectric.buildActivity(launcher, launch).setup().get();
        idle();

        View button = intro.findViewById(R.id.btnPermissionConfirm);
        if (button != null) {
            say("permission screen shown; user taps " + ((android.widget.TextView) button).getText());
            button.performClick();
            grantRequested(intro);
            grantRequested(intro);
        }

        ShadowActivity shadowIntro = shadowOf(intro);
        Intent next = shadowIntro.getNextStartedActivity();
        if (next == null) throw new IllegalStateException("IntroActivity started nothing");
        say("intro → " + next.getComponent().getClassName() + " (intro finishing: " + intro.isFinishing() + ")");

        WebViewActivity main = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
        say("notice check: " + AppDefine.MsgPopUrl + " → no notice window");
        say("Quavifen flag QUAVIFEN_CHK = " + XApplication.getInstance().getPreference().getString("QUAVIFEN_CHK", ""));
        SHWebView webView = main.findViewById(R.id.webView);
        ShadowWebView shadowWebView = shadowOf(webView);
        waitFor(() -> shadowWebView.getLastLoadedUrl() != null, 30000);
        say("integrity check: APPIRON_SESSIONID=" + XApplication.getGlobalData("APPIRON_SESSIONID"));
        return main;
    }

    static ShadowActivity.PermissionsRequest answered;

    /**
     * AppDefine reads the ports once per class loader; an earlier test class may have run it
     * against other servers. Chooses the LOCAL server type again, as IntroActivity.changeServer
     * does, with the addresses derived from it.
     */
    static void pointAtServers() {
        AppDefine.NetworkDomainDefine local = AppDefine.NetworkDomainDefine.LOCAL;
        AppDefine.SERVER_TYPE = local;
        AppDefine.DOMAIN = local.getDomain();
        AppDefine.AppIronServer = local.getAppIron();
        AppDefine.CertServer = local.getCert();
        AppDefine.CertServerPort = local.getCertPort();
        AppDefine.PortSipServer = local.getPortSipServer();
        AppDefine.PortSipPort = local.getPortSipPort();
        AppDefine.PushServer = local.getPushServer();
        AppDefine.FidoSiteUrlId = local.getFidoSiteUrlId();
        AppDefine.QueueProtocol = local.getQueueProtocol();
        AppDefine.QueueHost = local.getQueueHost();
        AppDefine.QueuePort = local.getQueuePort();
        AppDefine.MsgPopUrl = AppDefine.DOMAIN + "/notice.json";
        AppDefine.QuavifenChk = AppDefine.DOMAIN + "/quavifen.json";
        AppDefine.finCertUrl = AppDefine.DOMAIN + "/fincert";
    }

    /** Answers the last permission request as the user would: grants all, then delivers the result. */
    static void grantRequested(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answered) return;
        answered = request;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        say("permissions " + request.requestCode + " granted: " + Arrays.toString(request.requestedPermissions));
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        idle();
    }

    /**
     * Hands one command to the page's bridge on a JavaBridge thread, as WebView does,
     * then runs the main looper one task at a time and collects each javascript: URL loaded.
     */
    public static List<String> bridge(WebViewActivity main, String json) throws Exception {
        SHWebView webView = main.findViewById(R.id.webView);
        ShadowWebView shadowWebView = shadowOf(webView);
        Object hybrid = shadowWebView.getJavascriptInterface("hybrid");
        Method nativeCall = hybrid.getClass().getMethod("nativeCall", String.class);
        if (XApplication.isSplash) {
            // The page's first call comes after it has loaded, when the splash has run its frames.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        }
        // WebView calls the page's interface on its "JavaBridge" thread, a looper thread of its own
        // and it keeps running, so the replies to requests made on it (NetworkLoader's handler) come back there.
        HandlerThread bridgeThread = new HandlerThread("JavaBridge");
        bridgeThread.start();
        java.util.concurrent.atomic.AtomicBoolean running = new java.util.concurrent.atomic.AtomicBoolean(true);
        new Handler(bridgeThread.getLooper()).post(() -> {
            try {
                nativeCall.invoke(hybrid, json);
            } catch (Exception e) {
                say("bridge error: " + e);
            }
            running.set(false);
        });

        List<String> callbacks = new ArrayList<>();
        String last = shadowWebView.getLastLoadedUrl();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 15000;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            if (!looper.isIdle()) {
                looper.runOneTask();
                quietSince = System.currentTimeMillis();
            } else {
                Thread.sleep(20);
            }
            String url = shadowWebView.getLastLoadedUrl();
            if (url != null && !url.equals(last)) {
                last = url;
                if (url.startsWith("javascript:")) callbacks.add(url);
            }
            if (!running.get() && !callbacks.isEmpty()
                    && System.currentTimeMillis() - quietSince > 500) break;
            if (!running.get() && System.currentTimeMillis() - quietSince > 3000) break;
        }
        return callbacks;
    }

    /** Draws the activity's window into a PNG. */
    static File screenshot(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        int width = decor.getWidth() > 0 ? decor.getWidth() : 480;
        int height = decor.getHeight() > 0 ? decor.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsoluteFile();
    }

    /** -Dbridge: one JSON object, a JSON array of them, or JSON lines; -Dbridge.file: JSON lines. */
    static List<String> bridgeCommands() throws Exception {
        List<String> lines = new ArrayList<>();
        String inline = System.getProperty("bridge");
        if (inline != null && !inline.trim().isEmpty()) {
            String text = inline.trim();
            if (text.startsWith("[")) {
                org.json.JSONArray array = new org.json.JSONArray(text);
                for (int i = 0; i < array.length(); i++) lines.add(array.get(i).toString());
            } else {
                lines.addAll(Arrays.asList(text.split("\\r?\\n")));
            }
        }
        String file = System.getProperty("bridge.file");
        if (file != null && !file.isEmpty()) {
            lines.addAll(Files.readAllLines(new File(file).toPath(), StandardCharsets.UTF_8));
        }
        lines.removeIf(l -> l.trim().isEmpty());
        return lines;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background threads post to it). */
    public static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new IllegalStateException("timed out");
            idle();
            Thread.sleep(20);
        }
    }

    public static void say(String line) {
        System.out.println("[launch] " + line);
    }
}
