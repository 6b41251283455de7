package com.quarira.transkey;

import android.content.Intent;

/** The caller's listener: the keypad closed with done or cancel; the Intent carries the mTK_* results. */
public interface ITransKeyActionListener {
    void done(Intent data);

    void cancel(Intent data);
}
