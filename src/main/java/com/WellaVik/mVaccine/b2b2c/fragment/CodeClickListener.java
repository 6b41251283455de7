package com.WellaVik.mVaccine.b2b2c.fragment;

import android.content.DialogInterface;

// Answer to a rooting dialog of ScanTask: 1 goes on with the scan, 2 stops it.
final class CodeClickListener implements DialogInterface.OnClickListener {
    final ScanTask task;
    final int code;

    CodeClickListener(ScanTask task, int code) {
        this.task = task;
        this.code = code;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        task.scanState = code;
        if (code == 2 && task.fragment.getActivity() != null) {
            task.fragment.getActivity().setResult(1200);
            task.fragment.getActivity().finish();
        }
    }
}
