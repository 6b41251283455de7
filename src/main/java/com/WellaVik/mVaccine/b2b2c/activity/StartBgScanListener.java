/*
 * Dialog button handler that dismisses BackgroundScanActivity's stopDialog and starts a new
 * BackgroundStopThread for that activity.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class StartBgScanListener
    implements DialogInterface.OnClickListener
{

    StartBgScanListener(BackgroundScanActivity backgroundscanactivity)
    {
      activity= backgroundscanactivity;
    }

    public void onClick(DialogInterface dialog, int id)
    {
      // The dialog dismissed is the activity's stopDialog field, not the dialog argument, so that
      // field must be set before a click arrives.
      activity.stopDialog.dismiss();
      (new BackgroundStopThread(activity)).start();
    }

    final BackgroundScanActivity activity;
}
