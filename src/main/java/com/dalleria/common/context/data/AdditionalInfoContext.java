/*
 * Keeps named values in one JSONObject: each setter stores a string, or an array or bean converted
 * through Gson, under a fixed key, and toJSON writes the object out. fromJSON starts from the
 * parsed text, or from an empty object when the text is not a JSON object, so bad input loses all
 * values without an error. getString reads a value back as text.
 */
package com.dalleria.common.context.data;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import com.google.gson.Gson;

/**
 * Extra data the SDK hands to the ASM with a request (JSON "additionalinfo").
 */
public class AdditionalInfoContext {

    private static final Gson GSON = new Gson();

    /**
     * Starts empty, so toJSON on a new instance gives "{}".
     */
    private JSONObject values = new JSONObject();

    public static AdditionalInfoContext fromJSON(String json) {
        AdditionalInfoContext context = new AdditionalInfoContext();
        try {
            context.values = new JSONObject(json);
        } catch (JSONException e) {
            context.values = new JSONObject();
        }
        return context;
    }

    public String getString(String name) {
        // A missing key and an explicit JSON null both give null; a number or nested value comes
        // back as text, e.g. 5 as "5".
        return values.isNull(name) ? null : values.optString(name, null);
    }

    public void setAvlblTime(String avlblTime) {
        put("avlblTime", avlblTime);
    }

    /**
     * Each bean in the array nests as a JSON object keyed by its field names.
     */
    public void setCertInfoContext(AdditionalCertInfoContext[] certInfoContext) {
        put("certInfoContext", certInfoContext);
    }

    public void setCustomChallenge(String customChallenge) {
        put("customChallenge", customChallenge);
    }

    public void setDeviceId(String deviceId) {
        put("deviceId", deviceId);
    }

    public void setIssueInfoContext(AdditionalIssueInfoContext issueInfoContext) {
        put("issueInfoContext", issueInfoContext);
    }

    public void setJob(String job) {
        put("job", job);
    }

    public void setJobType(String jobType) {
        put("jobType", jobType);
    }

    public void setMultiSignData(com.dalleria.wellavik.onepass.sdk.context.MultiSignDataContext[] multiSignData) {
        put("multiSignData", multiSignData);
    }

    public void setOnScreen(String[] onScreen) {
        put("onScreen", onScreen);
    }

    public void setPackageNm(String packageNm) {
        put("packageNm", packageNm);
    }

    public void setServiceAppId(String serviceAppId) {
        put("serviceAppId", serviceAppId);
    }

    public void setServiceEventId(String serviceEventId) {
        put("serviceEventId", serviceEventId);
    }

    public void setServiceURL(String serviceURL) {
        put("serviceURL", serviceURL);
    }

    public void setServiceUserId(String serviceUserId) {
        put("serviceUserId", serviceUserId);
    }

    public void setSitdId(String sitdId) {
        put("sitdId", sitdId);
    }

    public void setSvcId(String svcId) {
        put("svcId", svcId);
    }

    public void setTrId(String trId) {
        put("trId", trId);
    }

    public void setTransaction(String transaction) {
        put("transaction", transaction);
    }

    public void setTransactionList(String[] transactionList) {
        put("transactionList", transactionList);
    }

    public void setUserId(String userId) {
        put("userId", userId);
    }

    /** A value as JSON: texts as they are, arrays and beans as their JSON. */
    private void put(String name, Object value) {
        try {
            // null is stored as JSONObject.NULL so the key stays and is written as null; putting
            // plain null would remove the key instead.
            if (value == null || value instanceof String) {
                values.put(name, value == null ? JSONObject.NULL : value);
            } else {
                // Gson's JSON text is parsed back by JSONTokener into a JSONArray, JSONObject or
                // primitive so it nests as structure, not as a quoted string; String[]{"a","b"}
                // becomes ["a","b"].
                values.put(name, new JSONTokener(GSON.toJson(value)).nextValue());
            }
        } catch (JSONException e) {
            // a value that does not convert stays out
        }
    }

    public String toJSON() {
        return values.toString();
    }
}
