/*
 * Gives the ASM store a device secret of 32 random bytes in Base64, created only when none is
 * stored.
 */
package com.dalleria.oms.asm.install;

import android.content.Context;
import android.util.Base64;

import com.dalleria.oms.asm.store.SecureStore;

import java.security.SecureRandom;

/**
 * Creates the device secret of the ASM's key wrapping, once.
 */
public class KeyStoreInstaller {

    public static void install(Context context) {
        SecureStore store = SecureStore.getInstance(context);
        // Returning here keeps an existing secret across repeated calls.
        if (store.getDeviceSecret() != null) return;
        byte[] secret = new byte[32];
        new SecureRandom().nextBytes(secret);
        store.setDeviceSecret(Base64.encodeToString(secret, Base64.NO_WRAP));
    }
}
