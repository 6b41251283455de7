package com.priretec.fido.uaf.protocol;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * A UAF request message of the server (an array holding one request for UAF 1.0): its header,
 * challenge and policy. RegistrationRequest and AuthenticationRequest read it the same way.
 */
class OperationRequest {

    protected JsonObject request;

    public void parse(String uafProtocolMessage) {
        JsonElement root = JsonParser.parseString(uafProtocolMessage);
        request = root.isJsonArray() ? root.getAsJsonArray().get(0).getAsJsonObject() : root.getAsJsonObject();
    }

    public String getChallenge() {
        return request.has("challenge") ? request.get("challenge").getAsString() : null;
    }

    /** The AAIDs that the policy accepts, in its order. */
    public PathInfo getPathInfo() {
        List<String> aaids = new ArrayList<>();
        JsonObject policy = request.getAsJsonObject("policy");
        if (policy != null && policy.has("accepted")) {
            for (JsonElement set : policy.getAsJsonArray("accepted")) {
                for (JsonElement criteria : set.getAsJsonArray()) {
                    JsonArray list = criteria.getAsJsonObject().getAsJsonArray("aaid");
                    if (list == null) continue;
                    for (JsonElement aaid : list) {
                        if (!aaids.contains(aaid.getAsString())) aaids.add(aaid.getAsString());
                    }
                }
            }
        }
        return new PathInfo(aaids.toArray(new String[0]));
    }

    public String toJSON() {
        JsonArray message = new JsonArray();
        message.add(request);
        return message.toString();
    }
}
