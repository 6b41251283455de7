/*
 * Document kinds, each with the fixed number that value() returns, from 0 for ID up to 5.
 */
package com.dalvebex.idcr.types;

/**
 * Kind of document a scanner reads.
 */
public enum ScannerType {
    ID(0),
    PASSPORT(1),
    CAPTURE(2),
    VID(3),
    RESIDENCE(4),
    ID_EXPANSION(5);

    private final int value;

    ScannerType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
