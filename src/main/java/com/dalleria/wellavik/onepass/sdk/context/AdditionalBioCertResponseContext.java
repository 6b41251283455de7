package com.dalleria.wellavik.onepass.sdk.context;

import com.google.gson.Gson;

/**
 * The certificate a job issued, sent with the UAF response: the hash of its public key and the certificate.
 */
public class AdditionalBioCertResponseContext {

    private static final Gson GSON = new Gson();

    private String pukHash;
    private String certificate;

    public void setPukHash(String pukHash) {
        this.pukHash = pukHash;
    }

    public void setCertificate(String certificate) {
        this.certificate = certificate;
    }

    public String toJSON() {
        return GSON.toJson(this);
    }
}
