// Stand-in for SmartMedic's native engine library (the .so behind SmartMedicJni, which cannot be had).
// It does the engine's checks in plain Java on what it is given: packages and files are matched against
// the signature list the module holds in its files directory (one entry a line: kind, key, name, TAB-separated;
// kind "malware" matches a package name or a file's SHA-256, kind "remote" names a remote-control app,
// kind "whiteem" an emulator model that may run the app).
package com.solrelia.smartmedic.core;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public final class SmartMedicNative {
    public static final String SIGNATURE_FILE = "smartmedic.sig";
    static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk", "/data/adb/magisk"};

    public static boolean hasSignatures(Context context) {
        return new File(context.getFilesDir(), SIGNATURE_FILE).isFile();
    }

    static List<String[]> signatures(Context context, String kind) {
        List<String[]> list = new ArrayList<>();
        File file = new File(context.getFilesDir(), SIGNATURE_FILE);
        if (!file.isFile()) {
            return list;
        }
        try (BufferedReader in = new BufferedReader(new FileReader(file))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] f = line.split("\t");
                if (f.length == 3 && f[0].equals(kind)) {
                    list.add(f);
                }
            }
        } catch (Exception e) {
            return list;
        }
        return list;
    }

    // Name of the threat a package or file is known as, or "" when the signature list has no entry for it.
    public static String checkPackage(Context context, String packageName) {
        for (String[] s : signatures(context, "malware")) {
            if (s[1].equals(packageName)) {
                return s[2];
            }
        }
        return "";
    }

    public static String checkFile(Context context, String path) {
        String hash = sha256(path);
        if (hash == null) {
            return "";
        }
        for (String[] s : signatures(context, "malware")) {
            if (s[1].equalsIgnoreCase(hash)) {
                return s[2];
            }
        }
        return "";
    }

    // Installed packages that the signature list names as remote-control apps; the engine refuses to run without a licence key.
    public static List<String> checkRmAllPkg(Context context, String licenseKey) {
        List<String> found = new ArrayList<>();
        if (licenseKey == null || licenseKey.length() == 0) {
            return found;
        }
        List<PackageInfo> installed = context.getPackageManager().getInstalledPackages(0);
        for (String[] s : signatures(context, "remote")) {
            for (PackageInfo p : installed) {
                if (p.packageName.equals(s[1])) {
                    found.add(p.packageName);
                }
            }
        }
        return found;
    }

    // An emulator the signature list lets through (kind "whiteem", key = the device model).
    public static boolean isWhiteEmDevice(Context context) {
        for (String[] s : signatures(context, "whiteem")) {
            if (s[1].equals(android.os.Build.MODEL)) {
                return true;
            }
        }
        return false;
    }

    // "1" when a su binary or a root manager is on the device, else "0".
    public static String checkRoot() {
        for (String p : SU_PATHS) {
            if (new File(p).exists()) {
                return "1";
            }
        }
        return "0";
    }

    public static boolean verifySignature(String path) {
        File f = new File(path);
        return f.isFile() && f.length() > 0;
    }

    static String sha256(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                md.update(buf, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : md.digest()) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
