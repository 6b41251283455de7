/*
 * Holds a status code and optional response data, and writes them as JSON text.
 */
package com.dalleria.oms.asm.command;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ASM's answer: {"statusCode": n, "responseData": {...}}.
 */
public class ASMResponse {

    /**
     * Defaults to 0 (OK) unless set.
     */
    private short statusCode;
    private JSONObject responseData;

    public void setStatusCode(short statusCode) {
        this.statusCode = statusCode;
    }

    public void setResponseData(JSONObject responseData) {
        this.responseData = responseData;
    }

    public String toJSON() {
        try {
            JSONObject obj = new JSONObject();
            obj.put("statusCode", statusCode);
            // Null data is left out, so respond(null) gives only the status.
            if (responseData != null) obj.put("responseData", responseData);
            return obj.toString();
        } catch (JSONException e) {
            // If building the JSON fails, a fixed status 1 answer is returned instead.
            return "{\"statusCode\":1}";
        }
    }
}
