package com.WellaVik.mVaccine.b2b2c.fragment;

import android.app.Activity;
import android.app.ProgressDialog;

import kr.co.cu.onbank.R;

// Runs a scan event of ScanTask on the UI thread: progress dialogs, status text, the rooting dialogs
// (the user goes on with the scan or stops it, see CodeClickListener) and the switch to the results.
final class MessageRunnable implements Runnable {
    final ScanTask task;
    final int code;
    final String message;

    MessageRunnable(ScanTask task, int code, String message) {
        this.task = task;
        this.code = code;
        this.message = message;
    }

    @Override
    public void run() {
        Activity activity = task.fragment.getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        switch (code) {
            case 800:
            case 802:
                dismissProgress();
                task.progressDialog = ProgressDialog.show(activity, null,
                        activity.getString(code == 800 ? R.string.vaccine_scan_waiting : R.string.vaccine_update_running), true);
                break;
            case 801:
                dismissProgress();
                break;
            case 803:
                task.statusView.setText(message);
                break;
            case 804:
                task.cancel(true);
                activity.setResult(1230);
                activity.finish();
                break;
            case 95:
            case 961:
                // rooted device: the user chooses to go on with the scan or to stop
                task.confirmDialog = task.createDialog(activity, activity.getString(R.string.vaccine_rooted),
                        activity.getString(R.string.vaccine_rooted), task.createCodeListener(1), task.createCodeListener(2));
                task.confirmDialog.show();
                break;
            case 9001:
                task.statusView.setText(R.string.vaccine_rooted);
                break;
            case 9002:
                task.statusView.setText(R.string.vaccine_no_threat);
                break;
            default:
                // 939498, 963: a message that ends the scan
                task.alertDialog = task.createDialog(activity, activity.getString(R.string.vaccine_scan_title), message,
                        task.createCodeListener(2), null);
                task.alertDialog.show();
                break;
        }
    }

    private void dismissProgress() {
        if (task.progressDialog != null && task.progressDialog.isShowing()) {
            task.progressDialog.dismiss();
        }
        task.progressDialog = null;
    }
}
