package com.priretec.fido.uaf.application;

import com.google.gson.JsonObject;

/**
 * Sends a UAF response message to the FIDO server: {"uafResponse": "..."}.
 * The static b_10 / decode / decodeString are hidden-string decoders: pass-throughs.
 */
public class SendUAFResponse {

    private String uafResponse;

    public void setUafResponse(String uafResponse) {
        this.uafResponse = uafResponse;
    }

    public String toJSON() {
        JsonObject obj = new JsonObject();
        obj.addProperty("uafResponse", uafResponse);
        return obj.toString();
    }

    public static String b_10(String s) {
        return s;
    }

    public static String decode(String s) {
        return s;
    }

    public static String decodeString(String s) {
        return s;
    }
}
