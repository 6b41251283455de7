package com.quarira.transkey;

import android.content.Context;
import android.widget.TextView;

/** A typed key shown as text in TransKeyCtrl's input line. */
class KeyTextView extends TextView {
    KeyTextView(TransKeyCtrl ctrl, Context context) {
        super(context);
    }
}
