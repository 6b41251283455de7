/*
 * A second click listener with the same behaviour as the first: every click is passed directly to
 * the finish fragment's handleClick.
 */
package com.WellaVik.mVaccine.b2b2c.fragment;

import android.view.View;

final class FinishFragmentSecondClickListener implements View.OnClickListener {
    final UiScanFinishFragment fragment;

    FinishFragmentSecondClickListener(UiScanFinishFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.handleClick();
    }
}
