package com.dalleria.oms.asm.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * The ASM's own store: the device secret that is part of every wrap key, and the registrations
 * (key id to app id) that GetRegistrations reports.
 */
public class SecureStore {

    private static SecureStore instance;
    private final SharedPreferences prefs;

    private SecureStore(Context context) {
        prefs = context.getSharedPreferences("oms_asm_store", Context.MODE_PRIVATE);
    }

    public static synchronized SecureStore getInstance(Context context) {
        if (instance == null) instance = new SecureStore(context.getApplicationContext());
        return instance;
    }

    /** Clears the registrations (a fresh install of the authenticators). */
    public void initDefaultData() {
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith("reg:")) editor.remove(key);
        }
        editor.apply();
    }

    public String getDeviceSecret() {
        return prefs.getString("device_secret", null);
    }

    public void setDeviceSecret(String secret) {
        prefs.edit().putString("device_secret", secret).apply();
    }

    public void addRegistration(String keyId, String appId) {
        prefs.edit().putString("reg:" + keyId, appId).apply();
    }

    public void removeRegistration(String keyId) {
        prefs.edit().remove("reg:" + keyId).apply();
    }

    /** Key ids registered for an app. */
    public List<String> getRegistrations(String appId) {
        List<String> keyIds = new ArrayList<>();
        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith("reg:") && appId.equals(prefs.getString(key, null))) keyIds.add(key.substring(4));
        }
        return keyIds;
    }
}
