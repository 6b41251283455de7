package com.dalleria.wellavik.onepass.biocertmanager;

import android.content.Context;

import com.dalleria.common.context.data.AdditionalIssueInfoContext;
import com.priretec.fido.uaf.util.Base64URLHelper;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;

/**
 * The certificate manager of one issue type: it makes the key pair to certify (RSA 2048), gives
 * the SHA-256 hash of its public key for the issue request, keeps the issue data and the old
 * certificate of an update, and issues as OPBioCertManager does.
 */
public class OPCertManagerHelper extends OPBioCertManager {

    private static OPCertManagerHelper instance;

    private String issueType;
    private AdditionalIssueInfoContext issueInfo;
    private KeyPair keyPair;
    private byte[] certificate;
    private byte[] oldTokenData;
    private byte[] oldCertificate;
    private byte[] oldEncPrivateKey;
    private String oldTokenKey;

    public OPCertManagerHelper(Context context) {
        super(context);
    }

    /** The manager of an issue type; the same one while the type stays. */
    public static synchronized OPCertManagerHelper getInstance(String issueType, Context context) {
        if (instance == null || (issueType != null && !issueType.equals(instance.issueType))) {
            instance = new OPCertManagerHelper(context.getApplicationContext());
            instance.issueType = issueType;
        }
        return instance;
    }

    public void setIssueInfo(AdditionalIssueInfoContext issueInfo) {
        this.issueInfo = issueInfo;
    }

    public void generateKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            keyPair = generator.generateKeyPair();
        } catch (Exception e) {
            keyPair = null;
        }
    }

    /** base64url SHA-256 of the public key (X.509 SubjectPublicKeyInfo), or null before a key pair. */
    public String getPublicKeyHASH() {
        if (keyPair == null) return null;
        try {
            return Base64URLHelper.encodeToString(MessageDigest.getInstance("SHA-256").digest(keyPair.getPublic().getEncoded()));
        } catch (Exception e) {
            return null;
        }
    }

    /** The issued certificate, or null (none is issued here). */
    public byte[] getCertificate() {
        return certificate;
    }

    public void setOldTokenData(byte[] oldTokenData) {
        this.oldTokenData = oldTokenData;
    }

    public void setOldCertificate(byte[] oldCertificate) {
        this.oldCertificate = oldCertificate;
    }

    public void setOldEncPrivateKey(byte[] oldEncPrivateKey) {
        this.oldEncPrivateKey = oldEncPrivateKey;
    }

    public void setOldTokenKey(String oldTokenKey) {
        this.oldTokenKey = oldTokenKey;
    }
}
