// Stand-in for an outside string decoder whose callers hide their text (they pass ""). Not a
// decoder: it returns what it is given.
package com.shared.core.util;

public final class BannerFileUtil {
    public static String decode(Object o) { return (String) o; }

    public static String decodeText(Object o) { return (String) o; }

    public static String getSeparator(Object o) { return (String) o; }

    public static String getString(Object o) { return (String) o; }

    public static String resolve(Object o) { return (String) o; }
}
