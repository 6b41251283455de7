/*
 * Data filled only by Gson through fromJSON; fields have no setters, so a key absent from the JSON
 * leaves its getter returning null.
 */
package com.dalleria.common.context.data;

import com.google.gson.Gson;

/**
 * A certificate a job names: its authenticator, token serial, issue type and certificate.
 */
public class AdditionalCertInfoContext {

    private static final Gson GSON = new Gson();

    private String aaid;
    private String tokenSN;
    private String issueType;
    private String certificate;

    public String getAaid() {
        return aaid;
    }

    public String getTokenSN() {
        return tokenSN;
    }

    public String getIssueType() {
        return issueType;
    }

    public String getCertificate() {
        return certificate;
    }

    /**
     * Gson returns null rather than an object for null or empty input.
     */
    public static AdditionalCertInfoContext fromJSON(String json) {
        return GSON.fromJson(json, AdditionalCertInfoContext.class);
    }
}
