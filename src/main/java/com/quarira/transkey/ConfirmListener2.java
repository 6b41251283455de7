package com.quarira.transkey;

import android.content.DialogInterface;

/** Closes one of TransKeyPopOver's alerts. */
class ConfirmListener2 implements DialogInterface.OnClickListener {
    ConfirmListener2(TransKeyPopOver popOver) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
