package com.solrelia.smartmedic;

import android.content.Context;
import android.os.Process;

import com.solrelia.smartmedic.core.SmartMedicJni;
import com.solrelia.smartmedic.core.SmartMedicNative;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.locks.ReentrantLock;

// Start of the engine: loads its native library and holds the engine-wide settings.
public final class SmartMedic {
    public static String libraryPath = "";
    public static final ReentrantLock lock = new ReentrantLock();
    public static boolean licenseCheck = true;
    public static boolean inRealtime = false;
    public static boolean updateEnabled = true;
    public static boolean useAppSubDir = false;
    public static boolean useLegacyPath = false;

    // Loads the engine library; without it the engine's Java stand-in (SmartMedicNative) is the engine,
    // ready once its signature list is installed.
    public static void init(Context context) {
        if (SmartMedicJni.loaded && usesLibrary()) {
            return;
        }
        File lib = new File(context.getApplicationInfo().nativeLibraryDir, System.mapLibraryName("smartmedic"));
        if (lib.exists()) {
            SmartMedicJni.loadLibrary(lib.getAbsolutePath());
        } else {
            SmartMedicJni.loaded = SmartMedicNative.hasSignatures(context);
        }
    }

    // True when the engine's native library was loaded (not its Java stand-in).
    public static boolean usesLibrary() {
        return libraryPath.length() > 0;
    }

    // The engine can scan when its library is loaded or, without it, when the engine's signature list is installed.
    public static boolean isAvailable(Context context, boolean checkPattern) {
        if (usesLibrary()) {
            return SmartMedicJni.loaded;
        }
        return !checkPattern || SmartMedicNative.hasSignatures(context);
    }

    public static boolean isUsing64Bit(Context context) {
        return Process.is64Bit();
    }

    // Copies a file shipped in the app's assets into the files directory.
    public static void installFile(Context context, String name) {
        try (InputStream in = context.getAssets().open(name);
             OutputStream out = new FileOutputStream(new File(context.getFilesDir(), name))) {
            copy(in, out);
        } catch (Exception e) {
            VLog.log(null, e.getMessage());
        }
    }

    // Copies the app's native libraries back into the files directory.
    public static void restoreLibs(Context context) {
        File[] libs = new File(context.getApplicationInfo().nativeLibraryDir).listFiles();
        if (libs == null) {
            return;
        }
        for (File lib : libs) {
            try (InputStream in = new FileInputStream(lib);
                 OutputStream out = new FileOutputStream(new File(context.getFilesDir(), lib.getName()))) {
                copy(in, out);
            } catch (Exception e) {
                VLog.log(null, e.getMessage());
            }
        }
    }

    // Moves the files of one directory into another.
    public static void relocateFiles(String oldPath, String newPath) {
        File[] files = new File(oldPath).listFiles();
        if (files == null) {
            return;
        }
        new File(newPath).mkdirs();
        for (File f : files) {
            f.renameTo(new File(newPath, f.getName()));
        }
    }

    private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
    }
}
