/*
 * Dialog button handler that finishes BackgroundScanActivity with result code 1100 and, for one
 * request type, cancels notifications 12345 and 123456.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;
import android.util.Log;

import com.WellaVik.mVaccine.b2b2c.util.CommonStrings;
import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.WellaVik.mVaccine.b2b2c.util.Global;
import com.WellaVik.mVaccine.b2b2c.util.NotificationFactory;
import com.WellaVik.mVaccine.b2b2c.util.StringTable;

final class BgQuitListener
    implements DialogInterface.OnClickListener
{
  final BackgroundScanActivity activity;

  BgQuitListener(BackgroundScanActivity activity)
  {
this.activity=activity;  }

  public void onClick(DialogInterface dialog, int which)
  {
    // Unlike the sibling handlers, this neither dismisses the dialog itself nor sets resultChosen.
    activity.setResult(1100);
    // The debug line logs the current CommonUtil.isRun value after a table prefix.
    if(Global.debug)
      Log.d(BackgroundScanActivity.TAG, (new StringBuilder()).append(CommonStrings.text("")).append(CommonUtil.isRun).toString());
    activity.finish();  
    // With the table string as the receiver of equals, a null requestType yields false and skips
    // both cancellations instead of throwing.
    if(StringTable.text("").equals(activity.requestType))
    {
      NotificationFactory.cancel(activity.getApplicationContext(), 12345);
      NotificationFactory.cancel(activity.getApplicationContext(), 123456);
    }
  }
}
