/*
 * Lists the request app's registered key ids from the secure store, through either of two entry
 * points. handleMessage parses the request and sends the answer to the FIDO client through the
 * activity. getRegistrations parses the request and returns the same answer in an Intent's
 * "message" extra.
 */
package com.dalleria.oms.asm.api.proc_dialog;

import android.content.Intent;
import android.os.Message;

import com.dalleria.oms.asm.command.ASMRequest;
import com.dalleria.oms.asm.command.ASMResponse;
import com.dalleria.oms.asm.store.SecureStore;
import com.priretec.fido.sw.asm.api.ASMProcessorActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ASM GetRegistrations: the key ids registered for the request's app.
 */
public class ASMGetRegistrationsHandler extends ASMStageHandler {

    public ASMGetRegistrationsHandler(ASMProcessorActivity activity, String message, SecureStore store) {
        // No key registry is passed, so this handler must not use registry-based helpers such as
        // aaidOf.
        super(activity, message, store, null);
    }

    @Override
    public void handleMessage(Message msg) {
        if (!parseRequest()) return;
        try {
            respond(registrations());
        } catch (JSONException e) {
            activity.returnErrorResponseFromHelper(STATUS_ERROR);
        }
    }

    /**
     * The intent argument is not read; the request comes from the message given to the
     * constructor. A parse failure sets STATUS_ERROR and leaves out the response data.
     */
    public Intent getRegistrations(Intent intent) {
        ASMResponse response = new ASMResponse();
        try {
            request = ASMRequest.parse(message);
            response.setResponseData(registrations());
        } catch (JSONException e) {
            response.setStatusCode(STATUS_ERROR);
        }
        return new Intent().putExtra("message", response.toJSON());
    }

    private JSONObject registrations() throws JSONException {
        // The answer always has exactly one appRegs entry, for the request's appID, holding the
        // store's key ids for that app.
        String appId = request.getArgs().optString("appID");
        JSONObject reg = new JSONObject();
        reg.put("appID", appId);
        reg.put("keyIDs", new JSONArray(store.getRegistrations(appId)));
        JSONObject data = new JSONObject();
        data.put("appRegs", new JSONArray().put(reg));
        return data;
    }
}
