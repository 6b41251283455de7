/*
 * Parses and builds nested TLV records that wrap encrypted data together with its algorithm
 * parameters, using BerCodec for each element. Parsing is stateful: parseSignatureData reads the
 * outer sequence, parseCipherSection and its helpers store cipherMode, iv, keyIterations, keyMode
 * and wrappedKey in fields, and decryptSection then reads those fields, so the parse must finish
 * before decryption. Building runs the other way: buildCipherMessage creates a fresh 8-byte iv,
 * encrypts with it, and wraps identifier, parameters and ciphertext in one sequence. The
 * int-returning parse helpers each return the number of bytes consumed from their offset.
 */
package com.dalleria.mvaccine.crypto;

public class SealedDataCodec {

    /**
     * decryptSection accepts only 4, 13 and 15. It is set from the algorithm identifier during
     * parsing.
     */
    public int cipherMode;

    /**
     * Iteration count passed to the cipher. It is 1024 until a parsed parameter block replaces it,
     * and generateNonceBlock writes the current value.
     */
    public int keyIterations;
    /**
     * Mode used only by the 13 branch of decryptSection, taken from the wrapped-key identifier.
     */
    public int keyMode;

    /**
     * Filled either by parsing or by generateNonceBlock, and read by both encryption and
     * decryption.
     */
    public byte[] iv;

    public int blockLength;

    public byte[] wrappedKey;
    public BerCodec tlv;

    public SealedDataCodec() {
        tlv = new BerCodec();
        cipherMode = 15;
        keyIterations = 1024;
    }

    public int parseSealedSection(byte[] data, int offset) throws CryptoException {
        int headerLen = tlv.decodeSequence(data, offset).length;
        int contentOffset = offset + headerLen;

        TlvElement tag0 = tlv.decodeContextTag(data, contentOffset);
        byte[] timestampBytes = tag0.value;
        int pos = contentOffset + tag0.length;

        // The tag content must equal a fixed identifier, or parsing stops with an exception.
        int matchResult = this.tlv.compareRegions(timestampBytes, 0, ByteConstants.emptyBytesSmallS, 2, timestampBytes.length);
        if (matchResult != 0) {
            throw new CryptoException(Strings.decode(""));
        }

        this.blockLength = 12;
        int nestedLen = parseIvSection(data, pos);

        // Counts the outer header, the tag and the nested parameter block, so the caller can step
        // past the whole section.
        return (pos + nestedLen) - offset;
    }

    public int parseCipherSection(byte[] data, int offset) throws CryptoException {
        int headerLen = this.tlv.decodeSequence(data, offset).length;
        int pos = offset + headerLen;

        TlvElement tag0 = this.tlv.decodeContextTag(data, pos);
        byte[] tagData = tag0.value;
        pos += tag0.length;

        int stepLen;

        // The algorithm identifier selects the cipher mode of the following section
        int matchResult = this.tlv.compareRegions(tagData, 0, ByteConstants.emptyBytesX, 2, tagData.length);
        if (matchResult == 0) {
            this.cipherMode = 13;
            // Mode 13 carries a nested block with a second identifier and a wrapped key instead of
            // a plain iv and iteration pair.
            stepLen = parseCipherBlock(data, pos);
        } else {
            matchResult = this.tlv.compareRegions(tagData, 0, ByteConstants.emptyBytesSmallI, 2, tagData.length);
            if (matchResult == 0) {
                this.cipherMode = 4;
                stepLen = parseIvSection(data, pos);
            } else {
                matchResult = this.tlv.compareRegions(tagData, 0, ByteConstants.emptyBytesW, 2, tagData.length);
                if (matchResult == 0) {
                    this.cipherMode = 15;
                    stepLen = parseIvSection(data, pos);
                } else {
                    throw new CryptoException(RsaPublicKeyParser.decode(""));
                }
            }
        }

        return (pos + stepLen) - offset;
    }

    public byte[] buildPrefixedBlock() throws CryptoException {
        // Uses the same constant that parseCipherSection compares against for mode 15.
        byte[] tsBytes = ByteConstants.emptyBytesW;

        // This overwrites this.iv, which encryptWithIv reads next in buildCipherMessage.
        byte[] ivBlock = this.generateNonceBlock();

        byte[] inner = new byte[tsBytes.length + ivBlock.length];
        System.arraycopy(tsBytes, 0, inner, 0, tsBytes.length);
        System.arraycopy(ivBlock, 0, inner, tsBytes.length, ivBlock.length);

        return this.tlv.encodeSequence(inner);
    }


    public SignatureData parseSignatureData(byte[] data, byte[] key)
            throws CryptoException {
        int pos = 0;

        int headerLen = this.tlv.decodeSequence(data, pos).length;
        pos += headerLen;

        // Java evaluates the arguments first, so parseCipherSection sets cipherMode, iv and the
        // other fields before decryptSection uses them.
        byte[] decrypted = decryptSection(data, pos + parseCipherSection(data, pos), key);

        // Only a null from decryptSection leads here. Parse errors throw instead.
        if (decrypted == null) {
            LogUtil.logWithTag(RsaPublicKeyParser.decode(""), Strings.decode(""));
            return null;
        }

        return new SignatureData(decrypted);
    }

    public byte[] buildCipherMessage(byte[] idBytes, byte[] passwordBytes, byte[] keyBytes)
            throws CryptoException {
        // Must run before encryptWithIv, because it generates the iv that the encryption uses.
        byte[] prefix = buildPrefixedBlock();
        // keyBytes travels inside the plaintext next to idBytes, while passwordBytes is the
        // encryption key.
        byte[] cipherSection = encryptWithIv(new SignatureData().build(idBytes, keyBytes), passwordBytes);

        byte[] inner = new byte[prefix.length + cipherSection.length];
        System.arraycopy(prefix, 0, inner, 0, prefix.length);
        System.arraycopy(cipherSection, 0, inner, prefix.length, cipherSection.length);

        // The layout is sequence(identifier plus sequence(iv, iterations), octet
        // string(ciphertext)), which parseSignatureData reads back.
        return tlv.encodeSequence(inner);
    }

    public int parseIvSection(byte[] data, int offset) throws CryptoException {
        int headerLen = tlv.decodeSequence(data, offset).length;
        int pos = offset + headerLen;

        TlvElement ivTag = tlv.decodeOctetString(data, pos);
        this.iv = ivTag.value;
        pos += ivTag.length;

        TlvElement iterTag = this.tlv.decodeInteger(data, pos);
        // The iteration count is taken from the decoded element's blockSize field.
        this.keyIterations = iterTag.blockSize;
        pos += iterTag.length;

        return pos - offset;
    }

    public int parseCipherBlock(byte[] data, int offset) throws CryptoException {
        int headerLen = tlv.decodeSequence(data, offset).length;
        int pos = offset + headerLen;

        // The sealed section and the wrapped key sit in that order inside one sequence.
        int ivLen = parseSealedSection(data, pos);
        pos += ivLen;

        int keyLen = parseWrappedKey(data, pos);
        pos += keyLen;

        return pos - offset;
    }

    public byte[] generateNonceBlock() throws CryptoException {
        // A new 8-byte iv is made on every build, and it replaces any iv left from an earlier
        // parse.
        this.iv = new SequenceBlockGenerator().generate(8);

        byte[] wrappedNonce = this.tlv.encodeOctetString(this.iv);

        byte[] wrappedIterations = this.tlv.encodeInteger(this.keyIterations);

        byte[] combined = new byte[wrappedNonce.length + wrappedIterations.length];
        System.arraycopy(wrappedNonce, 0, combined, 0, wrappedNonce.length);
        System.arraycopy(wrappedIterations, 0, combined, wrappedNonce.length, wrappedIterations.length);

        return this.tlv.encodeSequence(combined);
    }

    public int parseWrappedKey(byte[] data, int offset) throws CryptoException {
        TlvElement seq = this.tlv.decodeSequence(data, offset);
        int headerLen = seq.length;
        int pos = offset + headerLen;

        TlvElement methodTag = this.tlv.decodeContextTag(data, pos);
        pos += methodTag.length;

        // The same comparison as in parseCipherSection, but it sets keyMode instead of cipherMode.
        int matchResult = this.tlv.compareRegions(methodTag.value, 0, ByteConstants.emptyBytesSmallI, 2, methodTag.value.length);
        if (matchResult == 0) {
            this.keyMode = 4;
        } else {
            matchResult = this.tlv.compareRegions(methodTag.value, 0, ByteConstants.emptyBytesW, 2, methodTag.value.length);
            if (matchResult == 0) {
                this.keyMode = 15;
            } else {
                throw new CryptoException(RsaPublicKeyParser.decode(""));
            }
        }

        TlvElement wrappedKeyTag = this.tlv.decodeOctetString(data, pos);
        this.wrappedKey = wrappedKeyTag.value;
        pos += wrappedKeyTag.length;

        return pos - offset;
    }

    public byte[] decryptSection(byte[] data, int offset, byte[] key)
            throws CryptoException {
        TlvElement encTag = this.tlv.decodeOctetString(data, offset);
        byte[] encryptedData = encTag.value;

        switch (cipherMode) {
            case 0x04:
            case 0x0F: {
                LogUtil.logWithTag(Strings.decode(""), RsaPublicKeyParser.decode(""));
                CipherEngine engine = new CipherEngine();
                engine.setCipherMode(cipherMode);
                return engine.apply(encryptedData, key, this.iv, keyIterations);
            }

            case 0x0D: {
                LogUtil.logWithTag(Strings.decode(""), RsaPublicKeyParser.decode(""));
                // The mode 13 engine is built around the wrapped key and uses keyMode, not
                // cipherMode.
                CipherEngine engine = new CipherEngine(this.wrappedKey);
                engine.setCipherMode(keyMode);
                return engine.applyDirect(encryptedData, key, this.iv, keyIterations);
            }

            default:
                // Reached when setCipherMode has stored a value other than 4, 13 or 15.
                throw new CryptoException(Strings.decode(""));
        }
    }

    public byte[] encryptWithIv(byte[] plainText, byte[] key)
            throws CryptoException {
        // No cipher mode is set here, and this.iv must already be filled by generateNonceBlock or
        // by a parse.
        CipherEngine engine = new CipherEngine();
        byte[] encrypted = engine.encryptWithIv(plainText, key, this.iv, this.keyIterations);
        return this.tlv.encodeOctetString(encrypted);
    }

    public void setCipherMode(int mode) {
        this.cipherMode = mode;
    }

    public int getCipherMode() {
        return this.cipherMode;
    }
}
