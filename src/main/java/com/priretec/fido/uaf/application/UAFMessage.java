/*
 * Reads and writes the client-API message with Gson. The protocol message can be replaced between
 * fromJSON and toJSON, and the two fields survive the round trip.
 */
package com.priretec.fido.uaf.application;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The UAF message of the client API: {"uafProtocolMessage": "...", "additionalData": "..."}.
 */
public class UAFMessage {

    private String uafProtocolMessage;
    private String additionalData;

    public static UAFMessage fromJSON(String json) {
        JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
        UAFMessage message = new UAFMessage();
        // A missing key gives null here, and toJSON then writes it as JSON null.
        message.uafProtocolMessage = obj.has("uafProtocolMessage") ? obj.get("uafProtocolMessage").getAsString() : null;
        // The value counts as absent both when the key is missing and when it is JSON null. toJSON
        // then leaves it out, so an absent value never comes back as a written key.
        message.additionalData = obj.has("additionalData") && !obj.get("additionalData").isJsonNull()
                ? obj.get("additionalData").getAsString() : null;
        return message;
    }

    public String getUafProtocolMessage() {
        return uafProtocolMessage;
    }

    public void setUafProtocolMessage(String uafProtocolMessage) {
        this.uafProtocolMessage = uafProtocolMessage;
    }

    public String toJSON() {
        JsonObject obj = new JsonObject();
        obj.addProperty("uafProtocolMessage", uafProtocolMessage);
        if (additionalData != null) obj.addProperty("additionalData", additionalData);
        return obj.toString();
    }
}
