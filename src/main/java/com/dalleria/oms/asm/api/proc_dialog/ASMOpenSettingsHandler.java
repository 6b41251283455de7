package com.dalleria.oms.asm.api.proc_dialog;

import android.os.Message;

import com.dalleria.oms.asm.store.SecureStore;
import com.priretec.fido.sw.asm.api.ASMProcessorActivity;

/**
 * ASM OpenSettings: the software authenticators have no settings screen; answers OK.
 */
public class ASMOpenSettingsHandler extends ASMStageHandler {

    public ASMOpenSettingsHandler(ASMProcessorActivity activity, String message, SecureStore store) {
        super(activity, message, store, null);
    }

    @Override
    public void handleMessage(Message msg) {
        respond(null);
    }
}
