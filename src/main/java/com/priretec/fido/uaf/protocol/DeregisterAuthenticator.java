package com.priretec.fido.uaf.protocol;

/**
 * One key the server deregistered: its authenticator (aaid) and key id.
 */
public class DeregisterAuthenticator {

    public String aaid;
    public String keyID;

    public String getAaid() {
        return aaid;
    }

    public String getKeyId() {
        return keyID;
    }
}
