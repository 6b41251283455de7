/*
 * Runs one FIDO UAF authentication round for a job description and reports the outcome to the
 * Handler given at construction. start builds an "Auth" request, takes the job name and issue type
 * from the append jobs, checks p7Sign transaction hashes, and then either posts the request or
 * first shows the plain-text screen and holds the request until the user confirms. The server's
 * request goes through HttpResponseCallback to the UAF client. The client's result comes back
 * through ReceiverCallback or PluginResultHandler into onActivityResult, which for certificate
 * jobs first issues or updates a certificate via CertHandler before sendResponse posts the UAF
 * response. ResponseHttpCallback passes the server's reply to sendResult, which builds the result
 * Bundle, clears state and messages the handler; clearState nulls the context, so each instance
 * serves a single run.
 */
package com.dalleria.wellavik.onepass.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.util.Base64;

import com.priretec.fido.client.process.UAFFacetID;
import com.priretec.fido.uaf.application.DiscoveryData;
import com.priretec.fido.uaf.application.GetUAFRequest;
import com.priretec.fido.uaf.application.SendUAFResponse;
import com.priretec.fido.uaf.application.UAFContext;
import com.priretec.fido.uaf.application.UAFMessage;
import com.priretec.fido.uaf.protocol.AuthenticationRequest;
import com.priretec.fido.uaf.protocol.AuthenticationResponse;
import com.priretec.fido.uaf.protocol.AuthenticatorSignAssertion;
import com.priretec.fido.uaf.util.Base64URLHelper;
import com.google.gson.JsonArray;
import com.dalleria.common.OPHandler;
import com.dalleria.common.context.data.AdditionalCertInfoContext;
import com.dalleria.common.context.data.AdditionalInfoContext;
import com.dalleria.common.context.data.AdditionalIssueInfoContext;
import com.dalleria.common.context.data.ResponseDataFromASMContext;
import com.dalleria.common.context.data.ResponseMultiSignDataContext;
import com.dalleria.common.error.OPException;
import com.dalleria.common.http.IRaonHTTPCallback;
import com.dalleria.common.http.RaonHttpRequest;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.wellavik.onepass.biocertmanager.OPBioCertManager;
import com.dalleria.wellavik.onepass.biocertmanager.OPCertManagerHelper;
import com.dalleria.wellavik.onepass.biocertmanager.OPPrivateCertManager;
import com.dalleria.wellavik.onepass.sdk.common.RaonResultCode;
import com.dalleria.wellavik.onepass.sdk.common.RaonUtil;
import com.dalleria.wellavik.onepass.sdk.common.PhoneInfo;
import com.dalleria.wellavik.onepass.sdk.common.JobCommandBuilder;
import com.dalleria.wellavik.onepass.sdk.common.KeyGenerator;
import com.dalleria.wellavik.onepass.sdk.context.AdditionalBioCertResponseContext;
import com.dalleria.wellavik.onepass.sdk.context.AdditionalSPassResponseContext;
import com.dalleria.wellavik.onepass.sdk.context.CustomChallengeContext;
import com.dalleria.wellavik.onepass.sdk.context.CustomDataResContext;
import com.dalleria.wellavik.onepass.sdk.context.ReportP7SignContext;
import com.dalleria.wellavik.onepass.sdk.data.OPDataManager;
import com.dalleria.wellavik.onepass.sdk.data.ServerEndpoints;
import com.dalleria.wellavik.onepass.sdk.structs.AppendJob;
import com.dalleria.wellavik.onepass.sdk.structs.InfoJob;
import com.dalleria.wellavik.onepass.sdk.structs.AuthenticatorEntry;
import com.dalleria.wellavik.onepass.sdk.tokenmanager.biotoken.OPBioAuthKeyManager;
import com.dalleria.wellavik.onepass.sdk.tokenmanager.AuthKeyManager;
import com.dalleria.wellavik.onepass.sdk.error.ErrorCodes;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The context and clientInfo fields used throughout are inherited from BaseOperation, since
 * neither is declared here. Every callback object below holds a reference back to this instance
 * and writes into its fields, so the fields carry state from one asynchronous step to the next.
 */
public class Authentication extends BaseOperation {
    private static final String TAG = "OPAuthentication";

    /**
     * appId and serviceId become the app ID and origin of the UAF client info that start puts into
     * the request context.
     */
    private String appId;
    private String serviceId;
    /**
     * Set by resolveJob from the first recognised append job and reset at each start;
     * onActivityResult, sendResponse, sendResult, shouldUpdateChallenge, verifyTransactionHashes
     * and startPlainView all branch on these two values.
     */
    String jobName = "";
    String issueType = "";
    /**
     * Assigned in start before resolveJob runs; sendResult reads getMainJob from it, and the
     * request and certificate helpers scan its append job list.
     */
    InfoJob jobInfo;
    /**
     * Built from the server's request in HttpResponseCallback, sent back with the UAF response,
     * possibly replaced by the ASM's new challenge, and finally handed to sendResult so the
     * server's custom data in it can be read.
     */
    CustomChallengeContext customChallenge;
    /**
     * The UAF client's response message, kept so CertHandler can call sendResponse with it once a
     * certificate issue or update has finished; clearState drops it.
     */
    String message;
    /**
     * Receives the single result Message that sendResult builds for both success and failure.
     */
    private Handler responseHandler;
    /**
     * Set through setPlainViewRequired before start; it takes effect for p7Sign jobs, as
     * startPlainView checks both.
     */
    private boolean plainViewRequired = false;
    private String charset = "UTF-8";
    /**
     * Holds the request while the plain-text screen is open. A non-empty value makes
     * ReceiverCallback route the next result as PLAIN_VIEW_REQUEST; onActivityResult sets it to
     * null after that screen answers.
     */
    String pendingRequest = "";
    /**
     * Hashes the caller expects the p7Sign job to sign; null turns the check in
     * verifyTransactionHashes off.
     */
    private byte[][] expectedHashes = null;
    /**
     * Generated in buildCustomChallenge for some jobs and sent inside the custom data; sendResult
     * later uses the same value to unwrap the returned token or as the bio token challenge, so it
     * must survive between the two calls.
     */
    private String secureKey;
    /**
     * jsonWebToken and sessionKey come from the server's reply to the UAF response and are copied
     * into the result bundle once, then nulled.
     */
    String jsonWebToken = null;
    String sessionKey = null;
    /**
     * Filled by CertHandler after a certificate issue or update; sendResult exports it to the
     * bundle and then clears the bytes with initByteArray.
     */
    byte[] certificate = null;
    /**
     * Authenticator tokens from the UAF client's result; sendResponse attaches them when there is
     * at least one.
     */
    private String[] authTokens = null;
    /**
     * Parsed from the UAF client's result, or an empty context when none came back; the tail of
     * sendResult reads it for the signing results.
     */
    private ResponseDataFromASMContext asmResponse;
    /**
     * Handles the server's reply to the posted UAF request (post type 1).
     */
    IRaonHTTPCallback requestCallback = new HttpResponseCallback(this);
    /**
     * Behaves exactly like certIssueHandler, since IssueCallback adds nothing to CertHandler.
     */
    OPHandler secondaryHandler = new IssueCallback(this);
    /**
     * Handles the server's reply to the posted UAF response (post type 2).
     */
    private IRaonHTTPCallback responseCallback = new ResponseHttpCallback(this);
    /**
     * Passed to the certificate managers together with ISSUE_CERT_REQUEST or UPDATE_CERT_REQUEST,
     * the two message codes CertHandler accepts.
     */
    OPHandler certIssueHandler = new CertHandler(this);
    /**
     * Lets a screen's result arrive as a Message; it is fed into onActivityResult just like a
     * result from resultReceiver.
     */
    public OPHandler callbackHandler = new PluginResultHandler(this);
    /**
     * Handed to the UAF client and to the plain-text screen; with a null Handler its results run
     * on whichever thread sends them.
     */
    private ResultReceiver resultReceiver = new ReceiverCallback(this, null);
    /**
     * ISSUE_CERT_REQUEST and UPDATE_CERT_REQUEST are compared with msg.what in CertHandler;
     * PLAIN_VIEW_REQUEST is put into the plain view intent and matched in onActivityResult.
     */
    public static final int ISSUE_CERT_REQUEST = 1000;
    public static final int UPDATE_CERT_REQUEST = 1001;
    public static final int PLAIN_VIEW_REQUEST = 10002;

    /**
     * Stores the ids and the result handler only; nothing is sent until start is called.
     */
    Authentication(Context context, String appId, String serviceId, Handler handler) {
        OnePassLogger.d(TAG, "OPAuthentication", DiscoveryData.b(""));
        OnePassLogger.i(TAG, "OPAuthentication", SendUAFResponse.b_10("") + appId);
        OnePassLogger.i(TAG, "OPAuthentication", DiscoveryData.b("") + serviceId);

        this.context = context;
        this.appId = appId;
        this.serviceId = serviceId;
        this.responseHandler = handler;
        this.jobInfo = null;
        authTokens = null;

        OnePassLogger.d(TAG, "OPAuthentication", SendUAFResponse.b_10(""));
    }

    /**
     * Handles two request codes: 3502 for the UAF client's result and PLAIN_VIEW_REQUEST for the
     * plain-text screen; any other code is only logged.
     */
    public void onActivityResult(int requestCode, int resultCode, Bundle data) {
        OnePassLogger.d(TAG, DiscoveryData.b(""), SendUAFResponse.b_10(""));
        OnePassLogger.i(TAG, DiscoveryData.b(""), SendUAFResponse.b_10("") + requestCode);
        OnePassLogger.i(TAG, DiscoveryData.b(""), SendUAFResponse.b_10("") + resultCode);
        OnePassLogger.i(TAG, DiscoveryData.b(""), SendUAFResponse.b_10("") + data);

        // 3502 is the code ReceiverCallback uses when no request is pending.
        if (requestCode == 3502) {
            if (resultCode == android.app.Activity.RESULT_OK) {
                try {
                    // An intent type other than UAF_OPERATION_RESULT is ignored here, so no result
                    // goes to the handler for it.
                    String actionName = data.getString("UAFIntentType");
                    if ("UAF_OPERATION_RESULT".equalsIgnoreCase(actionName)) {
                        // A non-zero client error code ends the run through notifyError with that
                        // code; no response is posted.
                        short errorCode = data.getShort("errorCode");

                        if (errorCode != 0) {
                            logPair(DiscoveryData.b(""), SendUAFResponse.b_10("") + errorCode);
                            notifyError(errorCode, DiscoveryData.b(""));
                            return;
                        }

                        String message = data.getString("message");

                        // With a null message nothing further happens and no result is sent.
                        if (message != null) {
                            this.authTokens = data.getStringArray(SendUAFResponse.b_10(""));

                            // A missing ASM data string still yields an empty context, so
                            // sendResult can read asmResponse without meeting null.
                            String reponseDataStr = data.getString(DiscoveryData.b(""));
                            if(reponseDataStr != null) {
                                this.asmResponse = ResponseDataFromASMContext.fromJSON(reponseDataStr);
                            } else {
                                this.asmResponse = new ResponseDataFromASMContext();
                            }

                            // Kept on the instance because the certificate paths finish
                            // asynchronously and CertHandler later sends this message.
                            this.message = message;
                            // issueCert and updateCert jobs with a matching issue type get their
                            // certificate first, and CertHandler then calls sendResponse with it;
                            // every other job posts the UAF response at once with no certificate
                            // context.
                            if("issueCert".equals(this.jobName) && "".equals(this.issueType)) {
                                requestIssueCert();
                            } else if ("issueCert".equals(this.jobName) && SendUAFResponse.b_10("").equals(this.issueType)) {
                                requestPrivateCert();
                            } else if ("updateCert".equals(this.jobName) && ("".equals(this.issueType) ||
                                    DiscoveryData.b("").equals(this.issueType))) {
                                requestUpdateCert();
                            } else {
                                sendResponse(message, null);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception from the dispatch, including one thrown inside the request
                    // helpers, is reported as 6020 with the exception's message.
                    e.printStackTrace();
                    notifyError(6020, e.getMessage());
                }
            } else {
                if (data != null) {
                    short errorCode = data.getShort("errorCode");
                    logPair(SendUAFResponse.b_10(""), ErrorCodes.getMessage(errorCode));
                }

                // Every non-OK client result ends as 6000 with the default text that notifyError
                // looks up for that code.
                notifyError(6000, null);
            }
        } else if (requestCode == PLAIN_VIEW_REQUEST) {
            // A missing RESULT reads as 3, which is not 1200 and so goes to notifyError.
            int result = data.getInt("RESULT", 3);
            String msg = data.getString("resultMsg");

            // 1200 means the user confirmed the shown data; the request parked by start is posted
            // now, exactly as start would have posted it, with the reply going to requestCallback.
            if (result == 1200) {
                RaonHttpRequest.response(context, ServerEndpoints.getUafRequestUrl(),
                        1, pendingRequest, requestCallback);
            } else {
                notifyError(result, msg);
            }

            // Clearing the pending request makes ReceiverCallback route the next result, the UAF
            // client's, as 3502. For example, start parks "req", the screen answers and is routed
            // as PLAIN_VIEW_REQUEST, this line nulls it, and the client's later answer goes to the
            // 3502 branch.
            pendingRequest = null;
        }

        OnePassLogger.d(TAG, DiscoveryData.b(""), SendUAFResponse.b_10(""));
    }

    /**
     * Wraps the UAF client's message into a SendUAFResponse, adds tokens, certificate context and
     * custom challenge, and posts it; the reply goes to ResponseHttpCallback. An unparsable
     * message ends the run with 6020 before anything is posted.
     */
    public void sendResponse(String response, AdditionalBioCertResponseContext certResponseContext) {
        OnePassLogger.d(TAG, DiscoveryData.b(""), SendUAFResponse.b_10(""));
        OnePassLogger.i(TAG, DiscoveryData.b(""), SendUAFResponse.b_10("") + response);

        UAFMessage uafMessage = null;

        try {
            uafMessage = UAFMessage.fromJSON(response);
        } catch (Exception e) {
            notifyError(6020, e.getMessage());

            OnePassLogger.e(TAG, DiscoveryData.b(""), SendUAFResponse.b_10("") + e.getMessage());
            OnePassLogger.d(TAG, DiscoveryData.b(""), SendUAFResponse.b_10(""));

            return;
        }

        // Only the protocol message of the client's reply is forwarded; its other fields are not
        // copied.
        SendUAFResponse protocolResponse = new SendUAFResponse();
        protocolResponse.setUafResponse(uafMessage.getUafProtocolMessage());

        // A null or empty token array leaves the response without an SPass context.
        if (authTokens != null && 0 < authTokens.length) {
            AdditionalSPassResponseContext additionalSPassResponse = new AdditionalSPassResponseContext();
            additionalSPassResponse.setAuthToken(authTokens);

            protocolResponse.setSPassContext(additionalSPassResponse);
        }

        if (!"".equals(issueType) && !DiscoveryData.b("").equals(issueType)) {
            if ("".equals(issueType)) {
                if ("p7Sign".equals(jobName)) {
                    if(asmResponse.getMultiSignedData() != null) {
                        OnePassLogger.i(TAG, SendUAFResponse.b_10(""),
                                DiscoveryData.b(""));

                        ReportP7SignContext p7SignContext = new ReportP7SignContext();
                        p7SignContext.setMultiSignedData(asmResponse.getMultiSignedData());
                        p7SignContext.setTrId(OPDataManager.getAuthCode());
                        p7SignContext.setResultCode("");
                        p7SignContext.setResultMessage(SendUAFResponse.b_10(""));

                        protocolResponse.setP7SignContext(p7SignContext);
                    }
                } else if ("updateCert".equals(jobName)) {
                    certificate = asmResponse.getPrivateCertificate();
                    byte[] privateSequencePubkeyInfo = asmResponse.getPrivateSequencePubkeyInfo();

                    if(certificate != null && privateSequencePubkeyInfo != null) {
                        OnePassLogger.i(TAG, DiscoveryData.b(""),
                                SendUAFResponse.b_10(""));

                        try {
                            AdditionalBioCertResponseContext certContext = new AdditionalBioCertResponseContext();
                            certContext.setPukHash(Base64URLHelper.
                                    encodeToString(RaonUtil.SHA256(privateSequencePubkeyInfo)));
                            certContext.setCertificate(Base64URLHelper.
                                    encodeToString(certificate));

                            protocolResponse.setBioCertContext(certContext);
                        } catch (Exception e) {
                            OnePassLogger.e(TAG, DiscoveryData.b(""),
                                    SendUAFResponse.b_10("") + e.toString());
                        }
                    }
                }
            }
        } else if ("issueCert".equals(jobName) || "updateCert".equals(jobName)) {
            OnePassLogger.i(TAG, SendUAFResponse.b_10(""),
                    DiscoveryData.b(""));

            // certResponseContext carries the certificate and public key hash from CertHandler; on
            // the direct path from onActivityResult it is null.
            protocolResponse.setBioCertContext(certResponseContext);
        }

        // For the job and issue type that shouldUpdateChallenge accepts, a new challenge from the
        // ASM replaces the one built from the server's request.
        if (shouldUpdateChallenge()) {
            if(asmResponse.getNewcustomchallenge() != null) {
                customChallenge = CustomChallengeContext.
                        fromJSON(asmResponse.getNewcustomchallenge());
            }
        }

        // With no challenge, the response is sent without one and sendResult later has no custom
        // data to read.
        if (customChallenge != null) {
            protocolResponse.setCustomChallenge(customChallenge);
        } else {
            OnePassLogger.i(TAG, DiscoveryData.b(""), SendUAFResponse.b_10(""));
        }

        String responseMsg = protocolResponse.toJSON();

        // The reply to this post is handled by responseCallback, which ends in sendResult.
        RaonHttpRequest.response(context, ServerEndpoints.getUafResponseUrl(),
                2, responseMsg, responseCallback);

        OnePassLogger.d(TAG, DiscoveryData.b(""), SendUAFResponse.b_10(""));
    }

    public void reportError(short errorCode, String msg) throws ErrorCodes {
        OnePassLogger.d(TAG, DiscoveryData.b(""), SendUAFResponse.b_10(""));

        OnePassLogger.d(TAG, DiscoveryData.b(""), SendUAFResponse.b_10(""));
    }

    /**
     * Order matters: the request is built first, jobInfo is stored, and resolveJob must run before
     * verifyTransactionHashes and startPlainView because both read jobName.
     */
    public void start(InfoJob jobInfo) {
        OnePassLogger.d(TAG, SendUAFResponse.b_10(""), DiscoveryData.b(""));

        String request = SendUAFResponse.b_10("");

        try {
            // The request carries op "Auth" and a context with the app ID, origin and the UAF
            // facet ID of the calling app.
            GetUAFRequest requestMessage = new GetUAFRequest();
            requestMessage.setOp("Auth");

            UAFContext requestContext = new UAFContext();
            requestContext.getClientInfo().setAppID(appId);
            requestContext.getClientInfo().setOrigin(serviceId);
            // getFacetID can throw NameNotFoundException, which ends the run with 6024 before any
            // network call.
            requestContext.getClientInfo().setFacetID(UAFFacetID.getFacetID(context));

            requestMessage.setContext(requestContext.toJSON());

            request = requestMessage.toJSON();
        } catch (PackageManager.NameNotFoundException e) {
            OnePassLogger.e(TAG, DiscoveryData.b(""),
                    SendUAFResponse.b_10("") + e.getMessage());

            notifyError(6024, e.getMessage());

            OnePassLogger.d(TAG, DiscoveryData.b(""),
                    SendUAFResponse.b_10(""));

            return;
        }

        this.jobInfo = jobInfo;
        resolveJob();

        OnePassLogger.i(TAG, DiscoveryData.b(""),
                SendUAFResponse.b_10("") + this.jobName);
        OnePassLogger.i(TAG, DiscoveryData.b(""),
                SendUAFResponse.b_10("") + this.issueType);

        // A p7Sign job whose transaction hashes differ from the expected ones ends with 6057 and
        // nothing is posted.
        if(!verifyTransactionHashes()) {
            notifyError(6057, DiscoveryData.b(""));
            return;
        }

        // When the plain-text screen opens, the request is parked and posted only after the user
        // confirms; otherwise it is posted at once.
        if (!startPlainView()) {
            OnePassLogger.i(TAG, SendUAFResponse.b_10(""),
                    DiscoveryData.b("") + jobInfo.getJob());
            OnePassLogger.i(TAG, SendUAFResponse.b_10(""),
                    DiscoveryData.b("") + ServerEndpoints.getUafRequestUrl() +
                            SendUAFResponse.b_10(""));

            RaonHttpRequest.response(context, ServerEndpoints.getUafRequestUrl(),
                    1, request, requestCallback);
        } else {
            pendingRequest = request;
        }

        OnePassLogger.d(TAG, DiscoveryData.b(""), SendUAFResponse.b_10(""));
    }

    /**
     * A null message is replaced by the text RaonResultCode gives for the code. No challenge is
     * passed, so sendResult takes its failure branch unless the code is 1200.
     */
    private void notifyError(int errorCode, String errorMessage) {
        OnePassLogger.d(TAG, DiscoveryData.b(""), SendUAFResponse.b_10(""));

        sendResult(errorCode, (errorMessage == null) ?
                RaonResultCode.getErrorMessage(errorCode, context) : errorMessage, null);

        OnePassLogger.d(TAG, DiscoveryData.b(""), SendUAFResponse.b_10(""));
    }

    /**
     * Splits on 1200: any other code builds a failure bundle and returns early; 1200 extracts
     * tokens from the custom data and then adds the signing results, JWT, session key and
     * certificate. An exception in either branch is caught and the run is reported through the
     * common tail with the exception's code or 6020.
     */
    private void sendResult(int resultCode, String resultMessage, Object object) {
        OnePassLogger.d(TAG, DiscoveryData.b(""), SendUAFResponse.b_10(""));
        OnePassLogger.i(TAG, DiscoveryData.b(""), SendUAFResponse.b_10("") + resultCode);
        OnePassLogger.i(TAG, DiscoveryData.b(""), SendUAFResponse.b_10("") + resultMessage);

        // obtainMessage binds the Message to responseHandler, so sendMessage below delivers it
        // there.
        Message message = this.responseHandler.obtainMessage();
        Bundle bundle = new Bundle();
        // Only ResponseHttpCallback passes a challenge; notifyError passes null.
        CustomChallengeContext challengeContext = (object instanceof CustomChallengeContext) ?
                (CustomChallengeContext) object : null;

        try {
            // On failure the server's own code and message inside the custom data, when present,
            // win over the transport result.
            if (resultCode != 1200) {
                if(challengeContext != null) {
                    CustomDataResContext dataResContext =  CustomDataResContext.fromJSON(new
                            String(Base64URLHelper.decode(challengeContext.getCustomData())));

                    String appendCode = dataResContext.getResultCode();
                    String appendMessage = dataResContext.getResultMsg();

                    OnePassLogger.i(TAG, DiscoveryData.b(""),
                            SendUAFResponse.b_10("") + appendCode);
                    OnePassLogger.i(TAG, DiscoveryData.b(""),
                            SendUAFResponse.b_10("") + appendMessage);

                    // Both values must be non-empty to override. For example, appendCode "4001"
                    // with a non-empty message gives RESULT 4001 and APPENDRESULT 4001; an empty
                    // message leaves the original code. A non-numeric code makes Integer.valueOf
                    // throw, which is caught below as 6020.
                    if (appendCode != null && !appendCode.isEmpty() && appendMessage != null &&
                            !appendMessage.isEmpty()) {
                        bundle.putInt("APPENDRESULT", Integer.valueOf(appendCode));
                        bundle.putString("APPENDMESSAGE", appendMessage);

                        resultCode = Integer.valueOf(appendCode);
                        resultMessage = appendMessage;
                    }
                }

                // failures are reported without the signing results
                bundle.putString(DiscoveryData.b(""), this.jobInfo.getMainJob());
                bundle.putInt("RESULT", resultCode);
                bundle.putString(SendUAFResponse.b_10(""), resultMessage);

                // The shared extra bundle is cleared on every exit, success or failure.
                OPDataManager.setExtraBundle(null);

                message.setData(bundle);
                clearState();

                this.responseHandler.sendMessage(message);

                return;
            } else {
                // On success the custom data is decoded from Base64URL and parsed as a
                // CustomDataResContext to find encrypted token data.
                if(challengeContext != null) {
                    if (DiscoveryData.b("").equals(this.jobInfo.getMainJob())) {
                        OnePassLogger.i(TAG, SendUAFResponse.b_10(""),
                                DiscoveryData.b(""));

                        CustomDataResContext dataResContext = CustomDataResContext.fromJSON(new
                                String(Base64URLHelper.decode(challengeContext.getCustomData())));
                        String sPassDataEncrypted = dataResContext.getResultDataByName(SendUAFResponse.b_10(""));

                        if (sPassDataEncrypted != null) {
                            // The token is unwrapped with the secureKey generated in
                            // buildCustomChallenge; a missing entry turns success into 6035.
                            AuthKeyManager authKeyManager = new AuthKeyManager(this.context);
                            String authToken =
                                    authKeyManager.unwrapPayload(Base64URLHelper.decode(sPassDataEncrypted), this.secureKey);

                            bundle.putString("securetoken", authToken);
                        } else {
                            resultCode = 6035;
                            resultMessage = DiscoveryData.b("");
                        }
                    } else {
                        // For bioTokenSelect the encrypted session data, the secureKey as
                        // challenge, the certificate info and its token serial as alias are handed
                        // to the shared OPBioAuthKeyManager instead of the bundle.
                        if ("bioTokenSelect".equals(this.jobName)) {
                            CustomDataResContext dataResContext = CustomDataResContext.fromJSON(new String(Base64URLHelper.decode(challengeContext.getCustomData())));

                            String bioTokenDataEncrypted = dataResContext.getResultDataByName(SendUAFResponse.b_10(""));
                            String certInfoJson = dataResContext.getResultDataByName(DiscoveryData.b(""));
                            // The certificate info is parsed before the null check below, so its
                            // parsing runs even when the token data is missing.
                            AdditionalCertInfoContext certInfo = AdditionalCertInfoContext.fromJSON(certInfoJson);

                            if (bioTokenDataEncrypted != null) {
                                OPBioAuthKeyManager opBioAuthKeyManager = OPBioAuthKeyManager.getInstance(this.context);
                                opBioAuthKeyManager.setChallenge(this.secureKey);

                                byte[] bioTokenData = Base64URLHelper.decode(bioTokenDataEncrypted);
                                opBioAuthKeyManager.setSessionData(bioTokenData);
                                opBioAuthKeyManager.setCertInfo(certInfo);
                                opBioAuthKeyManager.setAlias(certInfo.getTokenSN());
                            } else {
                                resultCode = 6035;
                                resultMessage = SendUAFResponse.b_10("");
                            }
                        }
                    }
                }
            }
        } catch (OPException e) {
            OnePassLogger.e(TAG, DiscoveryData.b(""), SendUAFResponse.b_10("") + e.getMessage());

            // An OPException keeps its own code; other exceptions become 6020. Either way
            // execution continues into the tail below.
            resultCode = e.getCode();
            resultMessage = e.getMessage();
        } catch (Exception e) {
            OnePassLogger.e(TAG, DiscoveryData.b(""), SendUAFResponse.b_10("") + e.getMessage());

            resultCode = 6020;
            resultMessage = e.getMessage();
        }

        // The tail reads asmResponse, which onActivityResult sets before sendResponse posts the
        // response whose reply leads here.
        bundle.putString(DiscoveryData.b(""), this.jobInfo.getMainJob());
        bundle.putInt("RESULT", resultCode);
        bundle.putString(SendUAFResponse.b_10(""), resultMessage);

        // Signed data arrives Base64 encoded and is decoded with NO_WRAP before being put in the
        // bundle as bytes.
        if (this.asmResponse.getP7SignedData() != null && !this.asmResponse.getP7SignedData().isEmpty()) {
            bundle.putByteArray("p7SignedData", Base64.decode(this.asmResponse.getP7SignedData(), Base64.NO_WRAP));
        }

        // Each entry of the list is decoded in order into a byte[][], stored as a Serializable
        // because Bundle has no array-of-arrays type.
        if (this.asmResponse.getP7SignedDataList() != null && 0 < this.asmResponse.getP7SignedDataList().length) {
            String[] p7Data = this.asmResponse.getP7SignedDataList();
            byte[][] p7SignedData = new byte[p7Data.length][];

            int index = 0;
            for (String p7SignedDatum : p7Data) {
                p7SignedData[index++] = Base64.decode(p7SignedDatum, Base64.NO_WRAP);
            }

            bundle.putSerializable("p7SignedDataList", p7SignedData);
        }

        // Multi-sign results go in twice, as a Parcelable array and as a JSON string; a failure
        // while building them is only logged and the rest of the bundle is still sent.
        if (this.asmResponse.getMultiSignedData() != null && 0 < this.asmResponse.getMultiSignedData().length) {
            try {
                JsonArray array = new JsonArray();
                for(ResponseMultiSignDataContext signDataContext : this.asmResponse.getMultiSignedData()) {
                    array.add(signDataContext.toJsonObject());
                }

                bundle.putParcelableArray("multiSignDataParcelable", this.asmResponse.getMultiSignedData());
                bundle.putString("multiSignData", array.toString());
            } catch (Exception e) {
                OnePassLogger.e(TAG, DiscoveryData.b(""),
                        SendUAFResponse.b_10("") + e.getMessage());
            }
        }

        // jsonWebToken and sessionKey are nulled after use so a later result cannot carry them
        // again.
        if (this.jsonWebToken != null && !this.jsonWebToken.isEmpty()) {
            bundle.putString("JsonWebToken", this.jsonWebToken);
            this.jsonWebToken = null;
        }

        if (this.sessionKey != null && !this.sessionKey.isEmpty()) {
            bundle.putString("sessionKey", this.sessionKey);
            this.sessionKey = null;
        }

        // The certificate is exported as Base64 and PEM, then its bytes are overwritten with
        // initByteArray.
        if(this.certificate != null) {
            OnePassLogger.i(TAG, DiscoveryData.b(""), SendUAFResponse.b_10(""));
            OnePassLogger.i(TAG, DiscoveryData.b(""), Base64URLHelper.encodeToString(this.certificate));

            bundle.putString("", Base64.encodeToString(this.certificate, Base64.NO_WRAP));
            bundle.putString("", RaonUtil.encodeToPEM(this.certificate));

            RaonUtil.initByteArray(this.certificate);
        }

        OPDataManager.setExtraBundle(null);

        message.setData(bundle);
        // clearState runs before the message is sent, so context and message are already null when
        // the handler sees the result.
        clearState();

        this.responseHandler.sendMessage(message);

        OnePassLogger.d(TAG, SendUAFResponse.b_10(""), DiscoveryData.b(""));
    }

    /**
     * Finds the server challenge, creating a fresh secureKey for some jobs, and packs the job
     * commands into the custom data. It first tries the payload as a JSON array holding exactly
     * one object, then falls back to the AuthenticationRequest parser. Parsing failures are only
     * logged, leaving the challenge empty.
     */
    final CustomChallengeContext buildCustomChallenge(String request) throws OPException {
        OnePassLogger.d(TAG, DiscoveryData.b(""), SendUAFResponse.b_10(""));
        OnePassLogger.i(TAG, DiscoveryData.b(""), SendUAFResponse.b_10("") + request);

        String requestPayload = "";
        String serverChallenge = "";

        try {
            UAFMessage uafMessage = UAFMessage.fromJSON(request);
            requestPayload = uafMessage.getUafProtocolMessage();

            try {
                // A payload that is not a one-element array, or whose object lacks the key, leaves
                // serverChallenge empty and falls through to the parser.
                JSONArray jsonArray = new JSONArray(requestPayload);
                if (jsonArray.length() == 1) {
                    JSONObject json = (JSONObject) jsonArray.get(0);
                    if (json.has(DiscoveryData.b(""))) {
                        serverChallenge = json.getString(SendUAFResponse.b_10(""));
                    }
                }
            } catch (Exception e) {
                // not a plain JSON request; the challenge is read by the request parser below
            }

            // A challenge found in the plain JSON form is kept; the request parser runs only when
            // none was found.
            if (serverChallenge != null && !serverChallenge.isEmpty()) {
            } else {
                AuthenticationRequest authenticationRequest = new AuthenticationRequest();
                authenticationRequest.parse(requestPayload);
                serverChallenge = authenticationRequest.getChallenge();
            }
        } catch (Exception e) {
            OnePassLogger.e(TAG, DiscoveryData.b(""), SendUAFResponse.b_10("") + e.getMessage());
        }

        CustomChallengeContext context = new CustomChallengeContext();

        context.setServerChallenge(serverChallenge);

        // For other jobs secureKey keeps its earlier value, which is null on a fresh instance.
        if (DiscoveryData.b("").equals(this.jobInfo.getMainJob()) || "bioTokenSelect".equals(this.jobName)) {
            this.secureKey = new KeyGenerator().generateKey();
        }

        // The bundle gives JobCommandBuilder the secureKey and the inherited clientInfo alongside
        // the job itself.
        Bundle bundle = new Bundle();
        bundle.putString(SendUAFResponse.b_10(""), this.secureKey);
        bundle.putString(DiscoveryData.b(""), this.clientInfo);

        context.setCustomData(JobCommandBuilder.buildCommands(this.jobInfo, this.context, bundle));

        OnePassLogger.d(TAG, SendUAFResponse.b_10(""), DiscoveryData.b(""));

        return context;
    }

    private String buildAuthResponse(String request, byte[] signature) {
        OnePassLogger.d(TAG, DiscoveryData.b(""), SendUAFResponse.b_10(""));
        OnePassLogger.i(TAG, DiscoveryData.b(""), SendUAFResponse.b_10("") + request);

        String response = "";

        try {
            UAFMessage uafMessage = UAFMessage.fromJSON(request);
            String requestPayload = uafMessage.getUafProtocolMessage();

            AuthenticationRequest authenticationRequest = new AuthenticationRequest();
            authenticationRequest.parse(requestPayload);
            authenticationRequest.setSignature(signature);

            String message = authenticationRequest.toJSON();

            UAFMessage responseMessage = new UAFMessage();
            responseMessage.setUafProtocolMessage(message);

            response = responseMessage.toJSON();
        } catch (Exception e) {
            OnePassLogger.e(TAG, DiscoveryData.b(""), SendUAFResponse.b_10("") + e.getMessage());
        }

        OnePassLogger.d(TAG, DiscoveryData.b(""), SendUAFResponse.b_10(""));

        return response;
    }

    /**
     * Publishes an AdditionalInfoContext through OPDataManager for later steps to read. It clears
     * the old one first, copies signing and certificate data from the first qualifying
     * certificate-related append job, and then fills device and transaction fields.
     * HttpResponseCallback calls it after buildCustomChallenge, so customChallenge is already set.
     */
    final void prepareAdditionalInfo() {
        OnePassLogger.d(TAG, DiscoveryData.b(""), SendUAFResponse.b_10(""));

        String jobType = null;
        AdditionalInfoContext info = new AdditionalInfoContext();
        AdditionalCertInfoContext[] certInfo = null;
        AdditionalIssueInfoContext issueInfo = null;

        // Clearing first means a failure later in this method cannot leave the previous run's info
        // in place.
        OPDataManager.setAdditionalInfo(null);

        // Jobs other than p7Sign, issueCert, updateCert and revokeCert are skipped; the issue type
        // is read from issue info for issue and update jobs and from the first cert info for
        // revoke jobs.
        AppendJob[] appendJobList = this.jobInfo.getAppendJobList();
        if (appendJobList != null) {
            for (AppendJob appendJob : appendJobList) {
                String type = appendJob.getJob();
                String issueType = "";

                if ("p7Sign".equals(type) || "issueCert".equals(type) || "updateCert".equals(type) ||
                        "revokeCert".equals(type)) {
                    if ("issueCert".equals(type) || "updateCert".equals(type)) {
                        if (appendJob.getIssueInfo() != null) {
                            issueType = appendJob.getIssueInfo().getIssueType();
                        }
                    } else if ("revokeCert".equals(type)) {
                        AdditionalCertInfoContext[] revokeCertInfo = appendJob.getCertInfo();
                        if (revokeCertInfo != null) {
                            if (0 < revokeCertInfo.length) {
                                issueType = revokeCertInfo[0].getIssueType();
                            }
                        }
                    }

                    if (!"p7Sign".equals(type) && !"".equals(issueType) && !"".equals(issueType)) {
                        continue;
                    } else {
                        // p7Sign always qualifies here; the other three types qualify according to
                        // their issue type. The loop stops at the first qualifying job.
                        if (this.customChallenge != null) {
                            info.setCustomChallenge(this.customChallenge.toJSON());
                        }

                        // Certificate and issue info come from the qualifying job; when none
                        // qualifies they stay null and the job type stays null.
                        certInfo = appendJob.getCertInfo();
                        issueInfo = appendJob.getIssueInfo();

                        info.setTransaction(appendJob.getTransaction());
                        info.setTransactionList(appendJob.getTransactionList());
                        info.setMultiSignData(appendJob.getMultiSignData());

                        jobType = appendJob.getJob();

                        break;
                    }
                }
            }
        }

        // The service app ID and event ID are set only when AdditionalSPassResponseContext holds a
        // non-empty static app ID; the event ID is the current auth code.
        if (AdditionalSPassResponseContext.getAppId() != null && !AdditionalSPassResponseContext.getAppId().isEmpty()) {
            info.setServiceAppId(AdditionalSPassResponseContext.getAppId());
            info.setServiceEventId(OPDataManager.getAuthCode());
        } else {
            OnePassLogger.i(TAG, DiscoveryData.b(""),
                    SendUAFResponse.b_10(""));
        }

        // These fields are filled whether or not an append job qualified.
        info.setDeviceId(PhoneInfo.getDeviceId(context));
        info.setTrId(OPDataManager.getAuthCode());
        info.setJob(this.jobInfo.getJob());
        info.setPackageNm(OPDataManager.getDeviceName());
        info.setServiceURL(ServerEndpoints.getDeviceUrl());

        info.setCertInfoContext(certInfo);
        info.setIssueInfoContext(issueInfo);
        info.setJobType(jobType);
        info.setServiceUserId(OPDataManager.getTransactionId());
        info.setAvlblTime(OPDataManager.getServiceId());
        info.setOnScreen(OPDataManager.getItemList());

        OPDataManager.setAdditionalInfo(info);

        OnePassLogger.d(TAG, DiscoveryData.b(""), SendUAFResponse.b_10(""));
    }

    /**
     * Decides whether sendResponse may replace the custom challenge with the ASM's new one. An
     * empty issue type rules it out first; past that, a p7Sign job qualifies.
     */
    private boolean shouldUpdateChallenge() {
        OnePassLogger.d(TAG, DiscoveryData.b(""), SendUAFResponse.b_10(""));

        if ("".equals(this.issueType)) {
            return false;
        }

        if (!"p7Sign".equals(this.jobName)
                && (!"issueCert".equals(this.jobName) || !"".equals(this.issueType))
                && (!"revokeCert".equals(this.jobName) || !"".equals(this.issueType))
                && (!"updateCert".equals(this.jobName) || !"".equals(this.issueType))) {
            OnePassLogger.d(TAG, DiscoveryData.b(""),
                    SendUAFResponse.b_10(""));

            return false;
        }

        OnePassLogger.d(TAG, DiscoveryData.b(""), SendUAFResponse.b_10(""));

        return true;
    }

    /**
     * Must be called before start, since start runs the comparison.
     */
    public void setExpectedHashes(byte[][] hashes) {
        this.expectedHashes = hashes;
    }

    /**
     * Compares the p7Sign job's transaction hashes with expectedHashes in order; start reports a
     * false result as 6057.
     */
    private boolean verifyTransactionHashes() {
        OnePassLogger.d(TAG, DiscoveryData.b(""), SendUAFResponse.b_10(""));

        byte[][] transactionHashes = null;

        // Jobs other than p7Sign pass without a check.
        if (!"p7Sign".equals(this.jobName)) {
            OnePassLogger.d(TAG, DiscoveryData.b(""),
                    SendUAFResponse.b_10(""));

            return true;
        }

        // With no expected hashes set, the check is skipped and passes.
        if (this.expectedHashes == null) {
            OnePassLogger.i(TAG, DiscoveryData.b(""),
                    SendUAFResponse.b_10(""));
            OnePassLogger.d(TAG, DiscoveryData.b(""), SendUAFResponse.b_10(""));

            return true;
        }

        // Only the first p7Sign append job is read. A single transaction is preferred over the
        // transaction list when both are present.
        AppendJob[] appendJobList = this.jobInfo.getAppendJobList();
        if (appendJobList != null) {
            for(AppendJob appendJob : appendJobList) {
                String job = appendJob.getJob();

                if ("p7Sign".equals(job)) {
                    if(appendJob.getTransaction() != null) {
                        transactionHashes = new byte[1][];
                        transactionHashes[0] = Base64URLHelper.decode(appendJob.getTransaction());
                    } else if(appendJob.getTransactionList() != null) {
                        // Each list entry is Base64URL-decoded into its own slot, keeping the
                        // list's order.
                        transactionHashes = new byte[appendJob.getTransactionList().length][];

                        for(int i = 0; i < transactionHashes.length; i++) {
                            transactionHashes[i] = Base64URLHelper.decode(appendJob.getTransactionList()[i]);
                        }
                    }

                    break;
                }
            }
        }

        // Fails when no hashes were found, when the counts differ, or when any pair differs byte
        // by byte. For example, two expected hashes against a three-entry transaction list fail on
        // the count before any bytes are compared.
        if (transactionHashes == null) {
            OnePassLogger.w(TAG, DiscoveryData.b(""),
                    SendUAFResponse.b_10(""));

            return false;
        } else if (transactionHashes.length != this.expectedHashes.length) {
            OnePassLogger.w(TAG, DiscoveryData.b(""),
                    SendUAFResponse.b_10("") + transactionHashes.length);
            OnePassLogger.w(TAG, DiscoveryData.b(""),
                    SendUAFResponse.b_10("") + this.expectedHashes.length);

            return false;
        } else {
            // Arrays.equals compares by content, so equal hashes in different array objects match.
            for (int i = 0; i < this.expectedHashes.length; i++) {
                if (!Arrays.equals(transactionHashes[i], this.expectedHashes[i])) {
                    OnePassLogger.w(TAG, DiscoveryData.b(""),
                            SendUAFResponse.b_10(""));
                    OnePassLogger.w(TAG, DiscoveryData.b(""),
                            SendUAFResponse.b_10(""));
                    OnePassLogger.printHex(this.expectedHashes[i]);
                    OnePassLogger.w(TAG, DiscoveryData.b(""),
                            SendUAFResponse.b_10(""));
                    OnePassLogger.printHex(transactionHashes[i]);
                    OnePassLogger.d(TAG, DiscoveryData.b(""),
                            SendUAFResponse.b_10(""));

                    return false;
                }
            }
        }

        OnePassLogger.i(TAG, DiscoveryData.b(""), SendUAFResponse.b_10(""));
        OnePassLogger.d(TAG, DiscoveryData.b(""), SendUAFResponse.b_10(""));

        return true;
    }

    /**
     * Scans the append jobs in order and stops at the first of p7Sign, issueCert, revokeCert,
     * updateCert or bioTokenSelect. Unrecognised jobs are skipped; with none recognised, both
     * fields stay empty.
     */
    private void resolveJob() {
        OnePassLogger.d(TAG, DiscoveryData.b(""), SendUAFResponse.b_10(""));

        // Resetting first keeps a previous run's values from leaking into this one.
        jobName = "";
        issueType = "";

        AppendJob[] appendJobList = this.jobInfo.getAppendJobList();
        if (appendJobList != null) {
            for(AppendJob appendJob : appendJobList) {
                OnePassLogger.i(TAG, DiscoveryData.b(""),
                        SendUAFResponse.b_10("") + appendJob.getJob());

                switch (appendJob.getJob()) {
                    // p7Sign and revokeCert take the issue type from the first cert info entry,
                    // when there is one.
                    case "p7Sign":
                       jobName = "p7Sign";
                       AdditionalCertInfoContext[] certInfo = appendJob.getCertInfo();
                       if(certInfo != null && 0 < certInfo.length) issueType = certInfo[0].getIssueType();

                       OnePassLogger.d(TAG, DiscoveryData.b(""),
                               SendUAFResponse.b_10(""));

                       return;
                    // issueCert and updateCert take the issue type from the issue info, when
                    // present.
                    case "issueCert":
                        jobName = "issueCert";
                        if(appendJob.getIssueInfo() != null) {
                            issueType = appendJob.getIssueInfo().getIssueType();
                        }

                        OnePassLogger.d(TAG, DiscoveryData.b(""),
                                SendUAFResponse.b_10(""));

                        return;
                    case "revokeCert":
                        jobName = "revokeCert";
                        AdditionalCertInfoContext[] additionalCertInfo = appendJob.getCertInfo();
                        if (additionalCertInfo != null && 0 < additionalCertInfo.length) issueType = additionalCertInfo[0].getIssueType();

                        OnePassLogger.d(TAG, DiscoveryData.b(""),
                                SendUAFResponse.b_10(""));

                        return;
                    case "updateCert":
                        jobName = "updateCert";
                        if(appendJob.getIssueInfo() != null) {
                            issueType = appendJob.getIssueInfo().getIssueType();
                        }

                        OnePassLogger.d(TAG, DiscoveryData.b(""),
                                SendUAFResponse.b_10(""));

                        return;
                    // bioTokenSelect carries no issue type, so issueType stays empty.
                    case "bioTokenSelect":
                        jobName = "bioTokenSelect";

                        OnePassLogger.d(TAG, DiscoveryData.b(""),
                                SendUAFResponse.b_10(""));

                        return;
                }
            }
        }

        OnePassLogger.d(TAG, DiscoveryData.b(""), SendUAFResponse.b_10(""));
    }

    /**
     * Finds the authenticator behind the client's sign assertion, sets its OID info on the bio
     * certificate manager and starts issuing; the result arrives in certIssueHandler as
     * ISSUE_CERT_REQUEST.
     */
    private void requestIssueCert() {
        OnePassLogger.d(TAG, "requestIssueCert", SendUAFResponse.b_10(""));

        try {
            OPBioCertManager certManager = OPBioCertManager.getInstance(this.context);
            OPBioAuthKeyManager authKeyManager = OPBioAuthKeyManager.getInstance(this.context);

            // extractSignAssertion returns null on failure; indexing it then throws, and
            // onActivityResult's catch reports that as 6020.
            String[] authAssertion = extractSignAssertion(this.message);
            AuthenticatorEntry entry = OPDataManager.getCurrentInfo().findAuthenticator(authAssertion[0]);

            // No stored authenticator for the assertion's AAID ends the run with 6087.
            if (entry == null) {
                notifyError(6087, DiscoveryData.b(""));

                OnePassLogger.d(TAG, "requestIssueCert", SendUAFResponse.b_10(""));

                return;
            }

            // An OID number of zero or less ends the run with 6088.
            int oid = RaonUtil.GetOID(entry.oidName);
            if (oid <= 0) {
                notifyError(6088, DiscoveryData.b(""));

                OnePassLogger.d(TAG, "requestIssueCert", SendUAFResponse.b_10(""));

                return;
            }

            certManager.setOIDInfo(oid, entry.oidInfo);

            // The certificate is issued with the derived key that the bio auth key manager
            // decrypts.
            certManager.issue(authKeyManager.getDecryptDerivedKey(), this.certIssueHandler, ISSUE_CERT_REQUEST);
        } catch (OPException e) {
            // An OPException is only logged here, so no result reaches responseHandler from this
            // path.
            OnePassLogger.e(TAG, "requestIssueCert", DiscoveryData.b("") + e.getMessage());
        }

        OnePassLogger.d(TAG, "requestIssueCert", SendUAFResponse.b_10(""));
    }

    /**
     * Same steps as requestIssueCert but through OPPrivateCertManager; the result arrives in the
     * same certIssueHandler with ISSUE_CERT_REQUEST.
     */
    private void requestPrivateCert() {
        OnePassLogger.d(TAG, DiscoveryData.b(""), SendUAFResponse.b_10(""));

        try {
            OPPrivateCertManager certManager = OPPrivateCertManager.getInstance(this.context);
            OPBioAuthKeyManager authKeyManager = OPBioAuthKeyManager.getInstance(this.context);

            String[] authAssertion = extractSignAssertion(this.message);
            AuthenticatorEntry entry = OPDataManager.getCurrentInfo().findAuthenticator(authAssertion[0]);

            if(entry == null) {
                notifyError(6087, DiscoveryData.b(""));

                OnePassLogger.d(TAG, "requestIssueCert", SendUAFResponse.b_10(""));

                return;
            } else {
                int oid = RaonUtil.GetOID(entry.oidName);

                if(oid <= 0) {
                    notifyError(6088, DiscoveryData.b(""));

                    OnePassLogger.d(TAG, "requestIssueCert", SendUAFResponse.b_10(""));

                    return;
                }

                certManager.setOIDInfo(oid, entry.oidInfo);
                certManager.issue(authKeyManager.getDecryptDerivedKey(), certIssueHandler, ISSUE_CERT_REQUEST);
            }
        } catch (OPException e) {
            OnePassLogger.e(TAG, "requestIssueCert", DiscoveryData.b("") + e.getMessage());
        }

        OnePassLogger.d(TAG, "requestIssueCert", SendUAFResponse.b_10(""));
    }

    /**
     * Updates a certificate through the manager chosen by issueType; the result arrives in
     * certIssueHandler as UPDATE_CERT_REQUEST.
     */
    private void requestUpdateCert() {
        OnePassLogger.d(TAG, "requestUpdateCert", DiscoveryData.b(""));

        try {
            OPCertManagerHelper certManager = OPCertManagerHelper.getInstance(this.issueType, this.context);
            OPBioAuthKeyManager authKeyManager = OPBioAuthKeyManager.getInstance(this.context);

            // For one issue type the old certificate info must come from the first updateCert
            // append job; without it the method returns and no result is sent.
            if(SendUAFResponse.b_10("").equals(this.issueType)) {
                AdditionalCertInfoContext[] additionalInfo = null;
                AppendJob[] appendJobList = this.jobInfo.getAppendJobList();
                if (appendJobList != null) {
                    for(AppendJob appendJob : appendJobList) {
                        if("updateCert".equals(appendJob.getJob())) {
                            additionalInfo = appendJob.getCertInfo();
                            break;
                        }
                    }
                }

                if(additionalInfo == null) {
                    OnePassLogger.i(TAG, DiscoveryData.b(""),
                            SendUAFResponse.b_10(""));

                    OnePassLogger.d(TAG, DiscoveryData.b(""),
                            SendUAFResponse.b_10(""));

                    return;
                }

                // The first entry is used; an empty array would throw, which onActivityResult
                // reports as 6020.
                certManager.setOldCertInfo(additionalInfo[0]);
            }

            certManager.update(authKeyManager.getDecryptDerivedKey(), certIssueHandler, UPDATE_CERT_REQUEST);
        } catch (OPException e) {
            OnePassLogger.e(TAG, "requestUpdateCert", DiscoveryData.b("") + e.getMessage());
        }

        OnePassLogger.d(TAG, "requestUpdateCert", SendUAFResponse.b_10(""));
    }

    private void revokeCerts() {
        OnePassLogger.d(TAG, DiscoveryData.b(""), SendUAFResponse.b_10(""));

        AdditionalCertInfoContext [] additionCertInfo = null;
        AppendJob[] appendJobList = this.jobInfo.getAppendJobList();
        if (appendJobList != null) {
            for(AppendJob appendJob : appendJobList) {
                if("revokeCert".equals(appendJob.getJob())) {
                    additionCertInfo = appendJob.getCertInfo();
                    break;
                }
            }
        }

        if(additionCertInfo == null) {
            OnePassLogger.i(TAG, DiscoveryData.b(""),
                    SendUAFResponse.b_10(""));

            OnePassLogger.d(TAG, DiscoveryData.b(""),
                    SendUAFResponse.b_10(""));

            return;
        }

        OPBioAuthKeyManager authKeyManager = OPBioAuthKeyManager.getInstance(this.context);

        for(AdditionalCertInfoContext certInfo : additionCertInfo) {
            if("".equals(certInfo.getIssueType())) {
                authKeyManager.deleteRecord("", certInfo.getAaid());
            }
        }

        OnePassLogger.d(TAG, DiscoveryData.b(""), SendUAFResponse.b_10(""));
    }

    /**
     * Called by sendResult just before the result is sent; afterwards context is null, so the
     * instance cannot be started again.
     */
    private void clearState() {
        this.context = null;
        this.message = null;
        RaonUtil.initByteArray(this.certificate);
    }

    /**
     * Returns the AAID and key ID of the first assertion in the client's authentication response,
     * or null when any step fails.
     */
    final String[] extractSignAssertion(String response) {
        OnePassLogger.d(TAG, DiscoveryData.b(""), SendUAFResponse.b_10(""));
        OnePassLogger.i(TAG, DiscoveryData.b(""), SendUAFResponse.b_10("") + response);

        String[] result = null;

        try {
            UAFMessage uafMessage = UAFMessage.fromJSON(response);
            String message = uafMessage.getUafProtocolMessage();

            AuthenticationResponse authenticationResponse = new AuthenticationResponse();
            authenticationResponse.parse(message);

            // The first assertion is cast to AuthenticatorSignAssertion and decoded before its
            // fields are read.
            AuthenticatorSignAssertion authenticatorSignAssertion =
                    (AuthenticatorSignAssertion) authenticationResponse.getAssertions().get(0);
            authenticatorSignAssertion.decode();

            result = new String[] { authenticatorSignAssertion.getAaid(),
                    authenticatorSignAssertion.getKeyId() };
        } catch (Exception e) {
            OnePassLogger.e(TAG, DiscoveryData.b(""), SendUAFResponse.b_10("") + e.getMessage());
        }

        OnePassLogger.d(TAG, DiscoveryData.b(""),
                SendUAFResponse.b_10(""));

        return result;
    }

    /**
     * Read by startPlainView during start, so it must be set before start.
     */
    public void setPlainViewRequired(boolean plainViewRequired) {
        this.plainViewRequired = plainViewRequired;
    }

    /**
     * Passed to the plain-text screen so it can decode the transaction data; it defaults to UTF-8.
     */
    public void setCharset(String charset) {
        this.charset = charset;
    }

    /**
     * Opens OPPlainViewActivity with the p7Sign transaction and returns true, or returns false so
     * start posts the request at once. It needs plainViewRequired set and a p7Sign job.
     */
    private boolean startPlainView() {
        OnePassLogger.d(TAG, SendUAFResponse.b_10(""), DiscoveryData.b(""));

        if(!this.plainViewRequired) {
            OnePassLogger.d(TAG, SendUAFResponse.b_10(""),
                    DiscoveryData.b(""));

            return false;
        } else if(!"p7Sign".equals(this.jobName)) {
            OnePassLogger.d(TAG, SendUAFResponse.b_10(""),
                    DiscoveryData.b(""));

            return false;
        }

        String plainData = "";

        // The first p7Sign job's single transaction is shown; a job with only a transaction list
        // has none, so the screen is skipped.
        AppendJob[] appendJobList = this.jobInfo.getAppendJobList();
        if (appendJobList != null) {
            for(AppendJob appendJob : appendJobList) {
                if("p7Sign".equals(appendJob.getJob())) {
                    plainData = appendJob.getTransaction();
                    break;
                }
            }
        }

        // With nothing to show, the request is posted without the screen.
        if(plainData == null || plainData.isEmpty()) {
            OnePassLogger.e(TAG, SendUAFResponse.b_10(""),
                    DiscoveryData.b(""));

            OnePassLogger.d(TAG, SendUAFResponse.b_10(""),
                    DiscoveryData.b(""));

            return false;
        }

        // CLEAR_TOP with SINGLE_TOP brings an already running instance of the screen to the front
        // instead of stacking a new one.
        Intent intent = new
                Intent(this.context, OPPlainViewActivity.class);
        intent.putExtra(SendUAFResponse.b_10(""), PLAIN_VIEW_REQUEST);
        intent.putExtra("plainData", plainData);
        intent.putExtra(DiscoveryData.b(""), charset);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The screen answers through resultReceiver, which routes the answer as PLAIN_VIEW_REQUEST
        // while pendingRequest is set.
        intent.putExtra(SendUAFResponse.b_10(""), RaonUtil.GetReceiverForSending(resultReceiver));

        this.context.startActivity(intent);

        OnePassLogger.d(TAG, DiscoveryData.b(""),
                SendUAFResponse.b_10(""));

        return true;
    }

    /**
     * Parses the server's UAF request and saves its path list in OPDataManager; despite its name
     * it stores no token.
     */
    final void storeAuthToken(String response) {
        OnePassLogger.d(TAG, DiscoveryData.b(""), SendUAFResponse.b_10(""));

        try {
            UAFMessage uafMessage = UAFMessage.fromJSON(response);
            String message = uafMessage.getUafProtocolMessage();

            final AuthenticationRequest sr = new AuthenticationRequest();
            sr.parse(message);

            OPDataManager.setPathList(sr.getPathInfo().getPathList());
        } catch (Exception e) {
            OnePassLogger.e(TAG, DiscoveryData.b(""),
                    SendUAFResponse.b_10("") + e.getMessage());

            // Any parse failure clears the shared path list so no stale list remains.
            OPDataManager.setPathList((String[]) null);
        }

        OnePassLogger.d(TAG, DiscoveryData.b(""), SendUAFResponse.b_10(""));
    }

    private void logPair(String s, String e) {}

    /** The server's UAF authentication request: on to the UAF client with the job's custom challenge. */
    static class HttpResponseCallback implements IRaonHTTPCallback {
        private final Authentication owner;

        HttpResponseCallback(Authentication owner) {
            this.owner = owner;
        }

        /**
         * A reply code of -1 becomes 6021; any other code except 1200 is reported as received, so
         * a server 1500 ends the run with 1500.
         */
        @Override
        public void onReceive(Context context, RaonHTTP_ResponseContainer container) {
            int code = replyCode(container);
            if (code != 1200) {
                owner.notifyError(code == -1 ? 6021 : code, replyMessage(container));
                return;
            }
            // The order is required: the path list and custom challenge come first,
            // prepareAdditionalInfo reads customChallenge, and the UAF client starts last with
            // resultReceiver for its answer.
            try {
                owner.storeAuthToken(container.getData());
                owner.customChallenge = owner.buildCustomChallenge(container.getData());
                owner.prepareAdditionalInfo();
                // Any exception in these steps ends the run with 6020.
                startUafClient(owner.context, container.getData(), owner.resultReceiver);
            } catch (Exception e) {
                owner.notifyError(6020, e.getMessage());
            }
        }
    }

    /** The server's answer to the UAF authentication response. */
    static class ResponseHttpCallback implements IRaonHTTPCallback {
        private final Authentication owner;

        ResponseHttpCallback(Authentication owner) {
            this.owner = owner;
        }

        /**
         * Only -1 is handled here; every other code, 1200 or not, goes to sendResult, which
         * decides between success and failure.
         */
        @Override
        public void onReceive(Context context, RaonHTTP_ResponseContainer container) {
            int code = replyCode(container);
            if (code == -1) {
                owner.notifyError(6021, replyMessage(container));
                return;
            }
            // optString with a null fallback leaves a field null when the reply lacks it.
            JSONObject reply = reply(container);
            owner.jsonWebToken = reply.optString("JsonWebToken", null);
            owner.sessionKey = reply.optString("sessionKey", null);
            // The server's custom data replaces the challenge's, so sendResult reads the server's
            // result code and token data from it.
            String customData = reply.optString("customData", null);
            if (customData != null && owner.customChallenge != null) {
                owner.customChallenge.setCustomData(customData);
            }
            owner.sendResult(code, replyMessage(container), owner.customChallenge);
        }
    }

    /** The result of a certificate issue (1000) or update (1001): on with the certificate, else the error. */
    static class CertHandler extends OPHandler {
        final Authentication owner;

        CertHandler(Authentication owner) {
            this.owner = owner;
        }

        /**
         * Messages with any other what are ignored. On success the certificate and public key hash
         * are read from the manager for the current issue type and attached to the response.
         */
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != ISSUE_CERT_REQUEST && msg.what != UPDATE_CERT_REQUEST) return;
            Bundle bundle = msg.getData();
            int code = bundle.getInt("resultCode");
            if (code != 1200) {
                owner.notifyError(code, bundle.getString("resultMsg"));
                return;
            }
            OPCertManagerHelper helper = OPCertManagerHelper.getInstance(owner.issueType, owner.context);
            AdditionalBioCertResponseContext extension = new AdditionalBioCertResponseContext();
            extension.setPukHash(helper.getPublicKeyHASH());
            extension.setCertificate(Base64URLHelper.encodeToString(helper.getCertificate()));
            // The raw certificate is kept for sendResult, which exports it to the bundle and then
            // clears it.
            owner.certificate = helper.getCertificate();
            // Resumes the response step with the client message saved in onActivityResult.
            owner.sendResponse(owner.message, extension);
        }
    }

    /** The result of a private-certificate issue: the same as a certificate issue. */
    static class IssueCallback extends CertHandler {
        IssueCallback(Authentication owner) {
            super(owner);
        }
    }

    /** A screen's result handed back as a message: what = request code, arg1 = result code. */
    static class PluginResultHandler extends OPHandler {
        private final Authentication owner;

        PluginResultHandler(Authentication owner) {
            this.owner = owner;
        }

        /**
         * Feeds results into onActivityResult, so a result sent to callbackHandler takes the same
         * path as one from resultReceiver.
         */
        @Override
        public void handleMessage(Message msg) {
            owner.onActivityResult(msg.what, msg.arg1, msg.getData());
        }
    }

    /** The UAF client's result, or the plain view's. */
    static class ReceiverCallback extends ResultReceiver {
        private final Authentication owner;

        ReceiverCallback(Authentication owner, Handler handler) {
            // With a null handler, onReceiveResult runs on the thread that sends the result.
            super(handler);
            this.owner = owner;
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // while the plain view waits with the request, the result is that screen's
            owner.onActivityResult(owner.pendingRequest != null && !owner.pendingRequest.isEmpty() ? PLAIN_VIEW_REQUEST : 3502, resultCode, resultData);
        }
    }
}
