// Stand-in for the SAS scraping engine's string helpers: emptiness checks, wiping of secrets,
// char→byte and the varargs→string list the script bindings use.
package kr.co.solledor.sasapi.util;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StringUtil {
    public static boolean isNull(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNull(byte[] b) {
        return b == null || b.length == 0;
    }

    public static void clearByte(byte[] b) {
        if (b != null) Arrays.fill(b, (byte) 0);
    }

    public static void clearChar(char[] c) {
        if (c != null) Arrays.fill(c, '\0');
    }

    /** Java strings are immutable: there is nothing to wipe, the reference is simply dropped. */
    public static void clearString(String s) {
    }

    public static byte[] charToByte(char[] c) {
        ByteBuffer bb = StandardCharsets.UTF_8.encode(CharBuffer.wrap(c));
        byte[] out = Arrays.copyOfRange(bb.array(), bb.position(), bb.limit());
        clearByte(bb.array());
        return out;
    }

    public static List<String> objectParamCast(Object... params) {
        List<String> list = new ArrayList<>();
        if (params != null) {
            for (Object o : params) list.add(o == null ? null : String.valueOf(o));
        }
        return list;
    }
}
