package com.quarira.transkey;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/** The cursor in a keypad's input line: a thin bar, or an image set as its background. */
public class CursorView extends View {
    public boolean backgroundMode;

    public CursorView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }
}
