/*
 * A tap on the button calls the dialog's finishTransKey with false; the done button's listener
 * passes true instead.
 */
package com.quarira.transkey;

import android.view.View;

/** The cancel button of TransKeyDialog's navigation bar. */
class CancelClickListener implements View.OnClickListener {
    private final TransKeyDialog dialog;

    CancelClickListener(TransKeyDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.finishTransKey(false);
    }
}
