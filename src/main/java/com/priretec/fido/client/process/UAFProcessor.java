/*
 * Holds one UAF operation at a time in static fields. process parses the request, fixes appId and
 * the final challenge, then starts one ASM call. processResult takes the ASM's reply and either
 * continues the deregistration queue or builds the response. answer sends the response and clears
 * this state and ASMManager's. The request code carries the operation in its high bits and the
 * authenticator index in its low byte, which callASM takes out again; a new process call
 * overwrites any operation still in progress.
 */
package com.priretec.fido.client.process;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ResultReceiver;

import com.priretec.fido.client.asm.process.ASMManager;
import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.fido.uaf.application.UAFMessage;
import com.priretec.fido.uaf.exception.UAFException;
import com.priretec.fido.uaf.metadata.CodeAccuracyDescriptor;
import com.priretec.fido.uaf.protocol.AuthenticatorInfo;
import com.priretec.fido.uaf.util.Base64URLHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The UAF client's work (FIDO UAF 1.0 client): takes the server's UAF request (Reg, Auth, Dereg)
 * from the client screen's intent, picks an authenticator of the ASM that the request's policy
 * accepts, has the ASM register, sign or deregister over the final challenge, and answers the
 * caller with the UAF response through the screen's ResultReceiver. The ASM's answers come back
 * to the screen as activity results: request code 0x2000 (Reg) / 0x4000 (Auth) / 0x1000 (Dereg)
 * plus the authenticator's index.
 */
public class UAFProcessor {

    /**
     * Operation flags sit above the low byte; for example, registering index 3 uses 0x2000 | 3 =
     * 0x2003, and callASM recovers 3 with & 0xFF. Indexes must stay within 0..0xFF to keep the
     * flags apart.
     */
    static final int REQUEST_DEREGISTER = 0x1000, REQUEST_REGISTER = 0x2000, REQUEST_AUTHENTICATE = 0x4000;
    /**
     * UAF error codes passed to UAFException; processResult maps ASM status 3 to USER_CANCELLED
     * and any other nonzero status to UNKNOWN.
     */
    static final short NO_SUITABLE_AUTHENTICATOR = 5, PROTOCOL_ERROR = 6, USER_CANCELLED = 3, UNKNOWN = 255;

    private static JSONObject request;
    private static String appId;
    private static String fcParams;
    /**
     * Dereg entries still to send, taken from the front by nextDeregistration.
     */
    private static final List<JSONObject> pendingDeregistrations = new ArrayList<>();

    public static void process(UAFClientActivity activity, Intent intent, boolean checkPolicy) throws UAFException {
        String op;
        try {
            // Only the first message of the UAF protocol array is handled.
            request = new JSONArray(UAFMessage.fromJSON(intent.getStringExtra("message")).getUafProtocolMessage()).getJSONObject(0);
            JSONObject header = request.getJSONObject("header");
            op = header.getString("op");
            appId = header.optString("appID");
            String facetId = UAFFacetID.getFacetID(activity);
            // An absent or empty header appID falls back to the app's own facet id.
            if (appId.isEmpty()) appId = facetId;
            // Dereg has no challenge, so fcParams is built only for Reg and Auth, as the base64url
            // of the JSON with appID, challenge, facetID and an empty channelBinding.
            if (!"Dereg".equals(op)) {
                JSONObject fc = new JSONObject();
                fc.put("appID", appId);
                fc.put("challenge", request.getString("challenge"));
                fc.put("facetID", facetId);
                fc.put("channelBinding", new JSONObject());
                fcParams = Base64URLHelper.encode(fc.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            // Any parse or facet-id failure becomes PROTOCOL_ERROR.
            throw new UAFException(PROTOCOL_ERROR, e.getMessage());
        }
        // ASMManager.initialize must have stored the authenticators before this runs.
        AuthenticatorInfo[] infos = UAFClient.getInstance().getAuthenticatorInfos();
        try {
            if ("Dereg".equals(op)) {
                // The queue is rebuilt from this request, dropping leftovers from an earlier
                // Dereg.
                pendingDeregistrations.clear();
                JSONArray authenticators = request.getJSONArray("authenticators");
                for (int i = 0; i < authenticators.length(); i++) pendingDeregistrations.add(authenticators.getJSONObject(i));
                nextDeregistration(activity);
                return;
            }
            // The first authenticator whose AAID the policy accepts is used; the method returns
            // after starting its one ASM call.
            for (AuthenticatorInfo info : infos) {
                JSONObject criteria = acceptedCriteria(info.getAaid(), checkPolicy);
                if (criteria == null) continue;
                JSONObject args = new JSONObject();
                args.put("appID", appId);
                args.put("finalChallenge", fcParams);
                if ("Reg".equals(op)) {
                    // username is optional, and optString gives an empty string when it is
                    // missing.
                    args.put("username", request.optString("username"));
                    callASM(activity, "Register", REQUEST_REGISTER | info.getAuthenticatorIndex(), args);
                } else {
                    // keyIDs come from the matching criteria, so with the empty criteria of an
                    // unchecked policy the ASM gets none.
                    if (criteria.has("keyIDs")) args.put("keyIDs", criteria.getJSONArray("keyIDs"));
                    if (request.has("transaction")) args.put("transaction", request.getJSONArray("transaction"));
                    callASM(activity, "Authenticate", REQUEST_AUTHENTICATE | info.getAuthenticatorIndex(), args);
                }
                return;
            }
        } catch (JSONException e) {
            throw new UAFException(PROTOCOL_ERROR, e.getMessage());
        }
        // Reached only when no authenticator matched, an empty list included.
        throw new UAFException(NO_SUITABLE_AUTHENTICATOR, op);
    }

    /** The policy's accepted criteria that name the AAID; an empty policy (or none checked) accepts any. */
    private static JSONObject acceptedCriteria(String aaid, boolean checkPolicy) throws JSONException {
        JSONObject policy = request.optJSONObject("policy");
        JSONArray accepted = policy == null ? null : policy.optJSONArray("accepted");
        // With checkPolicy false, no policy, or an empty accepted list, an empty criteria object
        // stands for accepting any authenticator.
        if (!checkPolicy || accepted == null || accepted.length() == 0) return new JSONObject();
        for (int i = 0; i < accepted.length(); i++) {
            JSONArray set = accepted.getJSONArray(i);
            for (int j = 0; j < set.length(); j++) {
                JSONObject criteria = set.getJSONObject(j);
                JSONArray aaids = criteria.optJSONArray("aaid");
                // Criteria without an aaid list match any authenticator. Otherwise the AAID is
                // looked up as a quoted string in the array's JSON text; for example, X#1 matches
                // ["X#1"].
                if (aaids == null || aaids.toString().contains("\"" + aaid + "\"")) return criteria;
            }
        }
        // null tells process to skip this authenticator.
        return null;
    }

    /** Deregisters the next key of the request that an authenticator of the ASM holds; answers when none is left. */
    private static void nextDeregistration(UAFClientActivity activity) throws JSONException {
        // Entries whose AAID no local authenticator holds are dropped without a call; when the
        // queue runs out, the caller gets a null message.
        while (!pendingDeregistrations.isEmpty()) {
            JSONObject authenticator = pendingDeregistrations.remove(0);
            for (AuthenticatorInfo info : UAFClient.getInstance().getAuthenticatorInfos()) {
                if (!info.getAaid().equals(authenticator.optString("aaid"))) continue;
                JSONObject args = new JSONObject();
                args.put("appID", appId);
                args.put("keyID", authenticator.optString("keyID"));
                // Only one Deregister is in flight at a time; processResult calls back here for
                // the next entry.
                callASM(activity, "Deregister", REQUEST_DEREGISTER | info.getAuthenticatorIndex(), args);
                return;
            }
        }
        answer(activity, null);
    }

    private static void callASM(final UAFClientActivity activity, String type, int requestCode, JSONObject args) throws JSONException {
        JSONObject asmRequest = new JSONObject();
        asmRequest.put("requestType", type);
        // The low byte of the request code is the authenticator index.
        asmRequest.put("authenticatorIndex", requestCode & 0xFF);
        asmRequest.put("args", args);
        Bundle bundle = new Bundle();
        bundle.putString("message", asmRequest.toString());
        ASMProcessorActivity asm = ASMManager.getASM();
        // The ASM's replies are posted on the main thread and handed to the client screen as an
        // activity result, with msg.what as the request code; each call replaces the handler.
        asm.setFidoClientResponseHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                activity.onActivityResult(msg.what, Activity.RESULT_OK, new Intent().putExtras(msg.getData()));
            }
        });
        // getASM returns null after ASMManager.reset, so initialize must have run since then.
        asm.process(bundle, requestCode, activity);
    }

    /** The ASM's answer: on to the next deregistration, or the UAF response to the caller. */
    public static void processResult(UAFClientActivity activity, int requestCode, int resultCode, Intent data, boolean b) throws UAFException {
        JSONObject asmResponse;
        try {
            // A missing or non-JSON message becomes UNKNOWN.
            asmResponse = new JSONObject(data.getStringExtra("message"));
        } catch (Exception e) {
            throw new UAFException(UNKNOWN, e.getMessage());
        }
        // A reply without statusCode counts as 1, so it fails.
        int status = asmResponse.optInt("statusCode", 1);
        if (status != 0) {
            throw new UAFException(status == 3 ? USER_CANCELLED : UNKNOWN, "ASM status " + status);
        }
        try {
            // Deregistration is recognised by its flag bit; for 0x1003, 0x1003 & 0x1000 is
            // nonzero.
            if ((requestCode & REQUEST_DEREGISTER) != 0) {
                nextDeregistration(activity);
                return;
            }
            JSONObject response = new JSONObject();
            // The response reuses the request's header and the fcParams sent to the ASM, with the
            // ASM's responseData as its only assertion.
            response.put("header", request.getJSONObject("header"));
            response.put("fcParams", fcParams);
            response.put("assertions", new JSONArray().put(asmResponse.getJSONObject("responseData")));
            UAFMessage message = new UAFMessage();
            message.setUafProtocolMessage(new JSONArray().put(response).toString());
            answer(activity, message.toJSON());
        } catch (JSONException e) {
            throw new UAFException(PROTOCOL_ERROR, e.getMessage());
        }
    }

    private static void answer(UAFClientActivity activity, String message) {
        Intent intent = activity.getIntent();
        Bundle result = new Bundle();
        result.putString("UAFIntentType", "UAF_OPERATION_RESULT");
        result.putString("componentName", activity.getComponentName().flattenToString());
        // Always 0 here; failures reach the caller as UAFException instead.
        result.putShort("errorCode", (short) 0);
        result.putString("message", message);
        ResultReceiver receiver = intent.getParcelableExtra(CodeAccuracyDescriptor.decode(""));
        // This state and ASMManager's are cleared before the receiver is called, so a later
        // operation needs ASMManager.initialize again.
        reset();
        ASMManager.reset();
        receiver.send(Activity.RESULT_OK, result);
        activity.finish();
    }

    public static void reset() {
        request = null;
        appId = null;
        fcParams = null;
        // Clears the operation's static state; the next process call sets it again.
        pendingDeregistrations.clear();
    }
}
