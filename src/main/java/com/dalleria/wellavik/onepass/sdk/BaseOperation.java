package com.dalleria.wellavik.onepass.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.ResultReceiver;

import com.priretec.fido.uaf.metadata.CodeAccuracyDescriptor;

import org.json.JSONObject;

/**
 * What the SDK's jobs (registration, authentication, deregistration) share: the caller's
 * context, the account (service transaction id), the handler that takes the job's result and
 * the session of the job list.
 */
public class BaseOperation {

    protected Context context;
    protected String accountId;
    protected Handler handler;
    protected String operationType;
    protected String clientInfo;
    protected String customDataParam;
    protected String svcTrId;
    protected String sessionId;

    public void setContext(Context context) {
        this.context = context;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setResultHandler(Handler handler) {
        this.handler = handler;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSvcTrId(String svcTrId) {
        this.svcTrId = svcTrId;
    }

    /** The UAF client screen, started by its name (it hosts the client and the authenticators). */
    static final String UAF_CLIENT = "com.priretec.fido.client.process.UAFClientActivity";

    /** Starts the UAF client with a UAF message of the server; its result comes to the receiver. */
    static void startUafClient(Context context, String uafMessage, ResultReceiver receiver) {
        Intent intent = new Intent();
        intent.setClassName(context, UAF_CLIENT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("UAFIntentType", "UAF_OPERATION");
        intent.putExtra("message", uafMessage);
        intent.putExtra(CodeAccuracyDescriptor.decode(""), receiver);
        context.startActivity(intent);
    }

    /** A server reply; null where the exchange failed or the reply is not JSON. */
    static JSONObject reply(RaonHTTP_ResponseContainer container) {
        if (container == null || container.getStatusCode() != 200 || container.getData() == null) return null;
        try {
            return new JSONObject(container.getData());
        } catch (Exception e) {
            return null;
        }
    }

    /** The status code of a server reply (1200 OK); -1 where there is no reply. */
    static int replyCode(RaonHTTP_ResponseContainer container) {
        JSONObject reply = reply(container);
        return reply == null ? -1 : reply.optInt("statusCode", -1);
    }

    /** The message of a server reply, else the message of the failed exchange. */
    static String replyMessage(RaonHTTP_ResponseContainer container) {
        try {
            return new JSONObject(container.getData()).optString("message", null);
        } catch (Exception e) {
            return container == null ? null : container.getMessage();
        }
    }
}
