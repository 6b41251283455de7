package com.dalleria.common.logger;

import android.content.Context;

import org.json.JSONObject;

/**
 * The SDK's log settings and its log upload. The server's job list says whether the log is to be
 * sent and whether the user is asked first ("logger": {"sendLog", "confirm"}); the SDK keeps no
 * log file here (OnePassLogger writes to the system log), so there is nothing to upload and the
 * upload reports that it sent nothing.
 */
public class OPLoggerManager {

    /** Told when a log upload is over. */
    public interface SendCallback {
        void onComplete(boolean succeeded);
    }

    private static OPLoggerManager instance;
    private static boolean writableLog = false;

    private boolean sendLog = false;
    private boolean confirmDialog = false;
    private boolean logSendSucceed = false;
    private String deviceId;
    private String moduleName;
    private String serviceUrl;
    private String appName;

    public static synchronized OPLoggerManager getInstance(String name) {
        if (instance == null) instance = new OPLoggerManager();
        return instance;
    }

    public static OPLoggerManager getInstance(Context context, String name) {
        return getInstance(name);
    }

    public static void SetIsWritableLog(boolean writable) {
        writableLog = writable;
    }

    public static boolean GetIsWritableLog() {
        return writableLog;
    }

    public static boolean GetIsCollectLog() {
        return writableLog && instance != null && instance.sendLog;
    }

    /** The log settings of the server's job list. */
    public void initLoggerWithServer(JSONObject data) {
        JSONObject config = data == null ? null : data.optJSONObject("logger");
        sendLog = config != null && config.optBoolean("sendLog", false);
        confirmDialog = config != null && config.optBoolean("confirm", false);
    }

    public boolean getIsSendLog() {
        return sendLog;
    }

    public boolean getIsConfirmDialog() {
        return confirmDialog;
    }

    public boolean getIsFileExist() {
        return false;
    }

    public boolean isLogSendSucceed() {
        return logSendSucceed;
    }

    public String getSendMode() {
        return serviceUrl == null ? "" : "server";
    }

    public String getAgreeMsg() {
        return "Send the OnePass log to the service?";
    }

    public String getPositiveString() {
        return "OK";
    }

    public String getNegativeString() {
        return "Cancel";
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public void setSendSvcInfo(String serviceUrl, String appName) {
        this.serviceUrl = serviceUrl;
        this.appName = appName;
    }

    /** Sends the log file to the service: there is none, so nothing is sent. */
    public void sendLogFileWhihServer(SendCallback callback) {
        logSendSucceed = false;
        sendLog = false;
        if (callback != null) callback.onComplete(false);
    }

    public void release() {
        sendLog = false;
        confirmDialog = false;
        logSendSucceed = false;
    }
}
