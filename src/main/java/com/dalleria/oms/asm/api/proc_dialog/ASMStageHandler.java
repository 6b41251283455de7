/*
 * Shared base of the staged ASM handlers, all running on the main looper. A subclass parses the
 * request and calls verifyUser with a stage number. It then receives the user's outcome as a
 * message whose what is that stage and whose data carries "pin", "verified", "failed" or "cancel".
 * answeredRefusal turns refusals into error answers, wrapKey and openKey wrap or open the key
 * handle, and respond or returnErrorResponseFromHelper ends the exchange. setContext must be
 * called before verifyUser, which shows its dialogs and looks up the fingerprint service through
 * that context.
 */
package com.dalleria.oms.asm.api.proc_dialog;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import com.dalleria.common.context.data.AdditionalInfoContext;
import com.dalleria.oms.asm.command.ASMRequest;
import com.dalleria.oms.asm.command.ASMResponse;
import com.dalleria.oms.asm.store.SecureStore;
import com.dalleria.oms.auth.registry.KeyRegistryHelper;
import com.dalleria.oms.auth.utility.RawKeyHandle;
import com.priretec.fido.core.exception.FidoException;
import com.priretec.fido.sw.asm.api.ASMProcessorActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Common part of the ASM request handlers: the request, the stores, user verification (PIN pad or
 * fingerprint; the result comes back as the message of the current stage, as the ASM's
 * DIALOG_RESULT receiver would pass it on), the wrap key of a key handle, and the answer to the
 * FIDO client.
 */
abstract class ASMStageHandler extends Handler {

    /**
     * Status codes written into the ASM response.
     */
    static final short STATUS_OK = 0, STATUS_ERROR = 1, STATUS_ACCESS_DENIED = 2, STATUS_USER_CANCELLED = 3;
    /**
     * Authenticator indices as the installer lays them out; verifyUser refuses any other index,
     * such as the pattern authenticator at 2.
     */
    static final int AUTHENTICATOR_PIN = 0, AUTHENTICATOR_FINGERPRINT = 1;

    final ASMProcessorActivity activity;
    final String message;
    final SecureStore store;
    final KeyRegistryHelper registry;
    Context context;
    AdditionalInfoContext additionalInfo;
    ASMRequest request;
    /**
     * Set by verifyUser and used as the what of the messages sent by the fingerprint path.
     */
    int currentStage = 0;
    private CancellationSignal fingerprintCancel;

    ASMStageHandler(ASMProcessorActivity activity, String message, SecureStore store, KeyRegistryHelper registry) {
        // The main looper means handleMessage and the fingerprint callbacks, which are given this
        // handler, all run on the UI thread.
        super(Looper.getMainLooper());
        this.activity = activity;
        this.message = message;
        this.store = store;
        this.registry = registry;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setAdditionalInfo(AdditionalInfoContext additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    public int getCurrentStage() {
        return currentStage;
    }

    /**
     * Cancelling the signal stops a running fingerprint scan; with nothing pending, release only
     * clears the field.
     */
    public void release() {
        if (fingerprintCancel != null) fingerprintCancel.cancel();
        fingerprintCancel = null;
    }

    /** Parses the request; answers an error and returns false when it can't be read. */
    boolean parseRequest() {
        try {
            request = ASMRequest.parse(message);
            return true;
        } catch (JSONException e) {
            activity.returnErrorResponseFromHelper(STATUS_ERROR);
            return false;
        }
    }

    String aaidOf(int index) {
        JSONObject authenticator = registry.getAuthenticator(index);
        return authenticator == null ? null : authenticator.optString("aaid", null);
    }

    /** Asks the user: the PIN pad (checker null: a new PIN, entered twice) or the fingerprint sensor. */
    void verifyUser(int stage, String prompt, PinInputDialog.PinChecker checker) {
        currentStage = stage;
        if (request.getAuthenticatorIndex() == AUTHENTICATOR_FINGERPRINT) {
            FingerprintManager fingerprint = context.getSystemService(FingerprintManager.class);
            // With no sensor or no enrolled finger, it answers STATUS_ERROR at once without
            // showing a dialog.
            if (fingerprint == null || !fingerprint.isHardwareDetected() || !fingerprint.hasEnrolledFingerprints()) {
                activity.returnErrorResponseFromHelper(STATUS_ERROR);
                return;
            }
            fingerprintCancel = new CancellationSignal();
            // The dialog's cancel (back button or cancel button) stops the scan first, then posts
            // the cancel outcome.
            final FingerprintDialog sensorPrompt = new FingerprintDialog(context, () -> {
                release();
                send("cancel");
            });
            fingerprint.authenticate(null, fingerprintCancel, 0, new FingerprintManager.AuthenticationCallback() {
                @Override
                public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                    sensorPrompt.dismiss();
                    send("verified");
                }

                @Override
                public void onAuthenticationFailed() {
                    // A wrong finger only changes the hint; the scan goes on and no message is
                    // sent.
                    sensorPrompt.showFailure();
                }

                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    // After the user cancels, the dialog is already gone, so the error raised by
                    // cancelling the scan sends nothing. This keeps the outcome message to one.
                    if (!sensorPrompt.isShowing()) return;
                    sensorPrompt.dismiss();
                    send("failed");
                }
            }, this);
            sensorPrompt.show();
            return;
        }
        // Only index 0 reaches the PIN pad; every other index is refused here.
        if (request.getAuthenticatorIndex() != AUTHENTICATOR_PIN) {
            activity.returnErrorResponseFromHelper(STATUS_ERROR);
            return;
        }
        // The PIN pad posts its outcome straight to this handler under the given stage.
        new PinInputDialog(context, prompt, checker, this, stage).show();
    }

    private void send(String outcome) {
        Bundle data = new Bundle();
        data.putBoolean(outcome, true);
        // The stage read here is the one verifyUser set, so the outcome reaches handleMessage
        // under that same code.
        Message msg = obtainMessage(currentStage);
        msg.setData(data);
        sendMessage(msg);
    }

    /** Answers a cancelled or refused verification; true when the data says so. */
    boolean answeredRefusal(Bundle data) {
        // Missing data counts as a cancel and gives STATUS_USER_CANCELLED. A "failed" flag, sent
        // after too many wrong PINs or a sensor error, gives STATUS_ACCESS_DENIED. Data holding
        // "pin" or "verified" returns false.
        if (data == null || data.getBoolean("cancel")) {
            activity.returnErrorResponseFromHelper(STATUS_USER_CANCELLED);
            return true;
        }
        if (data.getBoolean("failed")) {
            activity.returnErrorResponseFromHelper(STATUS_ACCESS_DENIED);
            return true;
        }
        return false;
    }

    /** The wrap key of a key handle: the device secret and what the user gave (the PIN, or the authenticator). */
    byte[] wrapKey(String aaid, Bundle data) {
        // For the PIN authenticator the user part is the entered PIN, otherwise the AAID. E.g. PIN
        // 123456 gives the UTF-8 bytes of the device secret, a colon, then 123456.
        String user = request.getAuthenticatorIndex() == AUTHENTICATOR_PIN ? data.getString("pin") : aaid;
        return (store.getDeviceSecret() + ":" + user).getBytes(StandardCharsets.UTF_8);
    }

    /** Opens a stored key handle; a wrong wrap key (wrong PIN) throws. */
    RawKeyHandle openKey(JSONObject key, byte[] wrapKey) throws FidoException {
        // A null deserialize result, such as from a wrong wrap key, becomes a FidoException.
        RawKeyHandle handle = RawKeyHandle.deserialize(Base64.decode(key.optString("wrapped"), Base64.NO_WRAP), wrapKey);
        if (handle == null) throw new FidoException("bad key handle");
        return handle;
    }

    void respond(JSONObject responseData) {
        ASMResponse response = new ASMResponse();
        response.setStatusCode(STATUS_OK);
        response.setResponseData(responseData);
        Bundle data = new Bundle();
        data.putString("message", response.toJSON());
        // The answer goes to the client as a Bundle holding the response JSON under "message".
        activity.responseToFidoClient(data, -1);
    }

    JSONObject assertionData(byte[] assertion) throws JSONException {
        JSONObject data = new JSONObject();
        data.put("assertionScheme", "UAFV1TLV");
        data.put("assertion", Base64.encodeToString(assertion, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP));
        return data;
    }

    /**
     * Writes the tag and the length each as two bytes, low byte first, then the value. Tag 0x2E0B
     * with a 9-byte value begins 0B 2E 09 00.
     */
    static void tlv(ByteArrayOutputStream out, int tag, byte[] value) {
        out.write(tag);
        out.write(tag >> 8);
        out.write(value.length);
        out.write(value.length >> 8);
        out.write(value, 0, value.length);
    }

    static byte[] sha256(byte[] data) {
        try {
            // A missing SHA-256 provider becomes an unchecked exception, so callers need not
            // declare it.
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
