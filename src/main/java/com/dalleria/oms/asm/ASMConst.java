package com.dalleria.oms.asm;

/**
 * ASM constants.
 */
public class ASMConst {

    /**
     * The AAIDs whose keys live in the TEE (Android Keystore). None here: the fingerprint
     * authenticator wraps its key handle in software like the PIN's (ASMStageHandler.wrapKey).
     */
    public static final String[] aaidsInTee = {};
}
