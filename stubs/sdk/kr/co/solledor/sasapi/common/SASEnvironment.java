// Stand-in for the SAS scraping engine's settings: named string values held in memory.
package kr.co.solledor.sasapi.common;

import java.util.concurrent.ConcurrentHashMap;

public class SASEnvironment {
    private static final ConcurrentHashMap<String, String> values = new ConcurrentHashMap<>();

    /** An unset name gives "". */
    public static String getString(String name) {
        String v = values.get(name);
        return v == null ? "" : v;
    }

    public static void setString(String name, String value) {
        values.put(name, value == null ? "" : value);
    }
}
