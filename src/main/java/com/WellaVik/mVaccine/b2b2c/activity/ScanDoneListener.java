/*
 * Dialog button handler that dismisses the dialog, reports result code 1250 through
 * BackgroundScan.setResultAndBroadcasting and finishes the scan screen.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class ScanDoneListener
    implements DialogInterface.OnClickListener
{

    ScanDoneListener(BackgroundScan scan)
    {
      this.scan = scan;
    }

    public void onClick(DialogInterface dialog, int id)
    {
      dialog.dismiss();
      scan.setResultAndBroadcasting(1250);
      scan.finish();
    }

    final BackgroundScan scan;
  
}
