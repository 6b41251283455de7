// Stand-in for the SAS scraping engine's hex helpers.
package kr.co.solledor.sasapi.util;

public class Bytes {
    public static byte[] hexStringToBytes(String hex) {
        return Convertor.hexToByteArray(hex);
    }

    public static String bytesToHexString(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte x : b) sb.append(Character.forDigit((x >> 4) & 0xf, 16)).append(Character.forDigit(x & 0xf, 16));
        return sb.toString().toUpperCase();
    }
}
