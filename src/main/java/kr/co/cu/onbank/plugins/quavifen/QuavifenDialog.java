package kr.co.cu.onbank.plugins.quavifen;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import kr.co.cu.onbank.R;

/**
 * The wait dialog of the login queue. Quavifen shows it while the user waits; its stop button
 * cancels the wait.
 */
public class QuavifenDialog {

    private static Dialog mDialog;

    public static synchronized Dialog Show(Activity activity) {
        Close();
        mDialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.quavifen_wait)
                .setNegativeButton(R.string.quavifen_stop, (dialog, which) -> dialog.cancel())
                .setCancelable(false)
                .create();
        return mDialog;
    }

    public static synchronized void Close() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }
}
