package com.quarira.transkey;

import android.content.DialogInterface;

/** Closes one of the alerts of TransKeyCtrl and TransKeyView. */
class MinLengthDialogListener implements DialogInterface.OnClickListener {
    MinLengthDialogListener(TransKeyCtrl ctrl) {
    }

    MinLengthDialogListener(TransKeyView view) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
