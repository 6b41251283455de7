/*
 * Dialog button handler that only forwards the click to BackgroundScan.launchResultLog, ignoring
 * the dialog and which button was pressed.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class BgScanStartListener
    implements DialogInterface.OnClickListener
{

  BgScanStartListener(BackgroundScan scan)
  {
    this.scan = scan;
  }

  public void onClick(DialogInterface dialog, int id)
  {
    scan.launchResultLog();
  }

  final BackgroundScan scan;
}
