/*
 * Dialog button handler on the result log: it dismisses the activity's dialog and runs
 * runResultLogNotification when resultTarget matches a CommonStrings value with showNotification
 * set, or else when sourceTag differs from another CommonStrings value.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.content.DialogInterface;

import com.WellaVik.mVaccine.b2b2c.util.CommonStrings;

final class ResultLogStayListener implements DialogInterface.OnClickListener {
    final ResultLogActivity activity;

    ResultLogStayListener(ResultLogActivity resultLogActivity) {
        this.activity = resultLogActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.activity.dialog.dismiss();
        // resultTarget must be non-null here, since equalsIgnoreCase is called on it.
        if (this.activity.resultTarget.equalsIgnoreCase(CommonStrings.resolve("")) && this.activity.showNotification) {
            this.activity.runResultLogNotification();
        } else if (!CommonStrings.resolve("").equals(this.activity.sourceTag)) {
            this.activity.runResultLogNotification();
        }
    }
}
