/*
 * Keeps authenticator entries in the order they were added, and finds one by AAID.
 */
package com.dalleria.wellavik.onepass.sdk.structs;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** The authenticators of the current job list, found by AAID. */
public class AuthenticatorList {

    private final List<AuthenticatorEntry> entries = new ArrayList<>();

    public AuthenticatorList(Context context) {
    }

    public void addEntry(AuthenticatorEntry entry) {
        entries.add(entry);
    }

    public AuthenticatorEntry findAuthenticator(String aaid) {
        for (AuthenticatorEntry entry : entries) {
            // Matches ignoring case and skips entries with a null AAID. The first match wins, and
            // a null query finds nothing.
            if (entry.aaid != null && entry.aaid.equalsIgnoreCase(aaid)) return entry;
        }
        return null;
    }
}
