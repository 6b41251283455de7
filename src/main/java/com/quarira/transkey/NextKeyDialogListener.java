/*
 * A click dismisses the dialog and does nothing else; the constructor's TransKeyView is not
 * stored.
 */
package com.quarira.transkey;

import android.content.DialogInterface;

/** Closes one of TransKeyView's alerts. */
class NextKeyDialogListener implements DialogInterface.OnClickListener {
    NextKeyDialogListener(TransKeyView view) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
