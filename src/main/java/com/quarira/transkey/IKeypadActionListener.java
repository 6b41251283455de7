package com.quarira.transkey;

/** What a keypad view reports to its controller: a key pressed, and the key under the finger (null: none). */
public interface IKeypadActionListener {
    void onKey(KeyButton key);

    void onDrawPopup(KeyButton key);
}
