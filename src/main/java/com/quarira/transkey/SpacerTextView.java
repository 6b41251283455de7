package com.quarira.transkey;

import android.content.Context;
import android.widget.TextView;

/** A typed key shown as text in TransKeyDialog's input line. */
class SpacerTextView extends TextView {
    SpacerTextView(TransKeyDialog dialog, Context context) {
        super(context);
    }
}
