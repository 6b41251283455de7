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

    /** The calling FIDO client's id: its facet id (this app's signing-certificate hash), or null. */
    public static byte[] getCallerID(Context context) {
        try {
            return com.priretec.fido.client.process.UAFFacetID.getFacetID(context).getBytes(StandardCharsets.UTF_8);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The persona: the serial number of the Android user the app runs as, or null. */
    public static byte[] getPersonaId(Context context) {
        android.os.UserManager users = (android.os.UserManager) context.getSystemService(Context.USER_SERVICE);
        if (users == null) return null;
        long serial = users.getSerialNumberForUser(android.os.Process.myUserHandle());
        return String.valueOf(serial).getBytes(StandardCharsets.UTF_8);
    }
}
