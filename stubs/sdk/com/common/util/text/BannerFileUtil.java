// Stand-in for an outside string decoder whose callers hide their text (they pass ""). Not a
// decoder: it returns what it is given.
package com.common.util.text;

public class BannerFileUtil {
    public static String getSeparator(String s) {
        return s;
    }
}
