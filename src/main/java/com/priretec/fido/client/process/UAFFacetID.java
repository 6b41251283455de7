/*
 * Derives the facet id from the first signing certificate of the running package.
 */
package com.priretec.fido.client.process;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.security.MessageDigest;

/**
 * The app's UAF facet id (FIDO AppID and Facet spec, Android):
 * "android:apk-key-hash:" and the base64 SHA-1 of the app's signing certificate.
 */
public class UAFFacetID {

    @SuppressWarnings("deprecation")
    public static String getFacetID(Context context) throws PackageManager.NameNotFoundException {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        // A package without signatures is reported as NameNotFoundException, so callers handle one
        // checked exception.
        if (info.signatures == null || info.signatures.length == 0) {
            throw new PackageManager.NameNotFoundException(context.getPackageName());
        }
        Signature signature = info.signatures[0];
        try {
            byte[] hash = MessageDigest.getInstance("SHA-1").digest(signature.toByteArray());
            // NO_WRAP and NO_PADDING give one line with no trailing '='; a 20-byte SHA-1 becomes
            // 27 Base64 characters.
            return "android:apk-key-hash:" + Base64.encodeToString(hash, Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (Exception e) {
            // A digest failure is rethrown as the same exception type, keeping only its message.
            throw new PackageManager.NameNotFoundException(e.getMessage());
        }
    }
}
