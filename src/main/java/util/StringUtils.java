package util;

public class StringUtils {
    /** null and "" are empty. */
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /** Decimal text to int; empty or non-numeric text gives 0. */
    public static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
