package com.quarira.transkey;

import android.content.Context;
import android.widget.TextView;

/** A typed key shown as text in TransKeyPopOver's input line. */
class MaskTextView extends TextView {
    MaskTextView(TransKeyPopOver popOver, Context context) {
        super(context);
    }
}
