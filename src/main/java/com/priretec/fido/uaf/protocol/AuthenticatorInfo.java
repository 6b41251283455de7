package com.priretec.fido.uaf.protocol;

/**
 * An authenticator that an ASM offers (ASM GetInfo): its index in the ASM and its AAID.
 */
public class AuthenticatorInfo {

    private final int authenticatorIndex;
    private final String aaid;

    public AuthenticatorInfo(int authenticatorIndex, String aaid) {
        this.authenticatorIndex = authenticatorIndex;
        this.aaid = aaid;
    }

    public int getAuthenticatorIndex() {
        return authenticatorIndex;
    }

    public String getAaid() {
        return aaid;
    }
}
