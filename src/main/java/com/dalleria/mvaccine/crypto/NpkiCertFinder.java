/*
 * Gathers user certificates from the provider folders under /sdcard/NPKI on external storage, with
 * an optional filter against a KSHsmNet policy list. Both public finders first compare the storage
 * state with a decoded string and throw CryptoException on a mismatch. They then create the folder
 * tree with ensureNpkiDirectories, walk every entry of the NPKI root, and collect CertificateInfo
 * objects from each entry's USER folder through listDir. findCerts then re-reads files from each
 * certificate's source path, keeps only those that matchesPolicy accepts, and wraps them in new
 * CertificateInfo objects.
 */
package com.dalleria.mvaccine.crypto;

import android.os.Environment;

import com.solrelia.smartmedic.core.AutoConnections;

import java.io.UnsupportedEncodingException;

/**
 * NPKI(공동인증서) 디렉터리(/sdcard/NPKI)에서 사용자 인증서를 모아오는 역할.
 * {@link KSHsmNet} 의 정책 목록으로 인증서를 걸러낼 수도 있다.
 */
public final class NpkiCertFinder implements CryptoComponent {
    /**
     * 현재 마운트된 external storage 에서 사용자 인증서를 찾아 반환한다 (정책 필터 없이).
     */
    public static java.util.Vector listUserCerts() throws CryptoException {
        String state = Environment.getExternalStorageState();
        // The state check runs before any file access, so nothing is created or read while the
        // state does not match.
        if (!state.equals(Strings.decode((Object) ""))) {
            throw new CryptoException(AutoConnections.decode(""));
        }
        // The tree is created before the root is listed, so each provider folder made here is
        // among the entries walked below.
        ensureNpkiDirectories();
        java.util.Vector certs = new java.util.Vector();
        java.util.Vector kt = new java.util.Vector();
        java.io.File npkiRoot = new java.io.File("/sdcard/NPKI");
        String[] roots = npkiRoot.list();
        int idx = 0;
        while (idx < roots.length) {
            // Each root entry gives a path of the form decoded prefix + entry + "/USER", so an
            // entry "KICA" yields prefix + "KICA/USER".
            String userDir = Strings.decode((Object) "") + roots[idx] + "/"
                    + "USER";
            // listDir returns an empty vector for a missing folder, so a root entry without a USER
            // folder adds nothing.
            java.util.Vector dirCerts = listDir(userDir);
            int j = 0;
            while (j < dirCerts.size()) {
                certs.addElement(dirCerts.elementAt(j));
                j++;
            }
            idx++;
        }
        // Results follow the root listing order, then each folder's listing order, and duplicates
        // are kept.
        return certs;
    }

    /**
     * 현재 마운트된 external storage 의 NPKI 디렉터리에서 정책과 일치하는 인증서만 찾아 반환한다.
     */
    public static java.util.Vector findCerts(KSHsmNet hsm) throws CryptoException {
        String state = Environment.getExternalStorageState();
        if (!state.equals(AutoConnections.decode(""))) {
            throw new CryptoException(Strings.decode((Object) ""));
        }
        ensureNpkiDirectories();
        java.util.Vector certs = new java.util.Vector();
        java.util.Vector finalCerts = new java.util.Vector();
        java.util.Vector filteredCerts = new java.util.Vector();
        java.io.File npkiRoot = new java.io.File("/sdcard/NPKI");
        String[] roots = npkiRoot.list();
        int idx = 0;
        while (idx < roots.length) {
            String userDir = AutoConnections.decode("") + roots[idx] + "/"
                    + "USER";
            java.util.Vector dirCerts = listDir(userDir);
            int j = 0;
            while (j < dirCerts.size()) {
                certs.addElement(dirCerts.elementAt(j));
                j++;
            }
            idx++;
        }

        int fileIdx = 0;
        while (fileIdx < certs.size()) {
            CertificateInfo cert = (CertificateInfo) certs.elementAt(fileIdx);
            // The source path is the per-certificate subfolder that listDir recorded, and both
            // files below are read relative to it.
            String dirPath = cert.getSourcePath();
            try {
                // 정책 검사에 쓰는 파일과 결과에 담는 파일은 서로 다르다.
                if (matchesPolicy(ByteUtil.readFile(dirPath + Strings.decode((Object) "")), hsm)) {
                    CertificateInfo info = new CertificateInfo(
                            ByteUtil.readFile(dirPath + AutoConnections.decode("")), dirPath);
                    filteredCerts.addElement(info);
                }
            } catch (Exception ka) {
                ka.printStackTrace();
            }
            fileIdx++;
        }
        return filteredCerts;
    }

    /**
     * 인증서 바이트에서 얻은 값을 ';' 로 나뉜 정책 목록 항목과 대조해 매칭되는지 확인.
     * 정책이 하나도 없으면 항상 매칭으로 본다.
     */
    private static boolean matchesPolicy(byte[] certData, KSHsmNet hsm) throws CryptoException, UnsupportedEncodingException {
        int numOfPolicy = hsm.getNumberOfPolicy();
        LogUtil.log(Strings.decode((Object) "") + numOfPolicy);
        // With zero policies the check returns before the certificate is parsed, so every
        // certificate passes, even unparseable data.
        if (numOfPolicy == 0) {
            return true;
        }
        ConfigFile cfg = new ConfigFile(certData);
        byte[] caList222 = cfg.body.policy.value;
        // The certificate's alt name value gets a decoded suffix and must then equal a policy's
        // name part exactly.
        String targetAltName = cfg.getAltNameValue() + AutoConnections.decode("");
        byte[][] policyList = hsm.getAcceptablelist();
        int i = 0;
        while (i < numOfPolicy) {
            int eqIdx = 0;
            // The loop finds the first ';' (byte 59), and only that one splits the entry. For
            // "abc;XYZ" eqIdx becomes 3, giving the name "abc" and the three-byte CA part "XYZ",
            // and any later ';' stays in the CA part.
            while (eqIdx < policyList[i].length) {
                if (policyList[i][eqIdx] == 59) {
                    break;
                }
                eqIdx++;
            }
            byte[] altNameBytes = new byte[eqIdx];
            byte[] caListBytes = new byte[policyList[i].length - eqIdx - 1];
            System.arraycopy(policyList[i], 0, altNameBytes, 0, eqIdx);
            System.arraycopy(policyList[i], eqIdx + 1, caListBytes, 0,
                    policyList[i].length - eqIdx - 1);
            String altName = new String(altNameBytes);
            // An entry matches only when both its name and its CA bytes match, and the first such
            // entry returns true.
            if (altName.compareTo(targetAltName) == 0) {
                if (ByteUtil.bytesEqual(caListBytes, caList222)) {
                    return true;
                }
            }
            i++;
        }
        // This is reached only when no policy entry matches both parts.
        return false;
    }

    /**
     * NPKI 루트·하위 디렉터리(KISA/zenbevex/SignKorea/KICA/CrossCert/TradeSign/NCASign)가
     * 없으면 만든다.
     */
    public static void ensureNpkiDirectories() {
        java.io.File f1 = new java.io.File("/sdcard/NPKI");
        // mkdir makes a single level, so each parent must be created before its USER child.
        if (!f1.exists()) {
            f1.mkdir();
        }
        java.io.File f2 = new java.io.File("/sdcard/NPKI/KISA");
        if (!f2.exists()) {
            f2.mkdir();
        }
        java.io.File f3 = new java.io.File("/sdcard/NPKI/zenbevex");
        if (!f3.exists()) {
            f3.mkdir();
        }
        java.io.File f4 = new java.io.File("/sdcard/NPKI/zenbevex/USER");
        if (!f4.exists()) {
            f4.mkdir();
        }
        java.io.File f5 = new java.io.File("/sdcard/NPKI/SignKorea");
        if (!f5.exists()) {
            f5.mkdir();
        }
        java.io.File f6 = new java.io.File("/sdcard/NPKI/SignKorea/USER");
        if (!f6.exists()) {
            f6.mkdir();
        }
        java.io.File f7 = new java.io.File("/sdcard/NPKI/KICA");
        if (!f7.exists()) {
            f7.mkdir();
        }
        java.io.File f8 = new java.io.File("/sdcard/NPKI/KICA/USER");
        if (!f8.exists()) {
            f8.mkdir();
        }
        java.io.File f9 = new java.io.File("/sdcard/NPKI/CrossCert");
        if (!f9.exists()) {
            f9.mkdir();
        }
        java.io.File f10 = new java.io.File("/sdcard/NPKI/CrossCert/USER");
        if (!f10.exists()) {
            f10.mkdir();
        }
        java.io.File f11 = new java.io.File("/sdcard/NPKI/TradeSign");
        if (!f11.exists()) {
            f11.mkdir();
        }
        java.io.File f12 = new java.io.File("/sdcard/NPKI/TradeSign/USER");
        if (!f12.exists()) {
            f12.mkdir();
        }
        java.io.File f13 = new java.io.File("");
        if (!f13.exists()) {
            f13.mkdir();
        }
        java.io.File f14 = new java.io.File("/sdcard/NPKI/NCASign/USER");
        if (!f14.exists()) {
            f14.mkdir();
        }
    }

    /**
     * 지정한 디렉터리 하위의 각 서브디렉터리에서 인증서 파일을 읽어
     * CertificateInfo 로 누적한다. 읽지 못한 항목은 건너뛴다.
     */
    public static java.util.Vector listDir(String dir) {
        java.util.Vector result = new java.util.Vector();
        java.io.File dirFile = new java.io.File(dir);
        // A missing folder yields an empty vector.
        if (dirFile.exists()) {
            String[] subDir = dirFile.list();
            int total = subDir.length;
            int i = 0;
            while (i < total) {
                // Every child of the folder is treated as a certificate folder, and the file read
                // is the child path plus a decoded suffix.
                String path = dir + "/" + subDir[i];
                try {
                    byte[] dummy = ByteUtil.readFile(path + Strings.decode((Object) ""));
                    byte[] pubBuf = dummy;
                    CertificateInfo cert = new CertificateInfo(pubBuf, path);
                    result.addElement(cert);
                } catch (Exception e) {
                    System.out.println(e);
                }
                i++;
            }
        }
        return result;
    }
}
