/*
 * Stores certificates and their encrypted private keys under NPKI in the app's files directory.
 * Each certificate gets one directory, named by the lowercase hex SHA-1 of its DER, so saving the
 * same certificate again writes into the same directory. getInstance must be called first: it
 * keeps one shared instance and resets the store directory from the library's application context
 * on every call. Listing, saving, deleting and password change all find a certificate's directory
 * through that same hash.
 */
package com.dalleria.ksw;

import android.content.Context;

import com.dalleria.crypto.KSHex;
import com.dalleria.crypto.KSPkcs8Util;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.ArrayList;

/**
 * 인증서 저장소: 앱 저장 공간의 NPKI 폴더 아래 인증서마다 한 폴더
 * (signCert.der, signPri.key, 있으면 kmCert.der, kmPri.key).
 */
public final class RSKSWCertManager {
    private static final String STORE_DIR = "NPKI";
    private static final String SIGN_CERT = "signCert.der";
    private static final String SIGN_KEY = "signPri.key";
    private static final String KM_CERT = "kmCert.der";
    private static final String KM_KEY = "kmPri.key";

    private static RSKSWCertManager instance;

    private File storeDir;
    /** 저장 매체 (8: 앱 저장 공간, 이 저장소가 가진 유일한 매체) */
    private int certSavingMode = 8;


    public static synchronized RSKSWCertManager getInstance(Context ctx) {
        // Called first so that RSKSWLibrary.appContext is set from ctx before it is read below.
        RSKSWLibrary.getInstance(ctx);
        if (instance == null) {
            instance = new RSKSWCertManager();
        }
        // Reassigned on every call, so the directory always follows the most recently stored
        // application context.
        instance.storeDir = new File(RSKSWLibrary.appContext.getFilesDir(), STORE_DIR);
        return instance;
    }

    public static int getLibraryState(Context ctx) {
        RSKSWLibrary.getInstance(ctx);
        return RSKSWLibrary.getLibraryState(RSKSWLibrary.appContext);
    }

    public void setCertSavingMode(int mode) {
        certSavingMode = mode;
    }

    public int getCertSavingMode() {
        return certSavingMode;
    }

    /** 저장된 인증서 목록. 읽을 수 없는 폴더는 건너뛴다. */
    public ArrayList<RSKSWCertificate> getArrCert() throws RSKSWException {
        ArrayList<RSKSWCertificate> list = new ArrayList<RSKSWCertificate>();
        // listFiles gives null when the directory does not exist yet, such as before any save, and
        // that yields an empty list.
        File[] dirs = storeDir.listFiles();
        if (dirs == null) {
            return list;
        }
        for (File dir : dirs) {
            // A directory missing either file, or holding a certificate that fails to parse, is
            // logged and skipped, so one bad entry does not empty the whole list.
            try {
                list.add(new RSKSWCertificate(RSKSWUtils.readFile(new File(dir, SIGN_CERT).getPath()),
                        RSKSWUtils.readFile(new File(dir, SIGN_KEY).getPath())));
            } catch (IOException | RSKSWException e) {
                RSKSWLog.printStackTrace(e);
            }
        }
        return list;
    }

    public boolean saveCert(byte[] cert, byte[] key) throws IOException {
        return saveCert(cert, key, null, null);
    }

    /** 인증서와 개인키 (있으면 KM 인증서와 키) 를 저장한다. 같은 인증서는 덮어쓴다. */
    public boolean saveCert(byte[] cert, byte[] key, byte[] kmCert, byte[] kmKey) throws IOException {
        if (cert == null || key == null) {
            return false;
        }
        try {
            // The certificate is parsed only to validate it; the key is not checked against any
            // password. A bad certificate returns false before anything is written.
            new RSKSWCertificate(cert, key);
        } catch (RSKSWException e) {
            return false;
        }
        File dir = dirOf(cert);
        // The directory may already exist from an earlier save of the same certificate, in which
        // case its files are replaced.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException(dir.getPath());
        }
        write(new File(dir, SIGN_CERT), cert);
        write(new File(dir, SIGN_KEY), key);
        // The KM pair is written only when both are given. A save without them leaves any KM files
        // from an earlier save in place.
        if (kmCert != null && kmKey != null) {
            write(new File(dir, KM_CERT), kmCert);
            write(new File(dir, KM_KEY), kmKey);
        }
        return true;
    }

    /** 인증서와 키 파일을 지운다. */
    public boolean deleteCert(RSKSWCertificate cert) throws RSKSWException {
        // The directory is found by hashing the certificate bytes, so these must be the same bytes
        // that were saved. Files are deleted first because File.delete removes only empty
        // directories. Individual results are ignored and only the directory removal decides the
        // return value.
        File dir = dirOf(cert.getCertData());
        File[] files = dir.listFiles();
        if (files == null) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_DELETE_CERT_FAILED);
        }
        for (File f : files) {
            f.delete();
        }
        return dir.delete();
    }

    /**
     * 개인키를 새 비밀번호로 다시 암호화해 저장한다. 새 비밀번호는 RSKSWUtils.isValidPassword 규칙을 따라야 하고,
     * 기존 비밀번호가 틀리면 RSKSW_ERR_INVALID_PASSWORD.
     */
    public void changePassword(RSKSWCertificate cert, byte[] oldPassword, byte[] newPassword) throws RSKSWException {
        // Checked before the old key is decrypted, so a rejected new password stops the change
        // before any work is done.
        RSKSWUtils.isValidPassword(newPassword);
        KSPkcs8Util p8 = new KSPkcs8Util();
        // The key is decrypted with the old password and re-encrypted with the new one. Only
        // signPri.key is replaced; the passed RSKSWCertificate still holds the old key bytes.
        byte[] newKey = p8.encrypt(p8.decrypt(cert.getKeyData(), oldPassword), newPassword);
        try {
            write(new File(dirOf(cert.getCertData()), SIGN_KEY), newKey);
        } catch (IOException e) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_CHANGE_PASSWORD_FAILED);
        }
    }

    private File dirOf(byte[] cert) {
        try {
            return new File(storeDir, KSHex.encodeLower(MessageDigest.getInstance("SHA-1").digest(cert)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * An existing file is deleted before saveFile writes the new content; the result of that
     * delete is not checked.
     */
    private static void write(File file, byte[] data) throws IOException {
        if (file.exists()) {
            file.delete();
        }
        RSKSWUtils.saveFile(file.getPath(), data);
    }
}
