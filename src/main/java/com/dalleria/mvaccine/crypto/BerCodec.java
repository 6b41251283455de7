/*
 * Reads and writes BER tag-length-value elements for ASN.1 structures. Each decoder takes a byte
 * array and an offset, checks the tag byte, and reads the length through decodeContentLength and
 * decodeLength. It returns a TlvElement whose length field is the number of bytes consumed, so the
 * caller can advance its offset. Primitive decoders also copy the content into value.
 * decodeSequence, decodeSet and decodeContextTag return only the header, so the caller then
 * decodes the children that follow it. Encoders write the same short, 0x81 and 0x82 length forms
 * through encodeTlv.
 */
package com.dalleria.mvaccine.crypto;

import com.solrelia.smartmedic.core.AutoConnections;

public final class BerCodec {
    public static final byte TAG_PRINTABLE_STRING = 19;
    public static final byte TAG_BIT_STRING = 3;
    public static final byte TAG_SET = 49;
    public static final byte TAG_SEQUENCE = 48;
    public static final byte TAG_IA5_STRING = 22;
    public static final byte TAG_NULL = 5;
    public static final byte TAG_UTC_TIME = 23;
    public static final byte TAG_BOOLEAN = 1;
    /**
     * As an unsigned byte this is 0xA0, the constructed context-specific tag [0].
     */
    public static final byte TAG_CONTEXT_SPECIFIC_0 = -96;
    public static final byte TAG_INTEGER = 2;
    public static final byte TAG_OCTET_STRING = 4;
    public static final byte TAG_GENERALIZED_TIME = 24;
    public static final byte TAG_UTF8_STRING = 12;
    public static final byte TAG_OID = 6;

    /**
     * Maps a signed byte to 0..255, e.g. -127 gives 129; every length and tag comparison against
     * 128 or 129 relies on this.
     */
    public int toUnsigned(byte b) {
        return b < 0 ? 256 + b : b;
    }

    /**
     * A first byte below 128 is the length itself. 0x81 means the next byte holds the length, and
     * any other long-form byte is read as a two-byte big-endian length. For example 82 01 2C gives
     * contentLength 300 and length 3, the size of the length field. Nothing here checks bounds.
     */
    public TlvElement decodeLength(byte[] data, int offset) {
        TlvElement tlv = new TlvElement();
        int index = offset;
        if (this.toUnsigned(data[index]) < 128) {
            tlv.contentLength = this.toUnsigned(data[index]);
            ++index;
        } else if (this.toUnsigned(data[index]) == 129) {
            ++index;
            tlv.contentLength = this.toUnsigned(data[index]);
            ++index;
        } else {
            ++index;
            tlv.contentLength = this.toUnsigned(data[index]) * 256;
            ++index;
            TlvElement tmpTlv = tlv;
            tmpTlv.contentLength = tmpTlv.contentLength + this.toUnsigned(data[index]);
            ++index;
        }
        tlv.length = index - offset;
        return tlv;
    }

    /**
     * Throws if index is outside data or if fewer bytes remain than the length form needs (1, 2 or
     * 3), and only then calls decodeLength, which reads without checks.
     */
    private TlvElement decodeContentLength(byte[] data, int index) throws CryptoException {
        if (index < 0 || index >= data.length) {
            throw new CryptoException(CryptoException.decodeString(""));
        }
        int first = this.toUnsigned(data[index]);
        int needed = first < 128 ? 1 : (first == 129 ? 2 : 3);
        if (needed > data.length - index) {
            throw new CryptoException(CryptoException.decodeString(""));
        }
        return this.decodeLength(data, index);
    }

    private void checkContent(byte[] data, int index, int contentLength) throws CryptoException {
        // Written as contentLength > data.length - index so that a large contentLength cannot
        // overflow index + contentLength.
        if (contentLength < 0 || index < 0 || index > data.length || contentLength > data.length - index) {
            throw new CryptoException(CryptoException.decodeString(""));
        }
    }

    /**
     * Builds only the length bytes: contentLength is how many there are and value holds them. For
     * example 100 gives 64, 200 gives 81 C8, and 300 gives 82 01 2C.
     */
    public TlvElement encodeLengthValue(int length) {
        TlvElement tlv = new TlvElement();
        if (length >= 128 && length < 256) {
            tlv.contentLength = 2;
            tlv.value = new byte[2];
            tlv.value[0] = -127;
            tlv.value[1] = (byte)(length % 256);
        } else if (length < 256) {
            tlv.contentLength = 1;
            tlv.value = new byte[1];
            tlv.value[0] = (byte)(length % 256);
        } else {
            tlv.contentLength = 3;
            tlv.value = new byte[3];
            tlv.value[0] = -126;
            tlv.value[1] = (byte)(length / 256);
            tlv.value[2] = (byte)(length % 256);
        }
        return tlv;
    }

    /**
     * Returns 0 when all count bytes match, otherwise the 1-based position of the first mismatch,
     * e.g. a difference at i = 2 returns 3; both regions must lie inside their arrays.
     */
    public int compareRegions(byte[] data1, int offset1, byte[] data2, int offset2, int count) {
        int isUnequal = 0;
        for (int i = 0; i < count; ++i) {
            if (data1[offset1 + i] == data2[offset2 + i]) continue;
            isUnequal = 1 + i;
            break;
        }
        return isUnequal;
    }

    // Returns the length difference, else the 1-based position of the first differing byte, else 0.
    public int compareArrays(byte[] data1, byte[] data2) {
        if (data1.length != data2.length) {
            // Negative when data1 is shorter, so a length difference and a byte position can both
            // come back positive.
            return data1.length - data2.length;
        }
        for (int i = 0; i < data1.length; ++i) {
            if (data1[i] != data2[i]) {
                return i + 1;
            }
        }
        return 0;
    }

    /**
     * Accepts only the exact form 01 01 xx. The decoded boolean is stored in the constructed
     * field, true for any nonzero content byte, and length is 3 on success.
     */
    public TlvElement decodeBoolean(byte[] data, int offset) throws CryptoException {
        TlvElement tlv = new TlvElement();
        int index = offset;
        byte tag = data[index];
        ++index;
        if (tag != 1) {
            throw new CryptoException(AutoConnections.decodeString(""));
        }
        byte contentLength = data[index];
        ++index;
        if (contentLength != 1) {
            throw new CryptoException(CryptoException.decodeString(""));
        }
        byte value = data[index];
        ++index;
        if (value == 0) {
            tlv.constructed = false;
        } else {
            tlv.constructed = true;
        }
        tlv.length = index - offset;
        return tlv;
    }

    public TlvElement decodeInteger(byte[] data, int offset) throws CryptoException {
        int index = offset;
        byte tag = data[index];
        ++index;
        if (tag != 2) {
            throw new CryptoException(AutoConnections.decodeString(""));
        }
        // Because the tag has been consumed, index now points at the length field;
        // decodeContentLength and checkContent both throw before any content is read out of range.
        TlvElement tlv = this.decodeContentLength(data, index);
        index += tlv.length;
        this.checkContent(data, index, tlv.contentLength);
        tlv.value = new byte[tlv.contentLength];
        System.arraycopy(data, index, tlv.value, 0, tlv.contentLength);
        // Accumulates the content as a big-endian signed integer into blockSize. The first byte is
        // sign-extended and the later ones are masked to 0..255. For example 02 02 FF 00 adds (-1
        // << 8) + 0 = -256.
        for (int i = 1; i <= tlv.contentLength; ++i) {
            byte b2 = data[index];
            ++index;
            TlvElement tmpTlv = tlv;
            tmpTlv.blockSize = tmpTlv.blockSize + ((i == 1 ? b2 : b2 & 0xFF) << (tlv.contentLength - i) * 8);
        }
        tlv.length = index - offset;
        return tlv;
    }

    /**
     * The first content byte (the count of unused bits) is stored in offset. contentLength is then
     * reduced by one, so value holds only the remaining bytes. For example 03 03 00 AB CD gives
     * offset 0, value AB CD and length 5; an empty content throws.
     */
    public TlvElement decodeBitString(byte[] data, int offset) throws CryptoException {
        int index = offset;
        byte tag = data[index];
        ++index;
        if (tag != 3) {
            throw new CryptoException(CryptoException.decodeString(""));
        }
        TlvElement tlv = this.decodeContentLength(data, index);
        index += tlv.length;
        this.checkContent(data, index, tlv.contentLength);
        if (tlv.contentLength < 1) {
            throw new CryptoException(CryptoException.decodeString(""));
        }
        tlv.offset = data[index];
        ++index;
        TlvElement tmpTlv = tlv;
        --tmpTlv.contentLength;
        tlv.value = new byte[tlv.contentLength];
        System.arraycopy(data, index, tlv.value, 0, tlv.contentLength);
        index += tlv.contentLength;
        tlv.length = index - offset;
        return tlv;
    }

    /**
     * Accepts tag bytes whose top two bits are 10 (0x80 to 0xBF). 0x80 to 0x9F have the top three
     * bits 100 and lose 128, while 0xA0 to 0xBF lose 160, so headerSize holds the tag number; for
     * example A3 gives 3. Only the header is consumed: length is the tag byte plus the length
     * bytes.
     */
    public TlvElement decodeContextTag(byte[] data, int offset) throws CryptoException {
        int index = offset;
        int tag = this.toUnsigned(data[index]);
        ++index;
        int idx = tag >>> 6;
        if (idx == 2) {
            idx = tag >>> 5;
            if (idx == 4) {
                tag -= 128;
            } else {
                tag -= 160;
            }
            TlvElement tlv = this.decodeContentLength(data, index);
            ++tlv.length;
            tlv.headerSize = tag;
            return tlv;
        }
        throw new CryptoException(CryptoException.decodeString(""));
    }

    /**
     * Like the other primitive decoders, it copies the content bytes into value, and length covers
     * tag, length field and content.
     */
    public TlvElement decodeOid(byte[] data, int offset) throws CryptoException {
        int index = offset;
        byte tag = data[index];
        ++index;
        if (tag != 6) {
            throw new CryptoException(CryptoException.decodeString(""));
        }
        TlvElement tlv = this.decodeContentLength(data, index);
        index += tlv.length;
        this.checkContent(data, index, tlv.contentLength);
        tlv.value = new byte[tlv.contentLength];
        System.arraycopy(data, index, tlv.value, 0, tlv.contentLength);
        tlv.length = index + tlv.contentLength - offset;
        return tlv;
    }

    public TlvElement decodeOctetString(byte[] data, int offset) throws CryptoException {
        int index = offset;
        byte tag = data[index];
        ++index;
        if (tag != 4) {
            throw new CryptoException(AutoConnections.decodeString(""));
        }
        TlvElement tlv = this.decodeContentLength(data, index);
        index += tlv.length;
        this.checkContent(data, index, tlv.contentLength);
        tlv.value = new byte[tlv.contentLength];
        System.arraycopy(data, index, tlv.value, 0, tlv.contentLength);
        tlv.length = index + tlv.contentLength - offset;
        return tlv;
    }

    /**
     * Returns the header only: length is 1 plus the size of the length field, and contentLength is
     * the span of the children, which start at offset + length.
     */
    public TlvElement decodeSequence(byte[] data, int offset) throws CryptoException {
        int index = offset;
        byte tag = data[index];
        ++index;
        if (tag != 48) {
            throw new CryptoException(CryptoException.decodeString(""));
        }
        TlvElement tlv = this.decodeContentLength(data, index);
        ++tlv.length;
        return tlv;
    }

    /**
     * Same header-only decoding as decodeSequence, for the SET tag 0x31.
     */
    public TlvElement decodeSet(byte[] data, int offset) throws CryptoException {
        int index = offset;
        byte tag = data[index];
        ++index;
        if (tag != 49) {
            throw new CryptoException(AutoConnections.decodeString(""));
        }
        TlvElement tlv = this.decodeContentLength(data, index);
        ++tlv.length;
        return tlv;
    }

    public TlvElement decodeIa5String(byte[] data, int offset) throws CryptoException {
        int index = offset;
        byte tag = data[index];
        ++index;
        if (tag != 22) {
            throw new CryptoException(AutoConnections.decodeString(""));
        }
        TlvElement tlv = this.decodeContentLength(data, index);
        index += tlv.length;
        this.checkContent(data, index, tlv.contentLength);
        tlv.value = new byte[tlv.contentLength];
        System.arraycopy(data, index, tlv.value, 0, tlv.contentLength);
        tlv.length = index + tlv.contentLength - offset;
        return tlv;
    }

    /**
     * Builds a minimal INTEGER encoding by dropping leading zero bytes from the four bytes of
     * ByteUtil.intToBytes. For example 200 (00 00 00 C8) drops to C8, then steps back one byte
     * because C8 has its high bit set, giving 02 02 00 C8. Negative values keep all four bytes.
     */
    public byte[] encodeInteger(int value) {
        byte[] tmpArray = ByteUtil.intToBytes(value);
        // Zero must be handled here, because the scan below would run i up to 4 and the next test
        // would read tmpArray[4].
        if (value == 0) {
            return new byte[]{2, 1, 0};
        }
        int i = 0;
        while (i < 4) {
            if (tmpArray[i] != 0) break;
            ++i;
        }
        // a positive value whose top byte has its high bit set keeps one zero byte before it
        if (i > 0 && tmpArray[i] < 0) --i;
        // 6 - i is the tag byte, one length byte and 4 - i content bytes.
        byte[] newArray = new byte[6 - i + 0];
        newArray[0] = 2;
        newArray[1] = (byte)(4 - i);
        System.arraycopy(tmpArray, i, newArray, 2, 4 - i);
        return newArray;
    }

    /**
     * Wraps the first dataLength bytes of data in the tag and a length field, using the same three
     * length forms as encodeLengthValue. lengthOffset is where the content starts: 2, 3 or 4.
     */
    public byte[] encodeTlv(byte tag, byte[] data, int dataLength) {
        byte[] retBuf;
        int lengthOffset = 0;
        if (dataLength >= 128 && dataLength < 256) {
            retBuf = new byte[dataLength + 3];
            retBuf[0] = tag;
            retBuf[1] = -127;
            retBuf[2] = (byte)(dataLength % 256);
            lengthOffset = 3;
        } else if (dataLength >= 256) {
            retBuf = new byte[dataLength + 4];
            retBuf[0] = tag;
            retBuf[1] = -126;
            retBuf[2] = (byte)(dataLength / 256);
            retBuf[3] = (byte)(dataLength % 256);
            lengthOffset = 4;
        } else {
            retBuf = new byte[dataLength + 2];
            retBuf[0] = tag;
            retBuf[1] = (byte)(dataLength % 256);
            lengthOffset = 2;
        }
        System.arraycopy(data, 0, retBuf, lengthOffset, dataLength);
        return retBuf;
    }

    public byte[] encodeTlv(byte tag, byte[] data) {
        return this.encodeTlv(tag, data, data.length);
    }

    public byte[] encodeSequence(byte[] data) {
        return this.encodeTlv((byte)48, data);
    }

    public byte[] encodeSet(byte[] data) {
        return this.encodeTlv((byte)49, data);
    }

    public byte[] encodeOctetString(byte[] data) {
        return this.encodeTlv((byte)4, data);
    }

    /**
     * The byte result is tag - 96, e.g. tag 0 gives 0xA0 and tag 1 gives 0xA1.
     */
    public byte[] encodeContextSpecific(byte[] data, byte tag) {
        return this.encodeTlv((byte)(tag - 96), data);
    }

    /**
     * The byte result is 0x80 + tag, e.g. 2 gives 0x82.
     */
    public byte[] encodeConstructedTag(byte[] data, byte tag) {
        return this.encodeTlv((byte)(tag + 128), data);
    }

    // Decodes a string by XOR-ing its characters with two alternating keys, starting from the end.
    public static String decodeString(Object object) {
        String string = (String)object;
        int length = string.length();
        char[] arrayChar = new char[length];
        for (int index = length - 1; index >= 0; index--) {
            char item = string.charAt(index);
            index--;
            arrayChar[index + 1] = (char)(item ^ 0x6e);
            // With an odd length the first character has already been filled by the first
            // assignment in the pair, so the loop stops instead of reading index -1.
            if (index < 0) break;
            arrayChar[index] = (char)(string.charAt(index) ^ 0xd);
        }
        StringBuilder sb = new StringBuilder();
        for (char c : arrayChar) {
            sb.append(c);
        }
        String string2 = sb.toString();
        return string2;
    }

    // Another name of decodeString, used by the callers.
    public static String decode(Object o) {
        return decodeString(o);
    }

    // Another name of decodeString, used by the callers.
    public static String decodeText(Object o) {
        return decodeString(o);
    }

    // Another name of decodeString, used by the callers.
    public static String errorMessage(Object o) {
        return decodeString(o);
    }

    // Another name of decodeString, used by the callers.
    public static String unscramble(Object o) {
        return decodeString(o);
    }

    // The tag byte of an element, unsigned (0x30 a sequence, 0x16 an IA5 string).
    public int readTag(byte tag) {
        return this.toUnsigned(tag);
    }
}
