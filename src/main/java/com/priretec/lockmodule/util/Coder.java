package com.priretec.lockmodule.util;

/**
 * Common base class for encoder/decoder engines.
 */
abstract class Coder {

    /**
     * The output buffer and the number of octets that have
     * been written to it after {@code process} is called.
     */
    public byte[] output;

    public int outputLength;

    /**
     * Calculate the maximum number of output bytes that could
     * be produced given an input of size <tt>inputLength</tt>.
     *
     * @param inputLength the number of input bytes.
     */
    public abstract int maxOutputSize(int inputLength);

    /**
     * Process the data in {@code input} from {@code off}
     * to {@code off+len}, placing any generated data in {@code output}.
     *
     * @param input the data to process.
     * @param off the start position of the data in {@code input}.
     * @param len the number of data bytes to process.
     * @param finish whether this is the end of the input data.
     * @return {@code true} for success, {@code false} for failure.
     */
    public abstract boolean process(byte[] input, int off, int len,
            boolean finish);

}
