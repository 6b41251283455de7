package com.quarira.transkey;

import android.content.DialogInterface;

/** Closes one of the alerts of TransKeyDialog and TransKeyPopOver. */
class ConfirmListener implements DialogInterface.OnClickListener {
    ConfirmListener(TransKeyDialog dialog) {
    }

    ConfirmListener(TransKeyPopOver popOver) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
