/*
 * Runs a FIDO UAF authenticate request as a chain of stages driven by dialog replies. startStage
 * collects the app's matching keys and any transaction text, then either asks for a user name or
 * moves straight on. handleMessage takes each reply, keyed by the stage codes, and advances
 * through confirm and verify, with the chosen key, the candidate list and the transaction text
 * shared as fields across these calls. The final verify reply opens the key handle, signs the
 * assertion with ECDSA over P-256, saves the raised sign counter and responds.
 */
package com.dalleria.oms.asm.api.proc_dialog;

import android.os.Bundle;
import android.os.Message;
import android.util.Base64;

import com.dalleria.oms.OMSPinManager;
import com.dalleria.oms.asm.store.SecureStore;
import com.dalleria.oms.auth.registry.KeyRegistryHelper;
import com.dalleria.oms.auth.util.StringTableA;
import com.dalleria.oms.auth.utility.RawKeyHandle;
import com.priretec.fido.core.exception.FidoException;
import com.priretec.fido.sw.asm.api.ASMProcessorActivity;
import com.priretec.fido.uaf.auth.assertion.AuthAssertion;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPrivateKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * ASM Authenticate: picks the app's key (the user chooses a user name when there are several),
 * has the user confirm the transaction text, if any (the ASM's confirm dialog), verifies the
 * user, opens the key handle and answers the authentication assertion, signed over its signed
 * data (with the transaction text's hash when there is one).
 */
public class ASMAuthenticateHandler extends ASMStageHandler {

    /**
     * Stage codes are put in currentStage and matched against msg.what when each dialog replies.
     */
    static final int STAGE_VERIFY = 1;
    static final int STAGE_TRANSACTION = 6;
    static final int STAGE_USERNAME = 11;

    private List<JSONObject> keys;
    private JSONObject key;
    private String transactionText;

    public ASMAuthenticateHandler(ASMProcessorActivity activity, String message, SecureStore store, KeyRegistryHelper registry) {
        super(activity, message, store, registry);
    }

    public void startStage() {
        if (!parseRequest()) return;
        JSONObject args = request.getArgs();
        String aaid = aaidOf(request.getAuthenticatorIndex());
        keys = new ArrayList<>();
        if (aaid != null) {
            JSONArray keyIds = args.optJSONArray("keyIDs");
            for (JSONObject k : registry.findKeys(aaid, args.optString("appID"))) {
                // With no keyIDs list every key of the app counts. Otherwise a key is kept when
                // its quoted keyId appears in the list's JSON text, so "abc" matches an entry
                // "abc" but not "abcd".
                if (keyIds == null || keyIds.toString().contains("\"" + k.optString("keyId") + "\"")) keys.add(k);
            }
        }
        // An unknown authenticator index, or no matching key, ends the request with access denied.
        if (keys.isEmpty()) {
            activity.returnErrorResponseFromHelper(STATUS_ACCESS_DENIED);
            return;
        }
        JSONArray transaction = args.optJSONArray("transaction");
        if (transaction != null && transaction.length() > 0) {
            // Only the first transaction entry is read; its content is base64url text, decoded as
            // UTF-8.
            byte[] content = Base64.decode(transaction.optJSONObject(0).optString("content"), Base64.URL_SAFE);
            transactionText = new String(content, StandardCharsets.UTF_8);
        }
        if (keys.size() > 1) {
            currentStage = STAGE_USERNAME;
            // The names keep the order of keys, so the index in the reply selects the same key.
            StringTableA[] names = new StringTableA[keys.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = new StringTableA(keys.get(i).optString("username").getBytes(StandardCharsets.UTF_8), keys.get(i).optString("keyId"));
            }
            activity.openSelectUserNameDialog(names);
            return;
        }
        key = keys.get(0);
        confirm();
    }

    /** A transaction is shown for the user's confirmation before the user is verified. */
    private void confirm() {
        if (transactionText == null) {
            verify();
            return;
        }
        currentStage = STAGE_TRANSACTION;
        activity.openTransactionContentConfirmDialog(transactionText);
    }

    private void verify() {
        final String aaid = key.optString("aaid");
        // The PIN check opens the key with the entered PIN, and a FidoException there counts as a
        // rejected PIN.
        verifyUser(STAGE_VERIFY, OMSPinManager.GetPinInputStr(), pin -> {
            Bundle data = new Bundle();
            data.putString("pin", pin);
            try {
                openKey(key, wrapKey(aaid, data));
                return true;
            } catch (FidoException e) {
                return false;
            }
        });
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle data = msg.getData();
        if (msg.what == STAGE_USERNAME) {
            if (data.getBoolean("usercancel")) {
                activity.returnErrorResponseFromHelper(STATUS_USER_CANCELLED);
                return;
            }
            key = keys.get(data.getInt("usernameindex"));
            confirm();
            return;
        }
        if (msg.what == STAGE_TRANSACTION) {
            if (data.getBoolean("userconfirm")) verify();
            else activity.returnErrorResponseFromHelper(STATUS_USER_CANCELLED);
            return;
        }
        // Replies with any other code are dropped, as is a verify reply for which answeredRefusal
        // returns true.
        if (msg.what != STAGE_VERIFY || answeredRefusal(data)) return;
        try {
            String aaid = key.optString("aaid");
            RawKeyHandle handle = openKey(key, wrapKey(aaid, data));
            // The counter is raised by one: a key saved with counter 4 signs with 5 and is saved
            // as 5, only after signing succeeds.
            int counter = key.optInt("counter") + 1;
            AuthAssertion assertion = new AuthAssertion();
            assertion.setAAID(aaid.getBytes(StandardCharsets.US_ASCII));
            assertion.setAuthenticatorVersion((short) 1);
            // Mode 1 is used without a transaction, and mode 2 when the user confirmed one, whose
            // hash is added below.
            assertion.setAuthenticationMode((byte) (transactionText == null ? 1 : 2));
            assertion.setSignatureAlgAndEncoding((short) 2);
            byte[] nonce = new byte[8];
            new SecureRandom().nextBytes(nonce);
            assertion.setAuthnrNonce(nonce);
            assertion.setFinalChallenge(sha256(request.getArgs().getString("finalChallenge").getBytes(StandardCharsets.UTF_8)));
            assertion.setKeyId(Base64.decode(key.optString("keyId"), Base64.URL_SAFE));
            assertion.setSignCounter(counter);
            if (transactionText != null) assertion.setTrContentHash(sha256(transactionText.getBytes(StandardCharsets.UTF_8)));
            Signature signer = Signature.getInstance("SHA256withECDSA");
            // The opened key handle's bytes serve as the private scalar.
            signer.initSign(privateKey(handle.getKeyHandle()));
            signer.update(assertion.encodeSignedData());
            assertion.setSignature(signer.sign());
            key.put("counter", counter);
            registry.putKey(key.optString("keyId"), key);
            respond(assertionData(assertion.encode()));
        } catch (Exception e) {
            // Any failure, including a missing finalChallenge, answers STATUS_ERROR; if it comes
            // before putKey, the stored counter is unchanged.
            activity.returnErrorResponseFromHelper(STATUS_ERROR);
        }
    }

    /**
     * Builds a secp256r1 private key from the scalar read as an unsigned big-endian number, so a
     * first byte of 0x80 or more does not make it negative.
     */
    private static PrivateKey privateKey(byte[] scalar) throws Exception {
        AlgorithmParameters parameters = AlgorithmParameters.getInstance("EC");
        parameters.init(new ECGenParameterSpec("secp256r1"));
        ECParameterSpec spec = parameters.getParameterSpec(ECParameterSpec.class);
        return KeyFactory.getInstance("EC").generatePrivate(new ECPrivateKeySpec(new BigInteger(1, scalar), spec));
    }
}
