package com.priretec.lockmodule.util;

import com.priretec.lockmodule.core.PatternProcessor;

import java.io.UnsupportedEncodingException;

/**
 * Utility class for Base64Helper
 */

class Base64Codec {

    public final static int DEFAULT = 0;

    public final static int NO_PADDING = 1;

    public final static int NO_WRAP = 2;

    public final static int CRLF = 4;

    public final static int URL_SAFE = 8;

    public final static int NO_CLOSE = 16;

    public static byte[] decode(byte[] input, int flags) {
        return decode(input, 0, input.length, flags);
    }

    // throws IllegalArgumentException if the input is not valid Base64
    public static byte[] decode(byte[] input, int offset, int len, int flags) {
	// Allocate space for the most data the input could represent.
	// (It could contain less if it contains whitespace, etc.)
	Decoder decoder = new Decoder(flags, new byte[len * 3/4]);
        if (!decoder.process(input, offset, len, true)) {
            throw new IllegalArgumentException(PatternProcessor.unscramble(""));
        }
        if (decoder.outputLength == decoder.output.length) {
            return decoder.output;
        } else {
            byte[] temp = new byte[decoder.outputLength];
            System.arraycopy(decoder.output, 0, temp, 0, decoder.outputLength);
            return temp;
        }
    }

    public static byte[] encode(String input, int flags) {
        return encode(input.getBytes(), flags);
    }

    public static byte[] encode(byte[] input, int flags) {
        return encode(input, 0, input.length, flags);
    }

    public static byte[] encode(byte[] input, int offset, int len, int flags) {
	Encoder encoder = new Encoder(flags, null);

	// Compute the exact length of the array we will produce.
	int output_len = len / 3 * 4;

	// Account for the tail of the data and the padding bytes, if any.
	if (encoder.doPadding) {
	    if (len % 3 > 0) {
		output_len += 4;
	    }
	} else {
	    switch (len % 3) {
	    case 0: break;
	    case 1: output_len += 2; break;
	    case 2: output_len += 3; break;
	    }
	}

	// Account for the newlines, if any.
	if (encoder.doNewline && len > 0) {
	    output_len += (((len-1) / 57) + 1) *
		(encoder.doCr ? 2 : 1);
	}

	encoder.output = new byte[output_len];
	encoder.process(input, offset, len, true);

        assert encoder.outputLength == output_len;
	return encoder.output;
    }

    public static String encodeToString(byte[] input, int flags) {
        try {
            return new String(encode(input, flags), PatternProcessor.unscramble(""));
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    public static String encodeToString(byte[] input, int offset, int len, int flags) {
        try {
            return new String(encode(input, offset, len, flags), PatternProcessor.unscramble(""));
        } catch (UnsupportedEncodingException e) {
            throw new AssertionError(e);
        }
    }

    private Base64Codec() { }
}
