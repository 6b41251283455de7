/*
 * Drives the scan of newly installed apps from start to end. After the startup provider and the
 * app have started, three apps are installed through TestDevice and a package-added broadcast is
 * sent for each. The signature list gets one extra line holding the SHA-256 of a file's bytes. The
 * known-bad package should therefore be caught by its name, the renamed app by its APK file's
 * content, and the clean app by neither. The test collects BgRtCheck starts until two arrive,
 * checks which packages they name, and then expects the app's exit to have removed every
 * ScanReceiver.
 */
package com.WellaVik.mVaccine.b2b2c.receiver;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import androidx.startup.InitializationProvider;

import com.WellaVik.mVaccine.b2b2c.activity.BgRtCheck;
import com.solrelia.smartmedic.core.TestDevice;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import kr.co.cu.onbank.AppLauncher;
import kr.co.cu.onbank.view.WebViewActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Apps installed while the bank app runs are scanned (the ScanReceiver that the app's start registers ->
// OnInstallWorker -> InstallThread -> engine): a known-bad package or APK file raises the real-time
// alert, a clean app none; the app's exit unregisters the receiver. One test, as WorkManager is started
// once per process.
@RunWith(RobolectricTestRunner.class)
public class ScanReceiverTest {

    @BeforeClass
    public static void startServers() throws Exception {
        AppLauncher.startServers();
    }

    @AfterClass
    public static void stopServers() {
        AppLauncher.stopServers();
    }

    @Test
    public void appsInstalledWhileTheAppRunsAreScannedUntilItsExit() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the platform starts the manifest's startup provider, which starts WorkManager
        Robolectric.setupContentProvider(InitializationProvider.class, "kr.co.cu.onbank.androidx-startup");
        WebViewActivity main = AppLauncher.start(AppLauncher.bank, AppLauncher.appIron);
        // Clears the starts from the launch, so that only alert screens are counted below.
        shadowOf(app).clearNextStartedActivities();
        byte[] badFile = "a known-bad test file".getBytes("UTF-8");
        File apk = new File(app.getCacheDir(), "renamed.apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(badFile);
        }
        StringBuilder hash = new StringBuilder();
        // Lowercase hex with two digits per byte, so a byte of 0x0a becomes "0a".
        for (byte b : MessageDigest.getInstance("SHA-256").digest(badFile)) {
            hash.append(String.format("%02x", b));
        }
        // One tab-separated line (kind, hash, name); the alert for a match reports the name part,
        // here "Test.BadFile".
        TestDevice.signatures(app, "malware\t" + hash + "\tTest.BadFile");
        TestDevice.install(app, "com.example.clean", null);
        TestDevice.install(app, TestDevice.BAD_PACKAGE, null);
        // Installed with the path of the APK file, so only the file's hash can match; the package
        // name itself matches no signature.
        TestDevice.install(app, "com.example.renamed", apk.getPath());

        for (String pkg : new String[]{"com.example.clean", TestDevice.BAD_PACKAGE, "com.example.renamed"}) {
            app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        }
        List<String> alerts = new ArrayList<>();
        // Each poll takes at most one recorded start, and any start other than BgRtCheck fails the
        // test at once; the wait ends when two alerts have been collected.
        assertTrue(TestDevice.await(() -> {
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                assertEquals(BgRtCheck.class.getName(), started.getComponent().getClassName());
                // Bundle.toString renders the extras, and the checks below search that text for
                // "package : name".
                alerts.add(String.valueOf(started.getExtras()));
            }
            return alerts.size() == 2;
        }));
        String all = alerts.toString();
        assertTrue(all, all.contains(TestDevice.BAD_PACKAGE + " : " + TestDevice.BAD_NAME));
        assertTrue(all, all.contains("com.example.renamed : Test.BadFile"));
        assertTrue(all, !all.contains("com.example.clean"));

        // After the exit, no registered receiver may be a ScanReceiver.
        main.exitApp();
        for (ShadowApplication.Wrapper registered : shadowOf(app).getRegisteredReceivers()) {
            assertFalse(registered.broadcastReceiver instanceof ScanReceiver);
        }
    }
}
