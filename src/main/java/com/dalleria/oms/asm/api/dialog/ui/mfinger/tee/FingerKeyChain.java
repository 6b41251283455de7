/*
 * Deletes a fingerprint key from the Android Keystore under the alias formed by base64url-encoding
 * its key handle. Any failure, such as a failure to load the store, is only logged, so callers get
 * no error.
 */
package com.dalleria.oms.asm.api.dialog.ui.mfinger.tee;

import com.dalleria.common.logger.OnePassLogger;
import com.priretec.fido.uaf.util.Base64URLHelper;

import java.security.KeyStore;

/**
 * The fingerprint keys in the Android Keystore, one alias per key handle (its base64url).
 */
public class FingerKeyChain implements TEE {

    private static final String TAG = "FingerKeyChain";

    @Override
    public void removeKey(byte[] keyHandle) {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            keyStore.deleteEntry(Base64URLHelper.encodeToString(keyHandle));
        } catch (Exception e) {
            OnePassLogger.e(TAG, "removeKey", String.valueOf(e.getMessage()));
        }
    }
}
