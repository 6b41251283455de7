package com.WellaVik.mVaccine.b2b2c.util;

import android.content.Context;
import android.content.SharedPreferences;

// Keeps the device id and the banner setting in the module's preferences. Its string members get
// strings that were removed from the source: they return what they are given.
public final class DeviceIdStore {
    private static final String PREFS = "mvaccine_store";
    private static final String KEY_ID = "device_id";
    private static final String KEY_CONFIG = "config_value";

    public static String getStoredId(Context context) {
        return prefs(context).getString(KEY_ID, "");
    }

    public static void storeId(Context context, String id) {
        prefs(context).edit().putString(KEY_ID, id).apply();
    }

    public static void setConfigValue(Context context, int value) {
        prefs(context).edit().putInt(KEY_CONFIG, value).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String decode(Object o) { return (String) o; }

    public static String decodeString(Object o) { return (String) o; }

    public static String get(Object o) { return (String) o; }

    public static String getText(Object o) { return (String) o; }

    public static String getString(Object o) { return (String) o; }

    public static String resolve(Object o) { return (String) o; }
}
