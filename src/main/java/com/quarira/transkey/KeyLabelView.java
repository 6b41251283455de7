package com.quarira.transkey;

import android.content.Context;
import android.widget.TextView;

/** A typed key shown as text in TransKeyCtrl's input line. */
class KeyLabelView extends TextView {
    KeyLabelView(TransKeyCtrl ctrl, Context context) {
        super(context);
    }
}
