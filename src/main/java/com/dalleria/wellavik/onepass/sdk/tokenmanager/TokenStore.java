package com.dalleria.wellavik.onepass.sdk.tokenmanager;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's secure-token records, one per domain (account): the wrapped token and the device,
 * sub-device, app and issuer it belongs to. Kept in the SDK's private preferences.
 */
public class TokenStore {

    private static final String PREFS = "onepass_token_store";

    private final SharedPreferences prefs;

    public TokenStore(Context context) {
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void save(String domain, String token, String deviceId, String subDeviceId, String appId, String issuer) {
        JSONObject record = new JSONObject();
        try {
            record.put("token", token);
            record.put("deviceId", deviceId);
            record.put("subDeviceId", subDeviceId);
            record.put("appId", appId);
            record.put("issuer", issuer);
        } catch (JSONException e) {
            return;
        }
        prefs.edit().putString(domain, record.toString()).apply();
    }

    /** The token of a domain, or null. */
    public String load(String domain) {
        String json = prefs.getString(domain, null);
        if (json == null) return null;
        try {
            return new JSONObject(json).optString("token", null);
        } catch (JSONException e) {
            return null;
        }
    }

    /** The token saved under a name, or null where there is none. */
    public String lookupToken(String name) {
        return load(name);
    }

    public void delete(String domain) {
        prefs.edit().remove(domain).apply();
    }

    public void deleteAll() {
        prefs.edit().clear().apply();
    }
}
