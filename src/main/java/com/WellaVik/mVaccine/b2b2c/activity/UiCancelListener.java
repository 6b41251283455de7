/*
 * Dialog button handler that dismisses the dialog, sets result code 1220 on the ScanDialogHolder's
 * activity and sets its resultMode to 1, without finishing it.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class UiCancelListener implements DialogInterface.OnClickListener
{

    UiCancelListener(ScanDialogHolder holder)
    {
     this.holder = holder;
    }

    public void onClick(DialogInterface dialog, int which)
    {
      dialog.dismiss();
      holder.activity.setResult(1220);
      holder.activity.resultMode = 1;
    }

    final ScanDialogHolder holder;
   
}
