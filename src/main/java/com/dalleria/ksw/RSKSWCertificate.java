/*
 * Pairs one certificate's DER bytes with its encrypted private key. The certificate is parsed once
 * at construction through KSX509Util, so a bad certificate fails there with RSKSWException. The
 * getters read from that parsed form. The key bytes stay encrypted and are decrypted with the
 * caller's password only inside checkPassword and signData. Both arrays are stored as given, not
 * copied.
 */
package com.dalleria.ksw;

import com.dalleria.crypto.KSPkcs8Util;
import com.dalleria.crypto.KSX509Util;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInfoGeneratorBuilder;
import org.bouncycastle.crypto.util.PrivateKeyFactory;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.bc.BcDigestCalculatorProvider;
import org.bouncycastle.operator.bc.BcRSAContentSignerBuilder;

/**
 * 인증서 (DER) 와 암호화된 개인키 (KSPkcs8Util 형식) 한 쌍
 */
public final class RSKSWCertificate {
    private final byte[] certData;
    private final byte[] keyData;
    private final KSX509Util x509;

    public RSKSWCertificate(byte[] cert, byte[] key) throws RSKSWException {
        // Parsing comes before the fields are assigned, so a failed parse leaves no partially
        // built object.
        this.x509 = new KSX509Util(cert);
        this.certData = cert;
        this.keyData = key;
    }

    public byte[] getCertData() {
        return certData;
    }

    public byte[] getKeyData() {
        return keyData;
    }

    public String getSubjectDn() {
        return x509.getSubjectDn();
    }

    /** 주체의 CN */
    public String getSubjectName() {
        return x509.getSubjectNameOnly();
    }

    public String getIssuerDn() {
        return x509.getIssuerDn();
    }

    public String getIssuerOrg() {
        try {
            return x509.getIssuerOrg();
        } catch (java.io.UnsupportedEncodingException e) {
            // An encoding failure gives an empty string instead of an exception.
            return "";
        }
    }

    public String getPolicy() throws RSKSWException {
        return x509.getPolicy();
    }

    public String getPolicyOid() {
        return x509.getPolicyOID();
    }

    public String getSerialNumber() {
        return x509.getSerialNumberInt();
    }

    public String getNotAfterDate() {
        return x509.getNotAfter();
    }

    /** 유효기간 시작/끝 (UTCTime 또는 GeneralizedTime 문자열) */
    public String getNotBefore() {
        return x509.getDateBefore(0);
    }

    public String getNotAfter() {
        return x509.getDateAfter(0);
    }

    /** 비밀번호로 개인키를 풀어 본다. 틀리면 RSKSW_ERR_INVALID_PASSWORD. */
    public void checkPassword(byte[] password) throws RSKSWException {
        // The decrypted key is discarded; only whether decryption throws matters.
        new KSPkcs8Util().decrypt(keyData, password);
    }

    /** data 에 대한 CMS SignedData (SHA256withRSA, 원문과 인증서 포함) */
    public byte[] signData(byte[] password, byte[] data) throws RSKSWException {
        // Decryption happens outside the try, so a wrong password surfaces as KSPkcs8Util's
        // exception and not as RSKSW_ERR_SIGN_FAILED.
        PrivateKeyInfo key = PrivateKeyInfo.getInstance(new KSPkcs8Util().decrypt(keyData, password));
        try {
            X509CertificateHolder holder = new X509CertificateHolder(certData);
            // The digest algorithm is derived from the signature algorithm, which gives SHA-256
            // for both the signer info and the content signer.
            AlgorithmIdentifier sigAlg = new DefaultSignatureAlgorithmIdentifierFinder().find("SHA256withRSA");
            AlgorithmIdentifier digAlg = new DefaultDigestAlgorithmIdentifierFinder().find(sigAlg);
            CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
            gen.addSignerInfoGenerator(new SignerInfoGeneratorBuilder(new BcDigestCalculatorProvider())
                    .build(new BcRSAContentSignerBuilder(sigAlg, digAlg).build(PrivateKeyFactory.createKey(key)), holder));
            gen.addCertificate(holder);
            // Passing true encapsulates data inside the SignedData. Together with the added
            // certificate, the output carries everything needed to verify it.
            return gen.generate(new CMSProcessableByteArray(data), true).getEncoded();
        } catch (Exception e) {
            // Any Bouncy Castle failure, such as a decrypted key that PrivateKeyFactory cannot
            // read, becomes this one error code.
            throw new RSKSWException(RSKSWException.RSKSW_ERR_SIGN_FAILED);
        }
    }
}
