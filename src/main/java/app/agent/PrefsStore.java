/*
 * Typed getters and setters over one SharedPreferences file. Each put opens its own editor and
 * calls commit(), so a group of puts, such as those in TimeoutConfig.DefaultSettings, is written
 * one key at a time.
 */
package app.agent;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Process-wide wrapper over the private "ZALRIRA_AGENT" preferences file. The context given on
 * first use opens it; later contexts are ignored.
 */
public class PrefsStore {
    private static PrefsStore instance = null;
    private SharedPreferences preferences = null;
    private PrefsStore(Context context) {
        this.preferences = context.getSharedPreferences("ZALRIRA_AGENT", Context.MODE_PRIVATE);
    }

    /**
     * The first call must pass a non-null context, because the constructor calls
     * getSharedPreferences on it. After that, the argument is not used.
     */
    public static PrefsStore getInstance(Context context) {
        if(instance == null) {
            instance = new PrefsStore(context);
        }
        return instance;
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putInt(String key, int intValue) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, intValue);
        // commit() writes to storage before returning, so the value is persisted by the time put
        // returns. The same holds for the other put methods.
        editor.commit();
    }

    public void putLong(String key, long longValue) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, longValue);
        editor.commit();
    }

    public void putString(String key, String strValue) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, strValue);
        editor.commit();
    }

    public void putBoolean(final String key, boolean boolValue) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, boolValue);
        editor.commit();
    }
}
