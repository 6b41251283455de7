package com.quarira.transkey;

import android.content.Context;
import android.widget.ImageView;

/** An image of a typed key in TransKeyPopOver's input line. */
class FillImageView extends ImageView {
    FillImageView(TransKeyPopOver popOver, Context context) {
        super(context);
    }
}
