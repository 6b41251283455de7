package com.dalleria.crypto;

/**
 * 문자열 디코더. 원문은 이 트리에 없으므로 받은 값을 그대로 돌려준다.
 */
public final class KSPkcs1 {
    public static String decodeString(String s) {
        return s;
    }
}
