package com.dalleria.crypto;

/**
 * X.509 확장 필드의 DER 인코딩된 OID (태그와 길이 포함)
 */
public final class KSOid {
    /** 2.5.29.35 */
    public static final byte[] authorityKeyIdentifier = {0x06, 0x03, 0x55, 0x1d, 0x23};
    /** 2.5.29.14 */
    public static final byte[] subjectKeyIdentifier = {0x06, 0x03, 0x55, 0x1d, 0x0e};
    /** 2.5.29.15 */
    public static final byte[] keyUsage = {0x06, 0x03, 0x55, 0x1d, 0x0f};
    /** 2.5.29.32 */
    public static final byte[] certificatePolicies = {0x06, 0x03, 0x55, 0x1d, 0x20};
    /** 2.5.29.17 */
    public static final byte[] subjectAltName = {0x06, 0x03, 0x55, 0x1d, 0x11};
    /** 2.5.29.18 */
    public static final byte[] issuerAltName = {0x06, 0x03, 0x55, 0x1d, 0x12};
    /** 2.5.29.31 */
    public static final byte[] crlDistributionPoint = {0x06, 0x03, 0x55, 0x1d, 0x1f};
    /** 1.3.6.1.5.5.7.1.1 */
    public static final byte[] authorityInfoAccess = {0x06, 0x08, 0x2b, 0x06, 0x01, 0x05, 0x05, 0x07, 0x01, 0x01};
}
