package com.quarira.transkey;

import android.content.DialogInterface;

/** Closes one of TransKeyPopOver's alerts. */
class MinLengthListener2 implements DialogInterface.OnClickListener {
    MinLengthListener2(TransKeyPopOver popOver) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
