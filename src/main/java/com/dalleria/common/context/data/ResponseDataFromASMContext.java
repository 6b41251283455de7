/*
 * Holds the fields fromJSON parses with Gson; the getters hand out the parsed arrays themselves,
 * so a caller changing an array changes this object.
 */
package com.dalleria.common.context.data;

import com.google.gson.Gson;

/**
 * What the ASM returns beside the UAF message: signatures, certificates, a new custom challenge.
 */
public class ResponseDataFromASMContext {

    private static final Gson GSON = new Gson();

    private String newcustomchallenge;
    private String p7SignedData;
    private String[] p7SignedDataList;
    private ResponseMultiSignDataContext[] multiSignedData;
    /**
     * Gson reads byte[] from a JSON array of numbers in -128..127, not from a Base64 string.
     */
    private byte[] privateCertificate;
    private byte[] privateSequencePubkeyInfo;

    public String getNewcustomchallenge() {
        return newcustomchallenge;
    }

    public String getP7SignedData() {
        return p7SignedData;
    }

    public String[] getP7SignedDataList() {
        return p7SignedDataList;
    }

    public ResponseMultiSignDataContext[] getMultiSignedData() {
        return multiSignedData;
    }

    public byte[] getPrivateCertificate() {
        return privateCertificate;
    }

    public byte[] getPrivateSequencePubkeyInfo() {
        return privateSequencePubkeyInfo;
    }

    /**
     * Null or empty input yields null rather than an object.
     */
    public static ResponseDataFromASMContext fromJSON(String json) {
        return GSON.fromJson(json, ResponseDataFromASMContext.class);
    }
}
