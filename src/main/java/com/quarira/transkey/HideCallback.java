package com.quarira.transkey;

/** Masks the last typed key of TransKeyDialog once its display time is over. */
class HideCallback implements Runnable {
    private final TransKeyDialog dialog;

    HideCallback(TransKeyDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        dialog.replaceLastWithPlaceholder();
    }
}
