/*
 * Runnable that carries a stage, a sub-stage and a count array from a scan task and, when run,
 * hands them to the hosting scan activity's setFragment.
 */
package com.WellaVik.mVaccine.b2b2c.fragment;

import com.WellaVik.mVaccine.b2b2c.activity.UiScanActivity;

final class SetFragmentTask implements Runnable {
    final ScanTask owner;
    final int state;
    final int subState;
    final int[] counts;
    SetFragmentTask(ScanTask scanTask, int state, int subState, int[] counts) {
        super();
        this.owner = scanTask;
        this.state = state;
        this.subState = subState;
        this.counts = counts;
    }

    @Override
    public void run() {

        ((UiScanActivity) owner.fragment.getActivity()).setFragment(state, subState, counts);
    }
}
