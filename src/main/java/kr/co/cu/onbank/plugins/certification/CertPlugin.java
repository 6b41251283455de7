/*
 * Static entry points over the device's certificate store. Most methods look up a certificate by
 * subject DN through CertListManager and turn any RSKSWException into its error code, or into an
 * empty or null result, instead of throwing. Passwords from the secure keypad arrive encrypted and
 * are decrypted with mTransKeyPlugin just before use. Issuance, renewal and revocation each use
 * one CaTransaction, which fixes a random transaction ID and protects every request with either a
 * MAC keyed by the authorization code or a signature by the stored key. It also checks the nonces
 * and protection of every reply and posts DER bytes to the CA over HTTP.
 */
package kr.co.cu.onbank.plugins.certification;

import android.content.Context;
import android.content.Intent;

import com.dalleria.crypto.KSBase64;
import com.dalleria.crypto.KSEnv;
import com.dalleria.crypto.KSPem;
import com.dalleria.crypto.KSPkcs8Util;
import com.dalleria.crypto.KSRand;
import com.dalleria.ksw.RSKSWCertManager;
import com.dalleria.ksw.RSKSWCertificate;
import com.dalleria.ksw.RSKSWException;
import com.nortevia.xecure.XApplication;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cmp.CertRepMessage;
import org.bouncycastle.asn1.cmp.CertResponse;
import org.bouncycastle.asn1.cmp.ErrorMsgContent;
import org.bouncycastle.asn1.cmp.PKIBody;
import org.bouncycastle.asn1.cmp.PKIFreeText;
import org.bouncycastle.asn1.cmp.PKIHeader;
import org.bouncycastle.asn1.cmp.PKIStatus;
import org.bouncycastle.asn1.cmp.PKIStatusInfo;
import org.bouncycastle.asn1.cmp.RevDetails;
import org.bouncycastle.asn1.cmp.RevRepContent;
import org.bouncycastle.asn1.cmp.RevReqContent;
import org.bouncycastle.asn1.crmf.CertReqMessages;
import org.bouncycastle.asn1.crmf.CertTemplateBuilder;
import org.bouncycastle.asn1.pkcs.Attribute;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.RFC4519Style;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.CRLReason;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.cmp.CMPException;
import org.bouncycastle.cert.cmp.CertificateConfirmationContent;
import org.bouncycastle.cert.cmp.CertificateConfirmationContentBuilder;
import org.bouncycastle.cert.cmp.GeneralPKIMessage;
import org.bouncycastle.cert.cmp.ProtectedPKIMessage;
import org.bouncycastle.cert.cmp.ProtectedPKIMessageBuilder;
import org.bouncycastle.cert.crmf.CertificateRequestMessage;
import org.bouncycastle.cert.crmf.CertificateRequestMessageBuilder;
import org.bouncycastle.cert.crmf.CertificateResponse;
import org.bouncycastle.cert.crmf.PKMACBuilder;
import org.bouncycastle.cert.crmf.jcajce.JcePKMACValuesCalculator;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.generators.RSAKeyPairGenerator;
import org.bouncycastle.crypto.params.AsymmetricKeyParameter;
import org.bouncycastle.crypto.params.RSAKeyGenerationParameters;
import org.bouncycastle.crypto.util.PrivateKeyFactory;
import org.bouncycastle.crypto.util.PrivateKeyInfoFactory;
import org.bouncycastle.crypto.util.SubjectPublicKeyInfoFactory;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.ContentVerifierProvider;
import org.bouncycastle.operator.DefaultDigestAlgorithmIdentifierFinder;
import org.bouncycastle.operator.DefaultSignatureAlgorithmIdentifierFinder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.bc.BcDigestCalculatorProvider;
import org.bouncycastle.operator.bc.BcRSAContentSignerBuilder;
import org.bouncycastle.operator.bc.BcRSAContentVerifierProviderBuilder;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import kr.co.cu.commonmodule.define.AppDefine;
import kr.co.cu.commonmodule.utils.LogUtil;
import kr.co.cu.onbank.plugins.keysharp.CertAuthCode;
import kr.co.cu.onbank.plugins.keysharp.CertExport;
import kr.co.cu.onbank.plugins.keysharp.CertImport;
import kr.co.cu.onbank.plugins.keysharp.CertListManager;
import kr.co.cu.onbank.plugins.keysharp.CertQRRelay;
import kr.co.cu.onbank.plugins.mtranskey.mTransKeyPlugin;

/**
 * 공동인증서 기능: 목록, 비밀번호 확인, 전자서명 (CMS, 신원확인값), PEM, 비밀번호 변경, 삭제,
 * 인증서 이동 (인증번호 중계, QR 복사), CA 와의 발급/갱신/폐기 (CMP). 저장소는 RSKSWCertManager 이다.
 * 결과 코드는 0 이 성공, 그 밖에는 RSKSWException 의 오류 코드이다.
 */
public class CertPlugin {
    private static final String TAG = CertPlugin.class.getSimpleName();
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** CMP over HTTP (RFC 6712) */
    private static final String CMP_CONTENT_TYPE = "application/pkixcmp";
    /**
     * Applied separately to connecting and to each read, 30 seconds each.
     */
    private static final int CMP_TIMEOUT = 30000;
    /**
     * An empty distinguished name. It is always the recipient in CMP headers, and it is the sender
     * during issuance, when the client has no subject yet.
     */
    private static final GeneralName NULL_DN = new GeneralName(new X500Name(new RDN[0]));

    /** 마지막 signDataWithVid 의 신원확인값 (서버 인증서로 봉투화한 VID 랜덤값, Base64) */
    private static String mVidInfo = "";

    private static Context getContext() {
        return XApplication.getInstance();
    }

    /**
     * A missing certificate becomes RSKSW_ERR_INVALID_CERT, which is what every method built on
     * this lookup reports for an unknown subject DN.
     */
    private static RSKSWCertificate findCert(String subjectDn) throws RSKSWException {
        RSKSWCertificate cert = CertListManager.getInstance().getCertificate(subjectDn, getContext());
        if (cert == null) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_INVALID_CERT);
        }
        return cert;
    }

    /** 인증서 목록 {certList:[{USER_NAME, ISSUER_RDN, SUBJECT_RDN, FROM, TO, SERIAL}]}, 실패하면 null */
    public static JSONObject getCertTree(JSONObject param) {
        try {
            ArrayList<RSKSWCertificate> certs = CertListManager.getInstance().getCertificateList(getContext());
            // Dates are formatted with this pattern in the device's default time zone.
            SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.KOREA);
            JSONArray list = new JSONArray();
            // One unparsable certificate throws out of the loop, so the whole list comes back null
            // rather than partial.
            for (RSKSWCertificate cert : certs) {
                X509CertificateHolder holder = new X509CertificateHolder(cert.getCertData());
                JSONObject item = new JSONObject();
                item.put("USER_NAME", cert.getSubjectName());
                // The issuer is rendered from the parsed certificate with RFC 4519 attribute
                // names. SUBJECT_RDN is the store's own subject DN string, which is also the key
                // the other methods take.
                item.put("ISSUER_RDN", RFC4519Style.INSTANCE.toString(holder.getIssuer()));
                item.put("SUBJECT_RDN", cert.getSubjectDn());
                item.put("FROM", format.format(holder.getNotBefore()));
                item.put("TO", format.format(holder.getNotAfter()));
                item.put("SERIAL", cert.getSerialNumber());
                list.put(item);
            }
            JSONObject result = new JSONObject();
            result.put("certList", list);
            return result;
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
            return null;
        }
    }

    /** 보안키패드로 암호화된 비밀번호 확인 */
    public static int verifyPassword(String subjectDn, String encPassword) {
        return checkPassword(subjectDn, mTransKeyPlugin.decrypt_encString(encPassword));
    }

    /** 보안키패드 완료 Intent 의 비밀번호 확인 */
    public static int verifyPassword(String subjectDn, Intent keypadResult) {
        return checkPassword(subjectDn, mTransKeyPlugin.decrypt(keypadResult));
    }

    private static int checkPassword(String subjectDn, String password) {
        try {
            // checkPassword throws on a wrong password, so reaching the return means it matched.
            findCert(subjectDn).checkPassword(bytes(password));
            return 0;
        } catch (RSKSWException e) {
            return e.errorCode;
        }
    }

    /** data 의 CMS SignedData (Base64), 실패하면 "" */
    public static String signDataCMS(String option, String subjectDn, String password, String data) {
        try {
            // The password and the data are both passed as UTF-8 bytes. The same text in another
            // encoding would produce a different signature.
            return new String(KSBase64.encode(findCert(subjectDn).signData(bytes(password), bytes(data))));
        } catch (RSKSWException e) {
            LogUtil.e(TAG, e.getMessage());
            return "";
        }
    }

    /**
     * data 에 서명하고, 개인키의 신원확인 랜덤값을 서버 인증서 (pem) 로 봉투화해 getVidInfo 로 남긴다.
     * 봉투의 키 길이는 서버 인증서에서 정해지므로 cipherSize 는 쓰지 않는다.
     */
    public static String signDataWithVid(String idn, String option, String subjectDn, String password, String data,
                                         int cipherSize, String pem) {
        // Cleared first, so a failure leaves "" rather than the previous call's value.
        mVidInfo = "";
        try {
            RSKSWCertificate cert = findCert(subjectDn);
            String signed = new String(KSBase64.encode(cert.signData(bytes(password), bytes(data))));
            // The envelope is built only after signing succeeds, and mVidInfo is set only when
            // both steps succeed. Unlike signData, this call takes the password as a String.
            byte[] env = new KSEnv().envlopeIdAndRandom(idn, KSPem.decode(pem), cert.getKeyData(), password);
            mVidInfo = new String(KSBase64.encode(env));
            return signed;
        } catch (RSKSWException e) {
            LogUtil.e(TAG, e.getMessage());
            return "";
        }
    }

    /**
     * This is shared static state. It returns the value from the most recent signDataWithVid call
     * on any thread, or "" if that call failed, so read it right after the signature it belongs
     * to.
     */
    public static String getVidInfo() {
        return mVidInfo;
    }

    /**
     * 인증서 발급: CA 와 CMP (RFC 4210, CRMF RFC 4211, http://caAddr:caPort/ 로 HTTP POST, RFC 6712).
     * 새 RSA-2048 키쌍의 ir 을 인가코드의 PBM 으로 보호하고 (senderKID 는 참조번호), ip 의 보호를 확인한 뒤
     * certConf 를 보내고, 인증서와 (보안키패드 암호문 password 의) 비밀번호로 암호화한 개인키를 저장한다.
     * caType, requestOption, caName, raName 은 쓰지 않는다.
     */
    public static int certRequest(int caPort, String caAddr, String refNum, String authCode, int caType, String password,
                                  int requestOption, String caName, String raName) {
        try {
            // The keypad ciphertext is decrypted before any network traffic takes place.
            byte[] newPassword = bytes(mTransKeyPlugin.decrypt_encString(password));
            // The sender is the empty name because no certificate exists yet. The authorization
            // code and reference number authenticate the request instead.
            CaTransaction ca = new CaTransaction(caAddr, caPort, NULL_DN);
            ca.secret = authCode.toCharArray();
            ca.senderKid = bytes(refNum);
            AsymmetricCipherKeyPair keys = newKeyPair();
            // The ir must be answered by an ip. requestCert also completes certConf, so the key
            // pair is saved only after the CA has confirmed.
            X509CertificateHolder cert = ca.requestCert(PKIBody.TYPE_INIT_REQ, PKIBody.TYPE_INIT_REP, keys);
            saveIssued(cert, keys, newPassword);
            return 0;
        } catch (RSKSWException e) {
            LogUtil.e(TAG, e.getMessage());
            return e.errorCode;
        }
    }

    /**
     * 인증서 갱신: subjectDn 인증서의 개인키 (기존 비밀번호) 로 서명한 kur 로 새 키쌍의 인증서를 받아,
     * 새 비밀번호로 기존 인증서 자리에 저장한다. 두 비밀번호는 보안키패드 암호문이다.
     */
    public static int certReNew(int caPort, String caAddr, String subjectDn, int caType, String oldPassword, String password,
                                int requestOption) {
        try {
            RSKSWCertificate old = findCert(subjectDn);
            // The old private key is decrypted here, so a wrong old password fails before a key
            // pair is generated or anything is sent.
            CaTransaction ca = signedWith(caAddr, caPort, old, mTransKeyPlugin.decrypt_encString(oldPassword));
            byte[] newPassword = bytes(mTransKeyPlugin.decrypt_encString(password));
            AsymmetricCipherKeyPair keys = newKeyPair();
            X509CertificateHolder cert = ca.requestCert(PKIBody.TYPE_KEY_UPDATE_REQ, PKIBody.TYPE_KEY_UPDATE_REP, keys);
            // The new certificate is saved before the old one is deleted, so a failed save leaves
            // the old certificate in place.
            saveIssued(cert, keys, newPassword);
            RSKSWCertManager.getInstance(getContext()).deleteCert(old);
            return 0;
        } catch (RSKSWException e) {
            LogUtil.e(TAG, e.getMessage());
            return e.errorCode;
        }
    }

    /**
     * 인증서 폐기: subjectDn 인증서의 rr (폐기 사유 reason, CRLReason) 을 그 개인키로 서명해 보내고,
     * CA 가 승인하면 0. jobCode, caType 은 쓰지 않는다.
     */
    public static int certRevoke(int caPort, String caAddr, String subjectDn, int jobCode, int reason, int caType,
                                 String password) {
        try {
            CaTransaction ca = signedWith(caAddr, caPort, findCert(subjectDn), mTransKeyPlugin.decrypt_encString(password));
            RevDetails details;
            try {
                // The template names the certificate by the stored certificate's issuer and
                // serial, and the reason goes in a non-critical reasonCode extension. For example,
                // reason 1 maps to keyCompromise.
                details = new RevDetails(new CertTemplateBuilder().setIssuer(ca.cert.getIssuer())
                        .setSerialNumber(new ASN1Integer(ca.cert.getSerialNumber())).build(),
                        new Extensions(Extension.create(Extension.reasonCode, false, CRLReason.lookup(reason))));
            } catch (Exception e) {
                // Any failure building the details, such as a reason value that CRLReason.lookup
                // cannot map, becomes RSKSW_ERR_CMP_INVALID_OPTVAL.
                throw new RSKSWException(RSKSWException.RSKSW_ERR_CMP_INVALID_OPTVAL);
            }
            PKIBody reply = ca.send(new PKIBody(PKIBody.TYPE_REVOCATION_REQ, new RevReqContent(details)));
            if (reply.getType() != PKIBody.TYPE_REVOCATION_REP) {
                throw new RSKSWException(RSKSWException.RSKSW_ERR_CMP_INVALID_TYPE);
            }
            PKIStatusInfo[] status = RevRepContent.getInstance(reply.getContent()).getStatus();
            // Exactly one status is expected. granted (0) and grantedWithMods (1) pass, while
            // rejection (2) or any higher value fails.
            if (status.length != 1 || status[0].getStatus().intValue() > PKIStatus.GRANTED_WITH_MODS) {
                throw new RSKSWException(RSKSWException.RSKSW_ERR_CMP_INVALID_STATUS);
            }
            return 0;
        } catch (RSKSWException e) {
            LogUtil.e(TAG, e.getMessage());
            return e.errorCode;
        }
    }

    public static int deleteCertificate(String subjectDn) {
        try {
            // A false return from the store becomes RSKSW_ERR_DELETE_CERT_FAILED.
            return RSKSWCertManager.getInstance(getContext()).deleteCert(findCert(subjectDn))
                    ? 0 : RSKSWException.RSKSW_ERR_DELETE_CERT_FAILED;
        } catch (RSKSWException e) {
            return e.errorCode;
        }
    }

    /** 비밀번호 변경 (두 비밀번호 모두 보안키패드 암호문) */
    public static int changePassword(String subjectDn, String oldPassword, String newPassword) {
        try {
            // Arguments are evaluated left to right, so an unknown DN fails in findCert before
            // either password is decrypted.
            RSKSWCertManager.getInstance(getContext()).changePassword(findCert(subjectDn),
                    bytes(mTransKeyPlugin.decrypt_encString(oldPassword)), bytes(mTransKeyPlugin.decrypt_encString(newPassword)));
            return 0;
        } catch (RSKSWException e) {
            return e.errorCode;
        }
    }

    /** 인증서 가져오기 1단계: 12자리 인증번호, 실패하면 null */
    public static String getCertAuthCode() {
        try {
            // get() waits for the task's result. Any exception from it is logged and turned into
            // null.
            return new CertAuthCode(AppDefine.CertServer, AppDefine.CertServerPort).execute().get();
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
            return null;
        }
    }

    /** 인증서 가져오기 2단계: 성공하면 "", 아니면 오류 메시지 */
    public static String importCertificate() {
        try {
            return new CertImport(AppDefine.CertServer, AppDefine.CertServerPort).execute().get();
        } catch (Exception e) {
            // String.valueOf keeps the return non-null. An exception without a message yields
            // "null", which callers treat as an error because success is "".
            return String.valueOf(e.getMessage());
        }
    }

    /** 인증서 내보내기: 성공하면 "", 아니면 오류 메시지 */
    public static String exportCertification(String subjectDn, String authCode) {
        try {
            return new CertExport(AppDefine.CertServer, AppDefine.CertServerPort, subjectDn, authCode).execute().get();
        } catch (Exception e) {
            return String.valueOf(e.getMessage());
        }
    }

    /** {policy, pem}, 인증서가 없으면 "" */
    public static String getCertPem(String subjectDn) {
        return CertListManager.getInstance().getCertPem(getContext(), subjectDn);
    }

    /** QR 인증서 복사 {code: S|F, msg} */
    public static String certQRRelay(Context context, String qrValue) {
        return CertQRRelay.QRRelay(context, qrValue);
    }

    private static byte[] bytes(String s) {
        // null becomes an empty array instead of throwing, so a missing password reaches the store
        // as an empty one.
        return s == null ? new byte[0] : s.getBytes(StandardCharsets.UTF_8);
    }

    private static AsymmetricCipherKeyPair newKeyPair() throws RSKSWException {
        try {
            RSAKeyPairGenerator gen = new RSAKeyPairGenerator();
            // Uses public exponent 65537 and a 2048-bit modulus, and passes 112 as the prime-test
            // certainty.
            gen.init(new RSAKeyGenerationParameters(BigInteger.valueOf(65537), new SecureRandom(), 2048, 112));
            return gen.generateKeyPair();
        } catch (RuntimeException e) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_CMP_KEYGENERATE_FAIL);
        }
    }

    /** 저장된 인증서와 (password 로 푼) 그 개인키로 서명해 보호하는 CA 트랜잭션. 비밀번호가 틀리면 RSKSW_ERR_INVALID_PASSWORD. */
    private static CaTransaction signedWith(String caAddr, int caPort, RSKSWCertificate stored, String password)
            throws RSKSWException {
        // This call sits outside the try below, so the store's own code for a wrong password
        // propagates instead of being replaced by RSKSW_ERR_CMP_PRIKEYDECODE_FAIL.
        byte[] keyInfo = new KSPkcs8Util().decrypt(stored.getKeyData(), bytes(password));
        try {
            X509CertificateHolder cert = new X509CertificateHolder(stored.getCertData());
            // The stored certificate's subject becomes the CMP sender. Setting cert and key makes
            // send sign each request and attach the certificate as an extraCert.
            CaTransaction ca = new CaTransaction(caAddr, caPort, new GeneralName(cert.getSubject()));
            ca.cert = cert;
            ca.key = PrivateKeyFactory.createKey(keyInfo);
            return ca;
        } catch (Exception e) {
            throw new RSKSWException(RSKSWException.RSKSW_ERR_CMP_PRIKEYDECODE_FAIL);
        }
    }

    /** 발급받은 인증서와 개인키 (신원확인용 랜덤값 포함, password 로 암호화) 를 저장소에 저장한다. */
    private static void saveIssued(X509CertificateHolder cert, AsymmetricCipherKeyPair keys, byte[] password)
            throws RSKSWException {
        try {
            // Adds a PKCS#8 attribute under KSPkcs8Util.randomNum holding 20 random bytes as a bit
            // string. signDataWithVid later passes this stored key data to the envelope builder.
            DERSet attributes = new DERSet(new Attribute(KSPkcs8Util.randomNum,
                    new DERSet(new DERBitString(new KSRand().getRand(20)))));
            byte[] key = new KSPkcs8Util().encrypt(
                    PrivateKeyInfoFactory.createPrivateKeyInfo(keys.getPrivate(), attributes).getEncoded(), password);
            // A false return and an IOException both fall through to RSKSW_ERR_SAVE_CERT_FAILED.
            if (RSKSWCertManager.getInstance(getContext()).saveCert(cert.getEncoded(), key)) {
                return;
            }
        } catch (IOException e) {
            LogUtil.e(TAG, e.getMessage());
        }
        throw new RSKSWException(RSKSWException.RSKSW_ERR_SAVE_CERT_FAILED);
    }

    private static ContentSigner signer(AsymmetricKeyParameter key) throws OperatorCreationException {
        // Uses SHA256withRSA, and the digest identifier is derived from the signature algorithm,
        // so both name SHA-256.
        AlgorithmIdentifier sigAlg = new DefaultSignatureAlgorithmIdentifierFinder().find("SHA256withRSA");
        return new BcRSAContentSignerBuilder(sigAlg, new DefaultDigestAlgorithmIdentifierFinder().find(sigAlg)).build(key);
    }

    private static PKMACBuilder pkmac() {
        // The password-based MAC, built on the Bouncy Castle JCE provider. It is used to build the
        // request protection and the POP authInfo, and to verify replies.
        return new PKMACBuilder(new JcePKMACValuesCalculator().setProvider(new BouncyCastleProvider()));
    }

    private static byte[] octets(ASN1OctetString s) {
        // Null-safe, so an absent header field compares as unequal in Arrays.equals instead of
        // throwing.
        return s == null ? null : s.getOctets();
    }

    /**
     * CA 와의 한 트랜잭션 (RFC 4210): 같은 transactionID, 요청마다 새 senderNonce, 응답의 recipNonce 확인.
     * 보호는 secret 이 있으면 PBM (senderKID), 없으면 key 로 서명하고 cert 를 extraCerts 로 보낸다.
     */
    private static final class CaTransaction {
        private final String url;
        private final GeneralName sender;
        /**
         * 16 random bytes, fixed for the life of the transaction, so an ir or kur and its certConf
         * share one ID.
         */
        private final byte[] transactionId;
        /**
         * Replaced with 16 fresh random bytes on each send. Every reply must echo it as its
         * recipNonce.
         */
        private byte[] senderNonce;
        /**
         * Null until the first verified reply. After that, each request echoes the CA's latest
         * senderNonce.
         */
        private byte[] recipNonce;
        /**
         * A non-null secret selects password-based MAC protection. A null secret selects signature
         * protection, which needs both key and cert.
         */
        char[] secret;
        byte[] senderKid;
        AsymmetricKeyParameter key;
        X509CertificateHolder cert;

        CaTransaction(String caAddr, int caPort, GeneralName sender) throws RSKSWException {
            this.url = "http://" + caAddr + ":" + caPort + "/";
            this.sender = sender;
            this.transactionId = new KSRand().getRand(16);
        }

        /** ir/kur 로 keys 의 공개키 인증서를 받고 certConf 로 확인한다. */
        X509CertificateHolder requestCert(int type, int replyType, AsymmetricCipherKeyPair keys) throws RSKSWException {
            CertificateRequestMessage request;
            try {
                // certReqId 0 is used here, checked in the reply, and repeated in certConf, so all
                // three must stay equal.
                CertificateRequestMessageBuilder builder = new CertificateRequestMessageBuilder(BigInteger.ZERO)
                        .setPublicKey(SubjectPublicKeyInfoFactory.createSubjectPublicKeyInfo(keys.getPublic()))
                        .setProofOfPossessionSigningKeySigner(signer(keys.getPrivate()));
                // POP 서명 입력의 인증: PBM 이면 같은 secret 의 publicKeyMAC, 서명이면 sender
                request = (secret != null ? builder.setAuthInfoPKMAC(pkmac(), secret) : builder.setAuthInfoSender(sender))
                        .build();
            } catch (Exception e) {
                throw new RSKSWException(RSKSWException.RSKSW_ERR_CMP_PUBKEYENCODE_FAIL);
            }
            PKIBody reply = send(new PKIBody(type, new CertReqMessages(request.toASN1Structure())));
            if (reply.getType() != replyType) {
                throw new RSKSWException(RSKSWException.RSKSW_ERR_CMP_INVALID_TYPE);
            }
            CertResponse[] responses = CertRepMessage.getInstance(reply.getContent()).getResponse();
            // Exactly one response, carrying certReqId 0, is accepted.
            if (responses.length != 1 || !responses[0].getCertReqId().hasValue(0)) {
                throw new RSKSWException(RSKSWException.RSKSW_ERR_CMP_INVALID_CERTREQID);
            }
            X509CertificateHolder issued;
            try {
                issued = new X509CertificateHolder(new CertificateResponse(responses[0]).getCertificate().getX509v3PKCert());
            } catch (Exception e) {
                // A response from which no certificate can be extracted is reported as a status
                // error.
                throw new RSKSWException(RSKSWException.RSKSW_ERR_CMP_INVALID_STATUS);
            }
            // A status above grantedWithMods fails. The issued public key must also equal the
            // requested one, so a certificate for any other key is rejected before it is stored.
            if (responses[0].getStatus().getStatus().intValue() > PKIStatus.GRANTED_WITH_MODS
                    || !issued.getSubjectPublicKeyInfo().equals(request.getCertTemplate().getPublicKey())) {
                throw new RSKSWException(RSKSWException.RSKSW_ERR_CMP_INVALID_STATUS);
            }
            CertificateConfirmationContent confirm;
            try {
                // Accepts the issued certificate under request ID 0, hashed with a digest from
                // BcDigestCalculatorProvider.
                confirm = new CertificateConfirmationContentBuilder().addAcceptedCertificate(issued, BigInteger.ZERO)
                        .build(new BcDigestCalculatorProvider());
            } catch (CMPException e) {
                throw new RSKSWException(RSKSWException.RSKSW_ERR_CMP_SIGN_FAIL);
            }
            // The CA must answer certConf with pkiConf. Anything else fails, even though the
            // certificate has already been issued.
            if (send(new PKIBody(PKIBody.TYPE_CERT_CONFIRM, confirm.toASN1Structure())).getType() != PKIBody.TYPE_CONFIRM) {
                throw new RSKSWException(RSKSWException.RSKSW_ERR_CMP_INVALID_TYPE);
            }
            return issued;
        }

        /** 보호한 요청을 보내고, 오류 메시지가 아니며 같은 트랜잭션이고 보호가 맞는 응답의 body 를 돌려준다. */
        PKIBody send(PKIBody body) throws RSKSWException {
            // Each request gets a new nonce that overwrites the previous one, so a reply is
            // checked only against the latest request.
            senderNonce = new KSRand().getRand(16);
            ProtectedPKIMessageBuilder builder = new ProtectedPKIMessageBuilder(sender, NULL_DN)
                    .setMessageTime(new Date()).setTransactionID(transactionId).setSenderNonce(senderNonce).setBody(body);
            // The first request carries no recipNonce. Later ones echo the CA's last senderNonce.
            if (recipNonce != null) {
                builder.setRecipNonce(recipNonce);
            }
            byte[] request;
            try {
                // With the MAC, the senderKID names the shared secret. Otherwise the stored
                // certificate travels in extraCerts so the CA can check the signature.
                ProtectedPKIMessage message = secret != null
                        ? builder.setSenderKID(senderKid).build(pkmac().build(secret))
                        : builder.addCMPCertificate(cert).build(signer(key));
                request = message.toASN1Structure().getEncoded();
            } catch (Exception e) {
                throw new RSKSWException(RSKSWException.RSKSW_ERR_CMP_SIGN_FAIL);
            }
            GeneralPKIMessage reply = post(request);
            PKIHeader header = reply.getHeader();
            // An error body is checked before the nonces and protection, so a CA error is reported
            // as RSKSW_ERR_CMP_PKIERROR even from an unprotected reply. Only the first status
            // string is logged.
            if (reply.getBody().getType() == PKIBody.TYPE_ERROR) {
                PKIFreeText text = ErrorMsgContent.getInstance(reply.getBody().getContent()).getPKIStatusInfo().getStatusString();
                LogUtil.e(TAG, "CA error: " + (text == null ? "" : text.getStringAtUTF8(0).getString()));
                throw new RSKSWException(RSKSWException.RSKSW_ERR_CMP_PKIERROR);
            }
            // The reply must carry this transaction's ID and echo the senderNonce just sent.
            if (!Arrays.equals(transactionId, octets(header.getTransactionID()))
                    || !Arrays.equals(senderNonce, octets(header.getRecipNonce()))) {
                throw new RSKSWException(RSKSWException.RSKSW_ERR_CMP_CLNTNONCE_MISMATCH);
            }
            // An unprotected reply is rejected outright.
            if (!reply.hasProtection() || !verified(new ProtectedPKIMessage(reply))) {
                throw new RSKSWException(RSKSWException.RSKSW_ERR_CMP_SIGN_FAILED);
            }
            // Stored only after every check passes, so a rejected reply never changes the next
            // request's recipNonce.
            recipNonce = octets(header.getSenderNonce());
            return reply.getBody();
        }

        /** PBM 이면 같은 secret, 서명이면 extraCerts 의 CA 인증서 (내 인증서를 서명한 것) 로 확인한다. */
        private boolean verified(ProtectedPKIMessage reply) {
            try {
                if (secret != null) {
                    // A MAC-protected transaction accepts only MAC-protected replies that verify
                    // with the same secret.
                    return reply.hasPasswordBasedMacProtection() && reply.verify(pkmac(), secret);
                }
                X509CertificateHolder[] certs = reply.getCertificates();
                // A signed transaction refuses MAC-protected replies and needs at least one
                // extraCert.
                if (reply.hasPasswordBasedMacProtection() || certs.length == 0) {
                    return false;
                }
                ContentVerifierProvider ca = new BcRSAContentVerifierProviderBuilder(
                        new DefaultDigestAlgorithmIdentifierFinder()).build(certs[0]);
                // certs[0] is taken as the CA. It must have signed both the stored certificate and
                // the reply, so a reply signed by an unrelated key fails.
                return cert.isSignatureValid(ca) && reply.verify(ca);
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage());
                return false;
            }
        }

        private GeneralPKIMessage post(byte[] request) throws RSKSWException {
            HttpURLConnection conn;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(CMP_TIMEOUT);
                conn.setReadTimeout(CMP_TIMEOUT);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", CMP_CONTENT_TYPE);
                // Connecting as a separate step lets connection failures report
                // RSKSW_ERR_CMP_CONNECT_FAIL, distinct from send and receive errors.
                conn.connect();
            } catch (IOException e) {
                LogUtil.e(TAG, e.getMessage());
                throw new RSKSWException(RSKSWException.RSKSW_ERR_CMP_CONNECT_FAIL);
            }
            try {
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(request);
                } catch (IOException e) {
                    throw new RSKSWException(RSKSWException.RSKSW_ERR_CMP_SEND_FAIL);
                }
                // getInputStream throws IOException for an HTTP error status. That becomes
                // RSKSW_ERR_CMP_RECV_FAIL, the same as a read failure or an unparsable reply.
                try (InputStream in = conn.getInputStream()) {
                    ByteArrayOutputStream reply = new ByteArrayOutputStream();
                    byte[] buf = new byte[4096];
                    // Reads until read returns -1 at the end of the stream. The buffer is never
                    // empty, so read does not return 0.
                    for (int n; (n = in.read(buf)) > 0; ) {
                        reply.write(buf, 0, n);
                    }
                    return new GeneralPKIMessage(reply.toByteArray());
                } catch (IOException | RuntimeException e) {
                    throw new RSKSWException(RSKSWException.RSKSW_ERR_CMP_RECV_FAIL);
                }
            } finally {
                // Runs after success and after every failure that happens past connect.
                conn.disconnect();
            }
        }
    }
}
