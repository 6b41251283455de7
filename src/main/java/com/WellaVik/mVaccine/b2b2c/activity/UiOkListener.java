/*
 * Dialog button handler that dismisses the dialog and finishes the ScanDialogHolder's activity
 * with result code 1200.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class UiOkListener
    implements DialogInterface.OnClickListener
{

    UiOkListener(ScanDialogHolder holder)
    {
      this.holder = holder;
    }

    public void onClick(DialogInterface dialog, int which)
    {
      dialog.dismiss();
      holder.activity.setResult(1200);
      holder.activity.finish();
    }

    final ScanDialogHolder holder;
}
