/*
 * Decodes a DER certificate with Bouncy Castle into protected fields: the version, the serial
 * number in three forms, the signature algorithm OID, the issuer and subject both as parsed names
 * and as DER, the validity times as raw text, the raw public key bits and any extensions. Null or
 * empty input fails with RSKSW_ERR_X509_INVALID_INPUT before parsing. Any other failure, except an
 * RSKSWException, becomes RSKSW_ERR_X509_DECODE_ERROR. The no-argument constructor leaves every
 * field at its default.
 */
package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWException;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;

/**
 * X.509 인증서 (DER) 를 읽어 KSX509Util 이 쓰는 필드에 담는다.
 * 확장 필드는 KSX509Extension 이 KSDer 로 읽는다.
 */
public class KSX509 {
    protected int version;
    protected byte[] serialNumber;
    protected long serialNumberInt;
    protected byte[] serialNumberDer;
    /** 서명 알고리즘 OID */
    protected String signatureAlgorithm;
    protected KSX501Name issuer;
    protected KSX501Name subject;
    protected byte[] issuerDer;
    protected byte[] subjectDer;
    /** UTCTime(YYMMDDhhmmssZ) 또는 GeneralizedTime(YYYYMMDDhhmmssZ) 문자열 */
    protected byte[] notBefore;
    protected byte[] notAfter;
    /** PKCS#1 RSAPublicKey (subjectPublicKeyInfo 의 BIT STRING 값) */
    protected byte[] publicKeyDer;
    protected KSX509Extension extension;

    public KSX509() {
    }

    public KSX509(byte[] b) throws RSKSWException {
        if (b == null || b.length == 0) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_X509_INVALID_INPUT);
        }
        try {
            TBSCertificate tbs = Certificate.getInstance(b).getTBSCertificate();
            version = tbs.getVersionNumber();
            // serialNumber holds the two's-complement bytes, while serialNumberInt keeps only the
            // low 64 bits from longValue, so a wider serial wraps in that field.
            serialNumber = tbs.getSerialNumber().getValue().toByteArray();
            serialNumberInt = tbs.getSerialNumber().getValue().longValue();
            // This is the full INTEGER element (tag, length, value), not only its content bytes.
            serialNumberDer = new ASN1Integer(tbs.getSerialNumber().getValue()).getEncoded(ASN1Encoding.DER);
            signatureAlgorithm = tbs.getSignature().getAlgorithm().getId();
            issuer = new KSX501Name(tbs.getIssuer());
            subject = new KSX501Name(tbs.getSubject());
            issuerDer = tbs.getIssuer().getEncoded(ASN1Encoding.DER);
            subjectDer = tbs.getSubject().getEncoded(ASN1Encoding.DER);
            notBefore = timeBytes(tbs.getStartDate());
            notAfter = timeBytes(tbs.getEndDate());
            publicKeyDer = tbs.getSubjectPublicKeyInfo().getPublicKeyData().getBytes();
            if (tbs.getExtensions() != null) {
                // The whole Extensions sequence is passed as DER, with the parser starting at
                // offset 0.
                extension = new KSX509Extension(tbs.getExtensions().getEncoded(ASN1Encoding.DER), 0);
            }
        } catch (RSKSWException e) {
            // Rethrown unchanged so that an error code raised by KSX509Extension is kept and not
            // replaced by the generic decode error.
            throw e;
        } catch (Exception e) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_X509_DECODE_ERROR);
        }
    }

    /**
     * Returns only the time's content octets. It drops the tag byte and takes the next byte as the
     * length. For example, a UTCTime encodes as 17 0D followed by 13 bytes and yields those 13
     * ASCII bytes.
     */
    private static byte[] timeBytes(Time time) throws java.io.IOException {
        byte[] der = time.toASN1Primitive().getEncoded(ASN1Encoding.DER);
        byte[] value = new byte[der[1]];
        System.arraycopy(der, 2, value, 0, value.length);
        return value;
    }
}
