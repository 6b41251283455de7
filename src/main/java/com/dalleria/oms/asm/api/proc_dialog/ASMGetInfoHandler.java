/*
 * GetInfo builds its answer synchronously. getInfo() reads the authenticators from the key
 * registry by index, tags each copy with its index, and returns an Intent whose "message" extra
 * holds the ASM response JSON. The message and store passed to the constructor are not kept, and
 * handleMessage does nothing.
 */
package com.dalleria.oms.asm.api.proc_dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dalleria.oms.asm.command.ASMResponse;
import com.dalleria.oms.asm.store.SecureStore;
import com.dalleria.oms.auth.registry.KeyRegistryHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ASM GetInfo: the installed authenticators (index, AAID, user verification method).
 */
public class ASMGetInfoHandler extends Handler {

    private final Context context;

    public ASMGetInfoHandler(Context context, String message, SecureStore store) {
        super(Looper.getMainLooper());
        this.context = context;
    }

    /** GetInfo dispatched as a message has no ASM to answer through: the FIDO client asks getInfo() directly. */
    @Override
    public void handleMessage(Message msg) {
    }

    public Intent getInfo() {
        KeyRegistryHelper registry = KeyRegistryHelper.getInstance(context);
        JSONArray authenticators = new JSONArray();
        try {
            // Walks indices 0, 1, 2, ... and stops at the first index with no authenticator, so
            // the list covers only a run starting at 0. With the installer's three entries it
            // yields indices 0 to 2.
            for (int i = 0; registry.getAuthenticator(i) != null; i++) {
                // Copies the registry entry through its JSON text, so adding authenticatorIndex
                // changes only the copy placed in the answer.
                JSONObject a = new JSONObject(registry.getAuthenticator(i).toString());
                a.put("authenticatorIndex", i);
                authenticators.put(a);
            }
            JSONObject data = new JSONObject();
            data.put("Authenticators", authenticators);
            ASMResponse response = new ASMResponse();
            // Status 0 is OK; the JSON failure path below answers status 1 with no response data.
            response.setStatusCode((short) 0);
            response.setResponseData(data);
            return new Intent().putExtra("message", response.toJSON());
        } catch (JSONException e) {
            ASMResponse response = new ASMResponse();
            response.setStatusCode((short) 1);
            return new Intent().putExtra("message", response.toJSON());
        }
    }

    public void release() {
    }
}
