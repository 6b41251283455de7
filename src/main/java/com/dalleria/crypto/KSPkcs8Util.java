/*
 * Reads and writes the password-protected private key file. decrypt parses the PBES2 parameters,
 * derives a 16-byte key with KSPkcs5, decrypts with KSSeed in CBC mode and strips the padding;
 * encrypt does the reverse with a fresh salt and IV. Padding is added and removed here because
 * KSSeed does none. getRandom decrypts the key and searches the PrivateKeyInfo attributes for the
 * randomNum value.
 */
package com.dalleria.crypto;

import com.dalleria.ksw.RSKSWException;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.pkcs.EncryptedPrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.EncryptionScheme;
import org.bouncycastle.asn1.pkcs.KeyDerivationFunc;
import org.bouncycastle.asn1.pkcs.PBES2Parameters;
import org.bouncycastle.asn1.pkcs.PBKDF2Params;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

/**
 * 개인키 파일 (signPri.key): PKCS#8 EncryptedPrivateKeyInfo, PBES2 (PBKDF2-HMAC-SHA1, SEED-CBC).
 * 복호화한 PrivateKeyInfo 의 속성에 신원확인용 랜덤값 (randomNum) 이 들어 있다.
 */
public final class KSPkcs8Util {
    /** SEED-CBC */
    public static final ASN1ObjectIdentifier seedCBC = new ASN1ObjectIdentifier("1.2.410.200004.1.4");
    /** 신원확인용 랜덤값 속성 */
    public static final ASN1ObjectIdentifier randomNum = new ASN1ObjectIdentifier("1.2.410.200004.10.1.1.3");

    /**
     * The iteration count written by encrypt; decrypt uses whatever count the file states.
     */
    private static final int ITERATION = 2048;

    /** 암호화된 개인키를 비밀번호로 풀어 PrivateKeyInfo (DER) 를 돌려준다. 비밀번호가 틀리면 -8501. */
    public byte[] decrypt(byte[] encKey, byte[] password) throws RSKSWException {
        EncryptedPrivateKeyInfo info;
        PBES2Parameters pbes2;
        try {
            // Structure errors in the outer wrapper are reported as an invalid key, not as a wrong
            // password.
            info = EncryptedPrivateKeyInfo.getInstance(encKey);
            pbes2 = PBES2Parameters.getInstance(info.getEncryptionAlgorithm().getParameters());
        } catch (Exception e) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_INVALID_KEY);
        }
        PBKDF2Params kdf = PBKDF2Params.getInstance(pbes2.getKeyDerivationFunc().getParameters());
        byte[] iv = ASN1OctetString.getInstance(pbes2.getEncryptionScheme().getParameters()).getOctets();
        // Salt and iteration count come from the file, so keys written with other counts still
        // decrypt.
        byte[] key = new KSPkcs5().PBKDF2(password, kdf.getSalt(), kdf.getIterationCount().intValue(), 16);
        try {
            byte[] plain = new KSSeed().CBCDecrypt(info.getEncryptedData(), key, iv);
            // The last byte is read as a signed value, so anything above 127 is negative and fails
            // the range check.
            int pad = plain[plain.length - 1];
            if (pad < 1 || pad > 16) {
                throw new RSKSWException(RSKSWException.RSKSW_ERR_INVALID_PASSWORD);
            }
            // With a wrong password the decrypted bytes are noise, so the pad check or the
            // PrivateKeyInfo parse fails; both are reported as an invalid password.
            byte[] der = new byte[plain.length - pad];
            System.arraycopy(plain, 0, der, 0, der.length);
            // Re-encoding as DER checks that the plaintext is a PrivateKeyInfo and returns it in
            // DER form.
            return PrivateKeyInfo.getInstance(der).getEncoded(ASN1Encoding.DER);
        } catch (Exception e) {
            // Also catches the pad-range exception thrown above, which gives the same code.
            throw new RSKSWException(RSKSWException.RSKSW_ERR_INVALID_PASSWORD);
        }
    }

    /** PrivateKeyInfo (DER) 를 비밀번호로 암호화한다. */
    public byte[] encrypt(byte[] privateKeyInfo, byte[] password) throws RSKSWException {
        // A fresh 8-byte salt and 16-byte IV for each call, so encrypting the same key twice gives
        // different files.
        byte[] salt = new KSRand().getRand(8);
        byte[] iv = new KSRand().getRand(16);
        byte[] key = new KSPkcs5().PBKDF2(password, salt, ITERATION, 16);
        // Always adds 1 to 16 bytes, each holding the pad length. 100 bytes get twelve bytes of 12
        // to reach 112, and 96 bytes get a full block of sixteen 16s.
        int pad = 16 - privateKeyInfo.length % 16;
        byte[] padded = new byte[privateKeyInfo.length + pad];
        System.arraycopy(privateKeyInfo, 0, padded, 0, privateKeyInfo.length);
        for (int i = privateKeyInfo.length; i < padded.length; i++) {
            padded[i] = (byte) pad;
        }
        byte[] enc = new KSSeed().CBCEncrypt(padded, key, iv);
        // Stores salt, count and IV in the file so decrypt can rebuild the same key and IV.
        PBES2Parameters params = new PBES2Parameters(
                new KeyDerivationFunc(PKCSObjectIdentifiers.id_PBKDF2, new PBKDF2Params(salt, ITERATION)),
                new EncryptionScheme(seedCBC, new DEROctetString(iv)));
        try {
            return new EncryptedPrivateKeyInfo(new AlgorithmIdentifier(PKCSObjectIdentifiers.id_PBES2, params), enc)
                    .getEncoded(ASN1Encoding.DER);
        } catch (Exception e) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_PKCS8);
        }
    }

    /** 암호화된 개인키에서 신원확인용 랜덤값을 꺼낸다. */
    public byte[] getRandom(byte[] encKey, byte[] password) throws RSKSWException {
        // decrypt checks the password; a wrong one throws before any attribute is read.
        ASN1Set attributes = PrivateKeyInfo.getInstance(decrypt(encKey, password)).getAttributes();
        if (attributes != null) {
            for (ASN1Encodable attribute : attributes) {
                ASN1Sequence seq = ASN1Sequence.getInstance(attribute);
                if (randomNum.equals(seq.getObjectAt(0))) {
                    // Each attribute is a SEQUENCE of an OID and a SET of values. For the matching
                    // one, the first value is read as a BIT STRING and its bytes are returned.
                    return DERBitString.getInstance(ASN1Set.getInstance(seq.getObjectAt(1)).getObjectAt(0)).getBytes();
                }
            }
        }
        // Reached when there are no attributes or none carries the randomNum OID.
        throw new RSKSWException(RSKSWException.RSKSW_ERR_GET_VIDRANDOM_FAILED);
    }
}
