/*
 * Base64 decoder that decodes the whole given range with android.util.Base64 on each process call
 * and copies the bytes into a reusable output buffer.
 */
package com.priretec.lockmodule.util;

import android.util.Base64;

/**
 * Base64 decoding engine for Base64Codec: the platform's android.util.Base64 does the work.
 */
class Decoder extends Coder {

    final int flags;

    Decoder(int flags, byte[] output) {
        this.flags = flags;
        this.output = output;
    }

    @Override
    public int maxOutputSize(int inputLength) {
        // Four characters decode to at most three bytes, plus 10 spare; for example, 8 characters
        // give 16.
        return inputLength * 3 / 4 + 10;
    }

    @Override
    public boolean process(byte[] input, int off, int len, boolean finish) {
        byte[] decoded;
        try {
            decoded = Base64.decode(input, off, len, flags);
        } catch (IllegalArgumentException e) {
            // Malformed input returns false instead of throwing, and output stays as it was.
            return false;
        }
        if (output == null || output.length < decoded.length) {
            output = new byte[decoded.length];
        }
        System.arraycopy(decoded, 0, output, 0, decoded.length);
        outputLength = decoded.length;
        return true;
    }
}
