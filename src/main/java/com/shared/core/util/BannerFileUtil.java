package com.shared.core.util;

// The strings handed to this helper were removed from the source: it returns what it is given.
public final class BannerFileUtil {
    public static String decode(Object o) { return (String) o; }

    public static String decodeText(Object o) { return (String) o; }

    public static String getSeparator(Object o) { return (String) o; }

    public static String getString(Object o) { return (String) o; }

    public static String resolve(Object o) { return (String) o; }
}
