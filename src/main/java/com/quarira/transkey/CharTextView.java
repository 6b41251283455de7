package com.quarira.transkey;

import android.content.Context;
import android.widget.TextView;

/** A typed key shown as text in TransKeyView's input line. */
class CharTextView extends TextView {
    CharTextView(TransKeyView view, Context context) {
        super(context);
    }
}
