package com.dalleria.oms.auth.registry;

import android.content.Context;
import android.content.SharedPreferences;

import com.priretec.fido.uaf.util.Base64URLHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The authenticators' store: the installed authenticators (index to AAID and user verification
 * method) and each key (AAID, key id, app id, user name, wrapped key handle, sign counter).
 */
public class KeyRegistryHelper {

    private static KeyRegistryHelper instance;
    private final SharedPreferences prefs;

    private KeyRegistryHelper(Context context) {
        prefs = context.getSharedPreferences("oms_key_registry", Context.MODE_PRIVATE);
    }

    public static synchronized KeyRegistryHelper getInstance(Context context) {
        if (instance == null) instance = new KeyRegistryHelper(context.getApplicationContext());
        return instance;
    }

    /** The first installed authenticator, or null before installation. */
    public JSONObject findAuthenticator() {
        return getAuthenticator(0);
    }

    public JSONObject getAuthenticator(int index) {
        return read("authenticator:" + index);
    }

    public void putAuthenticator(int index, JSONObject authenticator) {
        prefs.edit().putString("authenticator:" + index, authenticator.toString()).apply();
    }

    /** Drops the keys (a fresh install of the authenticators). */
    public void initDefaultData() {
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : prefs.getAll().keySet()) {
            if (key.startsWith("key:")) editor.remove(key);
        }
        editor.apply();
    }

    public JSONObject getKey(String keyId) {
        return read("key:" + keyId);
    }

    public void putKey(String keyId, JSONObject key) {
        prefs.edit().putString("key:" + keyId, key.toString()).apply();
    }

    public void removeKey(String keyId) {
        prefs.edit().remove("key:" + keyId).apply();
    }

    /** The keys of an authenticator for an app. */
    public List<JSONObject> findKeys(String aaid, String appId) {
        List<JSONObject> keys = new ArrayList<>();
        for (String name : prefs.getAll().keySet()) {
            JSONObject key = name.startsWith("key:") ? read(name) : null;
            if (key != null && aaid.equals(key.optString("aaid")) && appId.equals(key.optString("appId"))) keys.add(key);
        }
        return keys;
    }

    /** The authenticator installed at an index, or null. */
    public KeyRecord findRecord(int index) {
        JSONObject authenticator = getAuthenticator(index);
        String aaid = authenticator == null ? null : authenticator.optString("aaid", null);
        return aaid == null ? null : new KeyRecord(aaid.getBytes(StandardCharsets.US_ASCII));
    }

    /** The key of an authenticator by its raw key id, or null. */
    public KeyEntry findEntry(byte[] aaid, byte[] keyId) {
        JSONObject key = findKey(aaid, keyId);
        return key == null ? null : new KeyEntry(key.optString("appId"));
    }

    /** Whether the key is there and still holds its wrapped key handle. */
    public boolean isValid(byte[] aaid, byte[] keyId) {
        JSONObject key = findKey(aaid, keyId);
        return key != null && !key.optString("wrapped").isEmpty();
    }

    /** The number of registered keys. */
    public int count() {
        return findKeys((String) null).size();
    }

    /** Whether an authenticator has keys. */
    public boolean hasAaid(byte[] aaid) {
        return !findKeys(new String(aaid, StandardCharsets.US_ASCII)).isEmpty();
    }

    /** The keys of an authenticator (null: every key). */
    public List<JSONObject> findKeys(String aaid) {
        List<JSONObject> keys = new ArrayList<>();
        for (String name : prefs.getAll().keySet()) {
            JSONObject key = name.startsWith("key:") ? read(name) : null;
            if (key != null && (aaid == null || aaid.equals(key.optString("aaid")))) keys.add(key);
        }
        return keys;
    }

    private JSONObject findKey(byte[] aaid, byte[] keyId) {
        JSONObject key = getKey(Base64URLHelper.encodeToString(keyId));
        return key != null && new String(aaid, StandardCharsets.US_ASCII).equals(key.optString("aaid")) ? key : null;
    }

    private JSONObject read(String name) {
        String value = prefs.getString(name, null);
        try {
            return value == null ? null : new JSONObject(value);
        } catch (JSONException e) {
            return null;
        }
    }
}
