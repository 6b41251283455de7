package com.quarira.transkey;

import android.content.Context;
import android.widget.ImageView;

/** An image of a typed key in the input line of TransKeyDialog and TransKeyView. */
class InputImageView extends ImageView {
    InputImageView(TransKeyDialog dialog, Context context) {
        super(context);
    }

    InputImageView(TransKeyView view, Context context) {
        super(context);
    }
}
