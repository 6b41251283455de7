/*
 * Dialog button handler that finishes BackgroundScanActivity with result code 1210, sets the
 * shared static sMode to 2 and cancels notification 12345.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

import com.WellaVik.mVaccine.b2b2c.util.NotificationFactory;

final class BgRetryListener
    implements DialogInterface.OnClickListener
{
  final BackgroundScanActivity activity;

  BgRetryListener(BackgroundScanActivity backgroundscanactivity)
  {
activity=backgroundscanactivity;  }

  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    activity.setResult(1210);
    activity.resultChosen = true;
    activity.finish();
    // This runs after finish(), which only requests the close, so the activity object and the
    // static field are still reachable here.
    BackgroundScanActivity.sMode = 2;
    NotificationFactory.cancel(activity.getApplicationContext(), 12345);
  }
}
