/*
 * Computes SHA-1. Bytes are collected into big-endian 32-bit words, and every 16 words form a
 * 512-bit block that processBlock runs through 80 rounds. pad appends the 0x80 marker, a zero fill
 * and the 64-bit bit length before the final block. update may be called any number of times;
 * doFinal then writes the 20-byte result and resets the state so the object can hash a new
 * message. All running state lives in instance fields with no locking.
 */
package com.dalleria.wellavik.onepass.sdk.common;

public class Sha1Digest {
    private int[] schedule = new int[80]; // schedule of words for the 80 rounds
    private byte[] buffer = new byte[4]; // 4-byte buffer for incoming data.
    private int bufferOffset = 0; // offset of data in buffer.
    private long byteCount; // number of bytes that went through digest so far.
    private int state0; // state of the SHA-1 machine.
    private int state1;
    private int state2;
    private int state3;
    private int state4;
    private int wordCount; // how many words went through schedule so far.
    private static final int DIGEST_LENGTH = 20;
    public Sha1Digest() {
        reset();
    }

    // method for incoming words.
    protected void addWord(byte[] buffer, int offset) {

        // Packs four bytes big-endian into the next schedule slot; the bytes 0x61 0x62 0x63 0x80
        // give the word 0x61626380.
        schedule[wordCount++] = ((buffer[offset] & 0xff) << 24) |
            ((buffer[offset + 1] & 0xff) << 16) |
            ((buffer[offset + 2] & 0xff) << 8) |
            (buffer[offset + 3] & 0xff);

        // Sixteen words make one full 512-bit block.
        if (wordCount == 16) {
            processBlock();
        }
    }

    private void writeInt(int value, byte[] out, int offset) {
        out[offset] = (byte)(value >>> 24);
        out[offset+1] = (byte)(value >>> 16);
        out[offset+2] = (byte)(value >>> 8);
        out[offset+3] = (byte)(value);
    }

    // adds the length of all messages to the message that is going through the algorithm.
    protected void appendLength(long bitLength) {
        // The length needs slots 14 and 15. If slot 14 is already filled, the current block is
        // processed first, and the length goes into the cleared schedule of an extra block.
        if (wordCount > 14) {
            processBlock();
        }
        // The high 32 bits of the length go into slot 14 and the low 32 bits into slot 15, in the
        // big-endian order SHA-1 uses.
        schedule[14] = (int)(bitLength >>> 32);
        schedule[15] = (int)bitLength & 0xffffffff;
    }

    /**
     * Returns 20, and out must have room for 20 bytes starting at outOffset.
     */
    public int doFinal(byte[] out, int outOffset) {
        pad();

        writeInt(state0, out, outOffset);
        writeInt(state1, out, outOffset + 4);
        writeInt(state2, out, outOffset + 8);
        writeInt(state3, out, outOffset + 12);
        writeInt(state4, out, outOffset + 16);

        reset(); // resets the machine and gets it ready for the next data.

        return DIGEST_LENGTH;
    }

    public void reset() {
        byteCount = 0;
        bufferOffset = 0;

        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = 0;
        }

        // These are the standard SHA-1 initial state values.
        state0 = 0x67452301;
        state1 = 0xefcdab89;
        state2 = 0x98badcfe;
        state3 = 0x10325476;
        state4 = 0xc3d2e1f0;

        wordCount = 0;
        for (int i = 0; i != schedule.length; i++) {
            schedule[i] = 0;
        }
    }

    // (sha1-block-data order)
    protected void processBlock() {
        // Expands the 16 message words into the 80-word schedule with the one-bit left rotation
        // that SHA-1 defines.
        for (int i = 16; i <= 79; i++) {
            schedule[i] = rotateLeft((schedule[i - 3] ^ schedule[i - 8] ^ schedule[i - 14] ^ schedule[i - 16]), 1);
        }

        int a = state0;
        int b = state1;
        int c = state2;
        int d = state3;
        int e = state4;

        // 0 <= t <= 19
        for (int t = 0; t <= 19; t++) {
            int temp = ROUND1_K + rotateLeft(a, 5) + choose(b, c, d) + e + schedule[t];
            e = d;
            d = c;
            c = rotateLeft(b, 30);
            b = a;
            a = temp;
        }

        // 20 <= t <= 39
        for (int t = 20; t <= 39; t++) {
            int temp = ROUND2_K + rotateLeft(a, 5) + parity(b, c, d) + e + schedule[t];
            e = d;
            d = c;
            c = rotateLeft(b, 30);
            b = a;
            a = temp;
        }

        // 40 <= t <= 59
        for (int t = 40; t <= 59; t++) {
            int temp = ROUND3_K + rotateLeft(a, 5) + majority(b, c, d) + e + schedule[t];
            e = d;
            d = c;
            c = rotateLeft(b, 30);
            b = a;
            a = temp;
        }

        // 60 <= t <= 79
        for (int t = 60; t <= 79; t++) {
            int temp = ROUND4_K + rotateLeft(a, 5) + parity(b, c, d) + e + schedule[t];
            e = d;
            d = c;
            c = rotateLeft(b, 30);
            b = a;
            a = temp;
        }

        // Adds this block's result to the running state, modulo 2^32 through int overflow.
        state0 += a;
        state1 += b;
        state2 += c;
        state3 += d;
        state4 += e;

        // Clearing the schedule means appendLength and the next words always start from zeroed
        // slots.
        wordCount = 0;

        for (int i = 0; i != schedule.length; i++) {
            schedule[i] = 0;
        }
    }

    // method for one byte.
    public void update(byte in) {
        buffer[bufferOffset++] = in;

        if (bufferOffset == buffer.length) {
            addWord(buffer, 0);
            bufferOffset = 0;
        }

        byteCount++;
    }


    public void update(byte[] in, int inOffset, int len) {
        // Bytes go in one at a time until the 4-byte buffer is empty, so that whole words can then
        // be read straight from the input.
        while ((bufferOffset != 0) && (len > 0)) {
            update(in[inOffset]);

            len--;
            inOffset++;
        }

        int inLen = len / buffer.length;
        for (int j=0 ; j < inLen; j++) {
            addWord(in, inOffset);

            inOffset += buffer.length;
            len -= buffer.length;
            // addWord bypasses update(byte), so byteCount is advanced here instead.
            byteCount += buffer.length;
        }

        while (len > 0) {
            update(in[inOffset]);

            len--;
            inOffset++;
        }
    }

    public void pad() {
        // The bit length is taken before any padding is added, because the padding bytes also go
        // through update and raise byteCount.
        long bitLength = byteCount << 3;

        // adding the 1 bit.
        update((byte)128);

        // Zero bytes finish the current word, so appendLength starts on a word boundary; after 3
        // message bytes, the 0x80 byte fills the word and no zeros are added.
        while (bufferOffset != 0) {
            update((byte)0);
        }

        appendLength(bitLength);

        // Processes the final block, which holds the length.
        processBlock();

    }

    /**
     * The input is hashed as a continuation of any data already passed to update, and the object
     * is then reset.
     */
    public byte[] digest(byte[] input) {
        byte[] output = new byte[20];
        update(input, 0, input.length);
        doFinal(output, 0);
        return output;
    }

    public void digestInto(byte[] output, byte[] input) {
        update(input, 0, input.length);
        doFinal(output, 0);
    }

    private int parity(int x, int y, int z) {
        return x ^ y ^ z;
    }

    private int rotateLeft(int x, int n) {
        // n is 1, 5 or 30 here, so the shift by 32 - n stays in range.
        return (x << n) | (x >>> (32 - n));
    }

    private int majority(int x, int y, int z) {
        return (x & y) | (x & z) | (y & z);
    }

    private int choose(int x, int y, int z) {
        // Each bit of x picks the matching bit from y when set and from z when clear.
        return (x & y) | ((~x) & z);
    }

    // Round Constants
    private static final int ROUND1_K = 0x5a827999;
    private static final int ROUND2_K = 0x6ed9eba1;
    private static final int ROUND3_K = 0x8f1bbcdc;
    private static final int ROUND4_K = 0xca62c1d6;

}
