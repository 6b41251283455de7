package com.quarira.transkey;

import android.content.Context;
import android.widget.ImageView;

/** An image of a typed key in the input line of TransKeyDialog and TransKeyPopOver. */
class MaskImageView extends ImageView {
    MaskImageView(TransKeyDialog dialog, Context context) {
        super(context);
    }

    MaskImageView(TransKeyPopOver popOver, Context context) {
        super(context);
    }
}
