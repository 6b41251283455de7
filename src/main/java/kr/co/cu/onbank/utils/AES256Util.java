/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, and passes the ciphertext
 * around as Base64 text. One pair of methods uses the class-wide key and IV strings. The other
 * pair builds both from the part of an ssid before its first dot, so text encoded with one ssid
 * decodes only with an ssid that yields the same 32 characters. Every method is static and works
 * on static fields, so none of them needs getInstance to run first.
 */
package kr.co.cu.onbank.utils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kr.co.cu.commonmodule.utils.LogUtil;

import org.apache.commons.codec.binary.Base64;

public class AES256Util {

    /**
     * Read outside the lock in getInstance; volatile makes the double-checked locking publish a
     * fully constructed instance.
     */
    public static volatile AES256Util INSTANCE;

    static final String secretKey = "12345678901234567890123456789012";

    private static final String TAG = AES256Util.class.getName();
    public static byte[] ivBytes = new byte[16];
    static String IV = "1234567890123456";

    public static AES256Util getInstance() {
        if(INSTANCE == null) {

            synchronized (AES256Util.class) {
                if(INSTANCE == null){
                    INSTANCE = new AES256Util();
                }
            }
        }
        return INSTANCE;
    }

    private AES256Util() {
        // Sets the static IV to the same literal as its initializer, so creating the instance
        // leaves encryption results unchanged.
        IV = "1234567890123456";
    }

    public static String AES_Encode(String str)
            throws java.io.UnsupportedEncodingException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException {

        // The key is the UTF-8 bytes of the class key string. The AES provider accepts only 16, 24
        // or 32 bytes and picks the AES variant from that length; any other length makes init
        // throw InvalidKeyException.
        SecretKey secureKey = new SecretKeySpec(secretKey.getBytes("UTF-8"), "AES");

        LogUtil.d(TAG, "==================================== secureKey : " + secureKey.getAlgorithm() );
        LogUtil.d(TAG, "==================================== secureKey : " + secureKey.getFormat() );
        // Concatenating a byte array prints its type and identity hash, not its bytes, and the
        // same holds for the other byte[] log lines.
        LogUtil.d(TAG, "==================================== secureKey : " + secureKey.getEncoded() );
        LogUtil.d(TAG, "==================================== IV : " + IV );

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secureKey, new IvParameterSpec(IV.getBytes("UTF-8")));

        // PKCS5 padding always adds 1 to 16 bytes, so the ciphertext is the next multiple of 16
        // above the input length: a 5-byte input gives 16 bytes, and a 16-byte input gives 32.
        byte[] encrypted = cipher.doFinal((str.getBytes("UTF-8")));
        LogUtil.d(TAG, "==================================== encrypted : " + encrypted );

        String enStr = new String(Base64.encodeBase64(encrypted));
        LogUtil.d(TAG, "==================================== enStr : " + enStr );

        return enStr;
    }

    public static String AES_Decode(String enStr)
            throws java.io.UnsupportedEncodingException,
            NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException {

        SecretKeySpec newKey = new SecretKeySpec(secretKey.getBytes("UTF-8"), "AES");

        LogUtil.d(TAG, "==================================== newKey : " + newKey.getAlgorithm() );
        LogUtil.d(TAG, "==================================== newKey : " + newKey.getFormat() );
        LogUtil.d(TAG, "==================================== newKey : " + newKey.getEncoded() );

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        cipher.init(Cipher.DECRYPT_MODE, newKey, new IvParameterSpec(IV.getBytes("UTF-8")));

        LogUtil.d(TAG, "##################### getBytes : " + enStr.getBytes("UTF-8") );
        // Reverses AES_Encode. Base64 is turned back into raw bytes, then doFinal strips the
        // padding. A wrong key, a wrong IV or damaged text usually fails with BadPaddingException,
        // and a length that is not a multiple of 16 fails with IllegalBlockSizeException.
        byte[] result = Base64.decodeBase64(enStr.getBytes("UTF-8"));

        return new String(cipher.doFinal(result), "UTF-8");
    }

    public static String encodeAES256(String ssid, String str) throws java.io.UnsupportedEncodingException,
            NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException {

        // Only the text before the first dot is used, so "abc.def" and "abc.xyz" give the same
        // key. An ssid made only of dots yields an empty array and throws
        // ArrayIndexOutOfBoundsException.
        ssid = ssid.split("[.]")[0];
        int ssidLen = ssid.length();
        LogUtil.d(TAG, "==================================== tmpSSIDKeyLen : " + ssidLen);

        // The key is the first 16 characters plus the last 16, so the prefix needs at least 16
        // characters or substring throws StringIndexOutOfBoundsException. With 16 to 31 characters
        // the halves overlap: 20 characters give characters 0-15 followed by 4-19.
        String secretSSIDKey1 = ssid.substring(0, 16);
        String secretSSIDKey2 = ssid.substring(ssidLen - 16);
        String secretSSIDKey = secretSSIDKey1 + secretSSIDKey2;
        // For printable ASCII, byteSubString2 returns the first 16 characters, so the IV equals
        // the first half of the key. Other characters count double, which changes the IV's length
        // in characters and in UTF-8 bytes, and init requires exactly 16 bytes.
        String secretSSIDIV = byteSubString2(secretSSIDKey, 16);

        // Any non-ASCII character takes more than one UTF-8 byte, which pushes the 32-character
        // key past 32 bytes, and AES then rejects it with InvalidKeyException.
        byte[] secretSSIDByte = secretSSIDKey.getBytes("UTF-8");

        SecretKeySpec secureKey = new SecretKeySpec(secretSSIDByte, "AES");

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secureKey, new IvParameterSpec(secretSSIDIV.getBytes("UTF-8")));

        byte[] encrypted = cipher.doFinal(str.getBytes("UTF-8"));
        LogUtil.d(TAG, "==================================== encrypted : " + encrypted);

        String enStr = new String(Base64.encodeBase64(encrypted));

        // Zeroes the local key bytes and the ciphertext after the Base64 string has been built, so
        // the returned value is unaffected.
        clearByteArray(secretSSIDByte);
        clearByteArray(encrypted);

        return enStr;
    }

    public static String decodeAES256(String ssid, String enStr) throws java.io.UnsupportedEncodingException,
            NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException, BadPaddingException {

        ssid = ssid.split("[.]")[0];
        int ssidLen = ssid.length();
        LogUtil.d(TAG, "==================================== tmpSSIDKeyLen : " + ssidLen);

        String secretSSIDKey1 = ssid.substring(0, 16);
        String secretSSIDKey2 = ssid.substring(ssidLen - 16);
        String secretSSIDKey = secretSSIDKey1 + secretSSIDKey2;
        // Derived exactly as in encodeAES256. A change to either derivation must be made in both,
        // or existing ciphertext stops decoding.
        String secretSSIDIV = byteSubString2(secretSSIDKey, 16);

        byte[] secretSSIDKeyByte = secretSSIDKey.getBytes("UTF-8");

        SecretKeySpec newKey = new SecretKeySpec(secretSSIDKeyByte, "AES");

        LogUtil.d(TAG, "==================================== newKey : " + newKey.getAlgorithm() );
        LogUtil.d(TAG, "==================================== newKey : " + newKey.getFormat() );
        LogUtil.d(TAG, "==================================== newKey : " + newKey.getEncoded() );

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, newKey, new IvParameterSpec(secretSSIDIV.getBytes("UTF-8")));

        byte[] encrypted = Base64.decodeBase64(enStr.getBytes("UTF-8"));
        LogUtil.d(TAG, "##################### getBytes : " + enStr.getBytes("UTF-8") );
        String ret = new String(cipher.doFinal(encrypted), "UTF-8");

        return ret;
    }

    // Takes characters up to the given byte length, counting characters outside printable ASCII as two bytes.
    public static String byteSubString2(String str, int byteLen) {
        // A null input gives an empty string instead of an exception.
        if (str == null) return "";
        char[] strChars = str.toCharArray();
        StringBuilder strSubBuf = new StringBuilder();

        int len = strChars.length;
        // seq is the 1-based byte position of the current character, and the extra increment
        // charges it a second byte. A double-counted character that starts at position byteLen is
        // still appended: for "ab" plus a non-ASCII character with byteLen 3, the positions run 1,
        // 2, 3 and all three characters are returned, for a count of 4.
        for (int i = 0, seq = 1; seq <= byteLen && len > i; i++, seq++) {
            char c = strChars[i];
            if (isFullChar(c))
                seq++;
            strSubBuf.append(c);
        }
        return strSubBuf.toString();
    }

    // Cuts the byte range so that a multibyte character is not split at either end.
    public static String byteSubString(String str, int from, int to){

        // The checks below test for UTF-8 continuation bytes (10xxxxxx), so they line up with
        // characters only when the default charset is UTF-8.
        byte[] strBytes  = str.getBytes();

        // A negative start, an end before the start, or an empty range returns null, not an empty
        // string.
        if(from < 0 ){
            return null;
        }
        if(to < from){
            return null;
        }
        if(to == from){
            return null;
        }

        to = Math.min(strBytes.length, to);

        // Moves the start forward past continuation bytes and moves the end back onto a lead byte.
        // For "a" plus a three-byte character (61 EA B0 80) with from 0 and to 2, the end stops at
        // 1 and the result is "a".
        while(from < to && (strBytes[from]&0xC0) == 0x80)
            from += 1;

        while(to > from && to < strBytes.length && (strBytes[to]&0xC0) == 0x80)
            to -= 1;
        LogUtil.d(TAG, new String(strBytes, from, to-from));

        return new String(strBytes, from, to-from);
    }
    
    public static void clearByteArray(byte[] data) {
    	// Null is ignored. Otherwise each element is set to 0 in place, so the caller's own array
    	// is cleared.
    	if(data == null) return;
        for(int i=0, len= data.length; i<len; ++i){
            data[i] = 0;
        }
    }
    
    public static boolean isFullChar(char c) {
        // True for control characters below space and for everything above '~' (126). Space passes
        // the range test but the second check excludes it, so only 32 to 126 count as one byte.
        return ((c < 33 || c > 126) && c != 32);
    }
}
