package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWException;

/**
 * certificatePolicies 확장 값 (SEQUENCE OF PolicyInformation) 에서 첫 정책 OID 를 읽는다.
 * 문자열 디코더는 원문이 이 트리에 없으므로 받은 값을 그대로 돌려준다.
 */
public final class KSCertificatePolicies {
    /** 첫 정책 OID 의 내용 바이트 */
    public byte[] policyOid;

    public KSCertificatePolicies(byte[] b) throws RSKSWException {
        int offset = KSDer.dSEQUENCE(b, 0).ret;
        offset += KSDer.dSEQUENCE(b, offset).ret;
        policyOid = KSDer.dOBJECTIDENTIFIER(b, offset).dest;
    }

    public static String decodeString(String s) {
        return s;
    }

    public static String resolveString(String s) {
        return s;
    }

    public static String anyValidIdentifierName(String s) {
        return s;
    }
}
