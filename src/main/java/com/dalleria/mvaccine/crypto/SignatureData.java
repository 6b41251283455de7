/*
 * Converts between a DER PKCS#8 PrivateKeyInfo and its two parts: the PKCS#1 RSA private key and
 * an optional random carried as the randomNum attribute. The decoding constructor fills both
 * fields and build does the reverse from given parts. Any library error in either direction
 * becomes a CryptoException holding the error's text.
 */
package com.dalleria.mvaccine.crypto;

import com.dalleria.crypto.KSPkcs8Util;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.pkcs.RSAPrivateKey;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.DERNull;

// A decrypted private key file (PKCS#8 PrivateKeyInfo): the RSA private key and the identity random (randomNum attribute).
public final class SignatureData {
    private byte[] privateKey;
    private byte[] random;

    public SignatureData() {
    }

    public SignatureData(byte[] encoded) throws CryptoException {
        try {
            PrivateKeyInfo info = PrivateKeyInfo.getInstance(encoded);
            privateKey = info.parsePrivateKey().toASN1Primitive().getEncoded(ASN1Encoding.DER);
            // Attributes are optional, and without a randomNum attribute getHash returns null. If
            // several attributes match, the last one read wins.
            if (info.getAttributes() != null) {
                for (ASN1Encodable attribute : info.getAttributes()) {
                    ASN1Sequence seq = ASN1Sequence.getInstance(attribute);
                    if (KSPkcs8Util.randomNum.equals(seq.getObjectAt(0))) {
                        // The attribute's value is a SET, and only its first element is read, as a
                        // BIT STRING whose bytes become the random.
                        random = DERBitString.getInstance(ASN1Set.getInstance(seq.getObjectAt(1)).getObjectAt(0)).getBytes();
                    }
                }
            }
        } catch (Exception e) {
            throw new CryptoException(e.toString());
        }
    }

    // PKCS#1 RSAPrivateKey (DER).
    public byte[] getSignature() {
        return privateKey;
    }

    public byte[] getHash() {
        return random;
    }

    // PrivateKeyInfo (DER) of the private key, with the random as its randomNum attribute when there is one.
    public byte[] build(byte[] key, byte[] randomValue) throws CryptoException {
        try {
            ASN1Set attributes = null;
            // A null random leaves the attribute set out of the encoding altogether.
            if (randomValue != null) {
                ASN1EncodableVector attribute = new ASN1EncodableVector();
                attribute.add(KSPkcs8Util.randomNum);
                attribute.add(new DERSet(new DERBitString(randomValue)));
                attributes = new DERSet(new DERSequence(attribute));
            }
            // The algorithm is always rsaEncryption with NULL parameters, and key must parse as an
            // RSAPrivateKey, else a CryptoException is thrown.
            return new PrivateKeyInfo(new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE),
                    RSAPrivateKey.getInstance(key), attributes).getEncoded(ASN1Encoding.DER);
        } catch (Exception e) {
            throw new CryptoException(e.toString());
        }
    }
}
