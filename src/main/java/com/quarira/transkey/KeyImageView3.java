package com.quarira.transkey;

import android.content.Context;
import android.widget.ImageView;

/** An image of a typed key in TransKeyCtrl's input line. */
class KeyImageView3 extends ImageView {
    KeyImageView3(TransKeyCtrl ctrl, Context context) {
        super(context);
    }
}
