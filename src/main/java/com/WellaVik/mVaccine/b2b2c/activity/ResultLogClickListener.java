/*
 * Back handler for the result log screen: it optionally sends a broadcast, then either finishes
 * with a result code or asks whether to cure.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.view.View;

import com.WellaVik.mVaccine.b2b2c.util.EmptyStringProvider;
import com.WellaVik.mVaccine.b2b2c.util.Global;

final class ResultLogClickListener implements View.OnClickListener {
    final ResultLogActivity activity;

    @Override
    public void onClick(View v) {
        // The broadcast goes out before either branch, so it is sent whether the screen closes or
        // the cure dialog is shown.
        if (Global.useBroadcast) {
            ResultLogActivity.sendBroadcastAction(this.activity, EmptyStringProvider.get((Object) ""));
        }
        // With finishOnBack set, the result is 1230 if finishedAll is true and 1100 otherwise;
        // without it, the screen stays open and showIsCureDialog runs.
        if (this.activity.finishOnBack) {
            if (this.activity.finishedAll) {
                ResultLogActivity.setResultCode(this.activity, 1230);
                this.activity.finish();
                return;
            }
            ResultLogActivity.setResultCode(this.activity, 1100);
            this.activity.finish();
            return;
        }
        this.activity.showIsCureDialog();
    }

    ResultLogClickListener(ResultLogActivity resultLogActivity) {
        this.activity = resultLogActivity;
    }
}
