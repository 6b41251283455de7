package com.dalleria.common.context.data;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extra data the SDK hands to the ASM with a request (JSON "additionalinfo").
 */
public class AdditionalInfoContext {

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
        return values.optString(name, null);
    }
}
