package com.quarira.transkey;

import android.content.Context;
import android.widget.ImageView;

/** An image of a typed key in TransKeyView's input line. */
class TransKeyViewKeyImageView extends ImageView {
    TransKeyViewKeyImageView(TransKeyView view, Context context) {
        super(context);
    }
}
