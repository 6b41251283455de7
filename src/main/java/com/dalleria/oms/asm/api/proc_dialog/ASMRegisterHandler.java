/*
 * Registration runs in two steps. startStage parses the request, checks that the authenticator
 * index has an AAID, and asks the user for a new PIN (or a fingerprint). The verification outcome
 * then arrives in handleMessage under STAGE_VERIFY. There a P-256 key pair is made and a TLV
 * registration assertion signed by that key is built. The private key is wrapped and saved in the
 * registry and the store, and the assertion is returned to the client.
 */
package com.dalleria.oms.asm.api.proc_dialog;

import android.os.Bundle;
import android.os.Message;
import android.util.Base64;

import com.dalleria.oms.OMSPinManager;
import com.dalleria.oms.asm.store.SecureStore;
import com.dalleria.oms.auth.registry.KeyRegistryHelper;
import com.dalleria.oms.auth.utility.RawKeyHandle;
import com.priretec.fido.sw.asm.api.ASMProcessorActivity;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECGenParameterSpec;

/**
 * ASM Register: after the user is verified, makes a P-256 key, keeps it in a key handle wrapped
 * under the device secret and the PIN (or the authenticator), and answers the registration
 * assertion (key registration data with the public key, signed by the new key: surrogate
 * attestation).
 */
public class ASMRegisterHandler extends ASMStageHandler {

    /**
     * Message code under which the verification outcome comes back; verifyUser makes it the
     * current stage.
     */
    static final int STAGE_VERIFY = 1;

    public ASMRegisterHandler(ASMProcessorActivity activity, String message, SecureStore store, KeyRegistryHelper registry) {
        super(activity, message, store, registry);
    }

    public void startStage() {
        if (!parseRequest()) return;
        if (aaidOf(request.getAuthenticatorIndex()) == null) {
            activity.returnErrorResponseFromHelper(STATUS_ERROR);
            return;
        }
        // A null checker makes the PIN pad ask for a new PIN twice instead of checking an existing
        // one.
        verifyUser(STAGE_VERIFY, OMSPinManager.GetPinInputStr(), null);
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages with any other code are ignored, so only the verification outcome can start key
        // creation.
        if (msg.what != STAGE_VERIFY) return;
        Bundle data = msg.getData();
        if (answeredRefusal(data)) return;
        try {
            JSONObject args = request.getArgs();
            String aaid = aaidOf(request.getAuthenticatorIndex());
            String appId = args.getString("appID");
            KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec("secp256r1"));
            KeyPair pair = generator.generateKeyPair();
            // The key id is 32 random bytes. As unpadded URL-safe Base64 it becomes a 43-character
            // text (256 bits / 6 rounds up to 43), which serves as the registry and store key.
            byte[] keyId = new byte[32];
            new SecureRandom().nextBytes(keyId);
            byte[] publicKey = pair.getPublic().getEncoded();
            // The final challenge is hashed as its UTF-8 text with SHA-256, giving 32 bytes.
            byte[] fcHash = sha256(args.getString("finalChallenge").getBytes(StandardCharsets.UTF_8));

            ByteArrayOutputStream krd = new ByteArrayOutputStream();
            // Each tlv call appends the tag and the length as two little-endian bytes each, then
            // the value. The AAID is written as ASCII, e.g. 9 bytes for a nine-character AAID.
            tlv(krd, 0x2E0B, aaid.getBytes(StandardCharsets.US_ASCII));
            // authenticator version 1, mode 1, ECDSA P-256 SHA-256 DER signature, X.509 public key
            tlv(krd, 0x2E0E, new byte[]{1, 0, 1, 2, 0, 1, 1});
            tlv(krd, 0x2E0A, fcHash);
            tlv(krd, 0x2E09, keyId);
            // Eight zero bytes.
            tlv(krd, 0x2E0D, new byte[8]);
            tlv(krd, 0x2E0C, publicKey);
            ByteArrayOutputStream krdTlv = new ByteArrayOutputStream();
            // The signature covers this outer TLV including its own 4-byte header, not only the
            // inner fields.
            tlv(krdTlv, 0x3E03, krd.toByteArray());
            Signature signer = Signature.getInstance("SHA256withECDSA");
            signer.initSign(pair.getPrivate());
            signer.update(krdTlv.toByteArray());
            ByteArrayOutputStream attestation = new ByteArrayOutputStream();
            tlv(attestation, 0x2E06, signer.sign());
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            body.write(krdTlv.toByteArray());
            // The body is the signed TLV followed by a TLV holding the signature TLV; the whole
            // body is then wrapped once more under its own tag.
            tlv(body, 0x3E08, attestation.toByteArray());
            ByteArrayOutputStream assertion = new ByteArrayOutputStream();
            tlv(assertion, 0x3E01, body.toByteArray());

            RawKeyHandle handle = new RawKeyHandle();
            // Only the 32-byte private scalar goes into the handle, beside the encoded public key
            // and the UTF-8 appID; the handle's signature field is left empty.
            handle.setKeyHandle(scalar((ECPrivateKey) pair.getPrivate()));
            handle.setPublicKey(publicKey);
            handle.setAppId(appId.getBytes(StandardCharsets.UTF_8));
            handle.setSignature(new byte[0]);
            String keyIdText = Base64.encodeToString(keyId, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
            JSONObject key = new JSONObject();
            key.put("aaid", aaid);
            key.put("keyId", keyIdText);
            key.put("appId", appId);
            key.put("username", args.optString("username"));
            // For the PIN authenticator the wrap key includes the PIN just entered, so the handle
            // opens only with that PIN. For the fingerprint authenticator it depends on the device
            // secret and the AAID instead.
            key.put("wrapped", Base64.encodeToString(handle.encrypt(wrapKey(aaid, data)), Base64.NO_WRAP));
            key.put("counter", 0);
            // The key is saved in the registry under its id text and then recorded for the app in
            // the store, both before the answer goes out; its counter starts at 0.
            registry.putKey(keyIdText, key);
            store.addRegistration(keyIdText, appId);
            respond(assertionData(assertion.toByteArray()));
        } catch (Exception e) {
            activity.returnErrorResponseFromHelper(STATUS_ERROR);
        }
    }

    /** The private scalar, 32 bytes. */
    private static byte[] scalar(ECPrivateKey key) {
        // BigInteger gives a minimal big-endian two's-complement array, which can be 33 bytes
        // (with a leading sign byte) or shorter than 32.
        byte[] s = key.getS().toByteArray();
        byte[] out = new byte[32];
        int n = Math.min(32, s.length);
        // Right-aligns the last n bytes. With 33 bytes it copies from offset 1, dropping the sign
        // byte; with 31 bytes the value lands in out[1..31] and out[0] stays zero.
        System.arraycopy(s, s.length - n, out, 32 - n, n);
        return out;
    }
}
