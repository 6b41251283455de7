/*
 * View click handler that forwards every click to the result log activity's cureApp, whichever
 * view was clicked.
 */
package com.WellaVik.mVaccine.b2b2c.activity;

import android.view.View;

final class CureClickListener implements View.OnClickListener {
    final ResultLogActivity activity;

    @Override
    public void onClick(View v) {
        this.activity.cureApp();
    }

    CureClickListener(ResultLogActivity resultLogActivity) {
        this.activity = resultLogActivity;
    }
}
