/*
 * Dialog button handler that calls BackgroundScan.exitApp, dismisses the dialog, then reports
 * result code 1240 through setResultAndBroadcasting and finishes the scan screen.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class ScanCloseListener
    implements DialogInterface.OnClickListener
{

  ScanCloseListener(BackgroundScan scan)
  {
    this.scan = scan;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    scan.exitApp();
    dialog.dismiss();
    scan.setResultAndBroadcasting(1240);
    scan.finish();
  }

  final BackgroundScan scan;
}
