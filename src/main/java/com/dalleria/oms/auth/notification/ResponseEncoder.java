/*
 * Encodes a Deregister response as ten bytes of TLV: a 4-byte outer header, a 4-byte status header
 * and the 2-byte status.
 */
package com.dalleria.oms.auth.notification;

import com.priretec.fido.core.exception.ResponseException;
import com.priretec.fido.uaf.util.TLVHelper;

/**
 * The authenticator's Deregister response: TAG_UAFV1_DEREGISTER_CMD_RESPONSE holding
 * TAG_STATUS_CODE (0 ok, 1 error, 2 access denied).
 */
public class ResponseEncoder {

    static final short TAG_UAFV1_DEREGISTER_CMD_RESPONSE = 0x3604;
    static final short TAG_STATUS_CODE = 0x2808;

    /**
     * Boxed so that an unset status is null and encode can refuse it.
     */
    private Short status;

    public void setStatus(short status) {
        this.status = status;
    }

    public byte[] encode() throws ResponseException {
        if (status == null) throw new ResponseException("no status code");
        byte[] out = new byte[10];
        TLVHelper.writeTag(TAG_UAFV1_DEREGISTER_CMD_RESPONSE, out, 0);
        // 6 covers the inner element: its 4-byte header plus the 2-byte status.
        TLVHelper.writeLength((short) 6, out, 2);
        TLVHelper.writeTag(TAG_STATUS_CODE, out, 4);
        TLVHelper.writeLength((short) 2, out, 6);
        TLVHelper.writeShort(status, out, 8);
        return out;
    }
}
