/*
 * Collects a six-digit PIN and reports a single outcome to a Handler. Each press of OK clears the
 * field and the dots. With no checker it gathers a new PIN in two matching entries; with a checker
 * it tests the PIN and counts wrong tries. finish dismisses the dialog and posts the outcome under
 * the handler's stage. The dot row mirrors the typed length through a text watcher.
 */
package com.dalleria.oms.asm.api.proc_dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalleria.oms.OMSPinManager;

/**
 * The PIN pad of the PIN authenticator. A new PIN is entered twice; an existing one is checked and
 * may be retried up to OMSPinManager.GetVerifyCount() times. The outcome goes once to the
 * handler, as the message of its stage: data {"pin"}, {"failed"} or {"cancel"}.
 */
class PinInputDialog extends Dialog {

    /** Tells whether an entered PIN opens the key. */
    interface PinChecker {
        /**
         * Returns true when the PIN is right; a false answer counts as a wrong try.
         */
        boolean check(String pin);
    }

    /**
     * Entries of any other length are rejected without counting as a wrong try.
     */
    static final int PIN_LENGTH = 6;

    private final PinChecker checker;
    private final Handler target;
    private final int what;
    private final String prompt;
    private final TextView promptText;
    private final LinearLayout dotRow;
    private final EditText pinText;
    private final ImageView[] dots = new ImageView[PIN_LENGTH];
    /**
     * First entry of a new PIN, waiting to be confirmed; null while none is pending.
     */
    private String firstPin = null;
    /**
     * Wrong tries so far, compared with OMSPinManager.GetVerifyCount().
     */
    private int wrong = 0;

    PinInputDialog(Context context, String prompt, PinChecker checker, Handler target, int what) {
        super(context);
        this.prompt = prompt;
        this.checker = checker;
        this.target = target;
        this.what = what;
        // Back does nothing, so only the cancel button cancels.
        setCancelable(false);

        // A custom layout must have views named pin_prompt and pin_dots, found by resource name in
        // the app package, plus android.R.id.edit, button1 and button2.
        if (OMSPinManager.GetPinLayoutResId() != 0) {
            setContentView(OMSPinManager.GetPinLayoutResId());
            promptText = findViewById(idOf(context, "pin_prompt"));
            dotRow = findViewById(idOf(context, "pin_dots"));
            pinText = findViewById(android.R.id.edit);
        } else {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            promptText = new TextView(context);
            layout.addView(promptText);
            dotRow = new LinearLayout(context);
            layout.addView(dotRow);
            pinText = new EditText(context);
            pinText.setId(android.R.id.edit);
            pinText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
            layout.addView(pinText);
            layout.addView(button(context, android.R.id.button1, android.R.string.ok));
            layout.addView(button(context, android.R.id.button2, android.R.string.cancel));
            setContentView(layout);
        }
        promptText.setText(prompt);
        // The dot row always gets six new image views, added after whatever the layout already
        // holds.
        for (int i = 0; i < PIN_LENGTH; i++) {
            dots[i] = new ImageView(context);
            dotRow.addView(dots[i]);
        }
        pinText.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence t, int start, int count, int after) { }
            @Override public void onTextChanged(CharSequence t, int start, int before, int count) { }
            @Override public void afterTextChanged(Editable text) { showDots(text.length()); }
        });
        findViewById(android.R.id.button1).setOnClickListener(v -> entered(pinText.getText().toString()));
        findViewById(android.R.id.button2).setOnClickListener(v -> finish("cancel", null));
        showDots(0);
    }

    private static int idOf(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    private static Button button(Context context, int id, int text) {
        Button button = new Button(context);
        button.setId(id);
        button.setText(text);
        return button;
    }

    private void showDots(int filled) {
        for (int i = 0; i < PIN_LENGTH; i++) {
            int res = i < filled ? OMSPinManager.GetPinCheckResId() : OMSPinManager.GetPinUncheckResId();
            // A resource id of 0 leaves the dot's image unchanged.
            if (res != 0) dots[i].setImageResource(res);
        }
    }

    private void entered(String pin) {
        // Clearing first means a rejected entry must be typed again from scratch.
        pinText.setText("");
        showDots(0);
        if (pin.length() != PIN_LENGTH) {
            promptText.setText(prompt);
            return;
        }
        if (checker == null) {                       // a new PIN: enter it twice
            if (firstPin == null) {
                firstPin = pin;
                promptText.setText(OMSPinManager.GetPinReInputStr());
            } else if (firstPin.equals(pin)) {
                finish("pin", pin);
            } else {
                // On a mismatch both entries are discarded and the user starts over from the
                // first.
                firstPin = null;
                promptText.setText(prompt);
            }
            return;
        }
        if (checker.check(pin)) {
            finish("pin", pin);
        } else if (++wrong >= OMSPinManager.GetVerifyCount()) {
            finish("failed", null);
        } else {
            promptText.setText(prompt + " (" + wrong + "/" + OMSPinManager.GetVerifyCount() + ")");
        }
    }

    private void finish(String key, String pin) {
        Bundle data = new Bundle();
        // A PIN is sent as a string under "pin"; other outcomes are sent as a true flag, e.g.
        // {"cancel": true}.
        if (pin != null) data.putString(key, pin);
        else data.putBoolean(key, true);
        // Dismissing before sending leaves no dialog open to accept a second outcome.
        dismiss();
        Message msg = target.obtainMessage(what);
        msg.setData(data);
        target.sendMessage(msg);
    }
}
