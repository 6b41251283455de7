/*
 * Dialog button handler for BackgroundScan that reports result code 1210, finishes, calls exitApp,
 * sets BackgroundScanActivity's static sMode to 2 and cancels notification 12345.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

import com.WellaVik.mVaccine.b2b2c.util.NotificationFactory;

final class ScanRetryListener
    implements DialogInterface.OnClickListener
{

  ScanRetryListener(BackgroundScan scan)
  {
    this.scan = scan;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    scan.setResultAndBroadcasting(1210);
    scan.finish();
    scan.exitApp();
    // This is the same value BgRetryListener stores, so both retry paths leave the shared mode
    // alike.
    BackgroundScanActivity.sMode = 2;
    NotificationFactory.cancel(scan.getApplicationContext(), 12345);
  }

  final BackgroundScan scan;
}
