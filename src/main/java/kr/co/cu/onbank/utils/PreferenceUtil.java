package kr.co.cu.onbank.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

import kr.co.cu.commonmodule.utils.LogUtil;

/**
 * <PRE>
 * 1. About       : SharedPreferences 저장/조회 유틸
 * 2. ClassName   : PreferenceUtil
 * </PRE>
 */
public class PreferenceUtil {

    private static final String TAG = PreferenceUtil.class.getName();

    private final SharedPreferences mPreferences;

    public PreferenceUtil(Context context, String name) {
        mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * "" when the key is not stored.
     */
    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void setString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public void setInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    /**
     * false when the key is not stored.
     */
    public boolean getBoolean(String key) {
        return mPreferences.getBoolean(key, false);
    }

    public void setBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Reads a value stored as a JSON object string into a map. null when the key is not stored or
     * its value is not a JSON object.
     */
    public HashMap<String, String> getHashMap(String key) {
        String value = mPreferences.getString(key, null);
        if (StringUtil.isEmptyString(value)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(value);
            HashMap<String, String> map = new HashMap<>();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String name = keys.next();
                map.put(name, json.optString(name));
            }
            return map;
        } catch (JSONException e) {
            LogUtil.e(TAG, e.getMessage(), e);
            return null;
        }
    }

    public void remove(String key) {
        mPreferences.edit().remove(key).apply();
    }

    public void clear() {
        mPreferences.edit().clear().apply();
    }
}
