package com.priretec.fido.uaf.protocol;

/**
 * The server's UAF registration request (header, challenge, username, policy).
 */
public class RegistrationRequest extends OperationRequest {

    /** Puts attestation data into the request (base64url, "attestationData"). */
    public void setAttestationData(byte[] attestationData) {
        request.addProperty("attestationData", com.priretec.fido.uaf.util.Base64URLHelper.encodeToString(attestationData));
    }

    /** Replaces the request's challenge (base64url). */
    public void setChallenge(byte[] challenge) {
        request.addProperty("challenge", com.priretec.fido.uaf.util.Base64URLHelper.encodeToString(challenge));
    }
}
