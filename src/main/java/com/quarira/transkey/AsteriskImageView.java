package com.quarira.transkey;

import android.content.Context;
import android.widget.ImageView;

/** The mask image of a typed key in TransKeyView's input line. */
class AsteriskImageView extends ImageView {
    AsteriskImageView(TransKeyView view, Context context) {
        super(context);
    }
}
