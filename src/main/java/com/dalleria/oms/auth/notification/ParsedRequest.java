/*
 * Reads a Deregister command from its UAF TLV bytes. The outer tag is checked first, then the
 * inner elements are walked within the outer length, keeping the three known values. Any runtime
 * failure while reading becomes a ResponseException.
 */
package com.dalleria.oms.auth.notification;

import com.priretec.fido.core.exception.ResponseException;
import com.priretec.fido.uaf.util.TLVHelper;

/**
 * An authenticator Deregister command (UAF TLV, little-endian tags and lengths):
 * TAG_UAFV1_DEREGISTER_CMD holding the authenticator index, the AppID's SHA-256 (TAG_APPID) and
 * the key id (TAG_KEYID). Other tags (the key-handle access token) are skipped.
 */
public class ParsedRequest {

    static final short TAG_UAFV1_DEREGISTER_CMD = 0x3404;
    static final short TAG_AUTHENTICATOR_INDEX = 0x280D;
    static final short TAG_APPID = 0x2804;
    static final short TAG_KEYID = 0x2809;

    private int index;
    private byte[] appId;
    private byte[] keyHandle;

    public static ParsedRequest parse(byte[] data) throws ResponseException {
        try {
            if (TLVHelper.readTag(data, 0) != TAG_UAFV1_DEREGISTER_CMD) {
                throw new ResponseException("not a deregister command");
            }
            // The outer header is 2 bytes of tag and 2 of length, so a length of 40 ends the
            // command at byte 44. The mask reads the length as unsigned.
            int end = 4 + (TLVHelper.readLength(data, 2) & 0xffff);
            if (end > data.length) throw new ResponseException("command longer than its data");
            ParsedRequest request = new ParsedRequest();
            for (int offset = 4; offset < end; ) {
                short tag = TLVHelper.readTag(data, offset);
                int length = TLVHelper.readLength(data, offset + 2) & 0xffff;
                byte[] value = TLVHelper.subArray(data, offset + 4, length);
                // A repeated tag overwrites the earlier value. A missing index stays 0 and a
                // missing AppID stays null, while an empty index value fails on value[0].
                if (tag == TAG_AUTHENTICATOR_INDEX) request.index = value[0] & 0xff;
                else if (tag == TAG_APPID) request.appId = value;
                else if (tag == TAG_KEYID) request.keyHandle = value;
                offset += 4 + length;
            }
            // Only the key id is required.
            if (request.keyHandle == null) throw new ResponseException("no key id");
            return request;
        } catch (RuntimeException e) {
            throw new ResponseException("malformed deregister command", e);
        }
    }

    public int getIndex() {
        return index;
    }

    public byte[] getAppId() {
        return appId;
    }

    /** The key id of the key to deregister. */
    public byte[] getKeyHandle() {
        return keyHandle;
    }
}
