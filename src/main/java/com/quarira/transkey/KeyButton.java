package com.quarira.transkey;

import android.content.Context;
import android.widget.Button;

/**
 * One key of a keypad (TransKeyCtrl and TransKeyWebCtrl called it KB, the other keypads
 * KeyButton). keyCode is the key's index in its keypad's key table (0 and up) or a function: -1 rearrange, -2 symbols, -3 back from symbols, -4 space, -5 done, -6 shift,
 * -8 delete, -9 dummy, -10 cancel. keyType 0 is a character key, 10 a function key.
 */
public class KeyButton extends Button {
    public int keyCode;
    public int keyType;

    public KeyButton(Context context, int keyCode) {
        super(context);
        this.keyCode = keyCode;
        this.keyType = keyCode >= 0 ? 0 : 10;
    }
}
