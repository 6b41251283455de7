package com.WellaVik.mVaccine.b2b2c.util;

public final class LabeledEntry {
    private String label, key, value;

    public void setValue(String value) {
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public LabeledEntry(String key, String value, String label) {
        this.key = key;
        this.value = value;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    // Decodes a string whose characters were XOR-ed with alternating keys, working from the end
    public static String decode(Object o) {
        String s = (String) o;
        char[] cArr = new char[s.length()];
        int index = cArr.length - 1;
        while (index >= 0) {
            char charAt = s.charAt(index);
            int next = index - 1;
            cArr[index] = (char) (charAt ^ 'L');
            if (next < 0) {
                break;
            }
            index = next - 1;
            cArr[next] = (char) (s.charAt(next) ^ 'U');
        }
        return new String(cArr);
    }

    // Another name of decode, used by the callers.
    public static String lookup(Object o) {
        return decode(o);
    }

    // Another name of decode, used by the callers.
    public static String resolve(Object o) {
        return decode(o);
    }

    // Another name of decode, used by the callers.
    public static String get(Object o) {
        return decode(o);
    }

    // Another name of decode, used by the callers.
    public static String getString(Object o) {
        return decode(o);
    }

    // Another name of decode, used by the callers.
    public static String getLabelText(Object o) {
        return decode(o);
    }
}
