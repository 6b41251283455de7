// Stand-in for the SAS scraping engine's Base64, on java.util.Base64.
package kr.co.solledor.sasapi.util;

public class Base64 {
    public static byte[] encode(byte[] data) {
        return java.util.Base64.getEncoder().encode(data);
    }

    public static byte[] decode(byte[] data) {
        return java.util.Base64.getDecoder().decode(data);
    }
}
