package com.WellaVik.mVaccine.b2b2c.receiver;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import androidx.startup.InitializationProvider;

import com.WellaVik.mVaccine.b2b2c.activity.BgRtCheck;
import com.solrelia.smartmedic.core.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Newly installed apps are scanned (ScanReceiver -> OnInstallWorker -> InstallThread -> engine): a
// known-bad package or APK file raises the real-time alert, a clean app none. One test, as WorkManager
// is started once per process.
@RunWith(RobolectricTestRunner.class)
public class ScanReceiverTest {

    @Test
    public void newAppsAreScannedAndOnlyKnownBadOnesRaiseTheAlert() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the platform starts the manifest's startup provider, which starts WorkManager
        Robolectric.setupContentProvider(InitializationProvider.class, "kr.co.cu.onbank.androidx-startup");
        byte[] badFile = "a known-bad test file".getBytes("UTF-8");
        File apk = new File(app.getCacheDir(), "renamed.apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(badFile);
        }
        StringBuilder hash = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(badFile)) {
            hash.append(String.format("%02x", b));
        }
        TestDevice.signatures(app, "malware\t" + hash + "\tTest.BadFile");
        TestDevice.install(app, "com.example.clean", null);
        TestDevice.install(app, TestDevice.BAD_PACKAGE, null);
        TestDevice.install(app, "com.example.renamed", apk.getPath());

        for (String pkg : new String[]{"com.example.clean", TestDevice.BAD_PACKAGE, "com.example.renamed"}) {
            new ScanReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        }
        List<String> alerts = new ArrayList<>();
        assertTrue(TestDevice.await(() -> {
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                assertEquals(BgRtCheck.class.getName(), started.getComponent().getClassName());
                alerts.add(String.valueOf(started.getExtras()));
            }
            return alerts.size() == 2;
        }));
        String all = alerts.toString();
        assertTrue(all, all.contains(TestDevice.BAD_PACKAGE + " : " + TestDevice.BAD_NAME));
        assertTrue(all, all.contains("com.example.renamed : Test.BadFile"));
        assertTrue(all, !all.contains("com.example.clean"));
    }
}
