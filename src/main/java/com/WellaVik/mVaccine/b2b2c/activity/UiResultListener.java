/*
 * Dialog button handler that dismisses the dialog and finishes the ScanDialogHolder's activity
 * with result code 1250, the same code ScanDoneListener reports.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class UiResultListener
    implements DialogInterface.OnClickListener
{

    UiResultListener(ScanDialogHolder holder)
    {
      this.holder = holder;
    }

    public void onClick(DialogInterface dialog, int id)
    {
      dialog.dismiss();
      holder.activity.setResult(1250);
      holder.activity.finish();
    }

    final ScanDialogHolder holder;
}
