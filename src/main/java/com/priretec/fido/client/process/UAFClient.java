package com.priretec.fido.client.process;

import com.priretec.fido.uaf.protocol.AuthenticatorInfo;

/**
 * The UAF client's state: the authenticators that the ASM offers (set by ASMManager).
 */
public class UAFClient {

    private static UAFClient instance;
    private AuthenticatorInfo[] authenticatorInfos;

    public static synchronized UAFClient getInstance() {
        if (instance == null) instance = new UAFClient();
        return instance;
    }

    public AuthenticatorInfo[] getAuthenticatorInfos() {
        return authenticatorInfos;
    }

    public void setAuthenticatorInfos(AuthenticatorInfo[] authenticatorInfos) {
        this.authenticatorInfos = authenticatorInfos;
    }
}
