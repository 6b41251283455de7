/*
 * Deregister runs without asking the user. It parses the request and looks up the key by args
 * keyID. It drops the key from both the key registry and the secure store only when the key's
 * stored appId equals args appID.
 */
package com.dalleria.oms.asm.api.proc_dialog;

import com.dalleria.oms.asm.store.SecureStore;
import com.dalleria.oms.auth.registry.KeyRegistryHelper;
import com.priretec.fido.sw.asm.api.ASMProcessorActivity;

import org.json.JSONObject;

/**
 * ASM Deregister: drops the app's key (args appID, keyID); no user verification.
 */
public class ASMDeregisterHandler extends ASMStageHandler {

    public ASMDeregisterHandler(ASMProcessorActivity activity, String message, SecureStore store, KeyRegistryHelper registry) {
        super(activity, message, store, registry);
    }

    public void startStage() {
        if (!parseRequest()) return;
        JSONObject args = request.getArgs();
        String keyId = args.optString("keyID");
        JSONObject key = registry.getKey(keyId);
        // A missing key or an appID mismatch removes nothing, yet the answer is still status OK
        // with no response data.
        if (key != null && key.optString("appId").equals(args.optString("appID"))) {
            registry.removeKey(keyId);
            store.removeRegistration(keyId);
        }
        respond(null);
    }
}
