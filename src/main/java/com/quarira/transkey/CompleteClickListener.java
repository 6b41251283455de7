/*
 * A tap on the button calls the dialog's finishTransKey with true; the cancel button's listener
 * passes false instead.
 */
package com.quarira.transkey;

import android.view.View;

/** The done button of TransKeyDialog's navigation bar. */
class CompleteClickListener implements View.OnClickListener {
    private final TransKeyDialog dialog;

    CompleteClickListener(TransKeyDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.finishTransKey(true);
    }
}
