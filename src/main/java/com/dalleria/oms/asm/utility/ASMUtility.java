package com.dalleria.oms.asm.utility;

import com.priretec.fido.core.crypto.CipherUtil;
import com.priretec.fido.core.exception.FidoException;

/**
 * ASM helpers used by the authenticator internals.
 */
public class ASMUtility {

    /** Opens data wrapped by CipherUtil.encrypt under the same wrap key. */
    public static byte[] decryptwithWrapKey(byte[] wrappedData, byte[] wrapKey) throws FidoException {
        return CipherUtil.decrypt(wrapKey, wrappedData);
    }

    /** The calling FIDO client's id: its facet id (this app's signing-certificate hash), or null. */
    public static byte[] getCallerID(android.content.Context context) {
        try {
            return com.priretec.fido.client.process.UAFFacetID.getFacetID(context).getBytes(java.nio.charset.StandardCharsets.UTF_8);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The persona: the serial number of the Android user the app runs as, or null. */
    public static byte[] getPersonaId(android.content.Context context) {
        android.os.UserManager users = (android.os.UserManager) context.getSystemService(android.content.Context.USER_SERVICE);
        if (users == null) return null;
        long serial = users.getSerialNumberForUser(android.os.Process.myUserHandle());
        return String.valueOf(serial).getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }
}
