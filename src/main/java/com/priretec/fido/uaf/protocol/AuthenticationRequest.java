package com.priretec.fido.uaf.protocol;

/**
 * The server's UAF authentication request (header, challenge, policy, transaction).
 */
public class AuthenticationRequest extends OperationRequest {

    /** Puts a signature over the request into it (base64url, "signature"). */
    public void setSignature(byte[] signature) {
        request.addProperty("signature", com.priretec.fido.uaf.util.Base64URLHelper.encodeToString(signature));
    }
}
