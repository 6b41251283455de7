package com.resource.string.decode;

// The strings handed to this helper were removed from the source: it returns what it is given.
public final class ResourceStrings {
    public static String get(Object o) { return (String) o; }
}
