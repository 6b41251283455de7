/*
 * View click handler that marks dismissal as requested on the holder's activity, dismisses that
 * activity's current dialog and then clears the stored dialog reference.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.view.View;

final class DismissDialogClickListener implements View.OnClickListener {
    final ScanDialogHolder holder;

    @Override
    public void onClick(View v) {
        this.holder.activity.dismissRequested = true;
        this.holder.activity.dialog.dismiss();
        this.holder.activity.dialog = null;
    }

    DismissDialogClickListener(ScanDialogHolder scanDialogHolder) {
        this.holder = scanDialogHolder;
    }
}
