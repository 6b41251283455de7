/*
 * Gathers, all as strings, the issue type, the issuer's codes, the reference number, the evid and
 * the public-key hash of a certificate issue, and gives them as a Gson tree.
 */
package com.dalleria.wellavik.onepass.sdk.context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * What a certificate issue needs: the issuer's codes and the key's hash.
 */
public class IssueInfoContext {

    private static final Gson GSON = new Gson();

    private String issueType;
    private String authCode;
    private String caCode;
    private String refNumber;
    private String rlAddress;
    private String rlCode;
    private String evid;
    /**
     * OPCertManagerHelper.getPublicKeyHASH gives a value of this form, the base64url SHA-256 of
     * the public key; it gives null before a key pair exists, and a null here drops the field from
     * the tree.
     */
    private String pukHash;

    public void setIssueType(String issueType) {
        this.issueType = issueType;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public void setCaCode(String caCode) {
        this.caCode = caCode;
    }

    public void setRefNumber(String refNumber) {
        this.refNumber = refNumber;
    }

    public void setRlAddress(String rlAddress) {
        this.rlAddress = rlAddress;
    }

    public void setRlCode(String rlCode) {
        this.rlCode = rlCode;
    }

    public void setEvid(String evid) {
        this.evid = evid;
    }

    public void setPukHash(String pukHash) {
        this.pukHash = pukHash;
    }

    /**
     * The tree can be nested as-is, as IssueCertContext does when it serializes this object as its
     * field.
     */
    public JsonObject getObject() {
        return GSON.toJsonTree(this).getAsJsonObject();
    }
}
