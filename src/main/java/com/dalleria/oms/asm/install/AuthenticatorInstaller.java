/*
 * Writes the three authenticator entries into the key registry at indices 0, 1 and 2, each an
 * object holding its AAID and user verification value.
 */
package com.dalleria.oms.asm.install;

import android.content.Context;

import com.dalleria.oms.auth.registry.KeyRegistryHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Installs the software authenticators: index 0 PIN (user verification 4), 1 fingerprint (2),
 * 2 pattern (128), each with its AAID.
 */
public class AuthenticatorInstaller {

    public static final String AAID_PIN = "0012#0004";
    public static final String AAID_FINGERPRINT = "0012#0002";
    public static final String AAID_PATTERN = "0012#0080";

    public static void install(Context context) {
        KeyRegistryHelper registry = KeyRegistryHelper.getInstance(context);
        // The two arrays are parallel: position i gives index i its AAID and its verification
        // value.
        String[] aaids = {AAID_PIN, AAID_FINGERPRINT, AAID_PATTERN};
        int[] methods = {4, 2, 128};
        try {
            // Indices must stay contiguous from 0, since GetInfo stops at the first missing index.
            // Indices 0 and 1 must also stay PIN and fingerprint to match the stage handler.
            for (int i = 0; i < aaids.length; i++) {
                JSONObject authenticator = new JSONObject();
                authenticator.put("aaid", aaids[i]);
                authenticator.put("userVerification", methods[i]);
                registry.putAuthenticator(i, authenticator);
            }
        } catch (JSONException e) {
            // JSON errors become an unchecked exception.
            throw new IllegalStateException(e);
        }
    }
}
