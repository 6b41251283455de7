// Stand-in for the SAS scraping engine's hex → bytes conversion.
package kr.co.solledor.sasapi.util;

public class Convertor {
    public static byte[] hexToByteArray(String hex) {
        if (hex == null || hex.length() % 2 != 0) throw new IllegalArgumentException("odd hex length");
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return out;
    }
}
