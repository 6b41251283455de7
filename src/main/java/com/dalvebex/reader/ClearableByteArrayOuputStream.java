package com.dalvebex.reader;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * A ByteArrayOutputStream whose buffer can be zero-filled, so no image bytes stay in memory.
 */
public class ClearableByteArrayOuputStream extends ByteArrayOutputStream {
    public ClearableByteArrayOuputStream(int size) {
        super(size);
    }

    public synchronized void clear() {
        Arrays.fill(buf, (byte) 0);
        count = 0;
    }
}
