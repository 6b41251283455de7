/*
 * Keeps the SDK's session values in static fields behind static getters and setters, so every
 * caller in the process reads whatever the last setter stored. Each setter keeps the value or
 * reference it is given, and nothing here resets the fields. Flow values passed between steps
 * (transaction id, auth request and code, user token, current authenticator list, status, sign
 * data, extra bundle) sit beside UI settings (fonts, app name, UI helper) and limits (session
 * timeout, retries, timeout). Several accessors log the value they handle, but the auth code and
 * user token are logged as "***" when non-null and as null otherwise. Fields without a default
 * read as null, false or 0 until set.
 */
package com.dalleria.wellavik.onepass.sdk.data;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;

import com.dalleria.common.context.data.AdditionalInfoContext;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.wellavik.onepass.sdk.callback.IOnePassAsmListUIHelper;
import com.dalleria.wellavik.onepass.sdk.common.RaonUtil;
import com.dalleria.wellavik.onepass.sdk.structs.AuthenticatorList;
import com.dalleria.wellavik.onepass.sdk.structs.CommonInfo;

import java.util.HashMap;
import java.util.Map;

public class OPDataManager {

    private static final String TAG = "OPDataManager";

    /**
     * The raw request text; its setter and getter log it unmasked, unlike authCode and userToken.
     */
    private static String authRequest;
    private static String userToken;
    private static AuthenticatorList currentInfo;
    /**
     * Starts at 1 until setStatus runs, and getStatus logs the value on every read.
     */
    private static int status = 1;
    private static String appName;
    private static int sessionTimeout;

    private static Typeface fontBold;
    private static Typeface fontRegular;

    private static byte[] signData;
    private static Map<String, Object> intValues;

    private static int errorCode;

    private static String transactionId;
    private static String deviceName;

    private static String CHARSET = "UTF-8";

    /**
     * Asks RaonUtil on each call; nothing here caches the id.
     */
    public static String getDeviceId(Context context) {
        return RaonUtil.getDeviceID(context);
    }

    private static AdditionalInfoContext additionalInfo;
    private static Bundle extraBundle;
    private static boolean busy;
    private static String userName;
    private static String[] pathList;
    private static boolean hasUpdate;
    /**
     * These defaults hold until their setters run: autoClose true, version 1, maxRetry 10, timeout
     * 30 and loggedIn false.
     */
    private static boolean autoClose = true;
    private static int version = 1;

    private static int maxRetry = 10;
    private static int timeout = 30;
    private static boolean loggedIn = false;
    private static String[] keys;

    private static String[] itemList;

    private static IOnePassAsmListUIHelper uiHelper;

    private static String authCode;

    private static String serviceId;

    public static String getAuthCode() {
        // Logs "***" in place of a non-null code, so the code itself does not reach the log, then
        // returns the stored value unchanged.
        OnePassLogger.i(TAG, CommonInfo.decode(""), CommonInfo.decode("") + (authCode == null ? null : "***"));
        return authCode;
    }

    public static void setAuthCode(String authCode) {
        // Only the mask is logged here too, and the field is replaced even when the new value is
        // null.
        OnePassLogger.d(TAG, CommonInfo.decode(""), CommonInfo.decode(""));
        OnePassLogger.i(TAG, CommonInfo.decode(""), CommonInfo.decode("") + (authCode == null ? null : "***"));
        OPDataManager.authCode = authCode;
        OnePassLogger.d(TAG, CommonInfo.decode(""), CommonInfo.decode(""));
    }

    public static void setTransactionId(String transax) {
        OnePassLogger.i(TAG, CommonInfo.decode(""), CommonInfo.decode("") + transax);
        transactionId = transax;
        OnePassLogger.d(TAG, CommonInfo.decode(""), CommonInfo.decode(""));
    }

    public static String getTransactionId() {
        OnePassLogger.i(TAG, CommonInfo.decode(""), CommonInfo.decode("") + transactionId);
        return transactionId;
    }

    public static String getDeviceName() {
        return deviceName;
    }

    public static void setDeviceName(String deviceName) {
        OnePassLogger.d(TAG, CommonInfo.decode(""), CommonInfo.decode(""));
        OnePassLogger.i(TAG, CommonInfo.decode(""), CommonInfo.decode("") + deviceName);
        OPDataManager.deviceName = deviceName;
        OnePassLogger.d(TAG, CommonInfo.decode(""), CommonInfo.decode(""));
    }

    public static void setAuthRequest(String authRequest) {
        OnePassLogger.d(TAG, CommonInfo.decode(""), CommonInfo.decode(""));
        OnePassLogger.i(TAG, CommonInfo.decode(""), CommonInfo.decode("") + authRequest);
        OPDataManager.authRequest = authRequest;
        OnePassLogger.d(TAG, CommonInfo.decode(""), CommonInfo.decode(""));
    }

    public static void setUserToken(String userToken) {
        OnePassLogger.d(TAG, CommonInfo.decode(""), CommonInfo.decode(""));
        OnePassLogger.i(TAG, CommonInfo.decode(""), CommonInfo.decode("") + (userToken == null ? null : "***"));
        OPDataManager.userToken = userToken;
        OnePassLogger.d(TAG, CommonInfo.decode(""), CommonInfo.decode(""));
    }

    public static String getAuthRequest() {
        OnePassLogger.i(TAG, CommonInfo.decode(""), CommonInfo.decode("") + authRequest);
        return authRequest;
    }

    public static String getUserToken() {
        OnePassLogger.i(TAG, CommonInfo.decode(""), CommonInfo.decode("") + (userToken == null ? null : "***"));
        return userToken;
    }

    public static AuthenticatorList getCurrentInfo() {
        return currentInfo;
    }

    public static void setCurrentInfo(AuthenticatorList cmi) {
        OnePassLogger.d(TAG, CommonInfo.decode(""), CommonInfo.decode(""));
        OnePassLogger.i(TAG, CommonInfo.decode(""), CommonInfo.decode("") + cmi);
        // Keeps the list reference, so entries later added to that list through addEntry are seen
        // by getCurrentInfo callers.
        currentInfo = cmi;
        OnePassLogger.d(TAG, CommonInfo.decode(""), CommonInfo.decode(""));
    }

    public static void setStatus(int sts) {
        OnePassLogger.d(TAG, CommonInfo.decode(""), CommonInfo.decode(""));
        OnePassLogger.i(TAG, CommonInfo.decode(""), CommonInfo.decode("") + sts);
        status = sts;
        OnePassLogger.d(TAG, CommonInfo.decode(""), CommonInfo.decode(""));
    }

    public static int getStatus() {
        OnePassLogger.i(TAG, CommonInfo.decode(""), CommonInfo.decode("") + status);
        return status;
    }

    public static String getAppName(Context context) {
        // With no name set, the app name comes from a string resource looked up through
        // RaonUtil.getResourceID. That fallback is not stored, so each call repeats the lookup
        // until setAppName runs.
        if(appName == null) {
            return context.getString(RaonUtil.getResourceID(CommonInfo.decode(""), CommonInfo.decode(""), context));
        } else {
            return appName;
        }
    }

    public static void setAppName(String name) {
        OnePassLogger.d(TAG, CommonInfo.decode(""), CommonInfo.decode(""));
        OnePassLogger.i(TAG, CommonInfo.decode(""), CommonInfo.decode("") + name);
        appName = name;
        OnePassLogger.d(TAG, CommonInfo.decode(""), CommonInfo.decode(""));
    }

    public static int getSessionTimeout(Context context) {
        // Any value of 0 or below reads as 0. For example, after setSessionTimeout(-5) this
        // returns 0, and after setSessionTimeout(120) it returns 120. The context argument is not
        // read.
        if (sessionTimeout > 0) {
            return sessionTimeout;
        }
        return 0;
    }

    public static void setSessionTimeout(int timeout) {
        OnePassLogger.d(TAG, CommonInfo.decode(""), CommonInfo.decode(""));
        OnePassLogger.i(TAG, CommonInfo.decode(""), CommonInfo.decode("") + String.valueOf(timeout));
        // The value is stored without bounds; the clamp to 0 happens only in the getter.
        sessionTimeout = timeout;
    }

    public static void setFontBold(Typeface font){
        fontBold = font;
    }

    public static void setFontRegular(Typeface font){
        fontRegular = font;
    }

    public static Typeface getFontBold(){
        return fontBold;
    }

    public static Typeface getFontRegular(){
        return fontRegular;
    }

    public static void setSignData(byte[] signData) {
        // Keeps the caller's array itself, so later changes to that array show up through
        // getSignData.
        OPDataManager.signData = signData;
    }

    public static byte[] getSignData(){
        return signData;
    }

    public static void putIntValue(String key, int value) {
        // The map is made on first put, which lets getIntValue tell "nothing stored yet" apart
        // from "key missing".
        if(intValues == null) {
            intValues = new HashMap<String, Object>();
        }
        intValues.put(key, value);
    }

    public static int getIntValue(String key) {
        // Returns -1 before any putIntValue and -2 for a key never put. For example, after
        // putIntValue("retry", 3), getIntValue("retry") is 3 and getIntValue("other") is -2.
        if(intValues == null) return -1;
        if(!intValues.containsKey(key)) return -2;
        // The cast holds because putIntValue stores only boxed ints.
        return (Integer)intValues.get(key);
    }

    public static void setErrorCode(int errorCode) {
        OPDataManager.errorCode = errorCode;
    }

    public static int getErrorCode() {
        return errorCode;
    }

    public static void setAdditionalInfo(AdditionalInfoContext addInfo) {
        OPDataManager.additionalInfo = addInfo;
    }

    public static AdditionalInfoContext getAdditionalInfo() {
        return additionalInfo;
    }

    /**
     * Stores the bundle reference, not a copy of its entries.
     */
    public static void setExtraBundle(Bundle extras) {
        OPDataManager.extraBundle = extras;
    }

    public static Bundle getExtraBundle() {
        return OPDataManager.extraBundle;
    }

    public static void setBusy(boolean busy) {
        // Only a flag: nothing in this class checks it, so callers must test isBusy themselves.
        OPDataManager.busy = busy;
    }

    public static boolean isBusy() {
        return OPDataManager.busy;
    }

    public static void setUserName(String name) { OPDataManager.userName = name; }

    public static String getUserName() {
        return OPDataManager.userName;
    }

    public static String[] getPathList() {
        return pathList;
    }

    public static void setPathList(String[] pathList) {
        OPDataManager.pathList = pathList;
    }

    public static void setHasUpdate(boolean u) {
        OPDataManager.hasUpdate = u;
    }

    public static boolean isUpdateAvailable() {
        return OPDataManager.hasUpdate;
    }

    public static boolean isAutoClose(){ return OPDataManager.autoClose; }

    public static void setAutoClose(boolean autoClose){ OPDataManager.autoClose = autoClose; }

    public static void setVersion(int version) { OPDataManager.version = version; }

    public static int getVersion() { return OPDataManager.version; }

    public static void setMaxRetry(int retry) { OPDataManager.maxRetry = retry; }

    public static int getMaxRetry() { return maxRetry; }

    public static void setTimeout(int sec) { timeout = sec; }

    public static int getTimeout() { return timeout; }

    public static void setLoggedIn(boolean status) { loggedIn = status; }

    public static boolean isLoggedIn() { return loggedIn; }

    /**
     * Like pathList and itemList, the array is kept by reference.
     */
    public static void setKeys(String[] list) { keys = list; }

    public static String[] getKeys() { return keys; }

    public static String[] getItemList() {
        return itemList;
    }

    public static void setItemList(String[] itemList) {
        OPDataManager.itemList = itemList;
    }

    public static void setUiHelper(IOnePassAsmListUIHelper uiHelper) { OPDataManager.uiHelper = uiHelper; }

    public static IOnePassAsmListUIHelper getUiHelper() {
        return uiHelper;
    }

    public static void setServiceId(String serviceId) {
        OPDataManager.serviceId = serviceId;
    }

    public static String getServiceId() {
        return serviceId;
    }
}
