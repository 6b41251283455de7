package com.dalleria.oms.asm.api.dialog.ui.mfinger.tee;

/**
 * A key store in the trusted execution environment.
 */
public interface TEE {

    /** Removes the key kept for a key handle (key id). */
    void removeKey(byte[] keyHandle);
}
