package com.quarira.transkey;

import android.view.View;

/** Told when TransKeyDialog has built its window, with the dialog's root view. */
public interface DialogListener {
    void onDialogCreated(TransKeyDialog dialog, View root);
}
