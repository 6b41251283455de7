/*
 * A click just dismisses the dialog; the TransKeyCtrl passed to the constructor is not stored.
 */
package com.quarira.transkey;

import android.content.DialogInterface;

/** Closes one of TransKeyCtrl's alerts. */
class MinLengthCancelListener implements DialogInterface.OnClickListener {
    MinLengthCancelListener(TransKeyCtrl ctrl) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
