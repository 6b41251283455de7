/*
 * Holds the server nonce and public key of a secure channel; the key is kept as base64url text and
 * is decoded to bytes only when asked for.
 */
package com.dalleria.wellavik.onepass.sdk.context;

import com.google.gson.Gson;
import com.priretec.fido.uaf.util.Base64URLHelper;

/**
 * The server's secure channel for a token command: its nonce and public key.
 */
public class InfoSecureChannelContext {

    private static final Gson GSON = new Gson();

    private String nonce;
    private String serverPuk;

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getNonce() {
        return nonce;
    }

    public void setServerPuk(String serverPuk) {
        this.serverPuk = serverPuk;
    }

    /**
     * With no key set this returns null without decoding; otherwise it returns the base64url text
     * decoded to the raw key bytes.
     */
    public byte[] getServerPukToByte() {
        return serverPuk == null ? null : Base64URLHelper.decode(serverPuk);
    }

    public String toJSON() {
        return GSON.toJson(this);
    }
}
