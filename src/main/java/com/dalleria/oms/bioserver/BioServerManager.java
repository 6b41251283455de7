/*
 * Sends pattern-server commands as JSON POSTs: each public method names a command and its string
 * fields, body builds the JSON object, and post starts an HttpRequestThread on the shared TOPS
 * address. Every request carries its own copy of this manager, holding the result handler and
 * operation type current at send time, and BioServerMessageHandler receives that copy. onResult
 * then posts the reply bundle to that handler with the operation type as the message code.
 * SetTopsUrl must be called before any command, as the address is static and shared by every
 * instance.
 */
package com.dalleria.oms.bioserver;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalleria.common.logger.OnePassLogger;
import com.priretec.lockmodule.util.HttpRequestThread;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client of the pattern (TOPS/bio) server: each command is one JSON POST to the TOPS address;
 * BioServerMessageHandler turns the reply into a result bundle for the result handler.
 */
public class BioServerManager {

    private static final String TAG = "BioServerManager";
    private static String topsUrl = null;

    private final Context context;
    private Handler resultHandler;
    /**
     * Set only on the per-request copies made by post; onResult reads it as the message code.
     */
    private int operateType;

    public BioServerManager(Context context) {
        this.context = context;
    }

    public static void SetTopsUrl(String url) {
        topsUrl = url;
    }

    public static String GetTopsUrl() {
        return topsUrl;
    }

    public void setResultHandler(Handler handler) {
        this.resultHandler = handler;
    }

    public void regist(String aaid, String userId, String userName, String authRequestData, int operateType) {
        send("regist", operateType, "aaid", aaid, "userId", userId, "userName", userName, "authRequestData", authRequestData);
    }

    public void authenticate(String aaid, String userId, String userName, String authRequestData, String authUpdateData, int operateType) {
        send("auth", operateType, "aaid", aaid, "userId", userId, "userName", userName,
                "authRequestData", authRequestData, "authUpdateData", authUpdateData);
    }

    public void deregist(String aaid, String[] authRequestData, String transactionId, int operateType) {
        JSONObject body = body("dereg", "aaid", aaid, "transactionId", transactionId);
        try {
            // The data items go as a JSON array rather than a string. If this put fails, the body
            // is still posted without them.
            body.put("authRequestData", new JSONArray(java.util.Arrays.asList(authRequestData)));
        } catch (JSONException e) {
            OnePassLogger.e(TAG, "deregist", e.getMessage());
        }
        post(body, operateType);
    }

    public void change(String aaid, String userId, String userName, String subject, String authRequestData,
                       String authUpdateData, String transactionId, int operateType) {
        send("change", operateType, "aaid", aaid, "userId", userId, "userName", userName, "subject", subject,
                "authRequestData", authRequestData, "authUpdateData", authUpdateData, "transactionId", transactionId);
    }

    public void changeVerify(String aaid, String userId, String userName, String subject, String authRequestData,
                             String transactionId, String authUpdateData, int operateType) {
        send("changeVerify", operateType, "aaid", aaid, "userId", userId, "userName", userName, "subject", subject,
                "authRequestData", authRequestData, "transactionId", transactionId, "authUpdateData", authUpdateData);
    }

    public void checkLockStatus(String aaid, String userId, String userName, String subject, int operateType) {
        send("lockStatus", operateType, "aaid", aaid, "userId", userId, "userName", userName, "subject", subject);
    }

    public void changeConfirm(String transactionId, int operateType) {
        send("changeConfirm", operateType, "transactionId", transactionId);
    }

    private void send(String command, int operateType, String... pairs) {
        post(body(command, pairs), operateType);
    }

    private JSONObject body(String command, String... pairs) {
        JSONObject body = new JSONObject();
        try {
            body.put("command", command);
            // Fields are name and value pairs in turn. An odd last name has no value and is
            // dropped, and a null value leaves its name out of the JSON.
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                body.put(pairs[i], pairs[i + 1]);
            }
        } catch (JSONException e) {
            OnePassLogger.e(TAG, "body", e.getMessage());
        }
        return body;
    }

    private void post(JSONObject body, int operateType) {
        // A copy, rather than this instance, travels with the request, so a later command sent
        // with another operation type or handler does not change where this reply goes.
        BioServerManager request = new BioServerManager(context);
        request.resultHandler = resultHandler;
        request.operateType = operateType;
        new HttpRequestThread(topsUrl, body.toString(), context, body.optString("command"),
                new BioServerMessageHandler(request)).start();
    }

    /** The reply of a command (resultCode / resultMsg / resultData) goes to the result handler. */
    void onResult(Bundle bundle) {
        if (resultHandler == null) {
            OnePassLogger.w(TAG, "onResult", "no result handler");
            return;
        }
        // The operation type given to the command becomes Message.what, so one handler can tell
        // replies of different commands apart.
        Message msg = resultHandler.obtainMessage(operateType);
        msg.setData(bundle);
        resultHandler.sendMessage(msg);
    }
}
