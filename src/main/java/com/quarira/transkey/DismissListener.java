package com.quarira.transkey;

import android.widget.PopupWindow;

/** The popover closed without done or cancel (a touch outside it): the input is cancelled. */
class DismissListener implements PopupWindow.OnDismissListener {
    private final TransKeyPopOver popOver;

    DismissListener(TransKeyPopOver popOver) {
        this.popOver = popOver;
    }

    @Override
    public void onDismiss() {
        if (!popOver.finished) {
            popOver.finishTransKey(false);
        }
    }
}
