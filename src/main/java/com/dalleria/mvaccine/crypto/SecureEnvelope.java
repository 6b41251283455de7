package com.dalleria.mvaccine.crypto;

public class SecureEnvelope {
    private static RsaKeyParser sessionKey; // Key used to decrypt the IV of an incoming envelope
    public long elapsedMillis = 0;
    public byte[] plainText;
    private byte[] iv = null;
    private byte[] nonce = null;
    int paddingEnabled = 1;
    public BerCodec codec = new BerCodec(); // BER encoder/decoder helper
    SignatureData cert;
    byte[] privateKey; // PKCS#1 RSAPrivateKey of the signer (setPrivateKey)

    /**
     * Seal plain text into a secure message and return the resulting bytes.
     *
     * @param plainText Data to seal
     * @param macBytes  MAC bytes used during sealing
     * @param keyData   Key material needed by the signer
     * @param bankCode  String whose bytes are passed to the key store together with the key data
     * @return Sealed secure envelope bytes
     * @throws CryptoException when an argument is null or the key store rejects the key data
     */
    public byte[] seal(byte[] plainText, byte[] macBytes, byte[] keyData, String bankCode) throws CryptoException {

        byte[] bankCodeB;
        bankCodeB = bankCode.getBytes();

        if (plainText == null) {
            throw new CryptoException(BerCodec.errorMessage(""));
        }
        if (macBytes == null) {
            throw new CryptoException(ErrorMessages.decode(""));
        }
        if (keyData == null) {
            throw new CryptoException(BerCodec.errorMessage(""));
        }
        PasswordKeyStore signer = new PasswordKeyStore();
        long start = System.currentTimeMillis();
        byte[] signerKey = signer.decryptAndStore(keyData, bankCodeB);
        this.elapsedMillis = System.currentTimeMillis() - start;
        this.cert = signer.requireSignature();
        return wrapMessage(plainText, macBytes, signerKey);
    }

    public byte[] buildPrefixedOctets(byte[] data) {
        byte[] tag = ByteConstants.emptyBytesXUpper;
        byte[] octets = codec.encodeOctetString(data);
        byte[] context = codec.encodeContextSpecific(octets, (byte) 0);

        byte[] combined = new byte[tag.length + context.length];
        System.arraycopy(tag, 0, combined, 0, tag.length);
        System.arraycopy(context, 0, combined, tag.length, context.length);
        return codec.encodeSequence(combined);
    }

    /**
     * Parses the given bytes as a record and wraps its cached bytes and IV in a sequence.
     *
     * @param cipherText record bytes
     * @return encoded sequence
     */
    public byte[] computeDigest(byte[] cipherText) throws CryptoException {
        ConfigFile record = new ConfigFile(cipherText);

        byte[] cachedBytes = record.getCachedBytes();
        byte[] e = record.getIv();
        byte[] combined = new byte[cachedBytes.length + e.length];
        System.arraycopy(cachedBytes, 0, combined, 0, cachedBytes.length);
        System.arraycopy(e, 0, combined, cachedBytes.length, e.length);

        return codec.encodeSequence(combined);
    }

    /**
     * Generate a new IV, encrypt it with the key parsed from the given record and return it as an octet string.
     */
    public byte[] encryptWithNewIv(byte[] plainText) throws CryptoException {
        SequenceBlockGenerator ivGen = new SequenceBlockGenerator();
        this.iv = ivGen.randomBytes(16);
        ConfigFile record = new ConfigFile(plainText);
        RsaPublicKeyParser keyParser = record.getPublicKeyParser();
        KeyCipher keyCipher = new KeyCipher();
        byte[] encrypted = keyCipher.publicEncrypt(keyParser, this.iv);
        return codec.encodeOctetString(encrypted);
    }

    /**
     * Builds the sequence of version, record block, fixed tags and the data encrypted with the signer key.
     *
     * @param plainText data encrypted with the signer key
     * @param macBytes  record bytes passed to computeDigest
     * @param signerKey key bytes
     * @return encoded sequence
     * @throws CryptoException on encoding or key errors
     */
    public byte[] buildEnvelope(byte[] plainText, byte[] macBytes, byte[] signerKey) throws CryptoException {

        byte[] version = makeVersionHeader();
        byte[] three = computeDigest(macBytes);
        byte[] four = ByteConstants.emptyBytesE2;
        byte[] five = ByteConstants.emptyBytesDUpper;
        byte[] six = encryptWithKey(plainText, signerKey);
        byte[] out = new byte[version.length + three.length + four.length + five.length + six.length];
        int offset = 0;

        System.arraycopy(version, 0, out, offset, version.length);
        offset += version.length;

        System.arraycopy(three, 0, out, offset, three.length);
        offset += three.length;

        System.arraycopy(four, 0, out, offset, four.length);
        offset += four.length;

        System.arraycopy(five, 0, out, offset, five.length);
        offset += five.length;

        System.arraycopy(six, 0, out, offset, six.length);
        offset += six.length;

        out = codec.encodeSequence(out);
        return out;

    }

    /**
     * Wrap the block built by buildMac in a context tag behind a fixed prefix.
     */
    public byte[] buildSignedBlock(byte[] macBytes, byte[] signerKey) throws CryptoException {
        if (macBytes == null) {
            throw new CryptoException(ErrorMessages.decode(""));
        }
        if (signerKey == null) {
            throw new CryptoException(BerCodec.errorMessage(""));
        }
        byte[] tag = ByteConstants.emptyBytesSmallU;
        byte[] macBlock = buildMac(macBytes, signerKey);
        byte[] context = codec.encodeContextSpecific(macBlock, (byte) 0);

        byte[] combined = new byte[tag.length + context.length];
        System.arraycopy(tag, 0, combined, 0, tag.length);
        System.arraycopy(context, 0, combined, tag.length, context.length);

        return codec.encodeSequence(combined);
    }

    public int readTagLength(byte[] buff, int offset) throws CryptoException {
        int beginPos, endPos;
        TlvElement tlv;
        beginPos = offset;
        tlv = codec.decodeInteger(buff, offset);
        endPos = tlv.length + offset;
        return endPos - beginPos;
    }

    /**
     * Builds the sequence of version, key block and encrypted data block.
     *
     * @param macData data to encrypt
     * @param key     key
     * @return encoded sequence
     */
    public byte[] buildMac(byte[] macData, byte[] key) throws CryptoException {
        byte[] version = versionBytes(0);
        byte[] header = digestOf(key);

        byte[] data = buildHeaderWithDigest(macData);
        byte[] out = new byte[version.length + header.length + data.length];
        int offset = 0;

        System.arraycopy(version, 0, out, offset, version.length);
        offset += version.length;

        System.arraycopy(header, 0, out, offset, header.length);
        offset += header.length;

        System.arraycopy(data, 0, out, offset, data.length);
        offset += data.length;

        return codec.encodeSequence(out);
    }

    /**
     * Builds the block holding the record data and the encrypted new IV.
     */
    public byte[] buildSecureEnvelope(byte[] cipherData) throws CryptoException {
        byte[] version = versionBytes(0);
        byte[] digest = computeDigest(cipherData);
        byte[] e = ByteConstants.emptyBytesDUpper;
        byte[] body = encryptWithNewIv(cipherData);
        byte[] out = new byte[version.length + digest.length + e.length + body.length];
        int offset = 0;

        System.arraycopy(version, 0, out, offset, version.length);
        offset += version.length;

        System.arraycopy(digest, 0, out, offset, digest.length);
        offset += digest.length;

        System.arraycopy(e, 0, out, offset, e.length);
        offset += e.length;

        System.arraycopy(body, 0, out, offset, body.length);
        offset += body.length;

        return codec.encodeSequence(out);
    }

    /**
     * Skip the key block headers and decrypt the IV it carries.
     */
    public int skipSignedBlock(byte[] buff, int offset) throws CryptoException {
        int beginPos, endPos;
        beginPos = offset;

        offset += codec.decodeSequence(buff, offset).length;
        offset += checkTagId(buff, offset, 0);
        offset += readBlockEnd(buff, offset);

        if (codec.compareRegions(buff, offset, ByteConstants.emptyBytesDUpper, 0, ByteConstants.emptyBytesDUpper.length) != 0)
            throw new CryptoException(BerCodec.errorMessage(""));
        offset += ByteConstants.emptyBytesDUpper.length;

        offset += readSessionKey(buff, offset);
        endPos = offset;
        return endPos - beginPos;
    }

    /**
     * Read an encrypted block containing a key header and ciphertext, decrypting the content.
     */
    public int skipEncryptedBlock(byte[] buff, int offset) throws CryptoException {
        int beginPos, endPos;
        beginPos = offset;

        offset += codec.decodeSequence(buff, offset).length;
        offset += checkTagId(buff, offset, 0);
        offset += skipHeaderBlock(buff, offset);
        offset += skipCipherBlock(buff, offset);
        endPos = offset;
        return endPos - beginPos;
    }

    /**
     * Wrap plain text together with headers and MAC into the final secure message.
     */
    public byte[] wrapMessage(byte[] plainText, byte[] macBytes, byte[] signerKey) throws CryptoException {
        byte[] tag = ByteConstants.emptyBytesK2;
        byte[] message = buildMessage(plainText, macBytes, signerKey);
        byte[] context = codec.encodeContextSpecific(message, (byte) 0);

        byte[] combined = new byte[tag.length + context.length];
        System.arraycopy(tag, 0, combined, 0, tag.length);
        System.arraycopy(context, 0, combined, tag.length, context.length);
        return codec.encodeSequence(combined);
    }

    /**
     * Construct the inner message structure; the MAC block is included only while paddingEnabled is set.
     */
    public byte[] buildMessage(byte[] plainText, byte[] macBytes, byte[] signerKey) throws CryptoException {
        byte[] version = makeVersionHeader();
        byte[] tag = buildHeaderPrefix();
        byte[] cipherBlock = buildPrefixedOctets(plainText);

        byte[] paddingBlock = null;
        int paddingLen = 0;
        if (paddingEnabled != 0) {
            paddingBlock = codec.encodeContextSpecific(macBytes, (byte) 0);
            paddingLen = paddingBlock.length;
        }

        byte[] digestBlock = buildDigest(plainText, macBytes, signerKey);
        byte[] out = new byte[version.length + tag.length + cipherBlock.length + paddingLen + digestBlock.length];
        int offset = 0;

        System.arraycopy(version, 0, out, offset, version.length);
        offset += version.length;

        System.arraycopy(tag, 0, out, offset, tag.length);
        offset += tag.length;

        System.arraycopy(cipherBlock, 0, out, offset, cipherBlock.length);
        offset += cipherBlock.length;

        if (paddingLen != 0) {
            System.arraycopy(paddingBlock, 0, out, offset, paddingBlock.length);
            offset += paddingLen;
        }

        System.arraycopy(digestBlock, 0, out, offset, digestBlock.length);
        offset += digestBlock.length;

        out = codec.encodeSequence(out);
        return out;
    }

    /**
     * Check that the bytes at the offset match the expected tag prefix.
     */
    public int checkMagic(byte[] buff, int offset) throws CryptoException {
        int beginPos, endPos;
        beginPos = offset;

        if (codec.compareRegions(buff, offset, ByteConstants.emptyBytesSmallU, 0, ByteConstants.emptyBytesSmallU.length) != 0)
            throw new CryptoException(BerCodec.errorMessage(""));
        offset += ByteConstants.emptyBytesSmallU.length;

        endPos = offset;
        return endPos - beginPos;
    }

    /**
     * Check that the integer at the offset has the expected value.
     */
    public int checkTagId(byte[] buff, int offset, int expectedTag) throws CryptoException {
        int beginPos, endPos;
        TlvElement tlv;

        beginPos = offset;

        if ((tlv = codec.decodeInteger(buff, offset)).blockSize != expectedTag)
            throw new CryptoException(ErrorMessages.decode(""));
        offset += tlv.length;
        endPos = offset;
        return endPos - beginPos;
    }

    /**
     * Encrypts the data with the key parsed from the given key bytes and returns it as an octet string.
     *
     * @param plainText data to encrypt
     * @param e         key bytes
     * @return encoded octet string
     */
    public byte[] encryptWithKey(byte[] plainText, byte[] e) throws CryptoException {
        RsaKeyParser parser = new RsaKeyParser(e);
        KeyCipher keyCipher = new KeyCipher();
        byte[] encrypted = keyCipher.privateEncrypt(parser, plainText);
        return codec.encodeOctetString(encrypted);
    }

    /**
     * Fixed set header (0x31, 0x0B) followed by a constant tag.
     */
    public byte[] buildHeaderPrefix() {
        byte[] four = ByteConstants.emptyBytesE2;
        byte[] header = new byte[four.length + 2];
        int offset = 0;

        header[offset++] = (byte) 0x31;
        header[offset++] = (byte) 0x0B;

        System.arraycopy(four, 0, header, offset, four.length);
        offset += four.length;

        return header;
    }

    /**
     * Skip a tag header and read the key block that follows.
     */
    public int skipHeaderBlock(byte[] buff, int offset) throws CryptoException {
        int beginPos, endPos;
        beginPos = offset;

        offset += codec.decodeSet(buff, offset).length;
        offset += skipSignedBlock(buff, offset);
        endPos = offset;
        return endPos - beginPos;
    }

    /**
     * Return the size of the sequence at the offset, header included.
     */
    public int readBlockEnd(byte[] buff, int offset) throws CryptoException {
        int beginPos, endPos;
        TlvElement tlv;
        beginPos = offset;

        tlv = codec.decodeSequence(buff, offset);
        offset += tlv.length + tlv.contentLength;
        endPos = offset;
        return endPos - beginPos;
    }

    /**
     * Inspect the incoming envelope and extract the plain text.
     */
    public byte[] unwrapEnvelope(byte[] envelope) throws CryptoException {
        int offset = 0;

        offset += codec.decodeSequence(envelope, offset).length;
        offset += checkMagic(envelope, offset);

        TlvElement ctxTag = codec.decodeContextTag(envelope, offset);
        if (ctxTag.headerSize != 0) {
            throw new CryptoException(ErrorMessages.decode(""));
        }
        offset += ctxTag.length;

        offset += skipEncryptedBlock(envelope, offset);
        return this.plainText;
    }

    /**
     * Builds the key block for the given record and encodes it as a bit string.
     *
     * @param data record bytes
     * @return encoded bit string
     */
    public byte[] digestOf(byte[] data) throws CryptoException {
        byte[] signedData = buildSecureEnvelope(data);
        return codec.encodeSet(signedData);
    }

    /**
     * Version header with value 1.
     *
     * @return encoded version
     */
    public byte[] makeVersionHeader() {
        return versionBytes(1);
    }

    /**
     * Sets the key used by readSessionKey.
     *
     * @param publicKey key bytes
     */
    public void setPublicKey(byte[] publicKey) throws CryptoException {
        sessionKey = new RsaKeyParser(publicKey);
    }

    /**
     * Sets the signer's private key (PKCS#1 RSAPrivateKey) used by signWithCertificate and signMessage.
     */
    public void setPrivateKey(byte[] key) {
        this.privateKey = key;
    }

    /**
     * Signed message of the data with the given certificate and the private key set before.
     */
    public byte[] signWithCertificate(byte[] data, byte[] certificate) throws CryptoException {
        return wrapMessage(data, certificate, this.privateKey);
    }

    /**
     * PKCS#1 signature (SHA-1) of the data with the private key set before.
     */
    public byte[] signMessage(byte[] data) throws CryptoException {
        return new KeyCipher().privateEncrypt(new RsaKeyParser(this.privateKey), data);
    }

    /**
     * Read the value of the integer at the specified position.
     */
    public int readTagId(byte[] buff, int offset) throws CryptoException {
        return codec.decodeInteger(buff, offset).blockSize;
    }

    /**
     * Builds the envelope from the given data and encodes it as a bit string.
     *
     * @param digest        data encrypted with the signer key
     * @param e             record bytes
     * @param plainContents signer key bytes
     * @return encoded bit string
     * @throws CryptoException on encoding or key errors
     */
    public byte[] buildDigest(byte[] digest, byte[] e, byte[] plainContents) throws CryptoException {
        byte[] data = buildEnvelope(digest, e, plainContents);
        return codec.encodeSet(data);
    }

    /**
     * Build the block which holds the nonce and the padded, encrypted payload.
     */
    public byte[] buildHeaderWithDigest(byte[] plainText) throws CryptoException {
        byte[] tag = ByteConstants.emptyBytesXUpper;
        byte[] nonceBlock = buildNonceBlock();
        byte[] encPayload = padAndEncrypt(plainText);

        byte[] combined = new byte[tag.length + nonceBlock.length + encPayload.length];
        System.arraycopy(tag, 0, combined, 0, tag.length);
        int offset = tag.length;
        System.arraycopy(nonceBlock, 0, combined, offset, nonceBlock.length);
        offset += nonceBlock.length;
        System.arraycopy(encPayload, 0, combined, offset, encPayload.length);

        return codec.encodeSequence(combined);
    }

    /**
     * Decrypt a context-tagged block using the current nonce and IV values.
     */
    public int decryptBlock(byte[] buff, int offset) throws CryptoException {
        int beginPos = offset;
        TlvElement tlv = codec.decodeContextTag(buff, offset);
        offset += tlv.length;

        AesCipher aesCipher = new AesCipher();
        byte[] ciphertext = new byte[tlv.contentLength];
        System.arraycopy(buff, offset, ciphertext, 0, tlv.contentLength);

        byte[] decrypted = aesCipher.decrypt(ciphertext, this.nonce, this.iv);

        int padLen = decrypted[decrypted.length - 1] & 0xFF;
        if (padLen > 16) {
            throw new CryptoException(BerCodec.errorMessage(""));
        }

        this.plainText = new byte[decrypted.length - padLen];
        System.arraycopy(decrypted, 0, this.plainText, 0, decrypted.length - padLen);

        return offset - beginPos;
    }

    /**
     * Build nonce TLV block.
     */
    public byte[] buildNonceBlock() {
        byte[] tag = ByteConstants.emptyBytesSmallI;
        SequenceBlockGenerator nonceGen = new SequenceBlockGenerator();
        this.nonce = nonceGen.randomBytes(16);

        byte[] nonceBlock = codec.encodeOctetString(this.nonce);

        byte[] combined = new byte[tag.length + nonceBlock.length];
        System.arraycopy(tag, 0, combined, 0, tag.length);
        System.arraycopy(nonceBlock, 0, combined, tag.length, nonceBlock.length);

        return codec.encodeSequence(combined);
    }

    public int readIvBlock(byte[] buff, int offset) throws CryptoException {
        int beginPos = offset;
        offset += codec.decodeSequence(buff, offset).length;

        if (codec.compareRegions(buff, offset, ByteConstants.emptyBytesSmallI, 0, ByteConstants.emptyBytesSmallI.length) != 0)
            throw new CryptoException(ErrorMessages.decode(""));
        offset += ByteConstants.emptyBytesSmallI.length;

        TlvElement tlv = codec.decodeOctetString(buff, offset);
        offset += tlv.length;

        this.nonce = new byte[tlv.contentLength];
        System.arraycopy(tlv.value, 0, this.nonce, 0, tlv.contentLength);

        return offset - beginPos;
    }

    /**
     * Read the nonce block and decrypt the content that follows it.
     */
    public int skipCipherBlock(byte[] buff, int offset) throws CryptoException {
        int beginPos = offset;
        offset += codec.decodeSequence(buff, offset).length;

        if (codec.compareRegions(buff, offset, ByteConstants.emptyBytesXUpper, 0, ByteConstants.emptyBytesXUpper.length) != 0)
            throw new CryptoException(BerCodec.errorMessage(""));
        offset += ByteConstants.emptyBytesXUpper.length;

        offset += readIvBlock(buff, offset);
        offset += decryptBlock(buff, offset);

        return offset - beginPos;
    }

    /**
     * Decrypt the IV from the octet string at the offset with the session key.
     */
    public int readSessionKey(byte[] buff, int offset) throws CryptoException {
        TlvElement tlv = codec.decodeOctetString(buff, offset);
        offset += tlv.length;

        if (sessionKey == null) {
            throw new CryptoException(ErrorMessages.decode(""));
        }

        KeyCipher keyCipher = new KeyCipher();
        this.iv = keyCipher.decrypt(sessionKey, tlv.value);
        return offset - (offset - tlv.length);
    }

    /**
     * Apply PKCS#7 padding to the plaintext and encrypt using AES with the stored IV/nonce.
     */
    public byte[] padAndEncrypt(byte[] plainText) throws CryptoException {
        int block = 16;
        int paddingSize = block - (plainText.length % block);
        byte[] paddedData = new byte[plainText.length + paddingSize];
        System.arraycopy(plainText, 0, paddedData, 0, plainText.length);

        for (int i = plainText.length; i < paddedData.length; i++) {
            paddedData[i] = (byte) paddingSize;
        }

        AesCipher aesCipher = new AesCipher();
        byte[] encrypted = aesCipher.encrypt(paddedData, this.nonce, this.iv);
        return codec.encodeConstructedTag(encrypted, (byte) 0);
    }

    /**
     * Leave the MAC block out of buildMessage.
     */
    public void disablePadding() {
        paddingEnabled = 0;
    }

    /**
     * Include the MAC block in buildMessage.
     */
    public void enablePadding() {
        paddingEnabled = 1;
    }

    /**
     * Returns the key info captured by seal.
     */
    public SignatureData getCertificate() throws CryptoException {
        SignatureData temp = this.cert;
        if (temp == null) {
            throw new CryptoException(ErrorMessages.decode(""));
        }
        return temp;
    }

    /**
     * Encode the version as a one-byte DER INTEGER.
     */
    public byte[] versionBytes(int version) {
        return new byte[]{
                0x02,
                0x01,
                (byte) version
        };
    }

}
