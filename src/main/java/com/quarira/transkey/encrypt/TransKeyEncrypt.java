package com.quarira.transkey.encrypt;

import com.quarira.transkey.TransKeyCipher;
import com.quarira.transkey.crypto.EccEncryptor;
import com.quarira.transkey.crypto.RsaSecureKeyBuilder;
import com.quarira.transkey.pbkdf.PBKDF;
import com.quarira.transkey.sha.HashUtil;
import com.quarira.transkey.util.LicenseChecker;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Encrypts keypad input with a secure key.
 *
 */
public class TransKeyEncrypt {

    /* #define error code */
    /**  Normal error code  */
    public static final int ERR_MTKENCRYPT_NORMAL                =    0;
    /**  Invalid plain input parameter error code  */
    public static final int ERR_MTKENCRYPT_INVALIDPLAIN        =   -1;
    /**  Invalid cipher encoding type error code  */
    public static final int ERR_MTKENCRYPT_INVALIDENCODINGTYPE =   -2;
    /**  Creating secure random error code  */
    public static final int ERR_MTKENCRYPT_CREATESECURERANDOM  =   -3;
    /**  TransKeyEncrypt encrypt error code  */
    public static final int ERR_MTKENCRYPT_ENCRYPT             =   -4;

    /* #define encoding type */
    /**
     *  Encoding type: the cipher blocks as hex.
     */
    public static final int ENCODING_CIPHER              = 1;
    /**
     *  Encoding type: the keyed hash of the cipher blocks followed by the cipher blocks.
     */
    public static final int ENCODING_CIPHER_EX           = 2;
    /**
     *  Encoding type: like ENCODING_CIPHER_EX, with encrypted dummy blocks padding the input to 32 blocks.
     */
    public static final int ENCODING_CIPHER_EX_WITHPADDING = 3;

    /** Keypad type (symbol) */
    public static final int SYMBOL_KEYPAD_TYPE            =   9;

    /** Keypad type (qwerty lower only) */
    public static final int QWERTY_LOWER_KEYPAD_TYPE      =   5;

    /** Keypad type (qwerty upper only) */
    public static final int QWERTY_UPPER_KEYPAD_TYPE      =   6;

    /* static variable */
    /** Lower case keycode set */
    private static int[] lowerKeyCodes = new int[] {};

    /** Upper case keycode set */
    private static int[] upperKeyCodes = new int[] {};

    /** Symbol keycode set */
    private static int[] symbolKeyCodes =  new int[] {};


    private String  cipherHex=null;
    private String  packetHex=null;

    public String getVersion() { return ""; }

    private final String marker = "";

    private byte[] cipherBlocks = null;
    private int    blockCount   = 0;
    private byte[] randomBytes  = new byte[14];
    private byte[] blockBuffer    = new byte[16];
    private String sealedPayload;

    private int errorCode;

    /*! @function TransKeyEncrypt
     @abstract Constructor.
     @seealso clear
     */
    public TransKeyEncrypt() {
        clear();
    }

    /*! @function encrypt
     @abstract Encrypts the plaintext by secure key and selected encoding type.
     @param plainText                User input data(plaintext)
     @param secureKey                Encryption key
     @param encodingType             Encoding type to encode the result of encryption.
     One of <a href="#ENCODING_CIPHER">ENCODING_CIPHER</a>,
     <a href="#ENCODING_CIPHER_EX">ENCODING_CIPHER_EX</a>,
     <a href="#ENCODING_CIPHER_EX_WITHPADDING">ENCODING_CIPHER_EX_WITHPADDING</a>.
     <p>see Comment of <a href="#ENCODING_CIPHER">ENCODING_CIPHER</a>,
     <a href="#ENCODING_CIPHER_EX">ENCODING_CIPHER_EX</a> and
     <a href="#ENCODING_CIPHER_EX_WITHPADDING">ENCODING_CIPHER_EX_WITHPADDING</a>
     @result encrypted data.
     */
    public String encrypt(char[] plainText, byte[] secureKey, int encodingType) {
        clear();

        if (plainText == null || plainText.length < 1) {
            errorCode = ERR_MTKENCRYPT_INVALIDPLAIN;
            return null;
        }

        TransKeyCipher cipher = new TransKeyCipher();
        cipher.setSecureKey(secureKey);

        int blockLength = 16;
        int numBlock = plainText.length;
        for (int i = 0; i < numBlock; i++) {
            char key = plainText[i];
            int encKeyType = classifyKey(key);
            switch (encKeyType) {
                case QWERTY_UPPER_KEYPAD_TYPE:
                    blockBuffer[0] = (byte) (encKeyType + 1);
                    blockBuffer[1] = (byte) (indexInTable(upperKeyCodes, TransKeyCipher.ENC_WORD(key)) + 1);
                    break;
                case QWERTY_LOWER_KEYPAD_TYPE:
                    blockBuffer[0] = (byte) (encKeyType + 1);
                    blockBuffer[1] = (byte) (indexInTable(lowerKeyCodes, TransKeyCipher.ENC_WORD(key)) + 1);
                    break;
                case SYMBOL_KEYPAD_TYPE:
                    blockBuffer[0] = (byte) (encKeyType + 1);
                    blockBuffer[1] = (byte) (indexInTable(symbolKeyCodes, TransKeyCipher.ENC_WORD(key)) + 1);
                    break;
            }

            try {
                SecureRandom secureRandom = SecureRandom.getInstance(LicenseChecker.xorDecode(""));
                secureRandom.nextBytes(randomBytes);
                System.arraycopy(randomBytes, 0, blockBuffer, 2, randomBytes.length);
            } catch (NoSuchAlgorithmException e) {
                SecureRandom rnd = new SecureRandom();
                byte[] random = new byte[blockLength - 2];
                rnd.nextBytes(random);

                System.arraycopy(random, 0, blockBuffer, 2, random.length);
                e.printStackTrace();
            } catch (Exception e) {
                errorCode = ERR_MTKENCRYPT_CREATESECURERANDOM;
                e.printStackTrace();
                return null;
            }
            randomBytes = new byte[14];

            // A space is encoded with a fixed type and index.
            if (key == ' ') {
                blockBuffer[0] = 6;
                blockBuffer[1] = 37;
            }
            try {
                byte[] encryptedData = cipher.encryptData(blockBuffer, blockBuffer.length);
                if (blockCount > 0) {
                    byte[] newCipherBlock = new byte[(blockCount + 1) * blockLength];
                    System.arraycopy(cipherBlocks, 0, newCipherBlock, 0, cipherBlocks.length);
                    System.arraycopy(encryptedData, 0, newCipherBlock, cipherBlocks.length, encryptedData.length);
                    cipherBlocks = newCipherBlock;
                } else {
                    cipherBlocks = encryptedData;
                }
                blockCount++;
            } catch (Exception e) {
                errorCode = ERR_MTKENCRYPT_ENCRYPT;
                e.printStackTrace();
                return null;
            }
        }
        blockBuffer = new byte[blockLength];

        ////// PREFIX THE CIPHER BLOCKS WITH THEIR KEYED HASH
        cipherHex = TransKeyCipher.asHexString(cipherBlocks);
        sealedPayload = cipherHex;
        String tmpHex = cipherHex.toLowerCase();
        tmpHex = TransKeyCipher.asHexString(HashUtil.hmac(tmpHex, secureKey, blockLength));
        packetHex = tmpHex + cipherHex;

        ////// PAD WITH ENCRYPTED DUMMY BLOCKS UP TO 32 BLOCKS
        for (int j = 0; j < 32 - plainText.length; j++) {
            try {
                SecureRandom secureRandom = SecureRandom.getInstance(PBKDF.decodeString(""));
                secureRandom.nextBytes(randomBytes);
                System.arraycopy(randomBytes, 0, blockBuffer, 2, randomBytes.length);
            } catch (NoSuchAlgorithmException e) {
                SecureRandom rnd = new SecureRandom();
                byte[] random = new byte[14];
                rnd.nextBytes(random);
                System.arraycopy(random, 0, blockBuffer, 2, random.length);
                e.printStackTrace();
            } catch (Exception e) {
                errorCode = ERR_MTKENCRYPT_CREATESECURERANDOM;
                e.printStackTrace();
                return null;
            }
            randomBytes = new byte[14];
            String dummyHex = toHexString(cipher.encryptData(blockBuffer, blockBuffer.length));
            sealedPayload += dummyHex;
        }
        blockBuffer = new byte[blockLength];

        ///// ADD KEYED HASH OF THE PADDED DATA TO PACKET HEADER.
        String tmpHex2 = sealedPayload.toLowerCase();
        tmpHex2 = TransKeyCipher.asHexString(HashUtil.hmac(tmpHex2, secureKey, blockLength));
        sealedPayload = tmpHex2 + sealedPayload;

        if (encodingType == ENCODING_CIPHER)
            return cipherHex;
        else if (encodingType == ENCODING_CIPHER_EX)
            return packetHex;
        else if (encodingType == ENCODING_CIPHER_EX_WITHPADDING)
            return sealedPayload;
        else {
            errorCode = ERR_MTKENCRYPT_INVALIDENCODINGTYPE;
            return null;
        }
    }

    /**
     * getLastError
     * <p>to get the error code of previous call
     * @return return Error code
     */
    public int getLastError() {
        return errorCode;
    }

    /**
     * encrypt mpSecureKey using RSA with base64PublicKey
     * @param base64PublicKey
     * @param templateHex
     * @param mpSecureKey
     * @return encoded secure key
     */
    public static String encryptSecureKeyByRSA(String base64PublicKey, String templateHex, byte[] mpSecureKey) {
        return RsaSecureKeyBuilder.buildSecureKey(base64PublicKey, templateHex, mpSecureKey);
    }

    /**
     * encrypt with ECC key algorithm
     * @param base64PublicKey
     * @param templateHex
     * @param mpSecureKey
     * @return encoded secure key
     */
    public static String encryptSecureKeyByECC(String base64PublicKey, String templateHex, byte[] mpSecureKey) {
        return EccEncryptor.encryptSecureKey(base64PublicKey, templateHex, mpSecureKey);
    }

    /**
     * encrypt mpPlainData and mpSecureKey using RSA with base64PublicKey
     * @param base64PublicKey
     * @param templateHex
     * @param mpPlainData
     * @param mpSecureKey
     * @return encoded secure key
     */
    public static String encryptSecureKeyByRSA(String base64PublicKey, String templateHex, byte[] mpPlainData, byte[] mpSecureKey) {
        return RsaSecureKeyBuilder.wrapSecureKey(base64PublicKey, templateHex, mpPlainData, mpSecureKey);
    }

    /**
     * <p>Clear the state of TransKeyEncrypt.
     */
    public void clear() {
        errorCode = ERR_MTKENCRYPT_NORMAL;
        cipherBlocks = null;
        blockCount = 0;
        cipherHex = null;
        packetHex = null;
        sealedPayload = null;
    }

    private int classifyKey(char ch) {
        String keyValue = String.valueOf(ch);
        if (keyValue.matches(PBKDF.decodeString("")))
            return QWERTY_LOWER_KEYPAD_TYPE;
        else if (keyValue.matches(LicenseChecker.xorDecode("")))
            return QWERTY_UPPER_KEYPAD_TYPE;
        else
            return SYMBOL_KEYPAD_TYPE;
    }

    private int indexInTable(int[] collection, int data) {
        for (int i = 0; i < collection.length; i++) {
            if (collection[i] == data)
                return i;
        }
        return 0;  // add default index 0, if not found
    }

    private static String toHexString(byte[] bytes) {
        if (bytes == null || bytes.length == 0)
            return null;

        StringBuffer sb = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            final String strTwoBytes = LicenseChecker.xorDecode("")
                    + Integer.toHexString(bytes[i] & 0xFF);
            sb.append(strTwoBytes.substring(strTwoBytes.length() - 2));
        }
        return sb.toString();
    }
}
