package com.dalleria.oms.auth.registry;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A registered key as the registry keeps it; its hash is the SHA-256 of the AppID it was registered
 * for, which a deregistration request must carry.
 */
public class KeyEntry {

    private final byte[] hash;

    KeyEntry(String appId) {
        try {
            this.hash = MessageDigest.getInstance("SHA-256").digest(appId.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public byte[] getHash() {
        return hash;
    }
}
