/*
 * When the view is clicked, it reads the locally installed pattern and engine versions through
 * CommonUtil and shows them in a dialog with a single positive button.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.app.AlertDialog;
import android.view.View;

import com.WellaVik.mVaccine.b2b2c.util.CommonUtil;
import com.WellaVik.mVaccine.b2b2c.util.EmptyStringProvider;
import com.WellaVik.mVaccine.b2b2c.util.LabeledEntry;

final class PatternVersionClickListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        String patternVer = CommonUtil.getLocalPatternVersion(activity.getApplicationContext());
        String engVer = CommonUtil.getLocalEngineVersion(activity.getApplicationContext());

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(EmptyStringProvider.decode((Object) ""));
        // The dismiss listener is given this click listener, not the activity.
        builder.setPositiveButton(LabeledEntry.decode((Object) ""), new DismissDialogListener(this));
        // The message is a label, the pattern version, a separator and then the engine version,
        // joined in that order.
        builder.setMessage(EmptyStringProvider.decode((Object) "") + patternVer
                + LabeledEntry.decode((Object) "") + engVer);
        // show() builds and displays the dialog in one call, so a new dialog is made on every
        // click.
        builder.show();
    }

    final UiScanActivity activity;

    PatternVersionClickListener(UiScanActivity uiscan) {
        activity = uiscan;
    }
}
