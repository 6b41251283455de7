/*
 * View click handler for ScanActivity, behaving like ScanActivityClickListener.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.view.View;

final class ScanViewClickListener
  implements View.OnClickListener
{

	ScanViewClickListener(ScanActivity activity)
	{
		this.activity =activity;
	  
	  }

	  public void onClick(View arg0)
	  {
	  
	    // startScan runs only when readyToScan is true and no scan is under way; otherwise the tap
	    // is ignored.
	    if (this.activity.readyToScan && !this.activity.scanning)
	      this.activity.startScan();
	  }
	  
	  final ScanActivity activity;
}
