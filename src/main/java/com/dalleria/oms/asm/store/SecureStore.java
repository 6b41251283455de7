package com.dalleria.oms.asm.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalleria.oms.auth.registry.KeyRegistryHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The ASM's own store: the device secret that is part of every wrap key, and the registrations
 * (key id to app id) that GetRegistrations reports. Its entries are the installed authenticators
 * and their keys the registry's (KeyRegistryHelper), as wrapped key handles in Base64; a
 * transaction (begin, commit, close) replaces the wrapped handles of keys it has listed.
 */
public class SecureStore {

    private static SecureStore instance;
    private final SharedPreferences prefs;
    private final KeyRegistryHelper registry;
    /** The keys listed in the open transaction, by key id, and their new wrapped handles. */
    private final Map<String, JSONObject> listed = new LinkedHashMap<>();
    private final Map<String, String> rewrapped = new LinkedHashMap<>();

    private SecureStore(Context context) {
        prefs = context.getSharedPreferences("oms_asm_store", Context.MODE_PRIVATE);
        registry = KeyRegistryHelper.getInstance(context);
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

    public static SecureStore open(Context context) {
        return getInstance(context);
    }

    public void begin() {
        close();
    }

    /** Writes the new wrapped handles of the transaction. */
    public void commit() throws JSONException {
        for (Map.Entry<String, String> handle : rewrapped.entrySet()) {
            JSONObject key = listed.get(handle.getKey());
            key.put("wrapped", handle.getValue());
            registry.putKey(handle.getKey(), key);
        }
        rewrapped.clear();
    }

    /** Ends the transaction; what wasn't committed is dropped. */
    public void close() {
        listed.clear();
        rewrapped.clear();
    }

    /** The authenticator installed at an index, or null. */
    public StoreEntry getEntry(short index) {
        JSONObject authenticator = registry.getAuthenticator(index);
        return authenticator == null ? null : new StoreEntry(authenticator.optString("aaid"));
    }

    /** The installed authenticator of an AAID, or null. */
    public StoreEntry getEntry(String keyName) {
        JSONObject authenticator;
        for (int i = 0; (authenticator = registry.getAuthenticator(i)) != null; i++) {
            if (authenticator.optString("aaid").equals(keyName)) return new StoreEntry(keyName);
        }
        return null;
    }

    /** The wrapped key handles of an authenticator's keys. */
    public String[] listKeys(String keyName) {
        List<String> handles = new ArrayList<>();
        for (JSONObject key : registry.findKeys(keyName)) {
            listed.put(key.optString("keyId"), key);
            handles.add(key.optString("wrapped"));
        }
        return handles.toArray(new String[0]);
    }

    /**
     * The wrapped key handle of an authenticator's key for a user, or null. The registry binds a key
     * to its app and user only (one FIDO client and one Android user here), not to caller or persona.
     */
    public String fetchKey(String keyName, String callerId, String personaId, String userName) {
        for (JSONObject key : registry.findKeys(keyName)) {
            if (key.optString("username").equals(userName)) {
                listed.put(key.optString("keyId"), key);
                return key.optString("wrapped");
            }
        }
        return null;
    }

    /**
     * Takes the new wrapped handle of the listed key whose user name is this signature (AuthChange
     * finds a key by user name and matches its handle's signature, in Base64, to the same text);
     * false, taking nothing, unless exactly one listed key has it.
     */
    public boolean verify(String signature, String wrapped) {
        String keyId = null;
        for (JSONObject key : listed.values()) {
            if (!key.optString("username").equals(signature)) continue;
            if (keyId != null) return false;
            keyId = key.optString("keyId");
        }
        if (keyId == null) return false;
        rewrapped.put(keyId, wrapped);
        return true;
    }
}
