package com.quarira.transkey;

/**
 * The keypads' key tables: for each keypad type (4 number, 5/6 qwerty lower/upper, 7/8 ABCD
 * lower/upper, 9 symbols, 10 pattern) the character of each key index, stored through
 * TransKeyCipher.ENC_WORD and read back through DEC_WORD.
 * Only the number keypad's table is in the code in plain form (TransKeyCtrl.inputTransKeyStr
 * types digit d on key index d - 1, and 0 on index 9); the other tables are hidden and left empty.
 */
public class TransKeyActivity {
    public static final int[] encodedKeysType4 = encode("1234567890");
    public static final int[] encodedKeysType5 = {};
    public static final int[] encodedKeysType6 = {};
    public static final int[] encodedKeysType7 = {};
    public static final int[] encodedKeysType8 = {};
    public static final int[] encodedKeysType9 = {};
    public static final int[] encodedKeysType10 = {};

    // the tables that the key images are looked up by
    public static final int[] keyTableType4 = encodedKeysType4;
    public static final int[] keyTableType5 = encodedKeysType5;
    public static final int[] keyTableType6 = encodedKeysType6;
    public static final int[] keyTableType7 = encodedKeysType7;
    public static final int[] keyTableType8 = encodedKeysType8;
    public static final int[] keyTableType9 = encodedKeysType9;

    static int[] keyTable(int keypadType) {
        switch (keypadType) {
            case 4: return keyTableType4;
            case 5: return keyTableType5;
            case 6: return keyTableType6;
            case 7: return keyTableType7;
            case 8: return keyTableType8;
            case 9: return keyTableType9;
            default: return encodedKeysType10;
        }
    }

    private static int[] encode(String keys) {
        int[] table = new int[keys.length()];
        for (int i = 0; i < table.length; i++) {
            table[i] = TransKeyCipher.ENC_WORD(keys.charAt(i));
        }
        return table;
    }
}
