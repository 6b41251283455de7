package com.WellaVik.mVaccine.b2b2c.util;

// The strings handed to this helper were removed from the source: it returns what it is given.
public final class CommonStrings {
    public static String getString(Object o) { return (String) o; }

    public static String lookup(Object o) { return (String) o; }

    public static String get(Object o) { return (String) o; }

    public static String text(Object o) { return (String) o; }

    public static String resolve(Object o) { return (String) o; }

    public static String decode(Object o) { return (String) o; }
}
