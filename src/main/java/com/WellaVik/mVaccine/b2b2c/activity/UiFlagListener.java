/*
 * Dialog button handler that dismisses the dialog and sets userConfirmed on the activity held by
 * ScanDialogHolder.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class UiFlagListener implements DialogInterface.OnClickListener
{

    UiFlagListener(ScanDialogHolder scandialogholder)
    {
    	holder = scandialogholder;
    }

    public void onClick(DialogInterface dialoginterface, int i)
    {
      dialoginterface.dismiss();
      // Only the flag changes; nothing here ends the activity or sets a result.
      holder.activity.userConfirmed = true;
    }

    final ScanDialogHolder holder;
  
}
