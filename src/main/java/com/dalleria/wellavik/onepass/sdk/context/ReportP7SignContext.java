/*
 * Gathers the outcome of a PKCS#7 signing job for the server: transaction id, result code and
 * message, and the signed output as a single value, a list or per-item multi-sign results.
 */
package com.dalleria.wellavik.onepass.sdk.context;

import com.dalleria.common.context.data.ResponseMultiSignDataContext;
import com.google.gson.Gson;

/**
 * The result of a PKCS#7 signing job for the server.
 */
public class ReportP7SignContext {

    private static final Gson GSON = new Gson();

    private String trId;
    private String resultCode;
    private String resultMessage;
    private String signedData;
    /**
     * Each signed-data field is optional; Gson omits those left null, so the server sees only the
     * shapes that were set.
     */
    private String[] signedDataList;
    private ResponseMultiSignDataContext[] multiSignedData;

    public void setTrId(String trId) {
        this.trId = trId;
    }

    /**
     * The result code is a String here, unlike FailAuthContext's int, so it is omitted when never
     * set.
     */
    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultMessage(String resultMessage) {
        this.resultMessage = resultMessage;
    }

    public void setSignedData(String signedData) {
        this.signedData = signedData;
    }

    public void setSignedDataList(String[] signedDataList) {
        this.signedDataList = signedDataList;
    }

    public void setMultiSignedData(ResponseMultiSignDataContext[] multiSignedData) {
        this.multiSignedData = multiSignedData;
    }

    /**
     * The ResponseMultiSignDataContext items are serialized by Gson from their own fields.
     */
    public String toJSON() {
        return GSON.toJson(this);
    }
}
