// Stand-in for an outside string decoder whose callers hide their text (they pass ""). Not a
// decoder: it returns what it is given.
package bankpay;

public class StringDecoder {
    public static String decode(String s) {
        return s;
    }
}
