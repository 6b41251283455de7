package com.quarira.transkey;

import android.content.DialogInterface;

/** Closes one of TransKeyDialog's alerts. */
class CustomAlertListener implements DialogInterface.OnClickListener {
    CustomAlertListener(TransKeyDialog dialog) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
