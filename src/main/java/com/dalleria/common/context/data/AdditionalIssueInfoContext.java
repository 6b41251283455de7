/*
 * Read-only issue data whose fields are set only by Gson reflection when an enclosing object is
 * parsed; getters return null for keys the JSON lacks.
 */
package com.dalleria.common.context.data;

import com.google.gson.Gson;

/**
 * What a job gives for a certificate issue: issue type, issuer codes, the certificate and the secure token.
 */
public class AdditionalIssueInfoContext {

    private static final Gson GSON = new Gson();

    private String issueType;
    private String authCode;
    private String caCode;
    private String refNumber;
    private String rlAddress;
    private String rlCode;
    private String secureToken;
    /**
     * A nested JSON object read with the same field-name rules; null when its key is absent.
     */
    private AdditionalCertInfoContext certInfo;

    public String getIssueType() {
        return issueType;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getCaCode() {
        return caCode;
    }

    public String getRefNumber() {
        return refNumber;
    }

    public String getRlAddress() {
        return rlAddress;
    }

    public String getRlCode() {
        return rlCode;
    }

    public String getSecureToken() {
        return secureToken;
    }

    public AdditionalCertInfoContext getCertInfo() {
        return certInfo;
    }
}
