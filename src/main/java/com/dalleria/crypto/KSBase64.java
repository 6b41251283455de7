package com.dalleria.crypto;

import org.bouncycastle.util.encoders.Base64;

/**
 * Base64 인코딩/디코딩. 잘못된 입력은 예외를 던진다.
 */
public final class KSBase64 {
    public static byte[] encode(byte[] data) {
        return Base64.encode(data);
    }

    public static byte[] decode(String data) {
        return Base64.decode(data);
    }
}
