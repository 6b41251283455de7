package com.quarira.transkey;

/** Waits (at most a second) until the input field has been laid out, then shows the cursor. */
class CursorRetryThread extends Thread {
    private final TransKeyCtrl ctrl;

    CursorRetryThread(TransKeyCtrl ctrl) {
        this.ctrl = ctrl;
    }

    @Override
    public void run() {
        for (int i = 0; i < 10; i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
            if (ctrl.inputField.getHeight() > 0) {
                ctrl.inputField.post(new Runnable() {
                    @Override
                    public void run() {
                        ctrl.resumeCursor();
                    }
                });
                return;
            }
        }
    }
}
