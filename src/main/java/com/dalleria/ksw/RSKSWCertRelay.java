package com.dalleria.ksw;

/**
 * 인증서 이동 (QR 복사, 인증번호 중계) 의 공통 부모: 인증번호 키 유도의 보안 수준
 */
public class RSKSWCertRelay {
    /** 키 유도에 SHA-1 을 쓴다 (KSNative.icrpcore) */
    public static final int RSKSWConstCRSecLevel_SHA1 = 0;
    /** 키 유도에 SHA-256 을 쓴다 (KSNative.icrpcore2) */
    public static final int RSKSWConstCRSecLevel_SHA256 = 2;

    public static int securityLevel = RSKSWConstCRSecLevel_SHA1;
}
