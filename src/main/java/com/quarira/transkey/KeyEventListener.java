/*
 * Hands each hardware delete key to TransKeyCtrl.backSpace; any other key returns false and passes
 * on to the view.
 */
package com.quarira.transkey;

import android.view.KeyEvent;
import android.view.View;

/** Hands a hardware delete key to TransKeyCtrl as a backspace. */
class KeyEventListener implements View.OnKeyListener {
    private final TransKeyCtrl ctrl;

    KeyEventListener(TransKeyCtrl ctrl) {
        this.ctrl = ctrl;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_DEL) {
            return false;
        }
        // Acting on key-up only deletes once per press, while the down event is still consumed.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            ctrl.backSpace();
        }
        return true;
    }
}
