package com.priretec.fido.uaf.protocol;

/**
 * The server's UAF authentication request (header, challenge, policy, transaction).
 */
public class AuthenticationRequest extends OperationRequest {
}
