/*
 * Dialog button handler that records result code 1220 and sets resultChosen but keeps
 * BackgroundScanActivity open.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class BgPauseListener
    implements DialogInterface.OnClickListener
{

    BgPauseListener(BackgroundScanActivity backgroundscanactivity)
    {
    
activity=backgroundscanactivity;    }

    public void onClick(DialogInterface dialog, int which)
    {

      dialog.dismiss();
      activity.setResult(1220);
      activity.resultChosen = true;
      // sMode is static, so setting it to 1 affects every BackgroundScanActivity instance, not
      // just this one.
      BackgroundScanActivity.sMode = 1;
    }

    final BackgroundScanActivity activity;
}
