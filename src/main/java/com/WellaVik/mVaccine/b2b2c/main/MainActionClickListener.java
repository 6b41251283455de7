/*
 * Click handler that first hides the activity's menu and then runs its action, so the menu is
 * closed before runAction starts.
 */
package com.WellaVik.mVaccine.b2b2c.main;

import android.view.View;

final class MainActionClickListener implements View.OnClickListener {
    final MainActivity activity;

    MainActionClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.hideMenu();
        activity.runAction();
    }
}
