package com.quarira.transkey;

import android.content.Context;
import android.widget.ImageView;

/** An image of a typed key in TransKeyCtrl's input line. */
class TransKeyCtrlKeyImageView extends ImageView {
    TransKeyCtrlKeyImageView(TransKeyCtrl ctrl, Context context) {
        super(context);
    }
}
