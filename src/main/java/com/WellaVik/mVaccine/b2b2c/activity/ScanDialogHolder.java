package com.WellaVik.mVaccine.b2b2c.activity;

// Hands the UI scan screen to the listeners of its dialogs.
final class ScanDialogHolder {
    final UiScanActivity activity;

    ScanDialogHolder(UiScanActivity activity) {
        this.activity = activity;
    }
}
