/*
 * Keeps the single software ASM in static state. initialize creates it, has it process a GetInfo
 * request, reads the authenticator list from a second GetInfo answer and stores it on the
 * UAFClient singleton; reset clears both. isReady depends on that stored list and the ASM, not on
 * the initialized flag.
 */
package com.priretec.fido.client.asm.process;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.priretec.fido.client.process.UAFClient;
import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.fido.uaf.protocol.AuthenticatorInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The UAF client's ASMs: the SDK's software ASM (ASMProcessorActivity). initialize() has it
 * install its authenticators and asks it for them (GetInfo) for the client.
 */
public class ASMManager {

    private static final String GET_INFO = "{\"requestType\":\"GetInfo\"}";

    /**
     * Set to 1 only at the end of a full initialize and back to 0 by reset; a throwing initialize
     * leaves the earlier value.
     */
    public static int availableASMCount = 0;
    private static ASMProcessorActivity asm;
    private static boolean initialized = false;

    public static void initialize(Context context) throws Exception {
        // asm is replaced before the calls that may throw, so a failed initialize leaves a new ASM
        // set while initialized keeps its old value.
        asm = new ASMProcessorActivity();
        Bundle bundle = new Bundle();
        bundle.putString("message", GET_INFO);
        asm.process(bundle, 0, context);
        Intent info = asm.getInfo(context, new Intent().putExtra("message", GET_INFO));
        // A reply without responseData.Authenticators throws JSONException out of initialize.
        JSONArray list = new JSONObject(info.getStringExtra("message")).getJSONObject("responseData").getJSONArray("Authenticators");
        AuthenticatorInfo[] infos = new AuthenticatorInfo[list.length()];
        for (int i = 0; i < infos.length; i++) {
            JSONObject authenticator = list.getJSONObject(i);
            // Each entry keeps only its index and AAID; for example, authenticatorIndex 2 gives an
            // AuthenticatorInfo with index 2.
            infos[i] = new AuthenticatorInfo(authenticator.getInt("authenticatorIndex"), authenticator.getString("aaid"));
        }
        UAFClient.getInstance().setAuthenticatorInfos(infos);
        availableASMCount = 1;
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /** Ready when the ASM offers an authenticator. */
    public static boolean isReady() {
        AuthenticatorInfo[] infos = UAFClient.getInstance().getAuthenticatorInfos();
        // An empty authenticator list counts as not ready, even after initialize succeeded.
        return asm != null && infos != null && infos.length > 0;
    }

    public static ASMProcessorActivity getASM() {
        return asm;
    }

    public static void reset() {
        asm = null;
        initialized = false;
        availableASMCount = 0;
        UAFClient.getInstance().setAuthenticatorInfos(null);
    }
}
