/*
 * Any button press, whatever its which value, only closes the alert; nothing in TransKeyWebCtrl is
 * touched.
 */
package com.quarira.transkey;

import android.content.DialogInterface;

/** Closes one of TransKeyWebCtrl's alerts. */
class CustomMinListener implements DialogInterface.OnClickListener {
    CustomMinListener(TransKeyWebCtrl ctrl) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
