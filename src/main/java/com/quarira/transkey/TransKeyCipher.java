/*
 * Decodes hex ciphertext into characters looked up in TransKeyActivity tables, and encrypts data,
 * under a 16-byte key held in a CipherConfig. Global.useModule picks the backend for each block: 0
 * uses the SSCrypto_SeedCBC instance keyed by setSecureKey, generateSecureKey or the CipherConfig
 * constructor, and 1 passes data and key to the CMVP_Wrapper singleton. Decrypt methods cut input
 * into 32-hex-character blocks, read two selector bytes from each decrypted block, fetch a table
 * entry and undo its bit scrambling with DEC_WORD. The Ex variants first check a hex HMAC prefix,
 * and the PBKDF2 variants collect decoded bytes in a static buffer and encrypt them again.
 */
package com.quarira.transkey;

import com.quarira.transkey.cmvp.CMVP_Wrapper;
import com.quarira.transkey.pattern.zhanghai.CipherStrings;
import com.quarira.transkey.sha.SSCrypto_SeedCBC;
import com.quarira.transkey.sha.HashUtil;
import com.quarira.transkey.util.DebugLogger;

import java.io.Serializable;
import java.security.InvalidParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

public class TransKeyCipher {
    /**
     * Zero-length array passed as the IV argument to every SeedContext_*Cbc call in this class.
     */
    private static final byte[] emptyIv = new byte[0];
    public static final String EMPTY = "";
    CipherConfig config;
    SSCrypto_SeedCBC seedCipher;
    /**
     * Static, so one 256-byte buffer is shared by all instances; the PBKDF2 methods zero it before
     * decoding and again after encrypting, so their calls must not overlap. Its size also caps how
     * many decoded bytes those methods can hold.
     */
    static byte[] decodeBuffer = new byte[256];
    /**
     * Static; within this class it is only ever set back to null, by the no-argument constructor.
     */
    static byte[] cachedKey = null;

    /**
     * Sets only the name; seedCipher stays null until setSecureKey or generateSecureKey runs, and
     * module-0 encryption or decryption needs it.
     */
    public TransKeyCipher(String str) {
        this.config = new CipherConfig();
        this.config.name = str;
    }

    public TransKeyCipher() {
        this.config = new CipherConfig();
        this.config.name = "";
        // Creating an instance this way discards the static cached key for every instance.
        if(cachedKey != null){
            cachedKey = null;
        }
    }

    /**
     * Stores the caller's array itself as the key, without copying, and replaces seedCipher with a
     * context keyed from it; module 1 reads config.secureKey directly on each call.
     */
    public void setSecureKey(byte[] bArr) {
        this.config.secureKey = bArr;
        this.seedCipher = new SSCrypto_SeedCBC();
        this.seedCipher.SeedContext_SetKey(this.config.secureKey);
    }

    public byte[] getSecureKey() {
        return this.config.secureKey;
    }

    /**
     * Restores an instance from a CipherConfig, taking its secureKey and keying a new SeedCBC
     * context; any other Serializable raises InvalidParameterException with a decoded message.
     */
    public TransKeyCipher(Serializable serializable) throws InvalidParameterException {
        if (serializable instanceof CipherConfig) {
            this.config = (CipherConfig) serializable;
            this.seedCipher = new SSCrypto_SeedCBC();
            this.seedCipher.SeedContext_SetKey(this.config.secureKey);
            return;
        }
        throw new InvalidParameterException(DeviceChecker.decode(""));
    }

    /**
     * Replaces the key with 16 new random bytes from the backend chosen by Global.useModule, then
     * re-keys seedCipher so the software context matches the new key.
     */
    public void generateSecureKey() {
        this.config.secureKey = new byte[16];
        int i = 0;
        if (Global.useModule == 0) {
            try {
                // Looks up a SecureRandom by a decoded algorithm name; the key bytes are the 16
                // returned by generateSeed.
                SecureRandom instance = SecureRandom.getInstance(CipherStrings.decode(""));
                byte[] bArr = new byte[16];
                instance.nextBytes(bArr);
                byte[] generateSeed = instance.generateSeed(16);
                System.arraycopy(generateSeed, 0, this.config.secureKey, 0, 16);
            } catch (NoSuchAlgorithmException e) {
                // If that algorithm is unavailable, the platform default SecureRandom fills the
                // key directly.
                new SecureRandom().nextBytes(this.config.secureKey);
            }
        } else if (Global.useModule == 1) {
            try {
                byte[] GenerateSecureKey = CMVP_Wrapper.getInstance().GenerateSecureKey();
                System.arraycopy(GenerateSecureKey, 0, this.config.secureKey, 0, 16);
            } catch (NullPointerException e2) {
                // If the wrapper's key call raises NullPointerException, the key is built byte by
                // byte from getRandomIntData(256), each result narrowed to its low 8 bits by the
                // cast.
                while (i < 16) {
                    this.config.secureKey[i] = (byte) CMVP_Wrapper.getInstance().getRandomIntData(256);
                    i++;
                }
            }
        }
        this.seedCipher = new SSCrypto_SeedCBC();
        this.seedCipher.SeedContext_SetKey(this.config.secureKey);
    }

    /**
     * Encrypts the first i bytes of bArr in one CBC call. Module 0 writes into a new 16-byte
     * array, module 1 returns whatever array the wrapper produces, and any other module value
     * returns the 16-byte array untouched.
     */
    public byte[] encryptData(byte[] bArr, int i) throws NullPointerException {
        byte[] bArr2 = new byte[16];
        int c = Global.useModule;
        if (c == 0) {
            this.seedCipher.SeedContext_EncryptCbc(emptyIv, bArr, i, bArr2);
        } else if (c == 1) {
            bArr2 = CMVP_Wrapper.getInstance().encryptData(bArr, i, this.config.secureKey);
        }
        return bArr2;
    }

    /**
     * Mirror of encryptData for decryption, with the same 16-byte output array for module 0 and
     * the same fallthrough for other module values.
     */
    public byte[] decryptData(byte[] bArr, int i) {
        byte[] bArr2 = new byte[16];
        int c = Global.useModule;
        if (c == 0) {
            this.seedCipher.SeedContext_DecryptCbc(emptyIv, bArr, i, bArr2);
        } else if (c == 1) {
            bArr2 = CMVP_Wrapper.getInstance().decryptData(bArr, i, this.config.secureKey);
        }
        return bArr2;
    }

    /**
     * Encrypts the current Unix time in seconds and returns a decoded prefix followed by the
     * lowercase hex of the ciphertext.
     */
    public String getEncHexTimestamp() throws NullPointerException {
        byte[] bArr = new byte[16];
        String valueOf = String.valueOf(System.currentTimeMillis() / 1000);
        // The decimal digits are copied into a zeroed 16-byte block, e.g. a 10-digit value fills
        // bytes 0 to 9 and leaves 10 to 15 as zero; more than 16 digits would not fit the copy.
        System.arraycopy(valueOf.getBytes(), 0, bArr, 0, valueOf.length());
        StringBuilder insert = new StringBuilder().insert(0, CipherStrings.decode(""));
        insert.append(asHexString(encryptData(bArr, 16)));
        return insert.toString();
    }


    /**
     * Hex-encodes each byte with lowercase digits from Long.toString, masking with 0xff first so a
     * byte of -1 becomes 255 and prints as ff. An empty array gives an empty string.
     */
    public static String asHexString(byte[] array) {
        final StringBuilder builder = new StringBuilder(array.length * 2);
        for (int i = 0; i < array.length; i++) {
            //if negative, cast to positive
            final int byteValue = (int) array[i] & 0xff;
            if (byteValue < 0x10) { // single hex digit, pad to two
                // Values below 0x10 get a decoded prefix before their single digit, e.g. 0x05
                // produces the prefix followed by 5.
                builder.append(DeviceChecker.decode(""));
            }
            builder.append(Long.toString(byteValue, 16));
        }
        return builder.toString();
    }

    /**
     * Static entry point for data carrying its own key: 8 hex characters of marker, 32 hex
     * characters of key, then ciphertext blocks. Returns an empty string when the input is null,
     * shorter than 32 characters or carries the wrong marker.
     */
    public static String decryptSecureData(String toDecrypt) {
        if (toDecrypt == null || toDecrypt.length() < 32) {
            return "";
        }

        String subStr1 = toDecrypt.substring(0, 8);
        // The first 4 bytes become a String in the platform default charset and are compared
        // case-insensitively with a decoded marker.
        byte[] decryptedBytes1 = toByteArray(subStr1);
        String validationString = new String(decryptedBytes1);

        if (!validationString.equalsIgnoreCase(DeviceChecker.decode(""))) {
            System.out.println(CipherStrings.decode(""));
            return "";
        }
        String subStr2 = toDecrypt.substring(8, 40);
        // Characters 8 to 39 give the 16-byte key for a throwaway instance whose seedCipher is
        // keyed by setSecureKey, so the rest decodes through getDecryptCipherDataOld.
        byte[] secureKeyBytes = TransKeyCipher.toByteArray(subStr2);
        String encData = toDecrypt.substring(40);
        TransKeyCipher decCipher = new TransKeyCipher(EMPTY);
        decCipher.setSecureKey(secureKeyBytes);
        return decCipher.getDecryptCipherDataOld(encData);
    }

    /**
     * Parses pairs of hex characters into bytes, high digit first, e.g. "a5" gives (10 << 4) + 5 =
     * 165, stored as the signed byte -91. The string length must be even, because each step reads
     * characters i and i + 1.
     */
    public static byte[] toByteArray(String str) {
        int length = str.length();
        byte[] bArr = new byte[(length / 2)];
        for (int i = 0; i < length; i += 2) {
            int digit = Character.digit(str.charAt(i), 16);
            int digit2 = Character.digit(str.charAt(i + 1), 16);
            char c = (char) ((digit << 4) + digit2);
            bArr[i / 2] = (byte) c;
        }
        return bArr;
    }

    /**
     * Older decoder: decrypts each whole 32-character block and appends one char per block. It has
     * no end or skip markers, knows only tables 4 to 9, and returns an empty string on any
     * exception, such as a selector index outside its table. Characters past the last whole block
     * are ignored.
     */
    public String getDecryptCipherDataOld(String str) {
        if (str == null || str.length() < 32){ return ""; }

        StringBuilder hwndView = new StringBuilder();
        byte[] temp = toByteArray(str);
        byte[] enData = new byte[16];  // Reuse buffer
        for (int off = 0; off < str.length() / 32; off++) {
            try {
                System.arraycopy(temp, off * 16, enData, 0, 16);
                byte[] out = new byte[16];
                if (Global.useModule == 0) {
                    seedCipher.SeedContext_DecryptCbc(emptyIv, enData, enData.length, out);
                } else if (Global.useModule == 1) {
                    out = CMVP_Wrapper.getInstance().decryptData(enData, enData.length, config.secureKey);
                }
                // The first two decrypted bytes are read as signed values minus one; e.g. out[0] =
                // 5 selects encodedKeysType4 and out[1] = 1 picks entry 0.
                int rColor = out[0] - 1;
                int index = out[1] - 1;
                int color;

                switch(rColor) {
                    case 4: color = TransKeyActivity.encodedKeysType4[index]; break;
                    case 5: color = TransKeyActivity.encodedKeysType5[index]; break;
                    case 6: color = TransKeyActivity.encodedKeysType6[index]; break;
                    case 7: color = TransKeyActivity.encodedKeysType7[index]; break;
                    case 8: color = TransKeyActivity.encodedKeysType8[index]; break;
                    case 9: color = TransKeyActivity.encodedKeysType9[index]; break;
                    // An unknown selector yields 0, and DEC_WORD(0) is 0, so the output gets a
                    // zero character rather than an error.
                    default: color = 0; break;
                }
                color = DEC_WORD(color);
                // The cast keeps all 16 bits of the decoded word, unlike the byte-based decoders.
                hwndView.append((char)color);
            } catch (Exception ex) {
                return "";
            }
        }
        return hwndView.toString();
    }

    /**
     * Decodes blocks into the caller's ret array from index 0, one byte per block that is neither
     * a marker nor skipped. The input length must be a positive multiple of 32. Returns true at
     * the end marker or after the last block, and false on any exception, including ret being too
     * small; the count of written bytes is not returned.
     */
    public boolean getDecryptCipherData(String str, byte[] ret) {
        if (str == null || str.length() < 32 || (str.length() % 32) != 0) {
            return false;
        }

        byte[] temp = toByteArray(str);
        // Main loop: decrypt blocks and fill ret
        int count = 0;
        byte[] enData = new byte[16];
        for (int off = 0; off < (str.length() / 32); off++) {
            try {
                System.arraycopy(temp, off * 16, enData, 0, enData.length);
                byte[] out = new byte[16];
                if (Global.useModule == 0) {
                    seedCipher.SeedContext_DecryptCbc(emptyIv, enData, enData.length, out);
                } else if (Global.useModule == 1) {
                    out = CMVP_Wrapper.getInstance()
                            .decryptData(enData, enData.length, config.secureKey);
                }

                int rColor = out[0] - 1;
                int index = out[1] - 1;

                // End marker: stop decoding
                if(rColor == -1 && index == -1){
                    // Both first bytes were 0x00; ret keeps the bytes written so far and the rest
                    // of the input is not read.
                    return true;
                }

                // Special case: Fill with 0x00
                if (rColor == -2 && index == -2) {
                    // Both first bytes were 0xFF, which reads as -1 in a signed byte; the block is
                    // wiped and skipped without advancing count.
                    out[0] = 0x00;
                    out[1] = 0x00;
                    Arrays.fill(out, (byte)0);
                    Arrays.fill(enData, (byte)0);
                    continue;
                }
                int color;

                switch(rColor) {
                    case 4: color = TransKeyActivity.encodedKeysType4[index]; break;
                    case 5: color = TransKeyActivity.encodedKeysType5[index]; break;
                    case 6: color = TransKeyActivity.encodedKeysType6[index]; break;
                    case 7: color = TransKeyActivity.encodedKeysType7[index]; break;
                    case 8: color = TransKeyActivity.encodedKeysType8[index]; break;
                    case 9: color = TransKeyActivity.encodedKeysType9[index]; break;
                    case 10: color = TransKeyActivity.encodedKeysType10[index]; break;
                    default: color = 0; break;
                }
                color = DEC_WORD(color);
                // Only the low 8 bits of the decoded word are stored.
                ret[count] = (byte)color;
                out[0] = 0x00;
                out[1] = 0x00;
                // Both scratch arrays are zeroed after each block so one block's plaintext does
                // not stay in memory.
                Arrays.fill(out, (byte)0);
                Arrays.fill(enData, (byte)0);
                count++;
            } catch (Exception ex) {
                // Stack traces print only when Global.debug is set.
                if(Global.debug){
                    ex.printStackTrace();
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Decodes blocks like getDecryptCipherData but into the static decodeBuffer, then encrypts
     * that buffer with SeedContext_PBKDFEncryptCbc and returns lowercase hex. Returns null for
     * input that is null, shorter than 32 or not a multiple of 32 characters, on the end marker,
     * or on any decode exception, including more than 256 decoded bytes.
     */
    public String getPBKDF2DataEncryptCipherData(String str) {
        int index;
        if (str == null || str.length() < 32 || (str.length() % 32) != 0)
            return null;

        // Cleared first so bytes from an earlier call cannot end up in the zero padding.
        Arrays.fill(decodeBuffer, (byte)0);
        byte[] temp = toByteArray(str);
        byte[] enData = new byte[16];  // Reuse buffer

        int out_index = 0;

        // Process each 32-char block
        for (int off = 0; off < str.length() / 32; off++) {
            try {
                System.arraycopy(temp, off * 16, enData, 0, enData.length);
                byte[] out = new byte[16];
                if (Global.useModule == 0) {
                    seedCipher.SeedContext_DecryptCbc(emptyIv, enData, enData.length, out);
                } else if (Global.useModule == 1) {
                    out = CMVP_Wrapper.getInstance().decryptData(enData, enData.length, config.secureKey);
                }

                int rColor = out[0] - 1;
                index = out[1] - 1;

                // Special value check - return null

                if(rColor == -1 && index == -1){
                    // Unlike getDecryptCipherData, an end marker here rejects the whole input.
                    return null;
                }

                // Special case: Fill with 0x00
                if (rColor == -2 && index == -2) {
                    out[0] = 0x00;
                    out[1] = 0x00;
                    Arrays.fill(out, (byte)0);
                    Arrays.fill(enData, (byte)0);
                    continue;
                }
                int color;

                switch(rColor) {
                    case 4: color = TransKeyActivity.encodedKeysType4[index]; break;
                    case 5: color = TransKeyActivity.encodedKeysType5[index]; break;
                    case 6: color = TransKeyActivity.encodedKeysType6[index]; break;
                    case 7: color = TransKeyActivity.encodedKeysType7[index]; break;
                    case 8: color = TransKeyActivity.encodedKeysType8[index]; break;
                    case 9: color = TransKeyActivity.encodedKeysType9[index]; break;
                    case 10: color = TransKeyActivity.encodedKeysType10[index]; break;
                    default: color = 0; break;
                }
                color = DEC_WORD(color);
                decodeBuffer[out_index] = (byte)color;
                out_index++;
                out[0] = 0x00;
                out[1] = 0x00;
            } catch (Exception ex) {
                return null;
            }
        }


        // Length is the block count rounded up to a multiple of 16
        int encLen = str.length() / 32;

        // Rounds the length up to whole 16-byte blocks, e.g. 20 blocks give 20 % 16 = 4, so 16 +
        // 16 = 32, while 16 blocks stay 16. Skipped blocks still count, and bytes past out_index
        // are the zeros left by the clear above.
        int oddVal = encLen % 16;
        if(oddVal != 0){
            encLen = (encLen / 16) * 16;
            encLen += 16;
        }

        byte[] outBuffer = new byte[encLen];

        // Re-keys the software context with the current key; this step always uses
        // SSCrypto_SeedCBC, whatever Global.useModule says.
        seedCipher.SeedContext_SetKey(getSecureKey());

        byte[] dec2 = new byte[encLen+0];

        System.arraycopy(decodeBuffer, 0, dec2, 0, dec2.length);
        // The whole encLen prefix of decodeBuffer is encrypted, so encLen must not exceed the
        // buffer's 256 bytes, since the copy above reads that many.
        seedCipher.SeedContext_PBKDFEncryptCbc(emptyIv, decodeBuffer, encLen, outBuffer);

        Arrays.fill(dec2, (byte)0);
        // Both plaintext copies are zeroed before the ciphertext hex is returned.
        Arrays.fill(decodeBuffer, (byte)0);

        return bytesToHex(outBuffer);
    }

    /**
     * Like getPBKDF2DataEncryptCipherData, but the input starts with a hex HMAC of the rest,
     * checked with config.secureKey before decoding. An end marker or any decode failure still
     * returns null.
     */
    public String getPBKDF2DataEncryptCipherDataEx(String str) {
        int index;
        if (str == null || str.length() < 72)
        {
            return null;
        }

        // The remainder test makes the text after the HMAC prefix a whole number of 32-character
        // blocks.
        if(str.length() % 32 != HashUtil.hmacLength() % 32){
            return null;
        }

        String hmacData = str.substring(0, HashUtil.hmacLength());
        String encData1 = str.substring(HashUtil.hmacLength());

        // The HMAC is computed over the lowercased ciphertext hex and compared case-insensitively,
        // so hex case on either side does not matter.
        String hmac_result = asHexString(HashUtil.hmac(encData1.toLowerCase(), config.secureKey, 16));

        if(!hmac_result.equalsIgnoreCase(hmacData)){
            return null; //integrity failure detected
        }

        Arrays.fill(decodeBuffer, (byte)0);
        byte[] temp = toByteArray(encData1);
        byte[] enData = new byte[16];  // Reuse buffer

        int out_index = 0;

        // Process each 32-char block
        for (int off = 0; off < encData1.length() / 32; off++) {
            try {
                System.arraycopy(temp, off * 16, enData, 0, enData.length);
                byte[] out = new byte[16];
                if (Global.useModule == 0) {
                    seedCipher.SeedContext_DecryptCbc(emptyIv, enData, enData.length, out);
                } else if (Global.useModule == 1) {
                    out = CMVP_Wrapper.getInstance().decryptData(enData, enData.length, config.secureKey);
                }

                int rColor = out[0] - 1;
                index = out[1] - 1;

                // Special value check - return null

                if(rColor == -1 && index == -1){
                    return null;
                }

                // Special case: Fill with 0x00
                if (rColor == -2 && index == -2) {
                    out[0] = 0x00;
                    out[1] = 0x00;
                    Arrays.fill(out, (byte)0);
                    Arrays.fill(enData, (byte)0);
                    continue;
                }
                int color;

                switch(rColor) {
                    case 4: color = TransKeyActivity.encodedKeysType4[index]; break;
                    case 5: color = TransKeyActivity.encodedKeysType5[index]; break;
                    case 6: color = TransKeyActivity.encodedKeysType6[index]; break;
                    case 7: color = TransKeyActivity.encodedKeysType7[index]; break;
                    case 8: color = TransKeyActivity.encodedKeysType8[index]; break;
                    case 9: color = TransKeyActivity.encodedKeysType9[index]; break;
                    case 10: color = TransKeyActivity.encodedKeysType10[index]; break;
                    default: color = 0; break;
                }
                color = DEC_WORD(color);
                decodeBuffer[out_index] = (byte)color;
                out_index++;
                out[0] = 0x00;
                out[1] = 0x00;
            } catch (Exception ex) {
                return null;
            }
        }


        // Length is the block count rounded up to a multiple of 16
        int encLen = encData1.length() / 32;

        int oddVal = encLen % 16;
        if(oddVal != 0){
            encLen = (encLen / 16) * 16;
            encLen += 16;
        }

        byte[] outBuffer = new byte[encLen];

        seedCipher.SeedContext_SetKey(getSecureKey());

        byte[] dec2 = new byte[encLen+0];

        System.arraycopy(decodeBuffer, 0, dec2, 0, dec2.length);
        seedCipher.SeedContext_PBKDFEncryptCbc(emptyIv, decodeBuffer, encLen, outBuffer);

        Arrays.fill(dec2, (byte)0);
        Arrays.fill(decodeBuffer, (byte)0);

        return bytesToHex(outBuffer);
    }

    /**
     * Same as getPBKDF2DataEncryptCipherDataEx except at the end marker, which stops decoding and
     * encrypts what was collected instead of returning null.
     */
    public String getPBKDF2DataEncryptCipherDataExWithPadding(String str) {
        int index;
        if (str == null || str.length() < 72)
        {
            return null;
        }

        if(str.length() % 32 != HashUtil.hmacLength() % 32){
            return null;
        }

        String hmacData = str.substring(0, HashUtil.hmacLength());
        String encData1 = str.substring(HashUtil.hmacLength());

        String hmac_result = asHexString(HashUtil.hmac(encData1.toLowerCase(), config.secureKey, 16));

        if(!hmac_result.equalsIgnoreCase(hmacData)){
            return null; //integrity failure detected
        }

        Arrays.fill(decodeBuffer, (byte)0);
        byte[] temp = toByteArray(encData1);

        byte[] enData = new byte[16];  // Reuse buffer

        int out_index = 0;

        // Process each 32-char block
        for (int off = 0; off < encData1.length() / 32; off++) {
            try {
                System.arraycopy(temp, off * 16, enData, 0, enData.length);
                byte[] out = new byte[16];
                if (Global.useModule == 0) {
                    seedCipher.SeedContext_DecryptCbc(emptyIv, enData, enData.length, out);
                } else if (Global.useModule == 1) {
                    out = CMVP_Wrapper.getInstance().decryptData(enData, enData.length, config.secureKey);
                }

                int rColor = out[0] - 1;
                index = out[1] - 1;

                // End marker: stop decoding

                if(rColor == -1 && index == -1){
                    // encLen below still counts every block, so blocks after the marker turn into
                    // zero padding.
                    break;
                }

                // Special case: Fill with 0x00
                if (rColor == -2 && index == -2) {
                    out[0] = 0x00;
                    out[1] = 0x00;
                    Arrays.fill(out, (byte)0);
                    Arrays.fill(enData, (byte)0);
                    continue;
                }
                int color;

                switch(rColor) {
                    case 4: color = TransKeyActivity.encodedKeysType4[index]; break;
                    case 5: color = TransKeyActivity.encodedKeysType5[index]; break;
                    case 6: color = TransKeyActivity.encodedKeysType6[index]; break;
                    case 7: color = TransKeyActivity.encodedKeysType7[index]; break;
                    case 8: color = TransKeyActivity.encodedKeysType8[index]; break;
                    case 9: color = TransKeyActivity.encodedKeysType9[index]; break;
                    case 10: color = TransKeyActivity.encodedKeysType10[index]; break;
                    default: color = 0; break;
                }
                color = DEC_WORD(color);
                decodeBuffer[out_index] = (byte)color;
                out_index++;
                out[0] = 0x00;
                out[1] = 0x00;
            } catch (Exception ex) {
                return null;
            }
        }


        // Length is the block count rounded up to a multiple of 16
        int encLen = encData1.length() / 32;

        int oddVal = encLen % 16;
        if(oddVal != 0){
            encLen = (encLen / 16) * 16;
            encLen += 16;
        }

        byte[] outBuffer = new byte[encLen];

        seedCipher.SeedContext_SetKey(getSecureKey());

        byte[] dec2 = new byte[encLen+0];

        System.arraycopy(decodeBuffer, 0, dec2, 0, dec2.length);
        seedCipher.SeedContext_PBKDFEncryptCbc(emptyIv, decodeBuffer, encLen, outBuffer);

        Arrays.fill(dec2, (byte)0);
        Arrays.fill(decodeBuffer, (byte)0);

        return bytesToHex(outBuffer);
    }

    /**
     * Checks the length and HMAC prefix, logging a debug line on each rejection, then decodes the
     * remaining text into ret with getDecryptCipherData.
     */
    public boolean getDecryptCipherDataEx(String str, byte[] ret) {
        if (str == null || str.length() < 72)
        {
            DebugLogger.debug(CipherStrings.decode(""), DeviceChecker.decode(""));
            return false;
        }

        if(str.length() % 32 != HashUtil.hmacLength() % 32){
            DebugLogger.debug(CipherStrings.decode(""), DeviceChecker.decode(""));
            return false;
        }

        String hmacData = str.substring(0, HashUtil.hmacLength());
        String encData = str.substring(HashUtil.hmacLength());

        String hmac_result = asHexString(HashUtil.hmac(encData.toLowerCase(), config.secureKey, 16));

        if(!hmac_result.equalsIgnoreCase(hmacData)){
            DebugLogger.debug(CipherStrings.decode(""), DeviceChecker.decode(""));
            return false; //integrity failure detected
        }

        return getDecryptCipherData(encData, ret);
    }

    /**
     * Verifies the HMAC prefix, then decrypts the remaining blocks into ret.
     */
    public boolean getDecryptCipherDataExWithPadding(String str, byte[] ret) {
        // Same checks and result as getDecryptCipherDataEx, without the debug logging.
        if (str == null || str.length() < 72)
        {
            return false;
        }

        if(str.length() % 32 != HashUtil.hmacLength() % 32){
            return false;
        }

        String hmacData = str.substring(0, HashUtil.hmacLength());
        String encData = str.substring(HashUtil.hmacLength());

        String hmac_result = asHexString(HashUtil.hmac(encData.toLowerCase(), config.secureKey, 16));

        if(!hmac_result.equalsIgnoreCase(hmacData)){
            return false; //integrity failure detected
        }

        return getDecryptCipherData(encData, ret);
    }


    /**
     * Builds lowercase two-digit hex by string concatenation, one byte at a time.
     */
    private static String bytesToHex(byte[] theBytes) {
        String hex = "";
        for(int i=0;i<theBytes.length;i++) {
            hex += byteToHex(theBytes[i]);
        }
        return hex;
    }

    private static String byteToHex(byte b) {
        char[] hexDigit = {'0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        // b is promoted to int with sign extension and the 0x0f masks keep one nibble each, e.g.
        // -91 (0xA5) gives 'a' and '5'.
        char[] array = { hexDigit[(b >>> 4) & 0x0f], hexDigit[b & 0x0f] };
        return new String(array);
    }

    /**
     * Scrambles a 16-bit word: swaps its bytes while permuting each one twice, then reverses
     * nibble order. DEC_WORD undoes it exactly, since rotateNibbles is its own inverse and
     * unshuffleWord inverts shuffleWord.
     */
    public static int ENC_WORD(int rev1){
        return rotateNibbles(shuffleWord(rev1)) & 0xFFFF;
    }

    /**
     * The high result byte is the low input byte permuted twice, and the low result byte is the
     * high input byte permuted twice; permuteByte's masks drop any bits above the low 8.
     */
    static int shuffleWord(int encWord){
        return ((permuteByte(permuteByte(encWord))<<8) | permuteByte(permuteByte(encWord>>8))) & 0xFFFF;
    }

    /**
     * Applied to every table entry before output; DEC_WORD(ENC_WORD(w)) equals w for every w from
     * 0 to 0xFFFF.
     */
    public static int DEC_WORD(int decWord){
        return unshuffleWord(rotateNibbles(decWord)) & 0xFFFF;
    }

    static int unshuffleWord(int encWord){
        return ((unpermuteByte(unpermuteByte(encWord))<<8) | unpermuteByte(unpermuteByte(encWord>>8))) & 0xFFFF;
    }

    /**
     * Reverses the order of the four nibbles, e.g. 0x1234 becomes 0x4321, so applying it twice
     * returns the input.
     */
    static int rotateNibbles(int decWord){
        return (((decWord & 0xF000) >> 12) |
                ((decWord & 0x000F) << 12) |
                ((decWord & 0x00F0) << 4) |
                ((decWord & 0x0F00) >> 4)) & 0xFFFF;
    }

    /**
     * Moves bit 7 to bit 0, bits 0-1 to 6-7, bits 2-3 to 4-5, bits 4-5 to 1-2 and bit 6 to bit 3,
     * e.g. 0x01 becomes 0x40.
     */
    static int permuteByte(int unpermByte){
        return (((unpermByte & 0x80) >> 7) |
                ((unpermByte & 0x3) << 6) |
                ((unpermByte & 0xC) << 2) |
                ((unpermByte & 0x30) >> 3) |
                ((unpermByte & 0x40) >> 3)) & 0xFF;
    }

    /**
     * Exact inverse of permuteByte, e.g. 0x40 returns to 0x01.
     */
    static int unpermuteByte(int permByte){
        return (((permByte & 0x1) << 7) |
                ((permByte & 0xC0) >> 6) |
                ((permByte & 0x30) >> 2) |
                ((permByte & 0x6) << 3) |
                ((permByte & 0x8) << 3)) & 0xFF;
    }
}
