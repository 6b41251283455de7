// Stand-in for an outside string decoder whose callers hide their text (they pass ""). Not a
// decoder: it returns what it is given.
package com.resource.string.decode;

public class ResourceStrings {
    public static String get(String s) {
        return s;
    }
}
