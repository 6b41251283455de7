/*
 * Runs certificate jobs against the KeySharp store and relay the way the plugin classes call them,
 * each test starting from a fresh RSA user key, a self-signed certificate carrying POLICY, and an
 * encrypted key file built by setUp. The cert and keyFile helpers build DER in the form the store
 * reads, and the tests feed it to saving and listing, signing, password change and deletion, and
 * the relay protocol. assertErrorCode checks the RSKSWException code a call throws. The relay test
 * depends on CertRelayServer publishing its port as a system property before RSKSWICRProtocol
 * connects to it.
 */
package kr.co.cu.onbank.plugins.keysharp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.dalleria.crypto.KSEnv;
import com.dalleria.crypto.KSPem;
import com.dalleria.crypto.KSPkcs8Util;
import com.dalleria.crypto.KSSeed;
import com.dalleria.ksw.RSKSWCertManager;
import com.dalleria.ksw.RSKSWCertificate;
import com.dalleria.ksw.RSKSWException;
import com.dalleria.ksw.RSKSWICRProtocol;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.DefaultCMSSignatureAlgorithmNameGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.bc.BcRSASignerInfoVerifierBuilder;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.encodings.PKCS1Encoding;
import org.bouncycastle.crypto.engines.RSAEngine;
import org.bouncycastle.crypto.generators.RSAKeyPairGenerator;
import org.bouncycastle.crypto.params.RSAKeyGenerationParameters;
import org.bouncycastle.crypto.util.PrivateKeyInfoFactory;
import org.bouncycastle.crypto.util.SubjectPublicKeyInfoFactory;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.bc.BcDigestCalculatorProvider;
import org.bouncycastle.operator.bc.BcRSAContentSignerBuilder;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Hashtable;

import stubs.server.CertRelayServer;

/**
 * Certificate jobs through the KeySharp store and relay, the way CertPlugin calls them:
 * list and PEM (CertListManager), sign (RSKSWCertificate, KSEnv), change password and delete (RSKSWCertManager),
 * move through the relay (RSKSWICRProtocol, as CertAuthCode / CertExport / CertImport use it), QR copy (CertQRRelay).
 */
@RunWith(RobolectricTestRunner.class)
public class CertKeySharpTest {
    /**
     * The certificate policy OID that cert() writes into every test certificate, and the value the
     * PEM listing is expected to report back as "policy".
     */
    private static final String POLICY = "1.2.410.200005.1.1.4";
    /**
     * The password that setUp encrypts the key file under; tests that expect success must pass
     * these exact bytes.
     */
    private static final String PASSWORD = "test-pw-2026!";
    private static final SecureRandom RND = new SecureRandom();

    private Context ctx;
    private AsymmetricCipherKeyPair userKeys;
    /**
     * Twenty random bytes stored in the key file as the identity-check random; the envelope test
     * expects them back inside the decrypted envelope.
     */
    private byte[] vidRandom;
    private byte[] certDer;
    private byte[] keyFile;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        // A new 1024-bit key pair for each test, so no test can rely on another test's key.
        userKeys = rsa();
        vidRandom = new byte[20];
        RND.nextBytes(vidRandom);
        certDer = cert("C=kr,O=TestBank,OU=Test,OU=personal4IB,CN=홍길동()0012345", userKeys);
        // Built after certDer from the same key pair, so the pair (certDer, keyFile) matches as
        // saveCert and RSKSWCertificate expect.
        keyFile = keyFile(userKeys, vidRandom, PASSWORD);
    }

    @Test
    public void savedCertificateIsListedWithItsPem() throws Exception {
        assertTrue(RSKSWCertManager.getInstance(ctx).saveCert(certDer, keyFile));

        // Index 0 assumes the certificate just saved is the only one in the list.
        RSKSWCertificate cert = CertListManager.getInstance().getCertificateList(ctx).get(0);
        assertEquals("홍길동()0012345", cert.getSubjectName());
        JSONObject pem = new JSONObject(CertListManager.getInstance().getCertPem(ctx, cert.getSubjectDn()));
        assertEquals(POLICY, pem.getString("policy"));
        assertArrayEquals(certDer, KSPem.decode(pem.getString("pem")));
        // An unknown subject DN yields an empty string rather than an exception.
        assertEquals("", CertListManager.getInstance().getCertPem(ctx, "no such dn"));
    }

    @Test
    public void signatureVerifiesWithTheCertificateKeyAndWrongPasswordIsRefused() throws Exception {
        RSKSWCertificate cert = new RSKSWCertificate(certDer, keyFile);
        byte[] data = "login 20261217".getBytes();

        // signData returns CMS SignedData bytes; parsing them here means the output must be
        // well-formed CMS.
        CMSSignedData signed = new CMSSignedData(cert.signData(PASSWORD.getBytes(), data));
        SignerInformation signer = signed.getSignerInfos().getSigners().iterator().next();
        // The signer is verified with the public key from certDer itself, so this passes only if
        // the key file decrypted to that certificate's private key.
        assertTrue(signer.verify(new BcRSASignerInfoVerifierBuilder(new DefaultCMSSignatureAlgorithmNameGenerator(),
                new DefaultSignatureAlgorithmIdentifierFinder(), new DefaultDigestAlgorithmIdentifierFinder(), new BcDigestCalculatorProvider())
                .build(new X509CertificateHolder(certDer))));
        // The content is embedded in the SignedData, so the original bytes can be read back from
        // it.
        assertArrayEquals(data, (byte[]) signed.getSignedContent().getContent());

        // A wrong password has to fail in signData as well as in checkPassword, with the same
        // error code.
        assertErrorCode(RSKSWException.RSKSW_ERR_INVALID_PASSWORD, () -> cert.signData("wrong-pw-1!".getBytes(), data));
        assertErrorCode(RSKSWException.RSKSW_ERR_INVALID_PASSWORD, () -> cert.checkPassword("wrong-pw-1!".getBytes()));
    }

    @Test
    public void identityCheckValueIsEnvelopedToTheServer() throws Exception {
        AsymmetricCipherKeyPair serverKeys = rsa();
        // The server certificate only carries the public key used to wrap the envelope's key;
        // serverKeys keeps the private half so the test can unwrap it.
        byte[] serverCert = cert("C=kr,O=TestBank,CN=server", serverKeys);

        byte[] env = new KSEnv().envlopeIdAndRandom("8001011234567", serverCert, keyFile, PASSWORD);

        PKCS1Encoding rsa = new PKCS1Encoding(new RSAEngine());
        rsa.init(false, serverKeys.getPrivate());
        // The envelope begins with one RSA block, and a 1024-bit key from rsa() gives 1024 / 8 =
        // 128 bytes.
        int rsaLen = 128;
        // Undoing PKCS#1 encryption with the server's private key recovers the SEED key that
        // encrypts the rest of the envelope.
        byte[] seed = rsa.processBlock(env, 0, rsaLen);
        byte[] enc = new byte[env.length - rsaLen];
        System.arraycopy(env, rsaLen, enc, 0, enc.length);
        // SEED in CBC mode with a 16-byte all-zero IV over everything after the RSA block.
        byte[] plain = new KSSeed().CBCDecrypt(enc, seed, new byte[16]);
        // The last byte gives the padding length to drop; for example, if it is 5, the last 5
        // bytes are removed before DER parsing.
        byte[] der = new byte[plain.length - plain[plain.length - 1]];
        System.arraycopy(plain, 0, der, 0, der.length);
        ASN1Sequence seq = ASN1Sequence.getInstance(der);
        // The DER sequence holds the ID number first and the key file's random second, as a bit
        // string.
        assertEquals("8001011234567", seq.getObjectAt(0).toString());
        assertArrayEquals(vidRandom, DERBitString.getInstance(seq.getObjectAt(1)).getBytes());
    }

    @Test
    public void passwordChangeFollowsTheRulesThenDeleteEmptiesTheList() throws Exception {
        RSKSWCertManager store = RSKSWCertManager.getInstance(ctx);
        store.saveCert(certDer, keyFile);
        // The lookup key is the subject DN read from a certificate built without a key file, which
        // is then matched against the saved copy.
        RSKSWCertificate cert = CertListManager.getInstance().getCertificate(
                new RSKSWCertificate(certDer, null).getSubjectDn(), ctx);

        // A too-short new password is refused with -8911 before the old password matters.
        assertErrorCode(-8911, () -> store.changePassword(cert, PASSWORD.getBytes(), "short1!".getBytes()));
        // A new password with no special character is refused with -8914.
        assertErrorCode(-8914, () -> store.changePassword(cert, PASSWORD.getBytes(), "noSpecial123".getBytes()));
        // The new password is valid here, so the only failure left is the wrong old password.
        assertErrorCode(RSKSWException.RSKSW_ERR_INVALID_PASSWORD,
                () -> store.changePassword(cert, "wrong-pw-1!".getBytes(), "new-pw-2026!".getBytes()));
        store.changePassword(cert, PASSWORD.getBytes(), "new-pw-2026!".getBytes());

        // Reading the store back shows the change was written out, not only applied to the cert
        // object.
        RSKSWCertificate reread = store.getArrCert().get(0);
        reread.checkPassword("new-pw-2026!".getBytes());
        // After the change, the old password must no longer open the key.
        assertErrorCode(RSKSWException.RSKSW_ERR_INVALID_PASSWORD, () -> reread.checkPassword(PASSWORD.getBytes()));

        assertTrue(store.deleteCert(reread));
        // After deleting the only certificate, the store's list is empty.
        assertTrue(store.getArrCert().isEmpty());
    }

    @Test
    public void certificateMovesThroughTheRelayUnderTheTwelveDigitNumber() throws Exception {
        // Cleared first so the port read below can only come from the server constructed here.
        System.clearProperty("onbank.relay.port");
        CertRelayServer server = new CertRelayServer();
        try {
            // Integer.getInteger returns null when the property is missing, and unboxing that into
            // the int throws.
            int port = Integer.getInteger("onbank.relay.port");
            RSKSWICRProtocol importer = new RSKSWICRProtocol(ctx, "127.0.0.1", port);
            // Two protocol objects on one server play the importing and the exporting device.
            RSKSWICRProtocol exporter = new RSKSWICRProtocol(ctx, "127.0.0.1", port);

            // import1 registers the importer and gets the number under which an export will be
            // accepted.
            assertEquals("SC200", importer.import1().get("CODE"));
            String number = importer.generatedNumber();
            assertTrue(number, number.matches("[0-9]{12}"));
            // Before anything is exported, import2 reports PT115.
            assertEquals("PT115", importer.import2().get("CODE"));

            // A twelve-digit number guaranteed to differ from the generated one, so the export
            // must find no waiting importer.
            String other = number.equals("000000000000") ? "111111111111" : "000000000000";
            assertEquals("PT117", exporter.export1(certDer, keyFile, other).get("CODE"));
            int requests = server.getRequests();
            // A five-digit number fails the twelve-digit format.
            Hashtable<String, Object> bad = exporter.export1(certDer, keyFile, "12345");
            assertFalse("SC202".equals(bad.get("CODE")));
            assertFalse(((String) bad.get("MESSAGE")).isEmpty());
            // The request count does not change, so the bad number was refused before any request
            // reached the server.
            assertEquals(requests, server.getRequests());

            // Export under the importer's own number is accepted.
            assertEquals("SC202", exporter.export1(certDer, keyFile, number).get("CODE"));
            // The next import2 picks up the pair and returns SC201.
            assertEquals("SC201", importer.import2().get("CODE"));
            assertArrayEquals(certDer, importer.getCert());
            assertArrayEquals(keyFile, importer.getKey());

            // The received pair must be usable: it saves, and the original password still opens
            // it.
            assertTrue(RSKSWCertManager.getInstance(ctx).saveCert(importer.getCert(), importer.getKey()));
            RSKSWCertificate imported = CertListManager.getInstance().getCertificateList(ctx).get(0);
            imported.checkPassword(PASSWORD.getBytes());
            // After the pickup, import2 reports PT115 again, as it did before the export.
            assertEquals("PT115", importer.import2().get("CODE"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void qrCopyStopsAtTheLibraryLicence() throws Exception {
        // Both library entry points report the licence failure in this environment.
        assertEquals(RSKSWException.RSKSW_ERR_LICENSE_CHECK_FAILED, RSKSWCertManager.getLibraryState(ctx));
        assertEquals(RSKSWException.RSKSW_ERR_LICENSE_CHECK_FAILED, RSKSWICRProtocol.getLibraryState(ctx));

        // Because the licence check fails, QRRelay answers code F and its message contains -8010.
        JSONObject result = new JSONObject(CertQRRelay.QRRelay(ctx, "AQIDBA=="));
        assertEquals("F", result.getString("code"));
        assertTrue(result.getString("msg"), result.getString("msg").contains("-8010"));
    }

    private interface Call {
        void run() throws Exception;
    }

    /**
     * Passes only when the call throws RSKSWException with exactly this code; returning normally
     * fails, and any other exception propagates to the test.
     */
    private static void assertErrorCode(int code, Call call) throws Exception {
        try {
            call.run();
            fail("expected " + code);
        } catch (RSKSWException e) {
            assertEquals(code, e.errorCode);
        }
    }

    public static AsymmetricCipherKeyPair rsa() {
        RSAKeyPairGenerator gen = new RSAKeyPairGenerator();
        // Public exponent 65537, 1024-bit modulus, certainty 80 for the prime tests.
        gen.init(new RSAKeyGenerationParameters(BigInteger.valueOf(65537), RND, 1024, 80));
        return gen.generateKeyPair();
    }

    /** a certificate (self-signed, with a certificate policy) in the DER form the store reads */
    public static byte[] cert(String subject, AsymmetricCipherKeyPair keys) throws Exception {
        long now = System.currentTimeMillis();
        // The serial is random and non-negative, and validity runs from one day before now to 365
        // days after (86400000 ms a day).
        X509v3CertificateBuilder builder = new X509v3CertificateBuilder(new X500Name("C=kr,O=TestCA,CN=TestCA"),
                BigInteger.valueOf(RND.nextInt(Integer.MAX_VALUE)), new Date(now - 86400000L), new Date(now + 365L * 86400000L),
                new X500Name(subject), SubjectPublicKeyInfoFactory.createSubjectPublicKeyInfo(keys.getPublic()));
        // Non-critical certificatePolicies holding the single POLICY OID, which the PEM listing
        // reports back.
        builder.addExtension(Extension.certificatePolicies, false,
                new CertificatePolicies(new PolicyInformation(new ASN1ObjectIdentifier(POLICY))));
        AlgorithmIdentifier sig = new DefaultSignatureAlgorithmIdentifierFinder().find("SHA256withRSA");
        // Signed with the subject's own private key, so issuer name and signing key differ from a
        // real CA's but the signature still checks against this key.
        return builder.build(new BcRSAContentSignerBuilder(sig, new DefaultDigestAlgorithmIdentifierFinder().find(sig))
                .build(keys.getPrivate())).getEncoded();
    }

    /** the private key file: PKCS#8 with the identity check random, encrypted the way the store reads it */
    public static byte[] keyFile(AsymmetricCipherKeyPair keys, byte[] random, String password) throws Exception {
        // The random goes in as a PKCS#8 attribute under KSPkcs8Util.randomNum, wrapped as a bit
        // string inside a set.
        DERSet attributes = new DERSet(new Attribute(KSPkcs8Util.randomNum, new DERSet(new DERBitString(random))));
        return new KSPkcs8Util().encrypt(
                PrivateKeyInfoFactory.createPrivateKeyInfo(keys.getPrivate(), attributes).getEncoded(), password.getBytes());
    }
}
