// Stand-in for an outside string decoder whose callers hide their text (they pass ""). Not a
// decoder: it returns what it is given.
package com.r.r.r;

public class BannerFileUtil {
    public static String decodeText(String s) {
        return s;
    }
}
