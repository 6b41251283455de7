/*
 * Dialog button listener that dismisses its dialog whichever button was pressed; it keeps no
 * reference to the popover.
 */
package com.quarira.transkey;

import android.content.DialogInterface;

/** Closes one of TransKeyPopOver's alerts. */
class UntitledMinLengthListener implements DialogInterface.OnClickListener {
    UntitledMinLengthListener(TransKeyPopOver popOver) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
