/*
 * Relays a change on the check-all checkbox to the result adapter, passing the new checked state
 * so the adapter can set all of its items to match it.
 */
package com.WellaVik.mVaccine.b2b2c.fragment;

import android.widget.CompoundButton;

final class ResultCheckAllListener implements CompoundButton.OnCheckedChangeListener {
    final UiScanResultFragment fragment;
    final ResultAdapter adapter;

    ResultCheckAllListener(UiScanResultFragment fragment, ResultAdapter adapter) {
        this.fragment = fragment;
        this.adapter = adapter;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        adapter.checkAllItems(isChecked);
    }
}
