package com.priretec.fido.uaf.auth.common;

/**
 * UAF TLV tag classes: a composite tag (bit 0x1000) holds other TLVs; the non-critical extension
 * tag (0x3E12) is the only one a reader may skip when it doesn't know it.
 */
public class Tags {

    public static final short TAG_EXTENSION_NON_CRITICAL = 0x3E12;

    public static boolean isCompositeTag(short tag) {
        return (tag & 0x1000) != 0;
    }

    public static boolean isCriticalTag(short tag) {
        return tag != TAG_EXTENSION_NON_CRITICAL;
    }
}
