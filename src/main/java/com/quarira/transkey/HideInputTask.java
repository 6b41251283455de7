package com.quarira.transkey;

/** Masks the last typed key of TransKeyView once its display time is over. */
class HideInputTask implements Runnable {
    private final TransKeyView view;

    HideInputTask(TransKeyView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.ReplaceLastCharToAsterisk();
    }
}
