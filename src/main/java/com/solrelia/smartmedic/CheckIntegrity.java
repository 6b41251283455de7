package com.solrelia.smartmedic;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.security.MessageDigest;

// Integrity of the engine's files: a file against its signature file (the file's SHA-256 in hex),
// and the installed engine files against the checksum list in the files directory.
public final class CheckIntegrity {
    public static final String CHECKSUM_FILE = "smartmedic.md5";

    public static boolean verifyIntegrity(Context context, String filePath, String sigPath, boolean legacy) {
        try (BufferedReader in = new BufferedReader(new FileReader(sigPath))) {
            String expected = in.readLine();
            String actual = hash(new File(filePath), "SHA-256");
            return expected != null && actual != null && expected.trim().equalsIgnoreCase(actual);
        } catch (Exception e) {
            return false;
        }
    }

    // Each line of the checksum list is "md5 relative-path"; a missing list fails only a strict check.
    public static boolean verify(Context context, boolean strict) throws Exception {
        File list = new File(context.getFilesDir(), CHECKSUM_FILE);
        if (!list.isFile()) {
            return !strict;
        }
        try (BufferedReader in = new BufferedReader(new FileReader(list))) {
            for (String line; (line = in.readLine()) != null; ) {
                String[] f = line.trim().split("\\s+", 2);
                if (f.length < 2) {
                    continue;
                }
                String actual = hash(new File(context.getFilesDir(), f[1]), "MD5");
                if (!f[0].equalsIgnoreCase(actual)) {
                    return false;
                }
            }
        }
        return true;
    }

    static String hash(File file, String algorithm) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance(algorithm);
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
