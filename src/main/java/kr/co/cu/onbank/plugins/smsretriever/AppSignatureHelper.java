/*
 * Computes the 11-character app hash that SMS Retriever looks for, one per signing certificate.
 * For each certificate it hashes the package name and the signature string, separated by a space,
 * with SHA-256. It keeps the first 9 bytes and Base64-encodes them. getAppSignatures joins the
 * results with commas.
 */
package kr.co.cu.onbank.plugins.smsretriever;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import kr.co.cu.commonmodule.utils.LogUtil;

/**
 * SMS Retriever 가 문자에서 찾는 앱 해시(11자): SHA-256("패키지명 서명") 의 앞 9바이트를 Base64 로 적는다.
 */
public class AppSignatureHelper extends ContextWrapper {

    private static final String TAG = AppSignatureHelper.class.getSimpleName();
    private static final int NUM_HASHED_BYTES = 9;
    /**
     * 9 bytes encode to exactly 12 Base64 characters without padding; the hash keeps the first 11.
     */
    private static final int NUM_BASE64_CHAR = 11;

    public AppSignatureHelper(Context context) {
        super(context);
    }

    /** 앱 서명들의 해시, 쉼표로 구분. 서명을 읽지 못하면 "" */
    public String getAppSignatures() {
        StringBuilder hashes = new StringBuilder();
        try {
            String packageName = getPackageName();
            Signature[] signatures = getPackageManager()
                    .getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            // A null signature array yields "".
            if (signatures == null) return "";
            for (Signature signature : signatures) {
                String hash = hash(packageName, signature.toCharsString());
                // Signatures whose hash failed are skipped, and a comma is written only between
                // kept hashes.
                if (hash != null) {
                    if (hashes.length() > 0) hashes.append(',');
                    hashes.append(hash);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package is logged and the method returns whatever was built, which is ""
            // here.
            LogUtil.e(TAG, "Unable to find package to obtain hash.", e);
        }
        return hashes.toString();
    }

    private static String hash(String packageName, String signature) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update((packageName + " " + signature).getBytes(StandardCharsets.UTF_8));
            byte[] hashSignature = Arrays.copyOfRange(digest.digest(), 0, NUM_HASHED_BYTES);
            // NO_PADDING and NO_WRAP keep the output to plain Base64 characters with no trailing
            // "=" or newline.
            String base64Hash = Base64.encodeToString(hashSignature, Base64.NO_PADDING | Base64.NO_WRAP);
            return base64Hash.substring(0, NUM_BASE64_CHAR);
        } catch (NoSuchAlgorithmException e) {
            LogUtil.e(TAG, "hash:NoSuchAlgorithm", e);
        }
        return null;
    }
}
