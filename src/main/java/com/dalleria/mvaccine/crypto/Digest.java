package com.dalleria.mvaccine.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

// SHA-1 digest.
public final class Digest {
    private final MessageDigest md;

    public Digest() {
        try {
            md = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public void update(byte[] data, int offset, int length) {
        md.update(data, offset, length);
    }

    // Writes the digest of what was given to update into out at offset, and starts over.
    public void doFinal(byte[] out, int offset) {
        byte[] d = md.digest();
        System.arraycopy(d, 0, out, offset, d.length);
    }

    public byte[] hash(byte[] data) {
        md.reset();
        return md.digest(data);
    }
}
