package com.dalleria.crypto;

/**
 * KSDer 디코딩/인코딩 결과 (길이, 값, 읽은 바이트 수)
 */
public final class KSDerType {
    /** 값의 길이 */
    public int len;
    /** 값 또는 인코딩된 길이 바이트 */
    public byte[] dest;
    /** 읽은(쓴) 바이트 수 */
    public int ret;
    /** Context-Specific 태그 번호 */
    public int spec;
    /** INTEGER 값 */
    public int num;
    /** BOOLEAN 값 */
    public boolean bool;
    /** BIT STRING 의 미사용 비트 수 */
    public int unusedBit;
}
