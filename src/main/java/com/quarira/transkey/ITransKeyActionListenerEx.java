package com.quarira.transkey;

/** The caller's listener for each input: 0 a key added, 1 a key deleted, 2 an entry confirmed. */
public interface ITransKeyActionListenerEx {
    void input(int type);
}
