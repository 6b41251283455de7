package com.dalleria.mvaccine.crypto;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;

// The X.509 certificate (DER) in the fields that ConfigFile reads (Bouncy Castle parses it).
public class CertificateParser {
    public static final class AlgorithmInfo {
        public byte[] oid;
    }

    public static final class PublicKeyInfo {
        public AlgorithmInfo algorithm = new AlgorithmInfo();
        public byte[] keyData;
    }

    public static final class Body {
        public TlvElement policy = new TlvElement();
    }

    public PublicKeyInfo publicKeyInfo = new PublicKeyInfo();
    public Body body = new Body();
    /** validity: not before, not after (the time's text, YYMMDDhhmmssZ) */
    public byte[] textA;
    public byte[] textB;
    /** the signed part (TBSCertificate) and its length */
    public byte[] dataBytes;
    public int tbsLength;
    /** version */
    public int suffixValue;
    /** issuer and subject names */
    public EncryptedBlock altBlock;
    public EncryptedBlock signAlgParams;
    /** the issuer's organization: the certificate authority */
    public EncryptedBlock location;
    public String description;
    public String m_strHashAlgorithm;
    /** issuer name and serial number (DER), as a recipient or signer is named */
    public byte[] publicKey;
    public byte[] ivBytes;
    public byte[] markerBytes;
    /** RSAPublicKey (DER) */
    public byte[] signAlgBytes;
    private String subjectName;

    public CertificateParser() {
    }

    public CertificateParser(byte[] input) throws CryptoException {
        try {
            Certificate cert = Certificate.getInstance(input);
            TBSCertificate tbs = cert.getTBSCertificate();
            SubjectPublicKeyInfo spki = tbs.getSubjectPublicKeyInfo();
            publicKeyInfo.algorithm.oid = contents(spki.getAlgorithm().getAlgorithm().getEncoded(ASN1Encoding.DER));
            publicKeyInfo.keyData = spki.getPublicKeyData().getBytes();
            signAlgBytes = publicKeyInfo.keyData;
            textA = contents(tbs.getStartDate().toASN1Primitive().getEncoded(ASN1Encoding.DER));
            textB = contents(tbs.getEndDate().toASN1Primitive().getEncoded(ASN1Encoding.DER));
            dataBytes = tbs.getEncoded(ASN1Encoding.DER);
            tbsLength = dataBytes.length;
            suffixValue = tbs.getVersionNumber();
            altBlock = new EncryptedBlock(tbs.getIssuer());
            signAlgParams = new EncryptedBlock(tbs.getSubject());
            location = altBlock;
            description = tbs.getIssuer().toString();
            subjectName = tbs.getSubject().toString();
            m_strHashAlgorithm = tbs.getSignature().getAlgorithm().getId();
            publicKey = tbs.getIssuer().getEncoded(ASN1Encoding.DER);
            ivBytes = new ASN1Integer(tbs.getSerialNumber().getValue()).getEncoded(ASN1Encoding.DER);
            markerBytes = tbs.getSerialNumber().getValue().toByteArray();
            CertificatePolicies policies = tbs.getExtensions() == null ? null
                    : CertificatePolicies.fromExtensions(tbs.getExtensions());
            body.policy.value = policies == null ? new byte[0] : contents(policies.getPolicyInformation()[0]
                    .getPolicyIdentifier().getEncoded(ASN1Encoding.DER));
        } catch (Exception e) {
            throw new CryptoException(e.toString());
        }
    }

    // The subject's name, which names the certificate's directory.
    public String getValueDecrypted() {
        return subjectName;
    }

    // The contents of a short DER element (tag and one length byte dropped).
    private static byte[] contents(byte[] der) {
        byte[] value = new byte[der.length - 2];
        System.arraycopy(der, 2, value, 0, value.length);
        return value;
    }
}
