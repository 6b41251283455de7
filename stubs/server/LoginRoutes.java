/*
 * Stand-in for the bank server's login endpoints (certificate login, FIDO login) and for the
 * financial-certificate page the app opens at AppDefine.finCertUrl; the bank's and the
 * financial-certificate service's servers cannot be had here. Logins are checked against the
 * customers BankServer holds: a certificate login's signed data (CMS, base64) must verify against
 * a certificate registered for a customer (a joint certificate, or the customer's financial
 * certificate, whose key this stand-in keeps as the cloud service does); a FIDO login's member
 * number must be a customer's. The reply carries that customer as LoginActivity stores it.
 */
package stubs.server;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.util.Base64;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LoginRoutes {

    private final BankServer bank;
    /** Registered certificates (joint and financial), each with the PERNO of its customer. */
    private final Map<X509CertificateHolder, String> certificates = new ConcurrentHashMap<>();
    /** PERNO → the key of the customer's financial certificate (kept by the cloud service). */
    private final Map<String, PrivateKey> finCertKeys = new ConcurrentHashMap<>();
    private final Map<String, X509CertificateHolder> finCerts = new ConcurrentHashMap<>();
    /** MOBIL_MEMB_UNQNO → PERNO, for FIDO logins. */
    public final Map<String, String> members = new ConcurrentHashMap<>();
    /** The fields of the last login request, as received. */
    public volatile Map<String, String> lastLogin;

    public static LoginRoutes install(BankServer bank) {
        LoginRoutes routes = new LoginRoutes(bank);
        bank.logins = routes;
        bank.on("/mbmainpt/CertificateLogin.jct", routes::certLogin);
        bank.on("/mbmainpt/FidoLogin.jct", routes::fidoLogin);
        bank.on("/fincert", routes::finCertPage);
        bank.on("/fincert/sign", routes::finCertSign);
        return routes;
    }

    private LoginRoutes(BankServer bank) {
        this.bank = bank;
    }

    /** Registers a (joint) certificate of the customer; its subject must be the customer's. */
    public void register(BankServer.Customer customer, X509CertificateHolder certificate) {
        certificates.put(certificate, customer.perno);
    }

    /** 공동/금융인증서 로그인: ATSHT_KEY is the signed data; CERT_TYPE cert or finCert. */
    private BankServer.Response certLogin(BankServer.Request request) throws Exception {
        lastLogin = request.params;
        BankServer.Customer customer = null;
        try {
            CMSSignedData signed = new CMSSignedData(Base64.getMimeDecoder().decode(request.params.getOrDefault("ATSHT_KEY", "")));
            SignerInformation signer = signed.getSignerInfos().getSigners().iterator().next();
            for (Object match : signed.getCertificates().getMatches(signer.getSID())) {
                X509CertificateHolder cert = (X509CertificateHolder) match;
                String perno = certificates.get(cert);
                if (perno != null && signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(cert))) {
                    customer = bank.customers.get(perno);
                }
            }
        } catch (Exception e) {
            customer = null;
        }
        if (customer == null) {
            return BankServer.Response.json(BankServer.commonHead(true, "E0101", "인증서 서명을 확인할 수 없습니다."));
        }
        return loggedIn(request, customer);
    }

    /** FIDO 로그인: the member number the app registered with FIDO. */
    private BankServer.Response fidoLogin(BankServer.Request request) throws JSONException {
        lastLogin = request.params;
        String perno = members.get(request.params.getOrDefault("MOBIL_MEMB_UNQNO", ""));
        BankServer.Customer customer = perno == null ? null : bank.customers.get(perno);
        if (customer == null) {
            return BankServer.Response.json(BankServer.commonHead(true, "E0102", "등록된 회원이 아닙니다."));
        }
        return loggedIn(request, customer);
    }

    private BankServer.Response loggedIn(BankServer.Request request, BankServer.Customer customer) throws JSONException {
        request.session.put("PERNO", customer.perno);
        JSONObject user = new JSONObject().put("PERNO", customer.perno).put("NAME", customer.name).put("CU_NM", customer.name);
        return BankServer.Response.json(BankServer.commonHead(false, "0000", "")
                .put("USER_INFO", new JSONObject().put("ONBANK_USER_INFO", user).toString()));
    }

    /** The financial-certificate page: the app POSTs {"params":{...}}; the page asks for the customer. */
    private BankServer.Response finCertPage(BankServer.Request request) throws JSONException {
        JSONObject params = new JSONObject(new String(request.body, StandardCharsets.UTF_8)).getJSONObject("params");
        String esc = params.toString().replace("<", "\\u003c");
        return BankServer.Response.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>금융인증서</title></head><body>"
                + "<h1>금융인증서 " + ("sign".equals(params.optString("busi")) ? "전자서명" : "") + "</h1>"
                + "<form id=\"f\"><input name=\"PERNO\" placeholder=\"주민등록번호\"><button>서명</button></form>"
                + "<script>var p=" + esc + ";document.getElementById('f').onsubmit=function(e){e.preventDefault();"
                + "fetch('/fincert/sign?PERNO='+encodeURIComponent(this.PERNO.value)+'&uniqVal='+encodeURIComponent(p.uniqVal)"
                + "+'&nativePage='+encodeURIComponent(p.nativePage)+'&signData='+encodeURIComponent(p.signData||'')).then(function(r){return r.json();}).then(function(r){"
                + "hybrid.nativeCall(JSON.stringify({command:'extFinCertReturn',param:r,callback:''}));});};</script></body></html>");
    }

    /** The page's signing call: signs signData (the data a site gave to sign), or else uniqVal, with the customer's financial certificate. */
    private BankServer.Response finCertSign(BankServer.Request request) throws Exception {
        BankServer.Customer customer = bank.customers.get(request.params.getOrDefault("PERNO", ""));
        JSONObject reply = new JSONObject().put("nativePage", request.params.getOrDefault("nativePage", ""));
        if (customer == null) {
            return BankServer.Response.json(reply.put("result", "R").put("data", new JSONObject()));
        }
        X509CertificateHolder cert = finCert(customer);
        CMSSignedDataGenerator gen = new CMSSignedDataGenerator();
        ContentSigner signer = new JcaContentSignerBuilder("SHA256withRSA").build(finCertKeys.get(customer.perno));
        gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build()).build(signer, cert));
        gen.addCertificate(cert);
        String text = request.params.getOrDefault("signData", "");
        byte[] data = (text.isEmpty() ? request.params.getOrDefault("uniqVal", "") : text).getBytes(StandardCharsets.UTF_8);
        String signedVal = Base64.getEncoder().encodeToString(gen.generate(new CMSProcessableByteArray(data), true).getEncoded());
        return BankServer.Response.json(reply.put("result", "S")
                .put("data", new JSONObject().put("signedVals", new JSONArray().put(signedVal)).put("certSeqNum", cert.getSerialNumber().toString())));
    }

    /** The financial certificate of this serial number (certSeqNum), or null. */
    public X509CertificateHolder finCert(String serial) {
        return finCerts.values().stream().filter(c -> c.getSerialNumber().toString().equals(serial)).findFirst().orElse(null);
    }

    /** The customer's financial certificate, issued (and registered) on first use. */
    private synchronized X509CertificateHolder finCert(BankServer.Customer customer) throws Exception {
        X509CertificateHolder cert = finCerts.get(customer.perno);
        if (cert == null) {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            KeyPair pair = generator.generateKeyPair();
            X500Name subject = new X500Name("CN=" + customer.name + ",SERIALNUMBER=" + customer.perno);
            long now = System.currentTimeMillis();
            cert = new JcaX509v3CertificateBuilder(subject, BigInteger.valueOf(now), new Date(now - 60000L),
                    new Date(now + 3L * 365 * 24 * 3600 * 1000), subject, pair.getPublic())
                    .build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate()));
            finCertKeys.put(customer.perno, pair.getPrivate());
            finCerts.put(customer.perno, cert);
            certificates.put(cert, customer.perno);
        }
        return cert;
    }
}
