/*
 * Fills byte arrays from one SecureRandom shared by every instance, so creating a KSRand for each
 * call keeps no separate state.
 */
package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWException;

import java.security.SecureRandom;

/**
 * 난수 생성
 */
public final class KSRand {
    private static final SecureRandom random = new SecureRandom();

    public byte[] getRand(int length) throws RSKSWException {
        // A zero or negative length throws instead of returning an empty array.
        if (length <= 0) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_GET_RANDOM_FAILED);
        }
        byte[] out = new byte[length];
        random.nextBytes(out);
        return out;
    }
}
