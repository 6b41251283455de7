package com.quarira.transkey;

/** Masks the last typed key of TransKeyPopOver once its display time is over. */
class HideRunnable implements Runnable {
    private final TransKeyPopOver popOver;

    HideRunnable(TransKeyPopOver popOver) {
        this.popOver = popOver;
    }

    @Override
    public void run() {
        popOver.updateLastMask();
    }
}
