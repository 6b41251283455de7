/*
 * Forwards each click on the view it is attached to straight into the owning finish fragment's
 * handleClick method.
 */
package com.WellaVik.mVaccine.b2b2c.fragment;

import android.view.View;

final class FinishFragmentClickListener implements View.OnClickListener {
    final UiScanFinishFragment fragment;

    FinishFragmentClickListener(UiScanFinishFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.handleClick();
    }
}
