package com.priretec.fido.uaf.protocol;

/** The client's UAF registration response: its registration assertions. */
public class RegistrationResponse extends OperationResponse {

    @Override
    protected Object newAssertion(String assertion) {
        return new AuthenticatorRegistrationAssertion(assertion);
    }
}
