/*
 * Dialog button handler that closes BgRtCheck's notification bar, dismisses the dialog, moves the
 * task to the back and ends the activity with result code 1200.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class RtCheckCloseListener
    implements DialogInterface.OnClickListener
{

  RtCheckCloseListener(BgRtCheck activity)
  {
    this.activity = activity;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    activity.closeNotifiationBar();
    dialog.dismiss();
    activity.setResult(1200);
    activity.finish();
    activity.moveTaskToBack(true);
    // SetResultAndBroadcasting receives the same 1200 code as the setResult call above.
    activity.SetResultAndBroadcasting(1200);
    activity.finish();
  }

  final BgRtCheck activity;
}
