/*
 * Dialog button handler that dismisses the clicked dialog, whatever button index arrives, and
 * changes no activity result or other state.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener
{

    DismissDialogListener(PatternVersionClickListener patternversionclicklistener)
    {
    	owner = patternversionclicklistener;
    }

    public void onClick(DialogInterface dialog, int which)
    {
       dialog.dismiss();
    }

		final PatternVersionClickListener owner;
}
