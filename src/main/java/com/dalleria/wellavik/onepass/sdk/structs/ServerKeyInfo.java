package com.dalleria.wellavik.onepass.sdk.structs;

/** The server's public key and its id. */
public class ServerKeyInfo {

    private String keyId;
    private String publicKey;

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }
}
