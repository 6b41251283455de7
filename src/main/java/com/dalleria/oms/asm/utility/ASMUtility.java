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
}
