package com.WellaVik.mVaccine.b2b2c.util;

// The strings handed to this helper were removed from the source: it returns what it is given.
public final class KeyDecoder {
    public static String decodeOf(Object o) { return (String) o; }
}
