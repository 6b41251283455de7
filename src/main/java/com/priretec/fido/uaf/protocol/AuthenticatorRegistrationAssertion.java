package com.priretec.fido.uaf.protocol;

/** A registration assertion (TLV, base64url): decode() reads its AAID and key id. */
public class AuthenticatorRegistrationAssertion extends OperationResponse.TlvAssertion {

    public AuthenticatorRegistrationAssertion(String assertion) {
        super(assertion);
    }
}
