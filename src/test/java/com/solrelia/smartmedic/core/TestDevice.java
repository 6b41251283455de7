package com.solrelia.smartmedic.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

// Test helper: the engine's signature list and apps installed on the test device.
public final class TestDevice {
    public static final String BAD_PACKAGE = "com.example.badapp";
    public static final String BAD_NAME = "Test.KnownBad";

    // Writes the module's signature list with a known-bad test entry (and the given extra lines).
    public static void signatures(Context context, String... extra) throws IOException {
        try (FileWriter w = new FileWriter(new File(context.getFilesDir(), SmartMedicNative.SIGNATURE_FILE))) {
            w.write("malware\t" + BAD_PACKAGE + "\t" + BAD_NAME + "\n");
            for (String line : extra) {
                w.write(line + "\n");
            }
        }
    }

    public static PackageInfo install(Context context, String packageName, String apkPath) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.sourceDir = apkPath;
        shadowOf(context.getPackageManager()).installPackage(info);
        return info;
    }

    // Runs the main looper until the condition holds or about ten seconds have passed.
    public static boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
