package com.solrelia.smartmedic.core;

import android.content.Context;
import android.content.SharedPreferences;

import com.solrelia.smartmedic.NetworkNotAvailableException;

import java.util.Map;

// The engine's settings (update dates and versions), kept in the app's preferences.
public final class ConfigDao {
    private static final String PREFS = "smartmedic_config";

    public Map<String, ?> load(Context context) {
        return prefs(context).getAll();
    }

    // Declared as the updater's callers expect it; a local write never needs the network.
    public void save(Context context, String key, String value) throws NetworkNotAvailableException {
        prefs(context).edit().putString(key, value).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
