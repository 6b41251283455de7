/*
 * Base64 encoder that encodes the whole given range with android.util.Base64 on each process call,
 * passing the flags on unchanged, and copies the result into a reusable output buffer.
 */
package com.priretec.lockmodule.util;

import android.util.Base64;

/**
 * Base64 encoding engine for Base64Codec: the platform's android.util.Base64 does the work.
 */
class Encoder extends Coder {

    final int flags;
    final boolean doPadding;
    final boolean doNewline;
    final boolean doCr;

    Encoder(int flags, byte[] output) {
        this.flags = flags;
        this.output = output;
        // Each bit is tested on its own: NO_PADDING or NO_WRAP turns its option off, and CRLF
        // turns its option on.
        this.doPadding = (flags & Base64Codec.NO_PADDING) == 0;
        this.doNewline = (flags & Base64Codec.NO_WRAP) == 0;
        this.doCr = (flags & Base64Codec.CRLF) != 0;
    }

    @Override
    public int maxOutputSize(int inputLength) {
        // For example, 10 input bytes give 10*8/5+10 = 26.
        return inputLength * 8 / 5 + 10;
    }

    @Override
    public boolean process(byte[] input, int off, int len, boolean finish) {
        byte[] encoded = Base64.encode(input, off, len, flags);
        // The buffer only grows; outputLength says how much of it is valid.
        if (output == null || output.length < encoded.length) {
            output = new byte[encoded.length];
        }
        System.arraycopy(encoded, 0, output, 0, encoded.length);
        outputLength = encoded.length;
        return true;
    }
}
