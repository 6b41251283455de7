/*
 * Reads a client request from its JSON text into three fields, which stay read-only after parsing.
 */
package com.dalleria.oms.asm.command;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request of the FIDO client to the ASM (UAF ASM API): requestType, authenticatorIndex, args.
 */
public class ASMRequest {

    private String requestType;
    private int authenticatorIndex;
    private JSONObject args;

    public static ASMRequest parse(String message) throws JSONException {
        JSONObject obj = new JSONObject(message);
        ASMRequest request = new ASMRequest();
        // A missing requestType, or text that is not JSON, makes parse throw JSONException.
        request.requestType = obj.getString("requestType");
        // A missing index defaults to 0, the PIN authenticator.
        request.authenticatorIndex = obj.optInt("authenticatorIndex", 0);
        request.args = obj.optJSONObject("args");
        // Missing or non-object args become an empty object, so getArgs never returns null.
        if (request.args == null) request.args = new JSONObject();
        return request;
    }

    public String getRequestType() {
        return requestType;
    }

    public int getAuthenticatorIndex() {
        return authenticatorIndex;
    }

    public JSONObject getArgs() {
        return args;
    }
}
