/*
 * Dialog button handler that dismisses the dialog, finishes BackgroundScanActivity with result
 * code 1200 and resultChosen set, then cancels notification 12345.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

import com.WellaVik.mVaccine.b2b2c.util.NotificationFactory;

final class BgScanExitDialogListener
    implements DialogInterface.OnClickListener
{
  final BackgroundScanActivity activity;

  BgScanExitDialogListener(BackgroundScanActivity activity)
  {
this.activity=activity;  }

  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    activity.setResult(1200);
    activity.resultChosen = true;
    activity.finish();
    // This cancel is what sets it apart from BgExitListener, which returns the same 1200 code.
    NotificationFactory.cancel(activity.getApplicationContext(), 12345);
  }
}
