package com.dalvebex.idcr.data;

import com.dalvebex.idcr.types.BufferType;

/**
 * An image buffer: encoded bytes (JPG, PNG) or raw pixels of width x height.
 */
public class Image {
    private byte[] buffer;
    private final int width;
    private final int height;
    private final BufferType type;

    public Image(byte[] buffer, int width, int height, BufferType type) {
        this.buffer = buffer;
        this.width = width;
        this.height = height;
        this.type = type;
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public BufferType getType() {
        return type;
    }

    /** Zero-fills and drops the pixels. */
    public void clear() {
        if (buffer != null) {
            java.util.Arrays.fill(buffer, (byte) 0);
            buffer = null;
        }
    }
}
