package com.dalleria.oms.asm.utility;

import android.content.Context;

import com.dalleria.wellavik.onepass.sdk.common.RaonUtil;
import com.priretec.fido.core.crypto.CipherUtil;
import com.priretec.fido.core.exception.FidoException;

import java.nio.charset.StandardCharsets;

/**
 * ASM helpers used by the authenticator internals.
 */
public class ASMUtility {

    /** Opens data wrapped by CipherUtil.encrypt under the same wrap key. */
    public static byte[] decryptwithWrapKey(byte[] wrappedData, byte[] wrapKey) throws FidoException {
        return CipherUtil.decrypt(wrapKey, wrappedData);
    }

    /** The device id of the SDK (RaonUtil.getDeviceID), as bytes. */
    public static byte[] getDeviceID(Context context) {
        return RaonUtil.getDeviceID(context).getBytes(StandardCharsets.UTF_8);
    }
}
