/*
 * Dialog button handler that dismisses the dialog and finishes BackgroundScanActivity with result
 * code 1200 and resultChosen set, leaving all notifications in place.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class BgExitListener
    implements DialogInterface.OnClickListener
{
  final BackgroundScanActivity activity;

  BgExitListener(BackgroundScanActivity activity)
  {
this.activity=activity;  }

  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    activity.setResult(1200);
    activity.resultChosen = true;
    activity.finish();
  }
}
