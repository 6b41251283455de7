package com.quarira.transkey.cmvp;

/** A piece of work for CMVPWork: doWork runs in the background, updateGUI on the main thread. */
public interface BackWork_Type {
    void doWork();

    void updateGUI();
}
