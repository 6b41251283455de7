/*
 * Holds one item of a multi-signature job as parsed from server JSON, and gives the signer its
 * parts, turning the transaction data and the request time into bytes.
 */
package com.dalleria.wellavik.onepass.sdk.context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.priretec.fido.uaf.util.Base64URLHelper;

/**
 * One data of a multi-signature job: its sign type, transaction type and data, request time and id.
 */
public class MultiSignDataContext {

    private static final Gson GSON = new Gson();

    private String signType;
    private String tranType;
    private String tranData;
    private String signReqDt;
    private String signReqId;

    public String getSignType() {
        return signType;
    }

    public String getTranType() {
        return tranType;
    }

    public String getSignReqId() {
        return signReqId;
    }

    /**
     * tranData is base64url text, so this returns the decoded raw bytes, or null when it is
     * absent.
     */
    public byte[] getTranDataToByte() {
        return tranData == null ? null : Base64URLHelper.decode(tranData);
    }

    /**
     * The request time is not decoded but taken as its UTF-8 bytes, so a 14-character ASCII value
     * gives 14 bytes.
     */
    public byte[] getSignReqDtToByte() {
        return signReqDt == null ? null : signReqDt.getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    public JsonObject toJsonObject() {
        return GSON.toJsonTree(this).getAsJsonObject();
    }
}
