package com.quarira.transkey;

import android.content.Context;
import android.widget.ImageButton;

/**
 * One key of a keypad (TransKeyCtrl and TransKeyWebCtrl called it KB, the other keypads
 * KeyButton). keyCode is the key's index in its keypad's key table (0 and up) or a function:
 * -1 rearrange, -2 symbols, -3 back from symbols, -4 space, -5 done, -6 shift, -8 delete,
 * -9 dummy, -10 cancel. keyType 0 is a character key, 10 a function key. The dialog keypad
 * places its keys itself (setGeometry) and finds the key under a touch by its hit area.
 */
public class KeyButton extends ImageButton {
    public int keyCode;
    public int keyType;
    public int keyIndex;
    public int hitLeft;
    public int hitTop;
    public int hitRight;
    public int hitBottom;
    public int posX;
    public int keyWidth;
    public int column;

    public KeyButton(Context context, int keyCode) {
        super(context);
        this.keyCode = keyCode;
        this.keyType = keyCode >= 0 ? 0 : 10;
    }

    /** Places the key: its id, position and size in the keypad, its row and column, its image. */
    public void setGeometry(int keyIndex, int x, int y, int width, int height, int row, int column, String imageName) {
        this.keyIndex = keyIndex;
        this.hitLeft = x;
        this.hitTop = y;
        this.hitRight = x + width;
        this.hitBottom = y + height;
        this.posX = x;
        this.keyWidth = width;
        this.column = column;
    }
}
