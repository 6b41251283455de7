package com.dalleria.mvaccine.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.dalleria.wellavik.onepass.sdk.common.Sha1CounterGenerator;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Date;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

// The relay session's messages (RelaySession), certificates (ConfigFile) and the key and record parsers.
// The session's keys are those before a key exchange (zero), which the relay's side below uses too.
public class CertRelayCryptoTest {
    private static byte[] cert;
    private static byte[] privateKey; // PKCS#1 RSAPrivateKey
    private static byte[] publicKey;  // PKCS#1 RSAPublicKey

    @BeforeClass
    public static void makeCertificate() throws Exception {
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        KeyPair pair = gen.generateKeyPair();
        long now = System.currentTimeMillis();
        cert = new JcaX509v3CertificateBuilder(new X500Name("CN=CA,O=yessign,C=kr"), BigInteger.valueOf(4711),
                new Date(now - 86400000L), new Date(now + 86400000L), new X500Name("CN=hong,OU=personal,O=yessign,C=kr"),
                pair.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())).getEncoded();
        privateKey = PrivateKeyInfo.getInstance(pair.getPrivate().getEncoded()).parsePrivateKey().toASN1Primitive().getEncoded();
        publicKey = new ConfigFile(cert).getPublicKey();
    }

    @Test
    public void relaySessionDataGivesTheRelayKeyAndPolicyList() throws Exception {
        RelaySession session = new RelaySession();
        byte[] policies = "yessign;1.2.410.200005.1.1.1;signkorea;1.2.410.200004.5.1.1.5;".getBytes();
        session.parseSessionData(relay(join(new byte[]{1}, len2(publicKey), publicKey,
                len2(policies.length + 3), new byte[]{0, 2, 0}, policies)));
        assertEquals(1, session.signMode);
        assertEquals(2, session.entryCount);
        assertEquals("yessign;1.2.410.200005.1.1.1", new String(session.records[0]));
        assertEquals("signkorea;1.2.410.200004.5.1.1.5", new String(session.records[1]));

        // the certificate check's answer: a refusal code, or the same layout
        int[] codes = {-501, -502, -504, -505, -506, -507};
        for (int status = 2; status <= 7; status++) {
            assertEquals(codes[status - 2], session.parseResponse(relay(new byte[]{1, 0, 0, 0, 0, (byte) status})));
        }
        assertEquals(0, session.parseResponse(relay(join(new byte[]{2}, len2(publicKey), publicKey, new byte[]{0, 0}))));
        assertEquals(2, session.signMode);
        assertEquals(0, session.entryCount);
        try {
            session.parseSessionData(relay(new byte[]{1, 0x10, 0}));
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void relayKeyBlockAndCertificateDelivery() throws Exception {
        RelaySession session = new RelaySession();
        // texts to sign (type 17): a count after two bytes, then each text with its length
        byte[] first = "account 110-123".getBytes();
        byte[] second = "amount 10000".getBytes();
        session.parseKeyBlock(relay(join(new byte[]{17, 0, 0}, inner(join(new byte[]{0, 0, 2},
                len2(first.length), first, len2(second.length), second)))));
        assertEquals(17, session.type);
        assertEquals(2, session.count);
        assertArrayEquals(second, session.keyList[1]);

        // a certificate and its key file, with their MAC
        byte[] seed = "encrypted key file".getBytes();
        byte[] body = join(len2(seed.length), seed, len2(cert.length), cert);
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(new byte[20], "HmacSHA1"));
        byte[] tag = mac.doFinal(body);
        assertEquals(0, session.verifyMac(relay(join(new byte[2], inner(join(body, new byte[]{20}, tag))))));
        assertArrayEquals(seed, session.seed);
        assertArrayEquals(cert, session.certificate);
        tag[0] ^= 1;
        assertEquals(-105, session.verifyMac(relay(join(new byte[2], inner(join(body, new byte[]{20}, tag))))));
    }

    @Test
    public void certificateFields() throws Exception {
        ConfigFile c = new ConfigFile(cert);
        assertEquals("yessign", new String(c.location.toBytes()));
        assertEquals("hong", c.decryptValue());
        assertEquals("personal", new String(c.signAlgParams.blocks[0]));
        assertEquals("1267", c.getMarker());
        assertEquals(new RsaPublicKeyParser(publicKey).modulusLength, c.getPublicKeyParser().modulusLength);
        // the hour moves nine ahead (to Korean time), carrying into the next day, month and year
        assertEquals("202611", c.formatDate("251231200000Z", ""));
        assertEquals("2024229", c.formatDate("240229100000Z", ""));
        try {
            new ConfigFile(new byte[]{0x30, 0x03, 0x02, 0x01, 0x00});
            fail();
        } catch (CryptoException expected) {
        }
    }

    @Test
    public void keyAndRecordParsersRejectMalformedInput() throws Exception {
        RsaKeyParser key = new RsaKeyParser(privateKey);
        assertEquals(new RsaPublicKeyParser(publicKey).modulusLength, key.modulusLength);
        assertEquals(65537, key.publicExponent[0]);
        byte[] longer = join(publicKey, new byte[1]);
        for (byte[] bad : new byte[][]{null, longer, {0x04, 0x00}}) {
            try {
                new RsaPublicKeyParser(bad);
                fail();
            } catch (CryptoException expected) {
            }
        }
        try {
            new RsaKeyParser(join(privateKey, new byte[1]));
            fail();
        } catch (CryptoException expected) {
        }

        // a TLV record list: the record tags are hidden (blank), so each record is read as a certificate
        BerCodec ber = new BerCodec();
        assertEquals(1000, ber.decodeInteger(new byte[]{0x02, 0x02, 0x03, (byte) 0xE8}, 0).blockSize);
        // zero is a one-byte INTEGER, and 128 keeps a zero byte before its high bit
        assertArrayEquals(new byte[]{0x02, 0x01, 0x00}, ber.encodeInteger(0));
        assertEquals(128, ber.decodeInteger(ber.encodeInteger(128), 0).blockSize);
        // a primitive context tag [2]: the tag number is kept in headerSize
        assertEquals(2, ber.decodeContextTag(new byte[]{(byte) 0x82, 0x01, 0x05}, 0).headerSize);
        byte[] list = join(ber.encodeSequence(ber.encodeOctetString("one".getBytes())),
                ber.encodeSequence(ber.encodeOctetString(cert)));
        assertArrayEquals(cert, new TlvRecordParser(ber.encodeSequence(list), 0).certificate);
        try {
            new TlvRecordParser(ber.encodeOctetString(list), 0);
            fail();
        } catch (CryptoException expected) {
        }
    }

    // The relay's and the token jobs' key material moves its counter on each 20-byte block; the
    // arithmetic's two-array mod gives the remainder, and its modPow the power.
    @Test
    public void keyMaterialBlocksDifferAndModGivesTheRemainder() throws Exception {
        byte[] relayKey = new SequenceBlockGenerator().generate(40);
        assertFalse(Arrays.equals(Arrays.copyOfRange(relayKey, 0, 20), Arrays.copyOfRange(relayKey, 20, 40)));
        byte[] deleteKey = new Sha1CounterGenerator().generateBytes(40);
        assertFalse(Arrays.equals(Arrays.copyOfRange(deleteKey, 0, 20), Arrays.copyOfRange(deleteKey, 20, 40)));
        // (5·2^64 + 9·2^32 + 7) mod (0x80000001·2^32 + 3), in 32-bit limbs from the lowest
        assertArrayEquals(new int[]{-20, 0x7FFFFFFF}, new ErrorMessages().mod(new int[]{7, 9, 5}, new int[]{3, 0x80000001}));
        // a divisor that is shifted to normalize it, and dividend words with their top bit set
        int[] dividend = {0x80000001, 0xF0000000, 0x12345678};
        BigInteger expected = number(dividend).mod(number(new int[]{5, 0x1234}));
        assertEquals(expected, number(new ErrorMessages().mod(dividend, new int[]{5, 0x1234})));
        assertEquals(1, ErrorMessages.bitLength(new int[2], 2));
        RsaKeyParser key = new RsaKeyParser(privateKey);
        int[] base = Arrays.copyOf(new int[]{0x12345678, 0x0BADCAFE, 7}, key.modulusLength);
        assertEquals(number(base).modPow(number(key.publicExponent), number(key.modulus)),
                number(new ErrorMessages().modPow(base, key.publicExponent, key.modulus)));
        // modulus 2^1023 + 1: the small base's Karatsuba product has leading zero words
        int[] odd = new int[32];
        odd[0] = 1;
        odd[31] = 0x80000000;
        int[] small = Arrays.copyOf(new int[]{0x12345678, 0x0BADCAFE, 7}, 32);
        assertEquals(number(small).modPow(BigInteger.valueOf(65537), number(odd)),
                number(new ErrorMessages().modPow(small, new int[]{65537}, odd)));
        // the key cipher's window method: a public and a private exponent (4- and 5-bit windows)
        byte[] data = "relay".getBytes();
        assertArrayEquals(data, new KeyCipher().decrypt(key, new KeyCipher().publicEncrypt(new RsaPublicKeyParser(publicKey), data)));
    }

    private static BigInteger number(int[] limbs) {
        BigInteger n = BigInteger.ZERO;
        for (int i = limbs.length - 1; i >= 0; i--) {
            n = n.shiftLeft(32).or(BigInteger.valueOf(limbs[i] & 0xFFFFFFFFL));
        }
        return n;
    }

    // What the relay sends: the message under the session cipher.
    private static byte[] relay(byte[] message) {
        return new CryptoSession().encode(message);
    }

    // An inner block under the session's AES key (PKCS#7 padded).
    private static byte[] inner(byte[] data) throws CryptoException {
        int pad = 16 - data.length % 16;
        byte[] padded = java.util.Arrays.copyOf(data, data.length + pad);
        java.util.Arrays.fill(padded, data.length, padded.length, (byte) pad);
        return new AesCipher().encrypt(padded, new byte[16], new byte[16]);
    }

    private static byte[] len2(int n) {
        return new byte[]{(byte) (n >> 8), (byte) n};
    }

    private static byte[] len2(byte[] data) {
        return len2(data.length);
    }

    private static byte[] join(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }
}
