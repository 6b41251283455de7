package com.dalleria.common.lifecycle;

/** Told when the app goes to the background. */
public interface IOPLifeCycleListener {
    void onStopBackground(boolean canProcess);
}
