// Stand-in for an outside string decoder whose callers hide their text (they pass ""). Not a
// decoder: it returns what it is given.
package com.shared.core.util;

public class BannerFileUtil {
    public static String resolve(String s) {
        return s;
    }
}
