/*
 * Runs one FIDO UAF registration from the device side. It also handles the certificate jobs that
 * can ride along with a registration: signing, issue, update and revoke. startRegistration posts a
 * "Reg" request to the server, and RegisterRequestCallback receives the reply. That callback
 * stores the path list, builds the custom challenge, stores additional info and starts the UAF
 * client. The client's result comes back through handleActivityResult. From there the code either
 * calls the certificate manager or sends the registration response via sendRegistrationResponse.
 * RegisterResponseCallback receives the server's verdict and passes it to sendResultToHandler,
 * which posts one result bundle to the caller's Handler and then clears the session's sensitive
 * fields.
 */
package com.dalleria.wellavik.onepass.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;
import android.os.ResultReceiver;
import android.util.Base64;

import com.priretec.fido.client.process.UAFFacetID;
import com.priretec.fido.uaf.application.GetUAFRequest;
import com.priretec.fido.uaf.application.SendUAFResponse;
import com.priretec.fido.uaf.application.UAFContext;
import com.priretec.fido.uaf.application.UAFMessage;
import com.priretec.fido.uaf.protocol.AuthenticatorRegistrationAssertion;
import com.priretec.fido.uaf.protocol.RegistrationRequest;
import com.priretec.fido.uaf.protocol.RegistrationResponse;
import com.priretec.fido.uaf.util.Base64URLHelper;
import com.dalleria.common.OPHandler;
import com.dalleria.common.context.data.AdditionalCertInfoContext;
import com.dalleria.common.context.data.AdditionalInfoContext;
import com.dalleria.common.context.data.AdditionalIssueInfoContext;
import com.dalleria.common.context.data.ResponseDataFromASMContext;
import com.dalleria.common.error.OPException;
import com.dalleria.common.http.IRaonHTTPCallback;
import com.dalleria.common.http.RaonHttpRequest;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.wellavik.onepass.biocertmanager.OPBioCertManager;
import com.dalleria.wellavik.onepass.biocertmanager.OPCertManagerHelper;
import com.dalleria.wellavik.onepass.sdk.common.RaonResultCode;
import com.dalleria.wellavik.onepass.sdk.common.RaonUtil;
import com.dalleria.wellavik.onepass.sdk.common.PhoneInfo;
import com.dalleria.wellavik.onepass.sdk.common.JobCommandBuilder;
import com.dalleria.wellavik.onepass.sdk.context.AdditionalBioCertResponseContext;
import com.dalleria.wellavik.onepass.sdk.context.AdditionalSPassResponseContext;
import com.dalleria.wellavik.onepass.sdk.context.CustomChallengeContext;
import com.dalleria.wellavik.onepass.sdk.context.CustomDataResContext;
import com.dalleria.wellavik.onepass.sdk.data.OPDataManager;
import com.dalleria.wellavik.onepass.sdk.data.ServerEndpoints;
import com.dalleria.wellavik.onepass.sdk.error.ErrorCodes;
import com.dalleria.wellavik.onepass.sdk.structs.AppendJob;
import com.dalleria.wellavik.onepass.sdk.structs.InfoJob;
import com.dalleria.wellavik.onepass.sdk.structs.AuthenticatorEntry;
import com.dalleria.wellavik.onepass.sdk.tokenmanager.biotoken.OPBioAuthKeyManager;
import com.dalleria.wellavik.onepass.sdk.tokenmanager.LogTags;

import java.lang.reflect.Method;

/**
 * Registration session for device key registration.
 * <p>
 * Handles the FIDO UAF registration ceremony and certificate
 * lifecycle operations (issue, update, revoke) through ASM communication.
 */
public class RegisterSession extends BaseOperation {
    private static final String TAG = "OPRegister";

    /**
     * Request codes for the certificate manager; requestIssueCert and requestUpdateCert pass the
     * literals 1000 and 1001, which equal these values.
     */
    public static final int ISSUE_CERT_REQUEST_CODE = 1000;
    public static final int UPDATE_CERT_REQUEST_CODE = 1001;

    /**
     * Receives the progress notes sent by postResult; RegisterMessageHandler only logs them.
     */
    public OPHandler messageHandler = new RegisterMessageHandler(this);

    // --- Instance Fields ---
    String appId;

    /**
     * Goes with appId into the client info of the GetUAFRequest built in startRegistration.
     */
    private String origin;
    /**
     * The caller's Handler; sendResultToHandler posts the final result bundle to it.
     */
    private Handler resultHandler;

    /**
     * Built by createChallengeContext from the server's registration request. For certificate jobs
     * it may be replaced by the ASM's new challenge, or by the one from the saved bundle. The
     * server reply can overwrite its customData. It is sent with the response and decides whether
     * sendResultToHandler overrides the result code.
     */
    CustomChallengeContext customChallenge;
    /**
     * The UAF client's registration message, kept so requestIssueCert can read the authenticator's
     * AAID from it; clearSensitiveData drops it.
     */
    String pendingMessage;
    /**
     * Tokens from the UAF client's result bundle; sendRegistrationResponse attaches them as an
     * SPass context only when at least one is present.
     */
    private String[] authTokens;

    /**
     * Set in startRegistration before parseJobType runs; createChallengeContext and
     * prepareAdditionalInfo also read its append jobs.
     */
    InfoJob infoJob;
    /**
     * Set by parseJobType from the first recognized append job. Together with issueType it chooses
     * the branches in handleActivityResult, sendRegistrationResponse and isCertificateJob.
     */
    String currentJob;
    String issueType;
    /**
     * Filled from the server reply by RegisterResponseCallback. sendResultToHandler puts it in the
     * bundle and nulls it, so each value is handed out once; sessionKey is treated the same way.
     */
    String jsonWebToken;
    String sessionKey;

    /**
     * Taken from the ASM response for certificate jobs. sendResultToHandler puts it in the result
     * in Base64 and PEM form, then overwrites the array with initByteArray.
     */
    byte[] certificate;

    /**
     * Parsed from the ASM response string in the UAF client's result; it is left unset when that
     * string is absent.
     */
    private ResponseDataFromASMContext asmResponseData;

    /**
     * Each callback and handler gets a back reference to this session. That lets them write its
     * fields and call its package-private methods as the HTTP replies and client results arrive.
     */
    RegisterSession(Context context, String appId, String origin, Handler handler) {
        this.context = context;
        this.appId = appId;
        this.origin = origin;
        this.resultHandler = handler;
        this.authTokens = null;

        this.currentJob = "";
        this.issueType = "";
        this.jsonWebToken = null;
        this.sessionKey = null;
        this.certificate = null;
        this.registerCallback = new RegisterRequestCallback(this);
        this.bioHandler = new RegisterBioHandler(this);
        this.certRequestCallback = new RegisterResponseCallback(this);
        this.certHandler = new OnePassRegisterHandler(this);
    }

    // Receives the server's answer to the registration request.
    private IRaonHTTPCallback registerCallback;

    /**
     * RegisterBioHandler feeds messages into handleActivityResult, using the message's what and
     * arg1 fields as the request code and result code.
     */
    OPHandler bioHandler;

    // Receives the server's answer to the registration response.
    private IRaonHTTPCallback certRequestCallback;

    // Receives the results of certificate issue and update.
    OPHandler certHandler;

    /**
     * Only request code 3501 is acted on, which is the code RegisterRequestCallback's
     * ResultReceiver passes. A successful result needs the UAF_OPERATION_RESULT intent type and a
     * zero errorCode. After that the stored tokens, ASM data and message decide whether to issue a
     * certificate, update one, or send the normal registration response. Any exception while
     * reading or parsing the bundle is reported as 6020. That includes runtime failures raised
     * inside requestIssueCert, because that call runs inside the try.
     */
    public void handleActivityResult(int requestCode, int resultCode, Bundle result) {
        OnePassLogger.d(TAG, Pkcs7SignTask.unmaskString(""), LogTags.decode(""));
        OnePassLogger.i(TAG, Pkcs7SignTask.unmaskString(""), LogTags.decode("") + requestCode);
        OnePassLogger.i(TAG, Pkcs7SignTask.unmaskString(""), LogTags.decode("") + resultCode);
        OnePassLogger.i(TAG, Pkcs7SignTask.unmaskString(""), LogTags.decode("") + result);

        if (requestCode == 3501) {
            // -1 is Activity.RESULT_OK; every other result code is treated as failure and goes to
            // the branch that reports 6000.
            if (resultCode == -1) {
                try {
                    if ("UAF_OPERATION_RESULT".equalsIgnoreCase(result.getString("UAFIntentType"))) {
                        short errorCode = result.getShort("errorCode");
                        // A nonzero UAF error code is passed straight through as the session's
                        // result code, with no mapping.
                        if (errorCode != 0) {
                            discardResult(Pkcs7SignTask.unmaskString(""), LogTags.decode("") + errorCode);
                            reportError(errorCode, Pkcs7SignTask.unmaskString(""));
                            OnePassLogger.d(TAG, LogTags.decode(""), Pkcs7SignTask.unmaskString(""));
                            return;
                        } else {
                            String uafMessage = result.getString("message");
                            if (uafMessage != null) {
                                // Tokens and ASM data are read before the branch below, so each of
                                // the three paths can use them through the session's fields.
                                authTokens = result.getStringArray(LogTags.decode(""));
                                String asmResponse = result.getString(Pkcs7SignTask.unmaskString(""));
                                if (asmResponse != null) {
                                    asmResponseData = ResponseDataFromASMContext.fromJSON(asmResponse);
                                }
                                // Must be stored before requestIssueCert runs, because it extracts
                                // the authenticator keys from this field rather than from a
                                // parameter.
                                pendingMessage = uafMessage;

                                // Intercept issueCert/updateCert flows
                                if ("issueCert".equals(currentJob)
                                        && ("".equals(issueType) || LogTags.decode("").equals(issueType))) {
                                    requestIssueCert();
                                } else if ("updateCert".equals(currentJob)
                                        && ("".equals(issueType) || Pkcs7SignTask.unmaskString("").equals(issueType))) {
                                    requestUpdateCert();
                                } else {
                                    // Normal registration flow
                                    sendRegistrationResponse(uafMessage, null);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    OnePassLogger.e(TAG, LogTags.decode(""), Pkcs7SignTask.unmaskString("") + e.getMessage());
                    reportError(6020, e.getMessage());
                }
            } else {
                // User cancelled or operation failed
                if (result != null) {
                    // The bundle may be null when the client gives no data; the error code is then
                    // not read, and the result is still 6000.
                    short errorCode = result.getShort("errorCode");
                    String errorDesc = ErrorCodes.getMessage(errorCode);
                    discardResult(LogTags.decode(""), errorDesc);
                }
                reportError(6000, null);
            }
        }

        OnePassLogger.d(TAG, Pkcs7SignTask.unmaskString(""), LogTags.decode(""));
    }

    /**
     * Wraps the UAF client's protocol message in a SendUAFResponse and adds the optional SPass
     * tokens, the certificate context and the custom challenge. It then posts the JSON to the
     * response endpoint with type 2, and the reply goes to certRequestCallback. certContext is
     * used only on the issue/update branch for the matching issue type.
     */
    public void sendRegistrationResponse(String uafMessage, AdditionalBioCertResponseContext certContext) {
        OnePassLogger.d(TAG, Pkcs7SignTask.unmaskString(""), LogTags.decode(""));
        OnePassLogger.i(TAG, Pkcs7SignTask.unmaskString(""), LogTags.decode(""));

        UAFMessage parsedMessage;
        try {
            // If the client message cannot be parsed, 6020 is reported and no request is sent.
            parsedMessage = UAFMessage.fromJSON(uafMessage);
        } catch (Exception e) {
            reportError(6020, e.getMessage());
            OnePassLogger.e(TAG, Pkcs7SignTask.unmaskString(""), LogTags.decode("") + e.getMessage());
            OnePassLogger.d(TAG, Pkcs7SignTask.unmaskString(""), LogTags.decode(""));
            return;
        }

        SendUAFResponse sendResponse = new SendUAFResponse();
        String body = parsedMessage.getUafProtocolMessage();
        sendResponse.setUafResponse(body);

        if (authTokens != null && authTokens.length > 0) {
            AdditionalSPassResponseContext spassContext = new AdditionalSPassResponseContext();
            spassContext.setAuthToken(authTokens);
            sendResponse.setSPassContext(spassContext);
        }

        // Certificate response handling for issueCert/updateCert
        if ("issueCert".equals(currentJob) || "updateCert".equals(currentJob)) {
            // When the issue type matches, the caller's certContext is attached as it is. The
            // other branch builds the context from the certificate and public key info found in
            // the ASM response.
            if ("".equals(issueType) || Pkcs7SignTask.unmaskString("").equals(issueType)) {
                // Use the certificate context supplied by the caller
                OnePassLogger.i(TAG, LogTags.decode(""), Pkcs7SignTask.unmaskString(""));
                sendResponse.setBioCertContext(certContext);
            } else if ("".equals(issueType)) {
                // Stored in the field, not a local, so sendResultToHandler can later return the
                // certificate to the caller.
                certificate = asmResponseData.getPrivateCertificate();
                byte[] pubkeyInfo = asmResponseData.getPrivateSequencePubkeyInfo();
                if (certificate != null && pubkeyInfo != null) {
                    OnePassLogger.i(TAG, LogTags.decode(""),
                            Pkcs7SignTask.unmaskString(""));
                    try {
                        AdditionalBioCertResponseContext cctx = new AdditionalBioCertResponseContext();
                        // The public key hash is the 32-byte SHA-256 digest of the key info,
                        // Base64URL-encoded. The certificate is Base64URL-encoded the same way.
                        byte[] hash = RaonUtil.SHA256(pubkeyInfo);
                        cctx.setPukHash(Base64URLHelper.encodeToString(hash));
                        cctx.setCertificate(Base64URLHelper.encodeToString(certificate));
                        sendResponse.setBioCertContext(cctx);
                    } catch (Exception e) {
                        // If building the context fails, the response is still sent, only without
                        // a certificate context.
                        OnePassLogger.e(TAG, LogTags.decode(""), Pkcs7SignTask.unmaskString("") + e.toString());
                    }
                }
            }
        }

        // Custom challenge for certificate jobs
        if (isCertificateJob()) {
            // A non-empty new challenge from the ASM replaces the one createChallengeContext
            // built, so the server sees the authenticator's challenge for certificate jobs.
            String newChallenge = asmResponseData.getNewcustomchallenge();
            if (newChallenge != null && !newChallenge.isEmpty()) {
                OnePassLogger.i(TAG, LogTags.decode(""),
                        Pkcs7SignTask.unmaskString(""));
                customChallenge = CustomChallengeContext.fromJSON(newChallenge);
            }
        }
        if (customChallenge != null) {
            sendResponse.setCustomChallenge(customChallenge);
        } else {
            OnePassLogger.i(TAG, LogTags.decode(""),
                    Pkcs7SignTask.unmaskString(""));
        }

        String responseJson = sendResponse.toJSON();
        // The request path in startRegistration uses type 1 with registerCallback; this path uses
        // type 2 with certRequestCallback.
        RaonHttpRequest.response(context, ServerEndpoints.getUafResponseUrl(),
                2, responseJson, certRequestCallback);
        OnePassLogger.d(TAG, LogTags.decode(""), Pkcs7SignTask.unmaskString(""));
    }

    /**
     * Throws ErrorCodes when no FIDO client info is available; otherwise it only logs and returns.
     */
    public void requireFidoClient(short errorCode, String errorMessage) throws ErrorCodes {
        OnePassLogger.d(TAG, LogTags.decode(""),
                Pkcs7SignTask.unmaskString(""));

        if (OPClientListActivity.getFidoClientInfo() == null) {
            OnePassLogger.e(TAG, LogTags.decode(""),
                    Pkcs7SignTask.unmaskString(""));
            OnePassLogger.d(TAG, LogTags.decode(""),
                    Pkcs7SignTask.unmaskString(""));
            throw new ErrorCodes(LogTags.decode(""));
        }

        OnePassLogger.d(TAG, Pkcs7SignTask.unmaskString(""), LogTags.decode(""));
    }

    /**
     * Sends a progress note to messageHandler, which only logs it, so these notes never reach the
     * caller's resultHandler.
     */
    private void postResult(String message) {
        Message msg = this.messageHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString(Pkcs7SignTask.unmaskString(""), message);
        msg.setData(bundle);
        this.messageHandler.sendMessage(msg);
    }

    /**
     * Builds a GetUAFRequest with op "Reg" and a client context holding appId, origin and the
     * facet ID. It records the job and resolves currentJob/issueType, then posts the request with
     * type 1. registerCallback receives the server's reply.
     */
    public void startRegistration(InfoJob job) {
        OnePassLogger.d(TAG, Pkcs7SignTask.unmaskString(""), LogTags.decode(""));

        // Build GetUAFRequest with operation type "Reg"
        String requestJson;
        try {
            GetUAFRequest request = new GetUAFRequest();
            request.setOp("Reg");

            UAFContext context = new UAFContext();
            context.getClientInfo().setAppID(appId);
            context.getClientInfo().setOrigin(this.origin);
            // The facet ID is derived from the app's package. Its failure is the one
            // NameNotFoundException caught here, reported as 6024 before infoJob is stored.
            context.getClientInfo().setFacetID(UAFFacetID.getFacetID(this.context));
            request.setContext(context.toJSON());
            requestJson = request.toJSON();
        } catch (PackageManager.NameNotFoundException e) {
            OnePassLogger.e(TAG, Pkcs7SignTask.unmaskString(""),
                    LogTags.decode("") + e.getMessage());
            reportError(6024, e.getMessage());
            OnePassLogger.d(TAG, Pkcs7SignTask.unmaskString(""), LogTags.decode(""));
            return;
        }

        // Must come before parseJobType, which reads the append jobs from this field.
        this.infoJob = job;
        parseJobType();

        OnePassLogger.i(TAG, Pkcs7SignTask.unmaskString(""),
                LogTags.decode("") + currentJob);
        OnePassLogger.i(TAG, Pkcs7SignTask.unmaskString(""),
                LogTags.decode("") + issueType);
        OnePassLogger.i(TAG, Pkcs7SignTask.unmaskString(""),
                LogTags.decode("") + requestJson);

        String requestUrl = ServerEndpoints.getUafRequestUrl();
        postResult(Pkcs7SignTask.unmaskString("") + requestUrl + LogTags.decode(""));
        RaonHttpRequest.response(this.context, requestUrl, 1, requestJson, this.registerCallback);
    }

    /**
     * A null message is replaced by RaonResultCode's text for the code. No extra is passed, so a
     * custom-data override never applies to these errors.
     */
    void reportError(int errorCode, String errorMessage) {
        String message = errorMessage;
        if (errorMessage == null) {
            message = RaonResultCode.getErrorMessage(errorCode, this.context);
        }
        sendResultToHandler(errorCode, message, null);
    }

    /**
     * Builds the one result bundle for the caller. It may replace the code and message with values
     * from the custom data. It adds the JWT, session key and certificate when present, then the
     * "Reg" op, RESULT and the message. It clears sensitive fields before posting to
     * resultHandler.
     */
    private void sendResultToHandler(int resultCode, String message, Object extra) {
        OnePassLogger.d(TAG, Pkcs7SignTask.unmaskString(""), LogTags.decode(""));
        OnePassLogger.i(TAG, Pkcs7SignTask.unmaskString(""), LogTags.decode("") + resultCode);
        OnePassLogger.i(TAG, Pkcs7SignTask.unmaskString(""), LogTags.decode("") + message);

        CustomChallengeContext challenge = null;
        if (extra != null && extra instanceof CustomChallengeContext) {
            challenge = (CustomChallengeContext) extra;
        }

        int resultCodeToSend = resultCode;
        String messageToSend = message;

        Message msg = resultHandler.obtainMessage();
        Bundle bundle = new Bundle();

        // Override result/message from CustomData if available.
        if (resultCode != 1200 && challenge != null) {
            try {
                byte[] customDataBytes = Base64URLHelper.decode(challenge.getCustomData());
                String customJson = new String(customDataBytes);
                CustomDataResContext customData = CustomDataResContext.fromJSON(customJson);
                String overrideResultCode = customData.getResultCode();
                String overrideMessage = customData.getResultMsg();
                OnePassLogger.i(TAG, Pkcs7SignTask.unmaskString(""),
                        LogTags.decode("") + overrideResultCode);
                OnePassLogger.i(TAG, Pkcs7SignTask.unmaskString(""),
                        LogTags.decode("") + overrideMessage);
                if (overrideResultCode != null && !overrideResultCode.isEmpty()
                        && overrideMessage != null && !overrideMessage.isEmpty()) {
                    bundle.putInt("APPENDRESULT",
                            Integer.valueOf(customData.getResultCode()));
                    bundle.putString("APPENDMESSAGE",
                            customData.getResultMsg());
                    // A non-numeric result code makes Integer.valueOf throw inside the first
                    // putInt. The catch below then leaves the original code and message, and no
                    // APPEND keys are set.
                    resultCodeToSend = Integer.valueOf(overrideResultCode);
                    messageToSend = overrideMessage;
                }
            } catch (Exception e) {
                OnePassLogger.e(TAG, Pkcs7SignTask.unmaskString(""),
                        LogTags.decode("") + e.getMessage());
            }
        }

        // JSON Web Token
        if (this.jsonWebToken != null && !this.jsonWebToken.isEmpty()) {
            bundle.putString("JsonWebToken", this.jsonWebToken);
            this.jsonWebToken = null;
        }

        // Session Key
        if (this.sessionKey != null && !this.sessionKey.isEmpty()) {
            bundle.putString("sessionKey", this.sessionKey);
            this.sessionKey = null;
        }

        // Device certificate
        if (this.certificate != null) {
            OnePassLogger.i(TAG, Pkcs7SignTask.unmaskString(""),
                    LogTags.decode(""));
            OnePassLogger.i(TAG, Pkcs7SignTask.unmaskString(""), Base64URLHelper.encodeToString(this.certificate));
            // Base64 flag 2 is NO_WRAP, so the value has no line breaks; a PEM form is added next.
            // The raw bytes are then overwritten.
            bundle.putString("",
                    Base64.encodeToString(this.certificate, 2));
            bundle.putString("",
                    RaonUtil.encodeToPEM(this.certificate));
            RaonUtil.initByteArray(this.certificate);
        }

        bundle.putString(LogTags.decode(""), "Reg");
        bundle.putInt("RESULT", resultCodeToSend);
        bundle.putString(Pkcs7SignTask.unmaskString(""), messageToSend);

        // Runs after the bundle is filled, so the encoded copies are already in the bundle before
        // context and pendingMessage are dropped and certificate is wiped.
        clearSensitiveData();
        msg.setData(bundle);
        resultHandler.sendMessage(msg);
        OnePassLogger.d(TAG, LogTags.decode(""), Pkcs7SignTask.unmaskString(""));
    }

    // --- Helper Methods ---
    final CustomChallengeContext createChallengeContext(String uafResponse) throws OPException {
        OnePassLogger.d(TAG, LogTags.decode(""),
                Pkcs7SignTask.unmaskString(""));

        String serverChallenge = "";
        try {
            UAFMessage uafMsg = UAFMessage.fromJSON(uafResponse);
            String uafBody = uafMsg.getUafProtocolMessage();
            RegistrationRequest regRequest = new RegistrationRequest();
            regRequest.parse(uafBody);
            serverChallenge = regRequest.getChallenge();
        } catch (Exception e) {
            OnePassLogger.e(TAG, LogTags.decode(""), Pkcs7SignTask.unmaskString("") + e.getMessage());
        }

        CustomChallengeContext challenge = new CustomChallengeContext();
        challenge.setServerChallenge(serverChallenge);

        Bundle metadata = new Bundle();
        metadata.putString(LogTags.decode(""), this.customDataParam);
        String customData = JobCommandBuilder.buildCommands(this.infoJob, this.context, metadata);
        challenge.setCustomData(customData);

        OnePassLogger.d(TAG, Pkcs7SignTask.unmaskString(""),
                LogTags.decode(""));
        return challenge;
    }

    /**
     * Parses the registration request, sets the attestation data on it and re-wraps it as a UAF
     * message JSON. If any step fails, the initial value of result is returned.
     */
    private String buildRegistrationMessage(String uafResponse, byte[] attestationData) {
        OnePassLogger.d(TAG, Pkcs7SignTask.unmaskString(""),
                LogTags.decode(""));

        String result = "";
        try {
            UAFMessage uafMsg = UAFMessage.fromJSON(uafResponse);
            String uafBody = uafMsg.getUafProtocolMessage();

            RegistrationRequest regRequest = new RegistrationRequest();
            regRequest.parse(uafBody);
            regRequest.setAttestationData(attestationData);

            UAFMessage newMessage = new UAFMessage();
            String assertionsJson = regRequest.toJSON();
            newMessage.setUafProtocolMessage(assertionsJson);
            result = newMessage.toJSON();
        } catch (Exception e) {
            OnePassLogger.e(TAG, Pkcs7SignTask.unmaskString(""),
                    LogTags.decode("") + e.getMessage());
        }

        OnePassLogger.d(TAG, Pkcs7SignTask.unmaskString(""),
                LogTags.decode(""));
        return result;
    }

    /**
     * Clears the stored additional info, then builds a new one. It scans the append jobs for the
     * first p7Sign job, or for an issueCert or revokeCert job whose issue type matches. It copies
     * that job's cert and issue info and its name, adds device and service fields from
     * OPDataManager, and stores the result.
     */
    final void prepareAdditionalInfo() {
        OnePassLogger.d(TAG, Pkcs7SignTask.unmaskString(""),
                LogTags.decode(""));

        AdditionalInfoContext additionalInfo = new AdditionalInfoContext();
        // Clear any previously stored additional info
        com.dalleria.wellavik.onepass.sdk.data.OPDataManager.setAdditionalInfo((AdditionalInfoContext) null);

        // Find the first signing or certificate job in the list
        AppendJob[] appendJobList = this.infoJob.getAppendJobList();
        String jobType = null;
        AdditionalCertInfoContext[] certInfo = null;
        AdditionalIssueInfoContext issueInfo = null;

        if (appendJobList != null) {
            for (AppendJob job : appendJobList) {
                String jt = job.getJob();
                String iType = "";
                boolean matched = false;

                if ("p7Sign".equals(jt)) {
                    matched = true;
                } else if ("issueCert".equals(jt)) {
                    // An issue job's type comes from its issue info; a revoke job's type comes
                    // from the first entry of its cert info list, if the list is non-empty.
                    if (job.getIssueInfo() != null) iType = job.getIssueInfo().getIssueType();
                    if ("".equals(iType) || "".equals(iType)) {
                        matched = true;
                    }
                } else if ("revokeCert".equals(jt)) {
                    if (job.getCertInfo() != null) {
                        AdditionalCertInfoContext[] ciList = job.getCertInfo();
                        if (ciList.length > 0) iType = ciList[0].getIssueType();
                    }
                    if ("".equals(iType) || "".equals(iType)) {
                        matched = true;
                    }
                }

                if (matched) {
                    // Only for a match with this issue type are the custom challenge JSON and the
                    // service app ID added; customChallenge must already be set by
                    // createChallengeContext.
                    if ("".equals(iType)) {
                        if (this.customChallenge != null) {
                            additionalInfo.setCustomChallenge(this.customChallenge.toJSON());
                        }
                        additionalInfo.setServiceAppId(AdditionalSPassResponseContext.getAppId());
                    }
                    certInfo = job.getCertInfo();
                    issueInfo = job.getIssueInfo();
                    jobType = job.getJob();
                    // Only the first matching job counts; later matching jobs are not looked at.
                    break;
                }
            }
        }

        String appIdVal = AdditionalSPassResponseContext.getAppId();
        // The service app ID and event ID are set only when the SPass app ID is non-empty;
        // otherwise the code only logs.
        if (appIdVal != null && !appIdVal.isEmpty()) {
            additionalInfo.setServiceAppId(AdditionalSPassResponseContext.getAppId());
            additionalInfo.setServiceEventId(com.dalleria.wellavik.onepass.sdk.data.OPDataManager.getAuthCode());
        } else {
            OnePassLogger.i(TAG, Pkcs7SignTask.unmaskString(""), LogTags.decode(""));
        }

        additionalInfo.setDeviceId(PhoneInfo.getDeviceId(this.context));
        additionalInfo.setTrId(com.dalleria.wellavik.onepass.sdk.data.OPDataManager.getAuthCode());
        // These fields are filled from OPDataManager getters in the pairing written here. The job
        // name comes from infoJob itself, not from the matched append job.
        additionalInfo.setJob(this.infoJob.getJob());
        additionalInfo.setPackageNm(com.dalleria.wellavik.onepass.sdk.data.OPDataManager.getDeviceName());
        additionalInfo.setServiceURL(ServerEndpoints.getDeviceUrl());
        additionalInfo.setIssueInfoContext(issueInfo);
        additionalInfo.setCertInfoContext(certInfo);
        additionalInfo.setJobType(jobType);
        additionalInfo.setServiceUserId(com.dalleria.wellavik.onepass.sdk.data.OPDataManager.getTransactionId());
        additionalInfo.setAvlblTime(com.dalleria.wellavik.onepass.sdk.data.OPDataManager.getServiceId());
        additionalInfo.setOnScreen(com.dalleria.wellavik.onepass.sdk.data.OPDataManager.getItemList());
        additionalInfo.setSitdId(com.dalleria.wellavik.onepass.sdk.data.OPDataManager.getAuthRequest());
        additionalInfo.setSvcId(com.dalleria.wellavik.onepass.sdk.data.OPDataManager.getUserToken());
        additionalInfo.setUserId(com.dalleria.wellavik.onepass.sdk.data.OPDataManager.getTransactionId());

        com.dalleria.wellavik.onepass.sdk.data.OPDataManager.setAdditionalInfo(additionalInfo);
        OnePassLogger.d(TAG, Pkcs7SignTask.unmaskString(""),
                LogTags.decode(""));
    }

    /**
     * p7Sign always counts as a certificate job. issueCert, revokeCert and updateCert count only
     * when issueType equals the fixed value each test compares against.
     */
    private boolean isCertificateJob() {
        OnePassLogger.d(TAG, LogTags.decode(""),
                Pkcs7SignTask.unmaskString(""));

        boolean result = false;
        if ("p7Sign".equals(this.currentJob)
                || ("issueCert".equals(this.currentJob) && "".equals(this.issueType))
                || ("revokeCert".equals(this.currentJob) && "".equals(this.issueType))
                || ("updateCert".equals(this.currentJob) && "".equals(this.issueType))) {
            result = true;
            OnePassLogger.d(TAG, LogTags.decode(""),
                    Pkcs7SignTask.unmaskString(""));
            return result;
        }

        OnePassLogger.d(TAG, LogTags.decode(""),
                Pkcs7SignTask.unmaskString(""));
        return result;
    }

    /**
     * Scans the append jobs in order, and the first job with a recognized name sets currentJob.
     * For issue and update jobs, issueType comes from the issue info; for revoke jobs it comes
     * from the first cert info. Unknown names are skipped. For example, the list [other,
     * revokeCert, p7Sign] picks revokeCert, and p7Sign is never reached. If nothing matches, the
     * fields keep their constructor values.
     */
    private void parseJobType() {
        OnePassLogger.d(TAG, LogTags.decode(""),
                Pkcs7SignTask.unmaskString(""));

        AppendJob[] appendJobs = this.infoJob.getAppendJobList();
        if (appendJobs != null) {
            for (AppendJob job : appendJobs) {
                OnePassLogger.i(TAG, LogTags.decode(""),
                        Pkcs7SignTask.unmaskString("") + job.getJob());
                String jobType = job.getJob();
                byte matchIndex = 0;

                // Maps the job name to an index first; the second switch acts on the index, with
                // -1 for unrecognized names.
                switch (jobType) {
                    case "bioTokenSelect":  matchIndex = 4; break;
                    case "p7Sign":          matchIndex = 0; break;
                    case "revokeCert":      matchIndex = 2; break;
                    case "updateCert":      matchIndex = 3; break;
                    case "issueCert":       matchIndex = 1; break;
                    default:                matchIndex = -1; break;
                }

                // The first known job decides the current job; unknown jobs are skipped
                switch (matchIndex) {
                    case 0:
                        this.currentJob = "p7Sign";
                        return;
                    case 1:
                        this.currentJob = "issueCert";
                        if (job.getIssueInfo() != null) {
                            this.issueType = job.getIssueInfo().getIssueType();
                        }
                        return;
                    case 2:
                        AdditionalCertInfoContext[] certInfos = job.getCertInfo();
                        this.currentJob = "revokeCert";
                        if (certInfos.length > 0) {
                            this.issueType = certInfos[0].getIssueType();
                        }
                        return;
                    case 3:
                        this.currentJob = "updateCert";
                        if (job.getIssueInfo() != null) {
                            this.issueType = job.getIssueInfo().getIssueType();
                        }
                        return;
                    case 4:
                        this.currentJob = "bioTokenSelect";
                        return;
                    default:
                        break;
                }
            }
        }

        OnePassLogger.d(TAG, LogTags.decode(""), Pkcs7SignTask.unmaskString(""));
    }

    /**
     * True only for issueCert with the matching issue type.
     */
    private boolean isIssueCertPending() {
        OnePassLogger.d(TAG, Pkcs7SignTask.unmaskString(""), LogTags.decode(""));

        if ("issueCert".equals(this.currentJob) && "".equals(this.issueType)) {
            OnePassLogger.d(TAG, Pkcs7SignTask.unmaskString(""), LogTags.decode(""));
            return true;
        }

        OnePassLogger.d(TAG, Pkcs7SignTask.unmaskString(""), LogTags.decode(""));
        return false;
    }

    /**
     * Rebuilds an SPass response context from the bundle saved in OPDataManager, using its tokens.
     * For certificate jobs it also takes a non-empty saved challenge into customChallenge. Returns
     * null when no bundle is saved.
     */
    private AdditionalSPassResponseContext restoreSavedResponse() {
        OnePassLogger.d(TAG, Pkcs7SignTask.unmaskString(""), LogTags.decode(""));

        AdditionalSPassResponseContext response = null;
        Bundle bundle = OPDataManager.getExtraBundle();

        if (bundle == null) {
            OnePassLogger.w(TAG, Pkcs7SignTask.unmaskString(""),
                    LogTags.decode(""));
            OnePassLogger.d(TAG, Pkcs7SignTask.unmaskString(""), LogTags.decode(""));
            return response;
        }

        response = new AdditionalSPassResponseContext();
        String[] savedTokens = bundle.getStringArray(Pkcs7SignTask.unmaskString(""));
        response.setAuthToken(savedTokens);

        if (isCertificateJob()) {
            String challengeJson = bundle.getString(LogTags.decode(""));
            if (challengeJson != null && !challengeJson.isEmpty()) {
                OnePassLogger.i(TAG, Pkcs7SignTask.unmaskString(""),
                        LogTags.decode(""));
                this.customChallenge = CustomChallengeContext.fromJSON(challengeJson);
            }
        }

        // The saved bundle is removed after one use, so the next call returns null unless it is
        // saved again.
        OPDataManager.setExtraBundle((Bundle) null);
        OnePassLogger.d(TAG, Pkcs7SignTask.unmaskString(""), LogTags.decode(""));
        return response;
    }

    /**
     * Gets the certificate helper for issueType and finds the authenticator entry by the AAID from
     * pendingMessage. It maps the entry's OID name to a number. A positive number sets the OID
     * info and starts issuing with the decrypted derived key, certHandler and code 1000. A missing
     * entry reports 6087, and a non-positive OID reports 6088. An OPException is only logged, with
     * nothing reported.
     */
    private void requestIssueCert() {
        OnePassLogger.d(TAG, "requestIssueCert", LogTags.decode(""));

        try {
            OPCertManagerHelper certManager = OPCertManagerHelper.getInstance(this.issueType, this.context);
            OPBioAuthKeyManager keyManager = OPBioAuthKeyManager.getInstance(this.context);
            AuthenticatorEntry entry = OPDataManager.getCurrentInfo()
                    .findAuthenticator(this.extractAuthenticatorKeys(this.pendingMessage)[0]);

            if (entry == null) {
                reportError(6087, Pkcs7SignTask.unmaskString(""));
                OnePassLogger.d(TAG, "requestIssueCert", LogTags.decode(""));
                return;
            }

            int oidValue = RaonUtil.GetOID(entry.oidName);
            if (oidValue > 0) {
                certManager.setOIDInfo(oidValue, entry.oidInfo);
                certManager.issue(keyManager.getDecryptDerivedKey(), this.certHandler, 1000);
            } else {
                reportError(6088, Pkcs7SignTask.unmaskString(""));
                OnePassLogger.d(TAG, "requestIssueCert", LogTags.decode(""));
                return;
            }
        } catch (OPException e) {
            OnePassLogger.e(TAG, "requestIssueCert", Pkcs7SignTask.unmaskString("") + e.getMessage());
        }

        OnePassLogger.d(TAG, "requestIssueCert", LogTags.decode(""));
    }

    /**
     * Starts a certificate update with the decrypted derived key, certHandler and code 1001. An
     * OPException is only logged, and no error result is sent.
     */
    private void requestUpdateCert() {
        OnePassLogger.d(TAG, "requestUpdateCert", Pkcs7SignTask.unmaskString(""));

        try {
            OPBioCertManager certManager = OPBioCertManager.getInstance(this.context);
            certManager.update(OPBioAuthKeyManager.getInstance(this.context).getDecryptDerivedKey(), this.certHandler, 1001);
        } catch (OPException e) {
            OnePassLogger.e(TAG, "requestUpdateCert", LogTags.decode("") + e.getMessage());
        }

        OnePassLogger.d(TAG, "requestUpdateCert", Pkcs7SignTask.unmaskString(""));
    }

    /**
     * Called from sendResultToHandler after the bundle is built; certificate is overwritten in
     * place, not nulled.
     */
    private void clearSensitiveData() {
        this.context = null;
        this.pendingMessage = null;
        RaonUtil.initByteArray(this.certificate);
    }

    // --- UAF Authenticator Key Extraction ---
    final String[] extractAuthenticatorKeys(String message) {
        OnePassLogger.d(TAG, Pkcs7SignTask.unmaskString(""), LogTags.decode(""));

        String[] keys = null;
        try {
            UAFMessage uafMsg = UAFMessage.fromJSON(message);
            String uafBody = uafMsg.getUafProtocolMessage();

            RegistrationResponse regResponse = new RegistrationResponse();
            regResponse.parse(uafBody);

            AuthenticatorRegistrationAssertion assertion =
                    (AuthenticatorRegistrationAssertion) regResponse.getAssertions().get(0);
            assertion.decode();

            keys = new String[2];
            keys[0] = assertion.getAaid();
            keys[1] = assertion.getKeyId();
        } catch (Exception e) {
            // Returns null on failure
            OnePassLogger.e(TAG, Pkcs7SignTask.unmaskString(""),
                    LogTags.decode("") + e.getMessage());
        }

        return keys;
    }

    // --- Store PathList from Registration Request ---
    final void processRegistrationRequest(String message) {
        OnePassLogger.d(TAG, Pkcs7SignTask.unmaskString(""), LogTags.decode(""));

        String[] pathList = null;
        try {
            UAFMessage uafMsg = UAFMessage.fromJSON(message);
            String uafBody = uafMsg.getUafProtocolMessage();

            RegistrationRequest regRequest = new RegistrationRequest();
            regRequest.parse(uafBody);

            pathList = regRequest.getPathInfo().getPathList();
        } catch (Exception e) {
            OnePassLogger.e(TAG, Pkcs7SignTask.unmaskString(""),
                    LogTags.decode("") + e.getMessage());
            pathList = null;
        }

        OPDataManager.setPathList(pathList);
        OnePassLogger.d(TAG, Pkcs7SignTask.unmaskString(""), LogTags.decode(""));
    }

    /**
     * Loads a class and its method taking two Strings by reflection. It calls that method once per
     * method name with callbackClassName and the name. invoke gets the Class object as the
     * receiver, which Java ignores only for static methods. Nothing runs when methodNames is null
     * or empty, and any failure is only logged.
     */
    private void invokeReflectedCallback(String callbackClassName, String[] methodNames) {
        OnePassLogger.d(TAG, LogTags.decode(""), Pkcs7SignTask.unmaskString(""));

        if (methodNames != null && methodNames.length > 0) {
            try {
                Class callbackClass = Class.forName(LogTags.decode(""));
                if (callbackClass != null) {
                    Method method = callbackClass.getMethod(
                            Pkcs7SignTask.unmaskString(""),
                            new Class[] { String.class, String.class }
                    );
                    if (method != null) {
                        for (String methodName : methodNames) {
                            Object[] args = new Object[2];
                            args[0] = callbackClassName;
                            args[1] = methodName;
                            method.invoke(callbackClass, args);
                        }
                    }
                }
            } catch (Exception e) {
                OnePassLogger.e(TAG, LogTags.decode(""),
                        Pkcs7SignTask.unmaskString("") + e.getMessage());
            }

            OnePassLogger.d(TAG, LogTags.decode(""), Pkcs7SignTask.unmaskString(""));
        }
    }

    private void discardResult(String title, String content) {
    }


    /** The session's progress notes (postResult): logged. */
    static class RegisterMessageHandler extends OPHandler {
        private final RegisterSession owner;

        RegisterMessageHandler(RegisterSession owner) {
            this.owner = owner;
        }

        @Override
        public void handleMessage(Message msg) {
            // Logs only; progress notes never reach the caller.
            OnePassLogger.i(TAG, "progress", String.valueOf(msg.getData()));
        }
    }

    /** The server's UAF registration request: on to the UAF client with the job's custom challenge. */
    static class RegisterRequestCallback implements IRaonHTTPCallback {
        private final RegisterSession owner;

        RegisterRequestCallback(RegisterSession owner) {
            this.owner = owner;
        }

        @Override
        public void onReceive(Context context, RaonHTTP_ResponseContainer container) {
            // Any code other than 1200 ends the session here. -1 is reported as 6021, and other
            // codes are passed through with the reply's message.
            int code = replyCode(container);
            if (code != 1200) {
                owner.reportError(code == -1 ? 6021 : code, replyMessage(container));
                return;
            }
            try {
                // The order matters: prepareAdditionalInfo reads the customChallenge set on the
                // previous line, and the path list is stored before the UAF client starts.
                owner.processRegistrationRequest(container.getData());
                owner.customChallenge = owner.createChallengeContext(container.getData());
                owner.prepareAdditionalInfo();
                // The receiver is built with a null Handler, so onReceiveResult runs on whatever
                // thread sends the result. It forwards the result with request code 3501, the code
                // handleActivityResult acts on.
                startUafClient(owner.context, container.getData(), new ResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        owner.handleActivityResult(3501, resultCode, resultData);
                    }
                });
            } catch (Exception e) {
                // Any failure while preparing or starting the client is reported as 6020.
                owner.reportError(6020, e.getMessage());
            }
        }
    }

    /** The UAF client's result handed back as a message: what = request code, arg1 = result code. */
    static class RegisterBioHandler extends OPHandler {
        private final RegisterSession owner;

        RegisterBioHandler(RegisterSession owner) {
            this.owner = owner;
        }

        @Override
        public void handleMessage(Message msg) {
            // Forwards the message as a client result: what is the request code, arg1 is the
            // result code, and the data is the result bundle.
            owner.handleActivityResult(msg.what, msg.arg1, msg.getData());
        }
    }

    /** The server's answer to the UAF registration response. */
    static class RegisterResponseCallback implements IRaonHTTPCallback {
        private final RegisterSession owner;

        RegisterResponseCallback(RegisterSession owner) {
            this.owner = owner;
        }

        @Override
        public void onReceive(Context context, RaonHTTP_ResponseContainer container) {
            int code = replyCode(container);
            // Only -1 is handled as an error here, as 6021. Every other code, success or not, goes
            // to sendResultToHandler, where a non-1200 code can be replaced from the custom data.
            if (code == -1) {
                owner.reportError(6021, replyMessage(container));
                return;
            }
            JSONObject reply = reply(container);
            // optString with a null fallback leaves the field null when the key is absent, so
            // sendResultToHandler adds no entry for it.
            owner.jsonWebToken = reply.optString("JsonWebToken", null);
            owner.sessionKey = reply.optString("sessionKey", null);
            String customData = reply.optString("customData", null);
            // The server's customData replaces the challenge's own. It must be set before
            // sendResultToHandler, which decodes it to decide the override.
            if (customData != null && owner.customChallenge != null) {
                owner.customChallenge.setCustomData(customData);
            }
            owner.sendResultToHandler(code, replyMessage(container), owner.customChallenge);
        }
    }
}
