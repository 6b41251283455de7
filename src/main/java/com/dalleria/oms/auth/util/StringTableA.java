package com.dalleria.oms.auth.util;

/**
 * A registered user name of an app, offered when several keys could answer a request.
 */
public class StringTableA {

    private final byte[] userName;
    private final String keyId;

    public StringTableA(byte[] userName, String keyId) {
        this.userName = userName;
        this.keyId = keyId;
    }

    public byte[] getUserName() {
        return userName;
    }

    public String getKeyId() {
        return keyId;
    }
}
