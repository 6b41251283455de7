package com.quarira.transkey;

import android.content.Context;
import android.widget.ImageView;

/** An image of a typed key in TransKeyDialog's input line. */
class InputImageView extends ImageView {
    InputImageView(TransKeyDialog dialog, Context context) {
        super(context);
    }
}
