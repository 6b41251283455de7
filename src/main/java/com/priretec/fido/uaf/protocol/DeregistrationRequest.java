/*
 * Reads a deregistration message into DeregisterAuthenticator objects using Gson. When the message
 * is an array, the first request in it is used.
 */
package com.priretec.fido.uaf.protocol;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The server's UAF deregistration request: the keys it no longer knows.
 */
public class DeregistrationRequest {

    /**
     * Before parse, or when the message has no authenticators key, the getter returns this empty
     * array rather than null.
     */
    private DeregisterAuthenticator[] authenticators = new DeregisterAuthenticator[0];

    public void parse(String uafProtocolMessage) {
        JsonElement root = JsonParser.parseString(uafProtocolMessage);
        // Only element 0 of an array is read; an empty array throws.
        JsonObject request = root.isJsonArray() ? root.getAsJsonArray().get(0).getAsJsonObject() : root.getAsJsonObject();
        if (request.has("authenticators")) {
            // Gson fills the public aaid and keyID fields by name, so the JSON keys must match
            // those names exactly.
            authenticators = new Gson().fromJson(request.get("authenticators"), DeregisterAuthenticator[].class);
        }
    }

    public DeregisterAuthenticator[] getAuthenticators() {
        return authenticators;
    }
}
