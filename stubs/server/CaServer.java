/*
 * Stand-in for the certificate authority's CMP server that issues, renews and revokes the customers' joint
 * certificates (CertPlugin.certRequest / certReNew / certRevoke): CMP (RFC 4210, CRMF RFC 4211) over HTTP POST
 * (RFC 6712, application/pkixcmp, any path). Listens on 127.0.0.1, port from the system property onbank.ca.port
 * (0 or unset: a free port, written back to the property). At start it makes a test CA key and certificate; data
 * stays in memory.
 *
 * The bank registers a customer's issue with register(reference number, authorisation code, subject DN).
 *   ir: PBM-protected with the authorisation code of the reference number in senderKID, one request whose
 *     proof of possession verifies: a certificate for its public key with the registered subject (the
 *     registration is used up); ip PBM-protected with the same code.
 *   kur: signed with a certificate this CA issued and has not revoked (sent in extraCerts): a certificate for the
 *     new key with the same subject; kup signed by the CA.
 *   rr: signed the same way, for that certificate: revoked with the reason of its crlEntryDetails; rp.
 *   certConf: protected as the transaction's request, with the hash of its certificate: once accepted the
 *     certificate counts as issued; pkiConf.
 * Anything else, or a failed check: an error message (rejection, failure info, text).
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.cmp.CertRepMessage;
import org.bouncycastle.asn1.cmp.ErrorMsgContent;
import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIConfirmContent;
import org.bouncycastle.asn1.cmp.PKIFailureInfo;
import org.bouncycastle.asn1.cmp.PKIFreeText;
import org.bouncycastle.asn1.cmp.PKIHeader;
import org.bouncycastle.asn1.cmp.PKIHeaderBuilder;
import org.bouncycastle.asn1.cmp.PKIMessage;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.asn1.cmp.PKIStatusInfo;
import org.bouncycastle.asn1.cmp.RevDetails;
import org.bouncycastle.asn1.cmp.RevRepContentBuilder;
import org.bouncycastle.asn1.cmp.RevReqContent;
import org.bouncycastle.asn1.crmf.CertTemplate;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.CertificatePolicies;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.PolicyInformation;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.cmp.CertificateConfirmationContent;
import org.bouncycastle.cert.cmp.CertificateStatus;
import org.bouncycastle.cert.cmp.GeneralPKIMessage;
import org.bouncycastle.cert.cmp.ProtectedPKIMessage;
import org.bouncycastle.cert.cmp.ProtectedPKIMessageBuilder;
import org.bouncycastle.cert.crmf.CertificateRepMessageBuilder;
import org.bouncycastle.cert.crmf.CertificateReqMessages;
import org.bouncycastle.cert.crmf.CertificateRequestMessage;
import org.bouncycastle.cert.crmf.CertificateResponseBuilder;
import org.bouncycastle.cert.crmf.PKMACBuilder;
import org.bouncycastle.cert.crmf.jcajce.JcePKMACValuesCalculator;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.generators.RSAKeyPairGenerator;
import org.bouncycastle.crypto.params.RSAKeyGenerationParameters;
import org.bouncycastle.crypto.util.PublicKeyFactory;
import org.bouncycastle.crypto.util.SubjectPublicKeyInfoFactory;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.ContentVerifierProvider;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.bc.BcDigestCalculatorProvider;
import org.bouncycastle.operator.bc.BcRSAContentSignerBuilder;
import org.bouncycastle.operator.bc.BcRSAContentVerifierProviderBuilder;
import org.bouncycastle.util.encoders.Hex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CaServer {
    /** The personal certificate policy of this CA's profile. */
    private static final String POLICY = "1.2.410.200005.1.1.4";
    private static final X500Name CA_NAME = new X500Name("C=kr,O=TestCA,CN=Test CA");
    private static final GeneralName NULL_DN = new GeneralName(new X500Name(new RDN[0]));
    private static final long YEAR = 365L * 86400000L;

    /** A customer's issue as the bank registered it. */
    static class Registration {
        final char[] authCode;
        final X500Name subject;

        Registration(String authCode, String subject) {
            this.authCode = authCode.toCharArray();
            this.subject = new X500Name(subject);
        }
    }

    /** A certificate waiting for its certConf, and what protects that transaction (PBM secret or signer). */
    static class Pending {
        final X509CertificateHolder cert;
        final char[] secret;
        final X509CertificateHolder signer;

        Pending(X509CertificateHolder cert, char[] secret, X509CertificateHolder signer) {
            this.cert = cert;
            this.secret = secret;
            this.signer = signer;
        }
    }

    /** A refused request: the failure info bit and the text of the error message. */
    static class Refused extends Exception {
        final int failInfo;

        Refused(int failInfo, String text) {
            super(text);
            this.failInfo = failInfo;
        }
    }

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final AsymmetricCipherKeyPair caKeys;
    private final X509CertificateHolder caCert;
    /** reference number → registration, until its ir */
    private final Map<String, Registration> registrations = new ConcurrentHashMap<>();
    /** transaction id → certificate waiting for certConf */
    private final Map<String, Pending> pending = new ConcurrentHashMap<>();
    /** serial → confirmed certificate */
    private final Map<BigInteger, X509CertificateHolder> issued = new ConcurrentHashMap<>();
    /** serial → revocation reason */
    private final Map<BigInteger, Integer> revoked = new ConcurrentHashMap<>();

    public CaServer() throws Exception {
        RSAKeyPairGenerator gen = new RSAKeyPairGenerator();
        gen.init(new RSAKeyGenerationParameters(BigInteger.valueOf(65537), random, 2048, 112));
        caKeys = gen.generateKeyPair();
        long now = System.currentTimeMillis();
        caCert = new X509v3CertificateBuilder(CA_NAME, BigInteger.ONE, new Date(now - 86400000L), new Date(now + 10 * YEAR),
                CA_NAME, SubjectPublicKeyInfoFactory.createSubjectPublicKeyInfo(caKeys.getPublic()))
                .addExtension(Extension.basicConstraints, true, new BasicConstraints(true))
                .build(signer());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"),
                Integer.getInteger("onbank.ca.port", 0)), 0);
        server.createContext("/", this::handle);
        System.setProperty("onbank.ca.port", String.valueOf(getPort()));
    }

    public CaServer start() {
        server.start();
        return this;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The bank registers a customer's issue: the reference number and authorisation code it gave the customer. */
    public void register(String refNum, String authCode, String subjectDn) {
        registrations.put(refNum, new Registration(authCode, subjectDn));
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            if (!"POST".equals(ex.getRequestMethod())) {
                ex.sendResponseHeaders(405, -1);
                return;
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = ex.getRequestBody()) {
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            }
            byte[] reply = answer(body.toByteArray()).getEncoded();
            ex.getResponseHeaders().set("Content-Type", "application/pkixcmp");
            ex.sendResponseHeaders(200, reply.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply);
            }
        } finally {
            ex.close();
        }
    }

    private PKIMessage answer(byte[] der) {
        GeneralPKIMessage request;
        try {
            request = new GeneralPKIMessage(der);
        } catch (Exception e) {
            return error(null, new Refused(PKIFailureInfo.badDataFormat, "not a PKIMessage"));
        }
        try {
            switch (request.getBody().getType()) {
                case PKIBody.TYPE_INIT_REQ: return initRequest(request);
                case PKIBody.TYPE_KEY_UPDATE_REQ: return keyUpdate(request);
                case PKIBody.TYPE_REVOCATION_REQ: return revoke(request);
                case PKIBody.TYPE_CERT_CONFIRM: return confirm(request);
                default: throw new Refused(PKIFailureInfo.badRequest, "message type not supported");
            }
        } catch (Refused e) {
            return error(request, e);
        } catch (Exception e) {
            return error(request, new Refused(PKIFailureInfo.systemFailure, String.valueOf(e.getMessage())));
        }
    }

    private PKIMessage initRequest(GeneralPKIMessage request) throws Exception {
        ASN1OctetString kid = request.getHeader().getSenderKID();
        String refNum = kid == null ? "" : new String(kid.getOctets(), StandardCharsets.UTF_8);
        Registration reg = registrations.get(refNum);
        if (reg == null) throw new Refused(PKIFailureInfo.badRequest, "no issue registered for this reference number");
        ProtectedPKIMessage message = protectedMessage(request);
        if (!message.hasPasswordBasedMacProtection() || !message.verify(pkmac(), reg.authCode)) {
            throw new Refused(PKIFailureInfo.badMessageCheck, "protection does not verify with the authorisation code");
        }
        CertificateRequestMessage certRequest = singleRequest(request);
        X509CertificateHolder cert = issue(certRequest, reg.subject, reg.authCode);
        registrations.remove(refNum);
        pending.put(transactionId(request), new Pending(cert, reg.authCode, null));
        return reply(request, new PKIBody(PKIBody.TYPE_INIT_REP, certRep(certRequest, cert)), reg.authCode);
    }

    private PKIMessage keyUpdate(GeneralPKIMessage request) throws Exception {
        X509CertificateHolder signer = signer(request);
        CertificateRequestMessage certRequest = singleRequest(request);
        X509CertificateHolder cert = issue(certRequest, signer.getSubject(), null);
        pending.put(transactionId(request), new Pending(cert, null, signer));
        return reply(request, new PKIBody(PKIBody.TYPE_KEY_UPDATE_REP, certRep(certRequest, cert)), null);
    }

    private PKIMessage revoke(GeneralPKIMessage request) throws Exception {
        X509CertificateHolder signer = signer(request);
        RevDetails[] details = RevReqContent.getInstance(request.getBody().getContent()).toRevDetailsArray();
        CertTemplate template = details.length == 1 ? details[0].getCertDetails() : null;
        if (template == null || template.getSerialNumber() == null
                || !signer.getSerialNumber().equals(template.getSerialNumber().getValue())
                || !CA_NAME.equals(template.getIssuer())) {
            throw new Refused(PKIFailureInfo.badCertId, "not the certificate that signed the request");
        }
        int reason = CRLReason.unspecified;
        if (details[0].getCrlEntryDetails() != null && details[0].getCrlEntryDetails().getExtension(Extension.reasonCode) != null) {
            reason = CRLReason.getInstance(details[0].getCrlEntryDetails().getExtensionParsedValue(Extension.reasonCode))
                    .getValue().intValue();
        }
        revoked.put(signer.getSerialNumber(), reason);
        return reply(request, new PKIBody(PKIBody.TYPE_REVOCATION_REP,
                new RevRepContentBuilder().add(new PKIStatusInfo(PKIStatus.granted)).build()), null);
    }

    private PKIMessage confirm(GeneralPKIMessage request) throws Exception {
        Pending p = pending.get(transactionId(request));
        if (p == null) throw new Refused(PKIFailureInfo.badRequest, "no certificate waits for this transaction");
        ProtectedPKIMessage message = protectedMessage(request);
        boolean verified = p.secret != null
                ? message.hasPasswordBasedMacProtection() && message.verify(pkmac(), p.secret)
                : !message.hasPasswordBasedMacProtection() && message.verify(verifier(p.signer));
        if (!verified) throw new Refused(PKIFailureInfo.badMessageCheck, "protection does not verify");
        CertificateStatus[] status = CertificateConfirmationContent.fromPKIBody(request.getBody()).getStatusMessages();
        if (status.length != 1 || !status[0].isVerified(p.cert, new BcDigestCalculatorProvider())) {
            throw new Refused(PKIFailureInfo.badCertId, "certificate hash does not match");
        }
        pending.remove(transactionId(request));
        PKIStatusInfo info = status[0].getStatusInfo();
        if (info == null || info.getStatus().intValue() == PKIStatus.GRANTED) {
            issued.put(p.cert.getSerialNumber(), p.cert);
        }
        return reply(request, new PKIBody(PKIBody.TYPE_CONFIRM, new PKIConfirmContent()), p.secret);
    }

    /** The signer's certificate of a signed request: one this CA issued and has not revoked, whose key signed it. */
    private X509CertificateHolder signer(GeneralPKIMessage request) throws Exception {
        ProtectedPKIMessage message = protectedMessage(request);
        X509CertificateHolder[] certs = message.getCertificates();
        X509CertificateHolder known = certs.length == 0 ? null : issued.get(certs[0].getSerialNumber());
        if (known == null || !known.equals(certs[0])) {
            throw new Refused(PKIFailureInfo.badCertId, "signer certificate not issued by this CA");
        }
        if (revoked.containsKey(known.getSerialNumber())) {
            throw new Refused(PKIFailureInfo.certRevoked, "signer certificate revoked");
        }
        if (message.hasPasswordBasedMacProtection() || !message.verify(verifier(known))) {
            throw new Refused(PKIFailureInfo.badMessageCheck, "signature does not verify");
        }
        return known;
    }

    private static ProtectedPKIMessage protectedMessage(GeneralPKIMessage request) throws Refused {
        if (!request.hasProtection()) throw new Refused(PKIFailureInfo.badMessageCheck, "message not protected");
        return new ProtectedPKIMessage(request);
    }

    private static CertificateRequestMessage singleRequest(GeneralPKIMessage request) throws Refused {
        CertificateRequestMessage[] requests = CertificateReqMessages.fromPKIBody(request.getBody()).getRequests();
        if (requests.length != 1 || requests[0].getCertTemplate().getPublicKey() == null) {
            throw new Refused(PKIFailureInfo.badDataFormat, "one request with a public key expected");
        }
        return requests[0];
    }

    /**
     * A certificate for the request's public key, once its signing-key proof of possession verifies (its input
     * authenticated with the publicKeyMAC of secret where the request has one).
     */
    private X509CertificateHolder issue(CertificateRequestMessage request, X500Name subject, char[] secret) throws Exception {
        SubjectPublicKeyInfo key = request.getCertTemplate().getPublicKey();
        ContentVerifierProvider pop = new BcRSAContentVerifierProviderBuilder(new DefaultDigestAlgorithmIdentifierFinder())
                .build(PublicKeyFactory.createKey(key));
        if (request.getProofOfPossessionType() != CertificateRequestMessage.popSigningKey
                || !(request.hasSigningKeyProofOfPossessionWithPKMAC()
                        ? secret != null && request.isValidSigningKeyPOP(pop, pkmac(), secret)
                        : request.isValidSigningKeyPOP(pop))) {
            throw new Refused(PKIFailureInfo.badPOP, "proof of possession does not verify");
        }
        long now = System.currentTimeMillis();
        return new X509v3CertificateBuilder(CA_NAME, new BigInteger(63, random).setBit(62), new Date(now - 60000L),
                new Date(now + YEAR), subject, key)
                .addExtension(Extension.certificatePolicies, false,
                        new CertificatePolicies(new PolicyInformation(new ASN1ObjectIdentifier(POLICY))))
                .build(signer());
    }

    private CertRepMessage certRep(CertificateRequestMessage request, X509CertificateHolder cert) {
        return new CertificateRepMessageBuilder(caCert).addCertificateResponse(
                new CertificateResponseBuilder(request.getCertReqId(), new PKIStatusInfo(PKIStatus.granted))
                        .withCertificate(cert).build()).build().toASN1Structure();
    }

    /** The reply in the request's transaction: PBM-protected with secret, else signed by the CA (its certificate in extraCerts). */
    private PKIMessage reply(GeneralPKIMessage request, PKIBody body, char[] secret) throws Exception {
        PKIHeader header = request.getHeader();
        ProtectedPKIMessageBuilder builder = new ProtectedPKIMessageBuilder(new GeneralName(CA_NAME), header.getSender())
                .setMessageTime(new Date()).setSenderNonce(nonce()).setBody(body);
        if (header.getTransactionID() != null) builder.setTransactionID(header.getTransactionID().getOctets());
        if (header.getSenderNonce() != null) builder.setRecipNonce(header.getSenderNonce().getOctets());
        if (secret != null) return builder.build(pkmac().build(secret)).toASN1Structure();
        return builder.addCMPCertificate(caCert).build(signer()).toASN1Structure();
    }

    private PKIMessage error(GeneralPKIMessage request, Refused refused) {
        PKIHeaderBuilder header = new PKIHeaderBuilder(PKIHeader.CMP_2000, new GeneralName(CA_NAME),
                request == null ? NULL_DN : request.getHeader().getSender());
        if (request != null) {
            header.setTransactionID(request.getHeader().getTransactionID());
            header.setRecipNonce(request.getHeader().getSenderNonce());
        }
        header.setSenderNonce(nonce());
        return new PKIMessage(header.build(), new PKIBody(PKIBody.TYPE_ERROR, new ErrorMsgContent(new PKIStatusInfo(
                PKIStatus.rejection, new PKIFreeText(refused.getMessage()), new PKIFailureInfo(refused.failInfo)))));
    }

    private static String transactionId(GeneralPKIMessage request) throws Refused {
        ASN1OctetString id = request.getHeader().getTransactionID();
        if (id == null) throw new Refused(PKIFailureInfo.badDataFormat, "no transactionID");
        return Hex.toHexString(id.getOctets());
    }

    private byte[] nonce() {
        byte[] nonce = new byte[16];
        random.nextBytes(nonce);
        return nonce;
    }

    private ContentSigner signer() throws Exception {
        AlgorithmIdentifier sigAlg = new DefaultSignatureAlgorithmIdentifierFinder().find("SHA256withRSA");
        return new BcRSAContentSignerBuilder(sigAlg, new DefaultDigestAlgorithmIdentifierFinder().find(sigAlg))
                .build(caKeys.getPrivate());
    }

    private static ContentVerifierProvider verifier(X509CertificateHolder cert) throws Exception {
        return new BcRSAContentVerifierProviderBuilder(new DefaultDigestAlgorithmIdentifierFinder()).build(cert);
    }

    private static PKMACBuilder pkmac() {
        return new PKMACBuilder(new JcePKMACValuesCalculator().setProvider(new BouncyCastleProvider()));
    }
}
