/*
 * Dialog button listener that dismisses the dialog it was clicked in; the popover argument is not
 * kept.
 */
package com.quarira.transkey;

import android.content.DialogInterface;

/** Closes one of TransKeyPopOver's alerts. */
class UntitledConfirmListener implements DialogInterface.OnClickListener {
    UntitledConfirmListener(TransKeyPopOver popOver) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
