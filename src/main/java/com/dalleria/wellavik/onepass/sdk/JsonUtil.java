package com.dalleria.wellavik.onepass.sdk;

import com.google.gson.Gson;

/** JSON to an object of the given class; null where the JSON is missing or malformed. */
public class JsonUtil {

    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> type) {
        if (json == null) return null;
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
