package com.quarira.transkey;

import android.content.Context;
import android.widget.ImageView;

/** An image of a typed key in the input line of TransKeyDialog and TransKeyPopOver. */
class KeyImageView extends ImageView {
    KeyImageView(TransKeyDialog dialog, Context context) {
        super(context);
    }

    KeyImageView(TransKeyPopOver popOver, Context context) {
        super(context);
    }
}
