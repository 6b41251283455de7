/*
 * Static helpers shared by the rest of the package: byte/text conversion through the KSHex,
 * KSBase64 and KSPem codecs, SEED-CBC encryption with or without 16-byte block padding, small file
 * read/write helpers, a device identifier chosen by Android API level, a password-policy check,
 * and recovery of a password from encrypted keypad data. The only mutable shared state is the
 * static translator, set through setLanguage or setTranslator and defaulted to Korean on first
 * read. Callers pick an encoding with the RSKSW_ENCODING_* codes, and the encode and decode paths
 * use the same code for each format. Most failures surface as RSKSWException with a negative
 * numeric code, or as a null return from the SEED helpers.
 */
package com.dalleria.ksw;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.dalleria.crypto.KSBase64;
import com.dalleria.crypto.KSCertificatePolicies;
import com.dalleria.crypto.KSHex;
import com.dalleria.crypto.KSNative;
import com.dalleria.crypto.KSPem;
import com.dalleria.crypto.KSPkcs5;
import com.dalleria.crypto.KSRand;
import com.dalleria.crypto.KSSeed;
import com.dalleria.crypto.KSTranslator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public final class RSKSWUtils {
    /**
     * Hostname verifier that hands the check to the platform default verifier in two cases: the
     * host equals RSKSWQRRelay.getPrivateServerUrl(), or that URL equals the literal on the next
     * test. Every other host is rejected by returning false.
     */
    public static HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            if (RSKSWQRRelay.getPrivateServerUrl().equals(hostname)) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
            if (RSKSWQRRelay.getPrivateServerUrl().equals(
                    "")) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
            return false;
        }
    };
    /**
     * Language codes read by setLanguage: KR (1) selects KSTranslator.KOREAN and US (2) selects
     * KSTranslator.ENGLISH.
     */
    public static final int TYPE_LANGUAGE_US = 2;
    public static final int TYPE_LANGUAGE_KR = 1;

    /**
     * Shared by every caller of getTranslator; it stays null until setTranslator runs or
     * getTranslator fills in the Korean default.
     */
    private static KSTranslator translator;
    private static final byte[] EMPTY_BYTES = {};
    /**
     * Encoding codes for encode and decode. BINARY (0) has no case in either switch, so passing it
     * ends in RSKSWException -8907.
     */
    public static final int RSKSW_ENCODING_BINARY = 0;
    public static final int RSKSW_ENCODING_HEXLOW = 2;
    public static final int RSKSW_ENCODING_BASE64 = 3;
    public static final int RSKSW_ENCODING_HEXUP = 1;
    public static final int RSKSW_ENCODING_PEMCERT = 4;

    /**
     * The native layer writes the version into a 50-byte buffer and returns how many bytes it
     * used. Only that prefix is turned into a String, using the platform default charset. Unlike
     * the rest of the class, this is an instance method.
     */
    public String getSOVersion() {
        byte[] buffer = new byte[50];
        KSNative ksNative = KSNative.getInstance();
        int length = ksNative.getVersion(buffer);
        return new String(buffer, 0, length);
    }

    /**
     * A null input returns null rather than throwing. HEXUP and HEXLOW share one decoder, so hex
     * case does not matter here. Any code without a case throws -8907.
     */
    public static byte[] decode(String strBase64, int encoding_type) throws RSKSWException {
        if (strBase64 == null) {
            return null;
        } else {
            switch (encoding_type) {
                case RSKSW_ENCODING_HEXUP:
                case RSKSW_ENCODING_HEXLOW:
                    return KSHex.decode(strBase64);
                case RSKSW_ENCODING_BASE64:
                    return KSBase64.decode(strBase64);
                case RSKSW_ENCODING_PEMCERT:
                    return KSPem.decode(strBase64);
                default:
                    throw new RSKSWException(-8907);
            }
        }
    }

    /**
     * The append flag chooses between appending and truncating. Either way the stream is closed
     * once write has returned.
     */
    public static void saveFileAppend(String path, byte[] data, boolean append) throws IOException {
        FileOutputStream fop = new FileOutputStream(path, append);
        fop.write(data);
        fop.close();
    }

    /**
     * Mirror of decode. A null input returns null, and unknown codes throw -8907. The Base64 bytes
     * become a String using the default charset.
     */
    public static String encode(byte[] binary, int encoding_type) throws RSKSWException {
        if (binary == null) {
            return null;
        } else {
            switch (encoding_type) {
                case RSKSW_ENCODING_HEXUP:
                    return KSHex.encodeUpper(binary);
                case RSKSW_ENCODING_HEXLOW:
                    return KSHex.encodeLower(binary);
                case RSKSW_ENCODING_BASE64:
                    return new String(KSBase64.encode(binary));
                case RSKSW_ENCODING_PEMCERT:
                    return KSPem.encode("", binary);
                default:
                    throw new RSKSWException(-8907);
            }
        }
    }

    /**
     * Creates a fresh KSRand for each call and returns length random bytes.
     */
    public static byte[] genSecRandom(int length) throws RSKSWException {
        return new KSRand().getRand(length);
    }

    /**
     * Any value other than the two language codes leaves the current translator unchanged.
     */
    public static void setLanguage(int TYPE_LANGUAGE) {
        if(TYPE_LANGUAGE == TYPE_LANGUAGE_KR) {
            setTranslator(KSTranslator.KOREAN);
        }
        if(TYPE_LANGUAGE == TYPE_LANGUAGE_US) {
            setTranslator(KSTranslator.ENGLISH);
        }
    }

    /**
     * Appends only data[offset, offset + length) to the file, creating the file if needed.
     */
    public static void saveFile(String path, byte[] data, int offset, int length) throws IOException {
        FileOutputStream fop = new FileOutputStream(path, true);
        fop.write(data, offset, length);
        fop.close();
    }

    /**
     * Lazily defaults to KOREAN, so callers never get null unless null was passed to
     * setTranslator.
     */
    public static KSTranslator getTranslator() {
        if (translator == null) {
            translator = KSTranslator.KOREAN;
        }

        return translator;
    }

    public static void setTranslator(KSTranslator trans) {
        RSKSWUtils.translator = trans;
    }

    /**
     * Appends the whole array; unlike saveFileAppend, this overload has no truncate option.
     */
    public static void saveFile(String path, byte[] data) throws IOException {
        FileOutputStream fop = new FileOutputStream(path, true);
        fop.write(data);
        fop.close();
    }

    /**
     * Pads to a multiple of 16 with bytes that each hold the pad count, from 1 to 16. Example: 20
     * bytes gives remain 4 and padding 12, so 32 bytes whose last 12 are 0x0C. For 32 bytes the
     * padding is 16, a full extra block. If KSSeed throws, null is returned. decryptSeed removes
     * this padding.
     */
    public static byte[] encryptSeed(byte[] data, byte[] key, byte[] iv) {
        int length = data.length;
        int remain = length % 16;
        int padding = 16 - remain;
        byte[] padded = new byte[length + padding];
        System.arraycopy(data, 0, padded, 0, length);

        for(int i = 0; i < padding; ++i) {
            padded[length + i] = (byte)padding;
        }

        try {
            KSSeed seed;
            seed = new KSSeed();

            return seed.CBCEncrypt(padded, key, iv);
        } catch (RSKSWException e) {
            return null;
        }
    }

    /**
     * Rewrites path by removing or replacing fixed name fragments from KSCertificatePolicies and
     * RSKSWSidManager. The result depends on whether a file exists on disk. Unlike
     * makeCertFilePath, this can return null.
     */
    public static String makeKeyFilePath(String path) {
        if (path.contains(KSCertificatePolicies.anyValidIdentifierName(""))) {
            path = path.replace(RSKSWSidManager.anyValidIdentifierName(""), "");
        } else {
            if (path.contains(KSCertificatePolicies.anyValidIdentifierName(""))) {
                path = path.replace(RSKSWSidManager.anyValidIdentifierName(""), "");
            }
        }

        // A file-system check, so the same input can give different results as files appear or
        // disappear.
        if ((new File(path + KSCertificatePolicies.anyValidIdentifierName(""))).exists() && path.indexOf("") > -1) {
            return path + RSKSWSidManager.anyValidIdentifierName("");
        }
        if (path.indexOf("") > -1) {
            if (path.contains(KSCertificatePolicies.anyValidIdentifierName(""))) {
                return path.replace(RSKSWSidManager.anyValidIdentifierName(""), KSCertificatePolicies.anyValidIdentifierName(""));
            }
        } else {
            path = null;
        }

        return path;
    }

    /**
     * Decrypts, then reads the last byte as the pad length and drops that many bytes. Example: a
     * 32-byte plaintext ending in 0x0C returns its first 20 bytes. A pad byte above 16 gives null,
     * and any exception, including one from an empty plaintext, also gives null.
     */
    public static byte[] decryptSeed(byte[] data, byte[] key, byte[] iv) {
        try {
            KSSeed seed;
            seed = new KSSeed();

            byte[] decrypted;
            decrypted = seed.CBCDecrypt(data, key, iv);

            byte padding = decrypted[decrypted.length - 1];
            if (padding > 16) {
                return null;
            } else {
                byte[] result = new byte[decrypted.length - padding];
                System.arraycopy(decrypted, 0, result, 0, decrypted.length - padding);
                return result;
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A null or empty path and a missing file both throw IOException. A zero-length file returns
     * null, not an empty array. The file length is cast to int for the buffer size.
     */
    public static byte[] readFile(String path) throws IOException {
        if (path != null && path.length() != 0) {
            File file = new File(path);
            if (!file.exists()) {
                throw new IOException(KSCertificatePolicies.anyValidIdentifierName(""));
            } else {
                int length = (int)file.length();
                if (length == 0) {
                    return null;
                } else {
                    byte[] buffer = new byte[length];
                    FileInputStream fis;
                    fis = new FileInputStream(path);
                    fis.read(buffer);
                    fis.close();
                    return buffer;
                }
            }
        } else {
            throw new IOException(RSKSWSidManager.anyValidIdentifierName(""));
        }
    }

    /**
     * No padding is added. Input must already be a whole number of 16-byte blocks, otherwise null
     * is returned. decryptSeedNoPadding is the matching call.
     */
    public static byte[] encryptSeedNoPadding(byte[] data, byte[] key, byte[] iv) {
        if (data.length % 16 != 0) {
            return null;
        } else {
            try {
                KSSeed seed;
                seed = new KSSeed();

                return seed.CBCEncrypt(data, key, iv);
            } catch (RSKSWException e) {
                return null;
            }
        }
    }

    /**
     * Same shape as makeKeyFilePath with the two fragment sources swapped. When no cert path is
     * picked, it returns the possibly rewritten input path instead of null.
     */
    public static String makeCertFilePath(String path) {
            if (path.contains(RSKSWSidManager.anyValidIdentifierName(""))) {
                path = path.replace(KSCertificatePolicies.anyValidIdentifierName(""), "");
            } else {
                if (path.contains(RSKSWSidManager.anyValidIdentifierName(""))) {
                    path = path.replace(KSCertificatePolicies.anyValidIdentifierName(""), "");
                }
            }

            String certPath;
            if ((new File(path + RSKSWSidManager.anyValidIdentifierName(""))).exists() && path.indexOf("") > -1) {
                certPath = path + KSCertificatePolicies.anyValidIdentifierName("");
            } else if (path.indexOf("") > -1 && path.contains(RSKSWSidManager.anyValidIdentifierName(""))) {
                certPath = path.replace(KSCertificatePolicies.anyValidIdentifierName(""), RSKSWSidManager.anyValidIdentifierName(""));
            } else {
                certPath = null;
            }

            return certPath == null ? path : certPath;
    }


    /**
     * Returns false as soon as the lengths differ or a byte differs. A null argument throws
     * NullPointerException.
     */
    public static boolean bytesCmp(byte[] first, byte[] second) {
        int length = first.length;
        if (length != second.length) {
            return false;
        } else {
            for(int i = 0; i < length; ++i) {
                if (first[i] != second[i]) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Converts an ASCII time value (15 bytes with a four-digit year, otherwise a two-digit year)
     * into a day count.
     */
    public static int getTimeNum(byte[] time) {
        int year;
        int month;
        int day;
        int[] monthDays = new int[]{};

        if (time.length == 15) {
            // Each ASCII digit minus 48 ('0') gives its value. Example: the bytes '1','2' give
            // (49-48)*10 + (50-48) = 12. The 15-byte form reads a four-digit year from bytes 0-3;
            // other lengths read a two-digit year from bytes 0-1.
            year = (time[0] - 48) * 1000 + (time[1] - 48) * 100 + (time[2] - 48) * 10 + time[3] - 48;
            month = (time[4] - 48) * 10 + time[5] - 48;
            day = (time[6] - 48) * 10 + time[7] - 48;
        } else {
            year = (time[0] - 48) * 10 + time[1] - 48;
            month = (time[2] - 48) * 10 + time[3] - 48;
            day = (time[4] - 48) * 10 + time[5] - 48;
        }

        // The day count is year*365, plus the table entry for the month, plus the day. One leap
        // day is added per four years, plus one more after February. Example: year 12, month 3
        // gives 12/4 = 3 and adds 4.
        int days = year * 365 + monthDays[month - 1] + day;
        int leapDays = year / 4;
        return days + (month > 2 ? leapDays + 1 : leapDays);
    }

    /**
     * Result is in the day units of getTimeNum and is positive when to is later. Both arguments
     * should use the same length form, since the two forms read years differently.
     */
    public static int diffTime(byte[] from, byte[] to) {
        return getTimeNum(to) - getTimeNum(from);
    }

    /**
     * Returns the raw plaintext with no padding removed. Any exception gives null.
     */
    public static byte[] decryptSeedNoPadding(byte[] data, byte[] key, byte[] iv) {
        try {
            KSSeed seed;
            seed = new KSSeed();

            return seed.CBCDecrypt(data, key, iv);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The source depends on API level. On 29 and up, a random UUID is saved to a file under the
     * app data directory and read back on later calls, so the ID stays stable. On 26-28 the IMEI
     * is used, then the MEID. Older levels use getDeviceId. An empty result falls back to a
     * Settings.Secure value. A SecurityException becomes -8951 with its message; anything else is
     * logged and becomes -8003.
     */
    public static String getUniqueId(Context context) throws RSKSWException {

        String deviceID = null;

        try {

            if (Build.VERSION.SDK_INT >= 29) {
                File uuid = new File(context.getApplicationInfo().dataDir + KSCertificatePolicies.anyValidIdentifierName(""));

                if (uuid.exists()) {
                    BufferedReader bufferedReader = new BufferedReader(new FileReader(uuid));
                    deviceID = bufferedReader.readLine();
                    bufferedReader.close();
                } else {
                    deviceID = UUID.randomUUID().toString();

                    FileWriter fileWriter = new FileWriter(uuid);
                    fileWriter.write(deviceID);
                    fileWriter.close();
                }
            } else if (Build.VERSION.SDK_INT >= 26) {
                TelephonyManager manager = (TelephonyManager) context.getSystemService(RSKSWSidManager.anyValidIdentifierName(""));
                deviceID = manager.getImei();
                if (deviceID == null || deviceID.length() == 0) {
                    deviceID = manager.getMeid();
                }

                File uuid = new File(context.getApplicationInfo().dataDir + KSCertificatePolicies.anyValidIdentifierName(""));
                // On this path the file is only written, never read. It is created only when it is
                // missing and the ID is non-empty, so an existing file keeps its first value.
                if (!uuid.exists() && deviceID != null && deviceID.length() != 0) {
                    FileWriter fileWriter = new FileWriter(uuid);
                    fileWriter.write(deviceID);
                    fileWriter.close();
                }
            } else {
                deviceID = ((TelephonyManager) context.getSystemService(RSKSWSidManager.anyValidIdentifierName(""))).getDeviceId();
            }

            if (deviceID == null || deviceID.length() == 0) {
                deviceID = Settings.Secure.getString(context.getContentResolver(), KSCertificatePolicies.anyValidIdentifierName(""));
            }
        } catch (SecurityException e) {
            throw new RSKSWException(-8951, e.getMessage());
        } catch (Exception e) {
            RSKSWLog.printStackTrace(e);
            throw new RSKSWException(-8003);
        }

        return deviceID;

    }


    /**
     * Rejects an empty seed with -8922 and empty data with -8002. With isConvert the seed bytes
     * are used as they are; otherwise a 16-byte key is derived from them with PBKDF2. A decryption
     * failure is logged and becomes -8923.
     */
    public static byte[] getPasswdFromTranskeyEncData(byte[] transkey_seed, byte[] encdata, boolean isConvert) throws RSKSWException {
        if (transkey_seed == null || transkey_seed.length == 0) {
            throw new RSKSWException(-8922);
        }
        if (encdata == null || encdata.length == 0) {
            throw new RSKSWException(-8002);
        }

        byte[] secret = RSKSWUtils.xorBytes(EMPTY_BYTES);

        byte[] seedOrKey = null;

        if (isConvert) {
            seedOrKey = new byte[transkey_seed.length];
            System.arraycopy(transkey_seed, 0, seedOrKey, 0, transkey_seed.length);
        } else {
            seedOrKey = deriveKey(transkey_seed);
        }


        KSSeed cipher = new KSSeed();

        byte[] passwd = null;
        try {
            // By the argument order used by the other SEED helpers, secret is the cipher key and
            // seedOrKey is the IV.
            byte[] decdata = cipher.CBCDecrypt(encdata, secret, seedOrKey);
            int passwdLen = 0;
            // The password ends at the first zero byte
            for (passwdLen = 0; passwdLen < decdata.length; passwdLen++)
                if (decdata[passwdLen] == 0)
                    break;

            passwd = new byte[passwdLen];
            System.arraycopy(decdata, 0, passwd, 0, passwd.length);
            // Wipes the full plaintext once the password bytes are copied out. The finally block
            // then wipes the key material, whether or not decryption succeeded.
            Arrays.fill(decdata, (byte) 0);
        } catch (RSKSWException e) {
            RSKSWLog.printStackTrace(e);
            throw new RSKSWException(-8923);
        } finally {
            Arrays.fill(secret, (byte) 0);
            Arrays.fill(seedOrKey, (byte) 0);
        }


        return passwd;
    }


    /**
     * Repeating-key XOR: maskIndex wraps to 0 at the end of mask, and the output has the same
     * length as data.
     */
    static byte[] xorBytes(byte[] data) {
        byte[] mask = new byte[]{};
        int maskIndex = 0;
        byte[] result = new byte[data.length];

        for(int i = 0; i < data.length; ++i) {
            if (maskIndex >= mask.length) {
                maskIndex = 0;
            }

            result[i] = (byte)(data[i] ^ mask[maskIndex]);
            ++maskIndex;
        }

        return result;
    }


    public static boolean isAsnPrefix(byte[] data) {
        if (data == null) {
            return false;
        }
        byte[] emptybyte = {};
        // 0x30 0x82 is a DER SEQUENCE tag followed by a long-form length of two bytes.
        byte[] identifier = {0x30, (byte) 0x82};
        if (RSKSWUtils.startsWith(data, emptybyte)) {
            return true;
        } else if (RSKSWUtils.startsWith(data, identifier)) {
            return true;
        }
        return false;
    }


    /**
     * PBKDF2 with 1024 iterations and a 16-byte output. The exception is swallowed, so a failure
     * returns null to the caller.
     */
    private static byte[] deriveKey(byte[] masterSeed) {
        byte[] derivedKey = null;
        byte[] emptybyte = {};
        KSPkcs5 pbe = new KSPkcs5();
        try {
            derivedKey = pbe.PBKDF2(masterSeed, emptybyte, 1024, 16);
        } catch (RSKSWException e) {
        }
        return derivedKey;
    }

    /**
     * Works on single bytes, so only ASCII counts. Non-ASCII bytes are negative and fall in no
     * class. Fewer than 10 bytes throws -8911. A quote, backslash, pipe or double quote throws
     * -8915 as soon as it is seen. Missing classes are then reported in order: letter -8912, digit
     * -8913, special -8914. Example: "abcdefghij" passes the length check but throws -8913.
     */
    public static boolean isValidPassword(byte[] pwd) throws RSKSWException {


        if (pwd.length < 10)
            throw new RSKSWException(-8911);

        boolean hasAlpha = false, hasNum = false, hasSpecial = false;

        for (byte aChar : pwd) {
            if (aChar == 0x27 || aChar == 0x5c || aChar == 0x7c || aChar == 0x22) {
                throw new RSKSWException(-8915);
            }
            if (aChar >= 0x61 && aChar <= 0x7A) {
                hasAlpha = true;
            }
            if (aChar >= 0x41 && aChar <= 0x5A) {
                hasAlpha = true;
            }
            if (aChar >= 0x30 && aChar <= 0x39) {
                hasNum = true;
            }
            if (aChar >= 0x20 && aChar <= 0x2F) {
                hasSpecial = true;
            }
            if (aChar >= 0x3A && aChar <= 0x40) {
                hasSpecial = true;
            }
            if (aChar >= 0x5B && aChar <= 0x60) {
                hasSpecial = true;
            }
            if (aChar >= 0x7B && aChar <= 0x7E) {
                hasSpecial = true;
            }
        }
        if (!hasAlpha) {


            throw new RSKSWException(-8912);
        }
        if (!hasNum) {
            throw new RSKSWException(-8913);
        }
        if (!hasSpecial) {
            throw new RSKSWException(-8914);
        }

        // Only reached when all three flags are set, so it returns true.
        return !(!hasNum || !hasAlpha || !hasSpecial);

    }

    /**
     * Uses isFile, so a directory at path gives false.
     */
    public static boolean existFile(String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);
        return file.isFile();
    }

    /**
     * A null overall gives false, but a null prefix throws. A prefix longer than the data gives
     * false.
     */
    public static boolean startsWith(byte[] overall, byte[] prefix) {
        if (overall == null) return false;
        if (prefix.length > overall.length)
            return false;

        for (int i = 0; i < prefix.length; i++) {
            if (prefix[i] != overall[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Convenience overload with isConvert false, so the key is always derived with PBKDF2.
     */
    public static byte[] getPasswdFromTranskeyEncData(byte[] transkey_seed, byte[] encdata) throws RSKSWException {
        return RSKSWUtils.getPasswdFromTranskeyEncData(transkey_seed, encdata, false);
    }


    /**
     * Zeroes the array in place so its contents do not stay in memory; null is ignored.
     */
    public static void removeBytes(byte[] buf) {
        if (buf == null) {
            return;
        }
        for (int n = 0; n < buf.length; n++)
            buf[n] = 0x0;
    }

    public static String getVersion() {

        return "";
    }

    /**
     * Big-endian order, most significant byte first. Example: 0x01020304 gives {1, 2, 3, 4}, and
     * -1 gives four 0xFF bytes.
     */
    public static byte[] intToByte(int i) {
        byte[] b = new byte[]{(byte) (i >>> 24), (byte) (i >>> 16), (byte) (i >>> 8), (byte) i};

        return b;
    }

    /**
     * Determine whether the character is ISO-control.
     */
    public static boolean isISOControl(char c) {
        // 0x7f - 0x9f ISO-CONTROL. 0x20 ~ 0x7e is ASCII code for character.
        if ((c >= ' ') && (c < 127))
            return false;
            // ISO-CONTROL .
        else if (c <= 159)
            return true;
            // Not ISO-CONTROL
        else
            return false;
    }

    /**
     * Returns '\0' instead of throwing for a digit or radix out of range. Letters are lowercase:
     * digit 11 in radix 16 gives 11 + 'a' - 10 = 'b'.
     */
    public static char forDigit(int digit, int radix) {
        if ((digit >= radix) || (digit < 0)) {
            return '\0';
        }
        if ((radix < Character.MIN_RADIX) || (radix > Character.MAX_RADIX)) {
            return '\0';
        }
        return (char) ((digit < 10) ? digit + '0' : digit + 'a'
                - 10);
    }

    private static final String EMPTY_STRING = "";


}
