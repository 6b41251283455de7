package com.quarira.transkey;

import android.content.Context;
import android.provider.Settings;

/**
 * Names shared by the keypads: the image name of a key and the device's common key.
 */
public class ITranskeyCommon {

    /**
     * The drawable name of key keyIndex on keypad type keypadType, by the rule of
     * TransKeyCtrl.drawKeyImages: letters by their place in the alphabet, other keys by index
     * (the name prefixes are hidden).
     */
    public static String getKeyName(int keypadType, int keyIndex) {
        int[] table = TransKeyActivity.keyTable(keypadType);
        char c = keyIndex >= 0 && keyIndex < table.length ? (char) TransKeyCipher.DEC_WORD(table[keyIndex]) : 0;
        if (Character.isLowerCase(c)) {
            return TransKeyCtrl.labelPrefixes[0] + (c - 'a');
        } else if (Character.isUpperCase(c)) {
            return TransKeyCtrl.labelPrefixes[1] + (c - 'A');
        } else if (Character.isDigit(c) || keypadType == 4) {
            return TransKeyCtrl.labelPrefixes[2] + keyIndex;
        }
        return TransKeyCtrl.labelPrefixes[3] + keyIndex;
    }

    /** A key common to every keypad session on this device: its Android id. */
    public static String getCommonKey(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }
}
