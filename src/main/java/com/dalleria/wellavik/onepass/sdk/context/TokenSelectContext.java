/*
 * Collects the fields of a secure-token select command, including a nonce, through its setters and
 * turns them into a JSON object with Gson. Fields never set stay null and are left out of the
 * object.
 */
package com.dalleria.wellavik.onepass.sdk.context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * A secure-token select command.
 */
public class TokenSelectContext {

    private static final Gson GSON = new Gson();

    private String tokenSN;
    private String packageNm;
    private String secureChannelVersion;
    private String nonce;

    public void setTokenSN(String tokenSN) {
        this.tokenSN = tokenSN;
    }

    public void setPackageNm(String packageNm) {
        this.packageNm = packageNm;
    }

    public void setSecureChannelVersion(String secureChannelVersion) {
        this.secureChannelVersion = secureChannelVersion;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    /**
     * Each call reads the fields as they are at that moment, so all setters must run before this.
     */
    public JsonObject getObject() {
        return GSON.toJsonTree(this).getAsJsonObject();
    }
}
