/*
 * Its click only dismisses the dialog it came from; the TransKeyView given to the constructor is
 * not kept.
 */
package com.quarira.transkey;

import android.content.DialogInterface;

/** Closes one of TransKeyView's alerts. */
class MaxLengthTitleDialogListener implements DialogInterface.OnClickListener {
    MaxLengthTitleDialogListener(TransKeyView view) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
