package com.quarira.transkey;

import android.content.DialogInterface;

/** Closes one of the alerts of TransKeyDialog and TransKeyWebCtrl. */
class CustomAlertListener implements DialogInterface.OnClickListener {
    CustomAlertListener(TransKeyDialog dialog) {
    }

    CustomAlertListener(TransKeyWebCtrl ctrl) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
