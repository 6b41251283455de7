package com.quarira.transkey;

import android.content.Context;
import android.widget.TextView;

/** A typed key shown as text in TransKeyView's input line (shown again). */
class InputTextView extends TextView {
    InputTextView(TransKeyView view, Context context) {
        super(context);
    }
}
