package com.dalleria.mvaccine.crypto;

/**
 * Holds one decoded TLV element. Parsers step forward by length and read the content from value.
 */
public final class TlvElement {
    public int length = 0;
    public int contentLength = 0;
    public int tag = 0;
    public int blockSize = 0;
    public int headerSize = 0;
    public int offset = 0;
    public byte[] value = null;
    public boolean constructed = false;
}
