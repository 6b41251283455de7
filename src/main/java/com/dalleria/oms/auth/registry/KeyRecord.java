package com.dalleria.oms.auth.registry;

/**
 * An installed authenticator as the registry keeps it (by index): its AAID.
 */
public class KeyRecord {

    private final byte[] aaid;

    KeyRecord(byte[] aaid) {
        this.aaid = aaid;
    }

    public byte[] getAaid() {
        return aaid;
    }
}
