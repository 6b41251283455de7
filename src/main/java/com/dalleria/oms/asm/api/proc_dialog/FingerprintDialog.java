/*
 * Shows the fingerprint prompt while the scan runs, with its look and texts taken from
 * OMSFingerPrintManager. Cancelling it, by back button or cancel button, runs the given callback.
 * dismiss() after a finished scan does not run it, since Dialog calls the cancel listener only on
 * cancel.
 */
package com.dalleria.oms.asm.api.proc_dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalleria.oms.OMSFingerPrintManager;

/**
 * The fingerprint authenticator's prompt (title, hint; the fail text after a wrong finger),
 * as OMSFingerPrintManager sets it. The back button, when allowed, cancels.
 */
class FingerprintDialog extends Dialog {

    private final TextView hint;

    FingerprintDialog(Context context, Runnable onCancel) {
        super(context);
        // When back is not allowed, the cancel button is the only way to cancel.
        setCancelable(OMSFingerPrintManager.IsBackButton());
        setOnCancelListener(d -> onCancel.run());
        TextView title;
        // A custom layout must contain views with the ids android.R.id.title, message and button2;
        // the built-in layout creates exactly those.
        if (OMSFingerPrintManager.GetFingerPrintLayout() != 0) {
            setContentView(OMSFingerPrintManager.GetFingerPrintLayout());
            title = findViewById(android.R.id.title);
            hint = findViewById(android.R.id.message);
        } else {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            title = new TextView(context);
            layout.addView(title);
            hint = new TextView(context);
            layout.addView(hint);
            Button cancel = new Button(context);
            cancel.setId(android.R.id.button2);
            cancel.setText(android.R.string.cancel);
            layout.addView(cancel);
            setContentView(layout);
        }
        title.setText(OMSFingerPrintManager.GetTitleText());
        title.setTextColor(OMSFingerPrintManager.GetTitleColor());
        hint.setText(OMSFingerPrintManager.GetHintText());
        hint.setTextColor(OMSFingerPrintManager.GetHintColor());
        // The cancel button calls cancel(), so it reaches the same listener as the back button.
        findViewById(android.R.id.button2).setOnClickListener(v -> cancel());
    }

    /**
     * Called after a wrong finger; the hint keeps the fail text until the dialog closes.
     */
    void showFailure() {
        hint.setText(OMSFingerPrintManager.GetFailText());
        hint.setTextColor(OMSFingerPrintManager.GetFailColor());
    }
}
