package com.quarira.transkey;

import android.content.DialogInterface;

/** Closes one of the alerts of TransKeyCtrl and TransKeyView. */
class MaxLengthDialogListener implements DialogInterface.OnClickListener {
    MaxLengthDialogListener(TransKeyCtrl ctrl) {
    }

    MaxLengthDialogListener(TransKeyView view) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
