package com.dalleria.oms.asm.store;

/**
 * An entry of the secure store: an installed authenticator, named by its AAID, under which its
 * keys are kept.
 */
public class StoreEntry {

    private final String keyName;

    StoreEntry(String keyName) {
        this.keyName = keyName;
    }

    public String getKeyName() {
        return keyName;
    }
}
