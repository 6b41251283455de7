package com.priretec.fido.uaf.protocol;

/** The client's UAF authentication response: its sign assertions. */
public class AuthenticationResponse extends OperationResponse {

    @Override
    protected Object newAssertion(String assertion) {
        return new AuthenticatorSignAssertion(assertion);
    }
}
