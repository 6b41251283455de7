package com.dalleria.mvaccine.crypto;

/**
 * 바이트 배열 ↔ ASCII hex 문자열 변환.
 */
public final class HexCodec {
    /**
     * 16바이트 단위로 hex 문자열을 만든다.
     * upperCase 가 0 이면 소문자, 아니면 대문자. withGap 이 1 이면 바이트 사이에 구분자를 넣는다.
     */
    public static String formatHex(byte[] data,  int upperCase, int withGap) {
        int length = data.length;
        int i = length / 16;
        StringBuffer outer = new StringBuffer(256);

        for (int block = 0; block <= i; ++block) {
            StringBuffer inner = new StringBuffer(83);
            int d = block * 16;
            int end = Math.min(16, length - d);

            for (int j = 0; j < end; ++j) {
                char hi = LogUtil.digitChar(data[d + j] >> 4 & 0xF, 16);
                char lo = LogUtil.digitChar(data[d + j] & 0xF, 16);
                if (upperCase == 0) {
                    inner.append(Character.toLowerCase(hi));
                    inner.append(Character.toLowerCase(lo));
                } else {
                    inner.append(Character.toUpperCase(hi));
                    inner.append(Character.toUpperCase(lo));
                }
                // 마지막 바이트 뒤에는 구분자를 넣지 않는다.
                if (withGap == 1 && d + j != length - 1) {
                    inner.append(Strings.decode(""));
                }
            }

            outer.append(inner.toString());
        }

        return outer.toString();
    }

    /**
     * ASCII hex 바이트를 raw 바이트로 디코드한다. 길이가 홀수이면 null.
     */
    public static byte[] decodeHex(byte[] hex) {
        if (hex.length % 2 == 1) {
            return null;
        }
        byte[] r = new byte[hex.length / 2];
        int i = 0;
        while (i < hex.length) {
            int h, l;
            if (hex[i] >= 97) {
                h = hex[i] - 97 + 10;
            } else if (hex[i] < 65) {
                h = hex[i] - 48;
            } else {
                h = hex[i] - 65 + 10;
            }
            if (hex[i + 1] >= 97) {
                l = hex[i + 1] - 97 + 10;
            } else if (hex[i + 1] >= 65) {
                l = hex[i + 1] - 65 + 10;
            } else {
                l = hex[i + 1] - 48;
            }
            r[i / 2] = (byte) ((h << 4) + l);
            i += 2;
        }
        return r;
    }

    /** 소문자 hex, 바이트 사이 구분자 포함. */
    public static String toLowerHexSpaced(byte[] d) {
        return formatHex(d, 0, 1);
    }

    /** 대문자 hex, 바이트 사이 구분자 포함. */
    public static String toUpperHexSpaced(byte[] d) {
        return formatHex(d, 1, 1);
    }


    /** ASCII hex 텍스트를 raw 바이트로 디코드. */
    public static byte[] decodeHex(String hex) {
        return decodeHex(hex.getBytes());
    }

    /** 소문자 hex, 구분자 없음. */
    public static String toLowerHex(byte[] d) {
        return formatHex(d, 0, 0);
    }

    /** 대문자 hex, 구분자 없음. */
    public static String toUpperHex(byte[] d) {
        return formatHex(d, 1, 0);
    }

}
