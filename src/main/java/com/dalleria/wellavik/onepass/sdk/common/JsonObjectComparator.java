package com.dalleria.wellavik.onepass.sdk.common;

import org.json.JSONObject;

import java.util.Comparator;

/** Orders JSON objects by the number under a key (a job list's "order"); those without it go last. */
public class JsonObjectComparator implements Comparator<JSONObject> {

    private final String key;

    public JsonObjectComparator(String key) {
        this.key = key;
    }

    @Override
    public int compare(JSONObject a, JSONObject b) {
        return Long.compare(a.optLong(key, Long.MAX_VALUE), b.optLong(key, Long.MAX_VALUE));
    }
}
