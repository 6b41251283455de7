package com.quarira.transkey;

/** Masks the last typed key once its display time is over. */
class PopupTimeoutTask implements Runnable {
    private final TransKeyCtrl ctrl;

    PopupTimeoutTask(TransKeyCtrl ctrl) {
        this.ctrl = ctrl;
    }

    @Override
    public void run() {
        ctrl.addMaskedKey();
    }
}
