package com.quarira.transkey;

import android.content.Context;
import android.widget.ImageView;

/** An image of a typed key in TransKeyDialog's input line. */
class KeyImageView extends ImageView {
    KeyImageView(TransKeyDialog dialog, Context context) {
        super(context);
    }
}
