package com.priretec.fido.uaf.protocol;

/**
 * The server's UAF registration request (header, challenge, username, policy).
 */
public class RegistrationRequest extends OperationRequest {
}
