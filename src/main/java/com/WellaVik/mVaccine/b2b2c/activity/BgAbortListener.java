/*
 * Dialog button handler that ends BackgroundScanActivity with result code 1240, marks a result as
 * chosen and cancels notification 12345.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

import com.WellaVik.mVaccine.b2b2c.util.NotificationFactory;

final class BgAbortListener
    implements DialogInterface.OnClickListener
{

    BgAbortListener(BackgroundScanActivity backgroundscanactivity)
    {
      activity =backgroundscanactivity;
    }

    public void onClick(DialogInterface dialog, int which)
    {
      dialog.dismiss();
      activity.setResult(1240);
      activity.resultChosen = true;
      activity.finish();
      // The cancel goes through the application context, which can still be used after finish()
      // has only requested the close.
      NotificationFactory.cancel(activity.getApplicationContext(), 12345);
    }

    final BackgroundScanActivity activity;
}
