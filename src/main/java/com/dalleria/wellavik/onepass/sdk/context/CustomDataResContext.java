package com.dalleria.wellavik.onepass.sdk.context;

import com.google.gson.Gson;

/**
 * The server's answer to the appended jobs: a code, a message and named data.
 */
public class CustomDataResContext {

    private static final Gson GSON = new Gson();

    private String resultCode;
    private String resultMsg;
    private java.util.Map<String, String> resultData;

    public String getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public static CustomDataResContext fromJSON(String json) {
        return GSON.fromJson(json, CustomDataResContext.class);
    }

    public String getResultDataByName(String name) {
        return resultData == null ? null : resultData.get(name);
    }
}
