/*
 * Keeps process-wide static values for the upload chain: user and device ids, app and origin
 * values, access tokens per service, and a builder for the JSON body made from card and log data.
 * The user and device ids start as random UUIDs created when the class loads, so they differ on
 * every process start unless the setters replace them. appId and originCode both start from the
 * same build constant.
 */
package com.dalvebex.reader;

import com.dalvebex.reader.model.IdDataDto;
import com.dalvebex.reader.model.LogDataDto;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Values shared by the upload chain: ids, tokens and the info.json builder.
 */
public class DataManager {
    private static String userId = UUID.randomUUID().toString();
    private static String deviceId = UUID.randomUUID().toString();
    private static String appId = BuildConfig.TARGET_NAME;
    private static String idType = "korId";
    private static String appType = "android";
    private static String originCode = BuildConfig.TARGET_NAME;
    private static String dataKey = "";
    private static String savePath = "";
    /**
     * Tokens keyed by service name. Setting a token for a service that already has one replaces
     * it, and getAccessToken reads only the token stored under ocr.
     */
    private static final Map<String, String> accessTokens = new HashMap<>();
    private static String sha256AccessToken;

    public static String getUserId() { return userId; }
    public static void setUserId(String value) { userId = value; }
    public static String getDeviceId() { return deviceId; }
    public static void setDeviceId(String value) { deviceId = value; }
    public static String getAppId() { return appId; }
    public static String getIdType() { return idType; }
    public static String getAppType() { return appType; }
    public static String getOriginCode() { return originCode; }
    public static String getDataKey() { return dataKey; }
    public static String getSavePath() { return savePath; }

    /** A fresh random number for each request. */
    public static String getRandom() {
        // Uses a new SecureRandom on each call. nextInt(Integer.MAX_VALUE) gives 0 up to
        // 2147483646, so the string is never negative and has at most ten digits.
        return String.valueOf(new SecureRandom().nextInt(Integer.MAX_VALUE));
    }

    public static void setAccessToken(String service, String token) { accessTokens.put(service, token); }
    /** The token of the OCR server. */
    public static String getAccessToken() { return accessTokens.get("ocr"); }
    public static void setSha256AccessToken(String token) { sha256AccessToken = token; }
    public static String getSha256AccessToken() { return sha256AccessToken; }

    /** info.json: {"idData":{...}, "logData":{...}} in UTF-8; empty fields are left out. */
    public static byte[] generateResultToJson(IdDataDto id, LogDataDto log) {
        JSONObject json = new JSONObject();
        try {
            JSONObject idData = new JSONObject();
            // putOpt skips null values, so a field left unset in IdDataDto does not appear at all,
            // rather than appearing as null. An empty string is still written.
            idData.putOpt("idType", id.idType);
            idData.putOpt("idName", id.idName);
            idData.putOpt("idNumber", id.idNumber);
            idData.putOpt("idIssuedDate", id.idIssuedDate);
            idData.putOpt("idIssueRegion", id.idIssueRegion);
            idData.putOpt("idOverSeas", id.idOverSeas);
            idData.putOpt("idLicenseNumber", id.idLicenseNumber);
            idData.putOpt("idSerialNo", id.idSerialNo);
            JSONObject logData = new JSONObject();
            // Written with put, so the log part always asks for both keys rather than skipping
            // them like the card fields.
            logData.put("version", log.version);
            logData.put("timestamp", log.timestamp);
            json.put("idData", idData);
            json.put("logData", logData);
        } catch (JSONException e) {
            // Any JSON error yields null instead of a partial body, so callers must handle a null
            // result.
            return null;
        }
        // Returns the UTF-8 bytes of compact JSON with no whitespace. For example, a card with
        // only idType set gives an idData object holding that one key.
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }
}
