/*
 * Turns a discovery JSON string into an array of Authenticator objects using Gson. Only each
 * entry's aaid is read; every other field is ignored.
 */
package com.priretec.fido.uaf.application;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The UAF client's discovery answer (FIDO UAF 1.0): its versions and the authenticators it can use.
 * The static b / decodeString are hidden-string decoders: pass-throughs.
 */
public class DiscoveryData {

    private Authenticator[] availableAuthenticators;

    public static DiscoveryData fromJSON(String json) {
        JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
        DiscoveryData data = new DiscoveryData();
        // A missing list gives an empty array rather than null, so callers can loop over it
        // without a check.
        JsonArray list = obj.has("availableAuthenticators") ? obj.getAsJsonArray("availableAuthenticators") : new JsonArray();
        data.availableAuthenticators = new Authenticator[list.size()];
        int i = 0;
        for (JsonElement e : list) {
            Authenticator authenticator = new Authenticator();
            // Each entry must be an object with a string aaid. If aaid is missing, get returns
            // null and getAsString then throws.
            authenticator.setAaid(e.getAsJsonObject().get("aaid").getAsString());
            data.availableAuthenticators[i++] = authenticator;
        }
        return data;
    }

    public Authenticator[] getAvailableAuthenticators() {
        return availableAuthenticators;
    }

    public static String b(String s) {
        return s;
    }

    public static String decodeString(String s) {
        return s;
    }
}
