package com.quarira.transkey.cmvp;

import android.content.Context;
import android.util.Log;

import com.quarira.transkey.Global;
import com.quarira.transkey.PopupWindows;
import com.quarira.transkey.util.DebugLogger;
import com.quarira.transkey.util.LicenseChecker;

public class CMVP_Wrapper {

    private static CMVP_Wrapper instance = new CMVP_Wrapper();
    private static int mode = 2;
    private static int blockSize = 16;
    private TransKeyCMVP transKey = null;

    private Boolean initialized = false;

    public byte[] encryptData(byte[] srcData, int dataLen, byte[] iv)
            throws NullPointerException {
        DebugLogger.debug(PopupWindows.decode(""), LicenseChecker.xorDecode(""));

        DebugLogger.debug(PopupWindows.decode(""),
                LicenseChecker.xorDecode(""));
        DebugLogger.debug(PopupWindows.decode(""),
                LicenseChecker.xorDecode("") + srcData);
        printHex(LicenseChecker.xorDecode(""), iv);

        DebugLogger.debug(PopupWindows.decode(""),
                LicenseChecker.xorDecode("") + dataLen);
        DebugLogger.debug(PopupWindows.decode(""),
                LicenseChecker.xorDecode("") + iv);
        DebugLogger.debug(PopupWindows.decode(""),
                LicenseChecker.xorDecode("") + blockSize);

        byte[] encData = transKey.encryptData(srcData, dataLen, mode, iv,
                blockSize);

        DebugLogger.debug(PopupWindows.decode(""),
                LicenseChecker.xorDecode(""));

        return encData;
    }

    public int getRandomIntData(int max) {
        DebugLogger.debug(PopupWindows.decode(""),
                LicenseChecker.xorDecode(""));
        int intRndData = byteArrayToInt(transKey.getRandom(4));
        intRndData = Math.abs(intRndData);

        intRndData = intRndData % max;

        return intRndData;
    }

    public Boolean initilze_Module(Context ctx) {
        String modulePath = transKey.getModulePath(ctx);
        DebugLogger.debug(PopupWindows.decode(""),
                LicenseChecker.xorDecode("") + modulePath);

        int initialize = transKey.InitModule(modulePath);
        if (initialize == 1) {
            this.initialized = true;
        } else {
            this.initialized = false;
        }

        return this.initialized;
    }

    public byte[] GenerateSecureKey() {
        DebugLogger.debug(PopupWindows.decode(""), LicenseChecker.xorDecode(""));
        byte[] key = transKey.GenerateSeedKey();

        return key;
    }

    public Boolean isInitialized() {
        return initialized;
    }

    private static void dumpBytes(byte[] data) {
        if (!Global.debug) {
            return;
        }

        int n = data.length;
        final int BYTES_PER_LINE = 16;
        final int NUM_LINES = (n / BYTES_PER_LINE);
        final int BUF_SIZE = 83;

        Log.i(PopupWindows.decode(""), LicenseChecker.xorDecode(""));
        Log.i(PopupWindows.decode(""), LicenseChecker.xorDecode(""));

        for (int i = 0; i < (NUM_LINES + 1); i++) {
            StringBuffer s = new StringBuffer(BUF_SIZE);
            final int START = i * BYTES_PER_LINE;
            final int END = Math.min(BYTES_PER_LINE, n - START);
            for (int j = 0; j < END; j++) {
                final int INDEX = START + j;
                final int RADIX = 16;
                char c1 = toHexDigit((data[INDEX] >> 4) & 0x0F, RADIX);
                char c2 = toHexDigit(data[INDEX] & 0x0F, RADIX);
                s.append(Character.toUpperCase(c1));
                s.append(Character.toUpperCase(c2));
                s.append(':');
            }
            // pads the missing bytes and adds one separator before the text column
            for (int j = END; j <= BYTES_PER_LINE; j++) {
                s.append(PopupWindows.decode(""));
            }
            for (int j = 0; j < END; j++) {
                final int INDEX = START + j;
                if (isNonPrintable((char) data[INDEX])) {
                    s.append('.');
                } else {
                    s.append((char) data[INDEX]);
                }
            }

            Log.i(LicenseChecker.xorDecode(""),
                    PopupWindows.decode("") + s);
        }

    }

    public static void printHex(String title, byte[] hexValue) {
        if (hexValue == null) {
            Log.i(LicenseChecker.xorDecode(""),
                    PopupWindows.decode("") + title
                            + LicenseChecker.xorDecode(""));
        }
        if (!Global.debug) {
            return;
        }
        if ((title == null) || (hexValue == null)) {
            return;
        }

        Log.i(PopupWindows.decode(""), LicenseChecker.xorDecode("")
                + title + PopupWindows.decode("") + hexValue.length
                + LicenseChecker.xorDecode(""));

        dumpBytes(hexValue);
    }

    private CMVP_Wrapper() {
        if (this.transKey == null) {

            DebugLogger.debug(LicenseChecker.xorDecode(""),
                    PopupWindows.decode(""));

            this.transKey = new TransKeyCMVP();
        }
    }

    public int byteArrayToInt(byte[] buf) {
        int ret = 0;
        if (buf.length == 4) {

            ret |= ((int) buf[0] << 24);
            ret |= ((int) buf[1] & 0xff) << 16;
            ret |= ((int) buf[2] & 0xff) << 8;
            ret |= ((int) buf[3] & 0xff);

        } else if (buf.length == 2) {
            ret |= ((int) buf[0] & 0xff) << 8;
            ret |= ((int) buf[1]) & 0xff;
        }

        return ret;
    }

    public byte[] decryptData(byte[] encData, int dataLen, byte[] iv) {

        DebugLogger.debug(LicenseChecker.xorDecode(""),
                PopupWindows.decode(""));
        return transKey.decryptData(encData, dataLen, mode, iv, blockSize);

    }

    public byte[] getRandomData(int len) {

        byte[] data = transKey.getRandom(len);
        return data;
    }

    public static CMVP_Wrapper getInstance() {

        return instance;
    }

    private static char toHexDigit(int value, int radix) {
        if ((value >= radix) || (value < 0) || (radix < 2) || (radix > 36)) {
            return (char) ('\u0000');
        }
        return (value < 10) ? (char) (value + '0') : (char) (value - 10 + 'a');
    }

    // ISO control characters (C0 and C1 ranges)
    private static boolean isNonPrintable(char ch) {
        return (ch <= '\u009f') && ((ch < 32) || (ch >= 127));
    }
}
