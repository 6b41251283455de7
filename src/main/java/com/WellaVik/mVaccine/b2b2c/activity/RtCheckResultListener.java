/*
 * Dialog button handler that dismisses the dialog and ends BgRtCheck with result code 1220,
 * passing that code to both setResult and SetResultAndBroadcasting.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class RtCheckResultListener
    implements DialogInterface.OnClickListener
{

  RtCheckResultListener(BgRtCheck rtcheck)
  {
    check = rtcheck;
  }

  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    check.setResult(1220);
    check.SetResultAndBroadcasting(1220);
    check.finish();
  }

  final BgRtCheck check;
}
