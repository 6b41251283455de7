package com.quarira.transkey.encrypt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Test;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.ECGenParameterSpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * TransKeyEncrypt's ECC path (EccEncryptor): the secure key wrapped for a server's EC key opens
 * with the server's private key, in the frame RsaSecureKeyBuilder uses, with the data intact; a
 * key that can't wrap it gives null on either path.
 */
public class TransKeyEncryptTest {

    @Test
    public void eccWrappedSecureKeyOpensWithThePrivateKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
        generator.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair server = generator.generateKeyPair();
        String publicKey = Base64.getEncoder().encodeToString(server.getPublic().getEncoded());
        byte[] secureKey = "0123456789abcdef".getBytes();
        String cipherDataEx = "9f00aa11" + "00112233445566778899aabbccddeeff";

        String first = TransKeyEncrypt.encryptSecureKeyByECC(publicKey, cipherDataEx, secureKey);
        String second = TransKeyEncrypt.encryptSecureKeyByECC(publicKey, cipherDataEx, secureKey);
        assertNotEquals("each wrap uses a new ephemeral key", first, second);
        for (String framed : new String[] {first, second}) {
            int keyLength = Integer.parseInt(framed.substring(0, 4));
            byte[] wrapped = Base64.getDecoder().decode(framed.substring(4, 4 + keyLength));
            int dataAt = 4 + Math.max(keyLength, 256);
            assertEquals(cipherDataEx.length(), Integer.parseInt(framed.substring(dataAt, dataAt + 4)));
            assertEquals(cipherDataEx, framed.substring(dataAt + 4));

            Cipher ecies = Cipher.getInstance("ECIES", new BouncyCastleProvider());
            ecies.init(Cipher.DECRYPT_MODE, server.getPrivate());
            assertArrayEquals(secureKey, ecies.doFinal(wrapped));
        }

        // an RSA key is no EC key, and a malformed key is no key: null, not an error text as the key
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(1024);
        String rsaKey = Base64.getEncoder().encodeToString(rsa.generateKeyPair().getPublic().getEncoded());
        assertNull(TransKeyEncrypt.encryptSecureKeyByECC(rsaKey, cipherDataEx, secureKey));
        assertNull(TransKeyEncrypt.encryptSecureKeyByRSA("bm90IGEga2V5", cipherDataEx, secureKey));
        assertNull(TransKeyEncrypt.encryptSecureKeyByRSA("bm90IGEga2V5", cipherDataEx, secureKey, secureKey));
    }
}
