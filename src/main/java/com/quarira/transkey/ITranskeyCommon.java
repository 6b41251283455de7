package com.quarira.transkey;

import android.content.Context;
import android.provider.Settings;

/**
 * Names shared by the keypads: the image name of a key and the device's common key.
 */
public class ITranskeyCommon {

    /** The drawable name of key keyIndex on keypad type keypadType (the name prefixes are hidden). */
    public static String getKeyName(int keypadType, int keyIndex) {
        return TransKeyCtrl.labelPrefixes[keypadType == 4 ? 2 : 4] + keyIndex;
    }

    /** A key common to every keypad session on this device: its Android id. */
    public static String getCommonKey(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }
}
