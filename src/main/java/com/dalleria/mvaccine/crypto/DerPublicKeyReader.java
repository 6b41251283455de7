/*
 * Walks a DER-style byte structure with BerCodec and fills byte fields from it. readSequenceLength
 * loops over entries. readSetLength copies one value into modulusBytes and may loop over nested
 * entries read by readElementLength, which fills exponentBytes and hands the trailer to
 * readParameters. Each read method returns how many bytes it advanced, and callers add that to
 * their cursor. When there are several entries, later ones overwrite the fields.
 */
package com.dalleria.mvaccine.crypto;

public final class DerPublicKeyReader {
	
	/**
	 * Shared by every read method; the constructor creates it before the walk starts.
	 */
	public BerCodec reader;

	byte[] modulusBytes ;
	byte[] exponentBytes ;
	byte[] parameterBytes ;
	
	/**
	 * Span of the whole walk from offset 0, as returned by readSequenceLength.
	 */
	int totalLength;
	
	/**
	 * Decodes the outer sequence header, then calls readSetLength repeatedly from just past it and
	 * sums the counts until they cover header length plus content length.
	 */
	public int readSequenceLength(byte[] data, int position) throws CryptoException {
        TlvElement sequence = this.reader.decodeSequence(data, position);
        int contentLength = sequence.contentLength;
        int current = position + sequence.length;
        int consumed;
        do {
            current += this.readSetLength(data, current);
            // A negative cursor can come only from int overflow or a negative count, and it is
            // reported as a CryptoException rather than used as an offset.
            if (current < 0) {
                throw new CryptoException(SealedText.decodeString((Object) ""));
            }

            consumed = current - position;
        } while (consumed < sequence.length + contentLength);

        return consumed;
    }
    
    public int readOctetString(byte[] data, int position) throws CryptoException {
        TlvElement tlv = this.reader.decodeOid(data, position);
        this.exponentBytes = new byte[tlv.contentLength];
        System.arraycopy(tlv.value, 0, this.exponentBytes, 0, tlv.contentLength);
        return tlv.length;
    }

    /**
     * If the sequence span is already covered after the first value, it returns early; otherwise
     * it decodes a second header and reads nested entries until the span is covered.
     */
    public int readSetLength(byte[] data, int position) throws CryptoException {
        TlvElement set = this.reader.decodeSequence(data, position);
        int contentLength = set.contentLength;
        int current = position + set.length;
        current += this.readModulus(data, current);
        int consumed = current - position;
        // Example: header length 2, content length 10 and readModulus returning 12 give consumed
        // 14 >= 12, so no nested entries are read.
        if (consumed >= set.length + contentLength) {
            return consumed;
        }

        TlvElement inner = this.reader.decodeSequence(data, current);
        int next = current + inner.length;
        do {
            next += this.readElementLength(data, next);
            if (next < 0) {
                throw new CryptoException(CryptoException.decodeString(""));
            }

            consumed = next - position;
        } while (consumed < inner.length + contentLength);

        return consumed;
    }
    
    public int readParameters(byte[] data, int position) throws CryptoException {
    	// Tag 22 is the ASN.1 IA5String tag and 48 (0x30) a constructed SEQUENCE; any other tag is
    	// rejected.
    	int tag = this.reader.readTag(data[position]);
    	int pos;
    	if (tag == 22) {
        	TlvElement string = this.reader.decodeIa5String(data, position);
            this.parameterBytes = new byte[string.contentLength];
            System.arraycopy(string.value, 0, this.parameterBytes, 0, string.contentLength);
            pos = position + string.length;
        } else {
        	if (tag != 48) {
        		throw new CryptoException(SealedText.decodeString((Object) ""));
        	}

        	// This sequence is skipped, not parsed: the cursor moves over its header and content.
        	TlvElement sequence = this.reader.decodeSequence(data, position);
        	pos = position + sequence.length;
        	pos += sequence.contentLength;
        }

        return pos - position;
    }
    
    public int readElementLength(byte[] data, int position) throws CryptoException {
        TlvElement tlv = this.reader.decodeSequence(data, position);
        int p1 = position + tlv.length;
        p1 += this.readOctetString(data, p1);
        p1 += this.readParameters(data, p1);
        return p1 - position;
    }

    public int readModulus(byte[] data, int position) throws CryptoException {
        TlvElement tlv = this.reader.decodeOid(data, position);
        this.modulusBytes = new byte[tlv.contentLength];
        System.arraycopy(tlv.value, 0, this.modulusBytes, 0, tlv.contentLength);
        return tlv.length;
    }
        
    /**
     * All parsing happens here, so malformed input throws CryptoException and no reader is
     * created.
     */
    public DerPublicKeyReader(byte[] data) throws CryptoException {
    	
    	this.reader = new BerCodec();
    	
        this.totalLength = this.readSequenceLength(data, 0);
    }
    
}
