/*
 * View click handler that starts a scan on ScanActivity when one may begin.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.view.View;

final class ScanActivityClickListener
  implements View.OnClickListener
{
  ScanActivityClickListener(ScanActivity activity)
  {
  
	  this.activity =activity;
  }

  public void onClick(View view)
  {
    // Both flags are checked so a tap before the activity is ready, or during a running scan, does
    // nothing.
    if (activity.readyToScan && !activity.scanning)
      activity.startScan();
  }
  
  final ScanActivity activity;
}
