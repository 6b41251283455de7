package com.quarira.transkey;

/** Called instead of the keypad's own alerts when the caller asked for custom min/max alerts. */
public interface ITransKeyCallbackListener {
    void minTextSizeCallback();

    void maxTextSizeCallback();
}
