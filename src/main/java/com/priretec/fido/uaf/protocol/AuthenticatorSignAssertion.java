package com.priretec.fido.uaf.protocol;

/** A sign assertion (TLV, base64url): decode() reads its AAID and key id. */
public class AuthenticatorSignAssertion extends OperationResponse.TlvAssertion {

    public AuthenticatorSignAssertion(String assertion) {
        super(assertion);
    }
}
