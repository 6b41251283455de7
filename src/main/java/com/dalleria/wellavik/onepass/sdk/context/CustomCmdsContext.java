/*
 * Collects job commands into one JSON array in call order and gives it as base64url-encoded UTF-8
 * text for the custom challenge.
 */
package com.dalleria.wellavik.onepass.sdk.context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.priretec.fido.uaf.util.Base64URLHelper;

/**
 * The commands of the appended jobs, carried base64url-encoded in the custom challenge.
 */
public class CustomCmdsContext {

    private static final Gson GSON = new Gson();


    private final com.google.gson.JsonArray commands = new com.google.gson.JsonArray();

    public void addCommand(Object command) {
        // A command already built as a Gson JsonElement goes in as it is; any other object is
        // first turned into a tree by Gson.
        commands.add(command instanceof JsonElement ? (JsonElement) command : GSON.toJsonTree(command));
    }

    public String toJSONB64() {
        return Base64URLHelper.encodeToString(commands.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }
}
