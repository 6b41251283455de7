package com.priretec.fido.uaf.util;

import java.util.Arrays;
import java.util.Objects;

/**
 * Field comparisons for assertions (null equals null).
 */
public class FIDODebug {

    public static boolean bytesEqual(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    public static boolean valuesEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
