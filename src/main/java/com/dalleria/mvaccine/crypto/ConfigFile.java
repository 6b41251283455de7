/*
 * Turns fields that the CertificateParser superclass parsed from a byte array into strings and
 * byte arrays. It maps the public key algorithm identifier to a label, turns the two stored date
 * texts into calendar dates shifted forward by nine hours, hex-encodes identifiers, and joins
 * EncryptedBlock contents into delimited records. Every accessor reads state the superclass filled
 * in during construction. The public value field, set through setValue, is the second argument
 * that decodeValue and decodeValue2 pass to buildRecord.
 */
package com.dalleria.mvaccine.crypto;

import java.io.UnsupportedEncodingException;

public class ConfigFile extends CertificateParser
{
    public String value = "";

    public ConfigFile() {
    }

    /**
     * Compares the algorithm OID bytes against fifteen constants in order and returns the decoded
     * text of the first one for which compareArrays reports 0; if none matches it falls through to
     * a final default text.
     */
    public String detectPlatform() throws CryptoException {
        final BerCodec berCodec = new BerCodec();

        final byte[] bytes = this.publicKeyInfo.algorithm.oid;

        if (berCodec.compareArrays(bytes, ByteConstants.OID_1) == 0) {
            return new String(BerCodec.decodeText(""));
        }
        if (berCodec.compareArrays(bytes, ByteConstants.OID_2) == 0) {
            return new String(BerCodec.decodeText(""));
        }
        if (berCodec.compareArrays(bytes, ByteConstants.OID_3) == 0) {
            return new String(BerCodec.decodeText(""));
        }
        
        if (berCodec.compareArrays(bytes, ByteConstants.OID_4) == 0) {
            return new String(BerCodec.decodeText(""));
        }
        if (berCodec.compareArrays(bytes, ByteConstants.OID_5) == 0) {
            return new String(BerCodec.decodeText(""));
        }
        if (berCodec.compareArrays(bytes, ByteConstants.OID_6) == 0) {
            return new String(BerCodec.decodeText(""));
        }
        if (berCodec.compareArrays(bytes, ByteConstants.OID_7) == 0) {
            return new String(BerCodec.decodeText(""));
        }
        if (berCodec.compareArrays(bytes, ByteConstants.OID_8) == 0) {
            return new String(BerCodec.decodeText(""));
        }
        
        if (berCodec.compareArrays(bytes, ByteConstants.OID_9) == 0) {
            return new String(BerCodec.decodeText(""));
        }
        if (berCodec.compareArrays(bytes, ByteConstants.OID_10) == 0) {
            return new String(BerCodec.decodeText(""));
        }
        if (berCodec.compareArrays(bytes, ByteConstants.OID_11) == 0) {
            return new String(BerCodec.decodeText(""));
        }
        if (berCodec.compareArrays(bytes, ByteConstants.OID_12) == 0) {
            return new String(BerCodec.decodeText(""));
        }
        if (berCodec.compareArrays(bytes, ByteConstants.OID_13) == 0) {
            return new String(BerCodec.decodeText(""));
        }
        if (berCodec.compareArrays(bytes, ByteConstants.OID_14) == 0) {
            return new String(BerCodec.decodeText(""));
        }
        if (berCodec.compareArrays(bytes, ByteConstants.OID_15) == 0) {
            return new String(BerCodec.decodeText(""));
        }
        return new String(BerCodec.decodeText(""));
    }

    /**
     * Index 0 gives the raw textA string; indexes 1 and 2 both run textA through formatDate with
     * different decoded second arguments; any other index gives an empty string.
     */
    public String selectText(int index) {
        if (index == 0) {
            return new String(this.textA);
        }
        if (index == 1) {
            return this.formatDate(new String(this.textA), BerCodec.decodeText(""));
        }
        if (index == 2) {
            return this.formatDate(new String(this.textA), BerCodec.decodeText(""));
        }
        return "";
    }

    public String textAt(int index) {
        return this.selectText(index);
    }

    public String fieldAt(int index) {
        return this.getFieldAt(index);
    }

    // Reads a two-digit-year date with hour, moves the hour nine ahead and carries into day, month and year.
    public String formatDate(String value, final String fmt) {
        // A null input yields an empty string; any other input must hold at least eight ASCII
        // digits in YYMMDDHH order, or the byte reads below throw.
        if (value == null) {
             return "";
        }

        final byte[] bytes = value.getBytes();

        int intvalMM = 0;
        int intvalDD = 0;
        int intvalHH = 0;

        // February is listed as 28 days; the leap day is added in the month-end check below.
        final int[] daysPerMonth = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

        // Subtracting 48, the code of the digit '0', turns each ASCII digit into its value, so the
        // bytes '9','9' give 99.
        final int n = ((bytes[0] - 48) * 10) + (bytes[1] - 48);
        intvalMM = ((bytes[2] - 48) * 10) + (bytes[3] - 48);
        intvalDD = ((bytes[4] - 48) * 10) + (bytes[5] - 48);
        intvalHH = ((bytes[6] - 48) * 10) + (bytes[7] - 48);
        
        int intvalYYYY;
        // Two-digit years above 50 fall in the 1900s and the rest in the 2000s, so 51 becomes 1951
        // and 50 becomes 2050.
        if (n > 50) {
            intvalYYYY = n + 1900;
        }
        else {
            intvalYYYY = n + 2000;
        }

        // Only the day is carried; the hour itself is not brought back into 0 to 23 because it is
        // never printed.
        if ((intvalHH += 9) > 23) {
            ++intvalDD;
        }

        // The month must be 1 to 12 or the table lookup throws. February gets 29 days when the
        // year is divisible by four. Example: "99123120" gives 1999-12-31 at hour 20, which
        // becomes 29, so the day goes to 32, wraps to day 1 of month 13, and then to January 2000.
        if (intvalDD > daysPerMonth[intvalMM-1] + (intvalMM == 2 && intvalYYYY % 4 == 0 ? 1 : 0)) {
            intvalDD = 1;
            ++intvalMM;
        }

        if (intvalMM > 12) {
            intvalMM = 1;
            ++intvalYYYY;
        }

        String yyyy = new Integer(intvalYYYY).toString();

        String mm;
        // Both branches build the same shape, year then a decoded separator then the month number,
        // differing only in the decoded separator text; the day is appended the same way below.
        if (intvalMM < 10) {
            mm = yyyy + BerCodec.decodeText("") + intvalMM;
        }
        else {
            mm = yyyy + BerCodec.decodeText("") + intvalMM;
        }
        if (intvalDD < 10) {
            return mm + BerCodec.decodeText("") + intvalDD;
        }
        return mm + BerCodec.decodeText("") + intvalDD;
    }

    public String getRawText() {
        return new String(BerCodec.decodeText("") + this.tbsLength);
    }

    /**
     * Takes textB through getFieldAt(0) and wraps its first three two-character pieces in decoded
     * text; the string must be at least six characters long or substring throws.
     */
    public String formatGroupedRawHex() {
        final String text = this.getFieldAt(0);

        return BerCodec.decodeText("") + text.substring(0, 2) + BerCodec.decodeText("") + text.substring(2, 4) + BerCodec.decodeText("") + text.substring(4, 6) + BerCodec.decodeText("");
    }
    
    /**
     * Same layout as formatGroupedRawHex, but built from textA through selectText(0).
     */
    public String formatGroupedHex() {
        final String text = this.selectText(0);

        return BerCodec.decodeText("") + text.substring(0, 2) + BerCodec.decodeText("") + text.substring(2, 4) + BerCodec.decodeText("") + text.substring(4, 6) + BerCodec.decodeText("");
    }

    public ConfigFile(final byte[] input) throws CryptoException {
        super(input);
    }

    public int getChecksum() {
        return ByteUtil.checksum(BerCodec.decodeText("").getBytes(), this.textA);
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(final String value) {
        this.value = value;
    }

    public String getSuffixText() {
        return new String("" + this.suffixValue);
    }

    public byte[] getDataBytes() {
        return this.dataBytes;
    }

    public String getAltNameValue() throws UnsupportedEncodingException {
        return this.nameText(this.altBlock);
    }

    public String getNameValue() throws UnsupportedEncodingException {
        return this.nameText(this.signAlgParams);
    }

    public String getDescription() {
        return this.description;
    }

    public byte[] getCachedBytes() {
        return this.publicKey;
    }

    public byte[] getKeyBytes() {
        return this.publicKeyInfo.keyData;
    }

    /**
     * Returns the last 20 bytes of the public key data; key data shorter than 20 bytes makes
     * arraycopy throw.
     */
    public byte[] getKeyDigest() {
        final byte[] keyBytes = this.getKeyBytes();
        final byte[] array = new byte[20];
        System.arraycopy(keyBytes, keyBytes.length - 20, array, 0, 20);
        return array;
    }

    public String getKeyString() {
        return HexCodec.toUpperHex(this.publicKeyInfo.algorithm.oid);
    }

    public byte[] getPublicKey() {
        return this.signAlgBytes;
    }

    public byte[] getIv() {
        return this.ivBytes;
    }

    public String getMarker() {
        return HexCodec.toUpperHex(this.markerBytes);
    }

    /**
     * Hex of the same signAlgBytes array that getPublicKey returns and getPublicKeyParser parses.
     */
    public String getFingerprint() {
        return HexCodec.toUpperHex(this.signAlgBytes);
    }

    public RsaPublicKeyParser getPublicKeyParser() throws CryptoException {
        return new RsaPublicKeyParser(this.signAlgBytes);
    }

    /**
     * Mirrors selectText but reads textB: index 0 is raw, indexes 1 and 2 are formatted dates, and
     * others give an empty string.
     */
    public String getFieldAt(final int n) {
        if (n == 0) {
            return new String(this.textB);
        }
        if (n == 1) {
            return this.formatDate(new String(this.textB), BerCodec.decodeText(""));
        }
        if (n == 2) {
            return this.formatDate(new String(this.textB), BerCodec.decodeText(""));
        }
        return "";
    }

    public byte[] blockBytes(final EncryptedBlock encryptedBlock) throws UnsupportedEncodingException {
        return encryptedBlock.rawBytes;
    }

    public String textOf(final EncryptedBlock encryptedBlock, final String s) throws UnsupportedEncodingException {
        return new String(encryptedBlock.rawBytes);
    }

    public String nameText(final EncryptedBlock encryptedBlock) throws UnsupportedEncodingException {
        return new String(encryptedBlock.nameBytes);
    }

    public String joinBlocks(final EncryptedBlock encryptedBlock, final String s, final String s2) throws UnsupportedEncodingException {
        final StringBuffer sb = new StringBuffer();
        // Walks the blocks from the last index down to 0, so the output lists them in reverse of
        // their stored order, each prefixed with decoded text and followed by s2.
        for (int i = encryptedBlock.blockCount - 1; i >= 0; --i) {
            String s3 = BerCodec.decodeText("") + new String(encryptedBlock.blocks[i]) + s2;
            sb.append(s3);
        }
        return sb.toString();
    }

    public String decodeValue2() throws UnsupportedEncodingException {
        return this.buildRecord(this.altBlock, this.value, BerCodec.decodeText(""));
    }

    public String decodeValue() throws UnsupportedEncodingException {
        return this.buildRecord(this.signAlgParams, this.value, BerCodec.decodeText(""));
    }

    public String readTrimmed() throws UnsupportedEncodingException {
        final byte[] blockBytes = this.blockBytes(this.signAlgParams);
        String substring = new String(ByteUtil.toChars(blockBytes, blockBytes.length));
        // Everything from the first occurrence of the decoded marker onward is cut off; when the
        // marker is absent the whole text is kept.
        int index = substring.indexOf(BerCodec.decodeText(""));
        if (index < 0) {
            substring = substring.substring(0);
        }
        else {
            substring = substring.substring(0, index);
        }
        return substring;
    }

    public String trimLastChar() throws UnsupportedEncodingException {
        final String string = this.joinBlocks(this.signAlgParams, this.value, BerCodec.decodeText(""));
        // Drops the final character of the joined text, which is the last character of the decoded
        // separator passed as s2.
        return string.substring(0, string.length() - 1);
    }

    public String decryptKeyed(final String keyString) throws UnsupportedEncodingException {
        return this.buildRecord(this.signAlgParams, keyString, BerCodec.decodeText(""));
    }

    public String joinText(final String s) throws UnsupportedEncodingException {
        return this.joinBlocks(this.signAlgParams, s, BerCodec.decodeText(""));
    }

    public String decryptPair(final String s, final String s2) throws UnsupportedEncodingException {
        return this.joinBlocks(this.signAlgParams, s, s2);
    }

    public String decryptValue() throws UnsupportedEncodingException {
        return this.textOf(this.signAlgParams, this.value);
    }

    public String decryptString(final String s) throws UnsupportedEncodingException {
        return this.buildRecord(this.altBlock, s, BerCodec.decodeText(""));
    }

    public String decryptText(final String s) throws UnsupportedEncodingException {
        return this.textOf(this.signAlgParams, s);
    }

    public String decryptWith(final String s, final String s2) throws UnsupportedEncodingException {
        return this.buildRecord(this.altBlock, s2, s);
    }

    public String decryptWithSalt(final String s, final String s2) throws UnsupportedEncodingException {
        return this.buildRecord(this.signAlgParams, s, s2);
    }

    public String buildRecord(final EncryptedBlock encryptedBlock, final String s, final String s2) throws UnsupportedEncodingException {
        String s3 = new String();
        // The record always starts with the raw text of signAlgParams, even when buildRecord is
        // given altBlock.
        String s4 = BerCodec.decodeText("") + this.decryptValue() + s2;
        s3 = s3 + s4;
        // Blocks are appended in reverse index order, as in joinBlocks.
        for (int i = encryptedBlock.blockCount - 1; i >= 0; --i) {
            s4 = BerCodec.decodeText("") + new String(encryptedBlock.blocks[i]) + s2;
            s3 += s4;
        }
        // After the blocks come the name bytes and then the suffix bytes; only the suffix is left
        // without a trailing s2.
        s4 = BerCodec.decodeText("") + new String(encryptedBlock.nameBytes) + s2;
        s3 += s4;
        s4 = BerCodec.decodeText("") + new String(encryptedBlock.suffixBytes);
        s3 += s4;
        return s3;
    }
}
