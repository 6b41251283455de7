/*
 * Runs one FIDO UAF deregistration round trip and reports its outcome to the caller through an
 * Android Handler. requestDeregistration posts a "Dereg" GetUAFRequest. DeregisterRequestCallback
 * takes the server's UAF message, records its AAIDs, builds a custom challenge and additional
 * info, deletes the matching local key records and starts the UAF client. The client's result
 * comes back through a ResultReceiver or DeregisterHandler into handleActivityResult, which posts
 * a ResponseDeregContext. DeregisterResultCallback then hands the server's answer to sendResult,
 * which sends one Message and drops the Context. The steps share infoJob, uafMessage,
 * challengeContext, authTokens, jsonWebToken and sessionKey, so they must run in this order on the
 * same instance.
 */
package com.dalleria.wellavik.onepass.sdk;

import android.content.Context;
import org.json.JSONObject;
import android.os.ResultReceiver;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.priretec.fido.client.process.UAFFacetID;
import com.priretec.fido.uaf.application.GetUAFRequest;
import com.priretec.fido.uaf.application.SendUAFResponse;
import com.priretec.fido.uaf.application.UAFContext;
import com.priretec.fido.uaf.application.UAFMessage;
import com.priretec.fido.uaf.protocol.DeregisterAuthenticator;
import com.priretec.fido.uaf.protocol.DeregistrationRequest;
import com.priretec.fido.uaf.protocol.RegistrationRequest;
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
import com.dalleria.wellavik.onepass.sdk.common.PhoneInfo;
import com.dalleria.wellavik.onepass.sdk.common.JobCommandBuilder;
import com.dalleria.wellavik.onepass.sdk.common.RaonResultCode;
import com.dalleria.wellavik.onepass.sdk.context.AdditionalSPassResponseContext;
import com.dalleria.wellavik.onepass.sdk.context.CustomChallengeContext;
import com.dalleria.wellavik.onepass.sdk.context.CustomCmdsContext;
import com.dalleria.wellavik.onepass.sdk.context.CustomDataResContext;
import com.dalleria.wellavik.onepass.sdk.context.ResponseDeregContext;
import com.dalleria.wellavik.onepass.sdk.data.OPDataManager;
import com.dalleria.wellavik.onepass.sdk.data.ServerEndpoints;
import com.dalleria.wellavik.onepass.sdk.error.ErrorCodes;
import com.dalleria.wellavik.onepass.sdk.structs.AppendJob;
import com.dalleria.wellavik.onepass.sdk.structs.InfoJob;
import com.dalleria.wellavik.onepass.sdk.tokenmanager.AesCipher;
import com.dalleria.wellavik.onepass.sdk.tokenmanager.biotoken.OPBioAuthKeyManager;

/**
 * Holds the state of one deregistration; apart from the context, nothing is reset after a result
 * is sent, so values such as jobType and challengeContext carry over if the instance is reused.
 */
public class DeregisterOperation extends BaseOperation {
    private static final String TAG = "OPDeregister";
    /**
     * Starts as "" and is set by parseAppendJobs to the first recognised append job name;
     * isValidJobType treats "" as no qualifying job.
     */
    private String jobType = "";
    /**
     * Issue type of that job; it stays "" when the job has no issue or certificate info, which
     * isValidJobType counts as qualifying.
     */
    private String issueType = "";
    private ResponseDataFromASMContext responseData;
    CustomChallengeContext challengeContext;
    InfoJob infoJob;
    /**
     * Raw server UAF message stored by DeregisterRequestCallback and parsed again by
     * deregisterAuthenticators.
     */
    String uafMessage = null;
    /**
     * jsonWebToken and sessionKey are filled from the server's final reply and cleared by
     * sendResult once copied into the result bundle, so each is delivered at most once.
     */
    String jsonWebToken = null;
    String sessionKey = null;
    /**
     * Tokens from the UAF client's successful result, sent back to the server in
     * sendDeregResponse; they stay null when the client reports an error on a fresh instance.
     */
    private String[] authTokens = null;
    /**
     * Field initialisers pass this before the constructor body runs; the callbacks only keep the
     * reference and read the owner's fields when they fire.
     */
    private IRaonHTTPCallback requestCallback = new DeregisterRequestCallback(this);
    OPHandler opHandler = new DeregisterHandler(this);
    private IRaonHTTPCallback resultCallback = new DeregisterResultCallback(this);
    private String userId;
    private String appId;
    /**
     * Receives every final result built by sendResult; it is separate from the inherited handler
     * that setHandler changes.
     */
    private Handler messageHandler;

    /**
     * str and str2 are used later as the UAF client info's app ID and origin, in that order.
     */
    DeregisterOperation(Context context, String str, String str2, Handler handler) {
        OnePassLogger.d(TAG, TAG, AesCipher.decode(""));
        this.context = context;
        this.userId = str;
        this.appId = str2;
        this.messageHandler = handler;
        this.infoJob = null;
        this.authTokens = null;
        OnePassLogger.d(TAG, TAG, SendUAFResponse.decode(""));
    }

    /**
     * infoJob must be non-null, because parseAppendJobs dereferences it before the request is
     * sent.
     */
    public void requestDeregistration(InfoJob infoJob) {
        OnePassLogger.d(TAG, SendUAFResponse.decode(""), AesCipher.decode(""));
        try {
            GetUAFRequest getUAFRequest = new GetUAFRequest();
            getUAFRequest.setOp("Dereg");
            UAFContext uAFContext = new UAFContext();
            uAFContext.getClientInfo().setAppID(this.userId);
            uAFContext.getClientInfo().setOrigin(this.appId);
            // The catch below needs a call in this try that declares
            // PackageManager.NameNotFoundException, so a failed package lookup ends in result 6024
            // without any request being sent.
            uAFContext.getClientInfo().setFacetID(UAFFacetID.getFacetID(this.context));
            getUAFRequest.setContext(uAFContext.toJSON());
            String requestJson = getUAFRequest.toJSON();
            this.infoJob = infoJob;
            // The job and issue types must be known before the server's reply arrives, because the
            // later steps read them.
            parseAppendJobs();
            OnePassLogger.i(TAG, SendUAFResponse.decode(""), new StringBuilder().insert(0, AesCipher.decode("")).append(this.jobType).toString());
            OnePassLogger.i(TAG, SendUAFResponse.decode(""), new StringBuilder().insert(0, AesCipher.decode("")).append(this.issueType).toString());
            OnePassLogger.i(TAG, SendUAFResponse.decode(""), "");
            // The reply goes to DeregisterRequestCallback; a runtime exception from any step in
            // this try, such as a null append job name, is not caught here and reaches the caller.
            RaonHttpRequest.response(this.context, ServerEndpoints.getUafRequestUrl(), 1, requestJson, this.requestCallback);
            OnePassLogger.d(TAG, AesCipher.decode(""), SendUAFResponse.decode(""));
        } catch (PackageManager.NameNotFoundException e) {
            OnePassLogger.e(TAG, SendUAFResponse.decode(""), new StringBuilder().insert(0, AesCipher.decode("")).append(e.getMessage()).toString());
            notifyResult(6024, e.getMessage());
            OnePassLogger.d(TAG, SendUAFResponse.decode(""), AesCipher.decode(""));
        }
    }

    /**
     * Only request code 3503 with Android's RESULT_OK (-1) goes on to the server; any other pair
     * reports 6000 with the default message for that code.
     */
    public void handleActivityResult(int i, int i2, Bundle bundle) {
        OnePassLogger.d(TAG, AesCipher.decode(""), SendUAFResponse.decode(""));
        if (i != 3503 || i2 != -1) {
            if (bundle != null) {
                doNothing(AesCipher.decode(""), ErrorCodes.getMessage(bundle.getShort("errorCode")));
            }
            notifyResult(6000, null);
        } else {
            try {
                // A null bundle with RESULT_OK throws here, and the exception is only logged, so
                // the caller gets no result.
                String string = bundle.getString("UAFIntentType");
                // An intent type other than UAF_OPERATION_RESULT, compared without case, leaves
                // the method without sending a response or a result.
                if ("UAF_OPERATION_RESULT".equalsIgnoreCase(string)) {
                    short s = bundle.getShort("errorCode");
                    // A non-zero client error is still reported to the server, as its decimal
                    // string, e.g. errorCode 5 becomes "5"; a success sends "".
                    if (s != 0) {
                        OnePassLogger.i(TAG, AesCipher.decode(""), new StringBuilder().insert(0, SendUAFResponse.decode("")).append((int) s).toString());
                        doNothing(AesCipher.decode(""), new StringBuilder().insert(0, SendUAFResponse.decode("")).append((int) s).toString());
                        sendDeregResponse(String.valueOf((int) s));
                    } else {
                        doNothing(new StringBuilder().insert(0, AesCipher.decode("")).append(OPDataManager.getAuthCode()).toString(), SendUAFResponse.decode(""));
                        // Tokens are taken only on success, so the error path sends whatever
                        // authTokens already holds.
                        this.authTokens = bundle.getStringArray(AesCipher.decode(""));
                        String string2 = bundle.getString(SendUAFResponse.decode(""));
                        if (string2 != null) {
                            this.responseData = ResponseDataFromASMContext.fromJSON(string2);
                        }
                        sendDeregResponse("");
                    }
                }
            } catch (Exception e) {
                OnePassLogger.e(TAG, AesCipher.decode(""), new StringBuilder().insert(0, SendUAFResponse.decode("")).append(e.getMessage()).toString());
            }
        }
        OnePassLogger.d(TAG, SendUAFResponse.decode(""), AesCipher.decode(""));
    }

    /**
     * A null message is replaced with RaonResultCode's text for the code, which needs the context,
     * so this must run before clearContext nulls it.
     */
    private void notifyResult(int i, String str) {
        OnePassLogger.d(TAG, SendUAFResponse.decode(""), AesCipher.decode(""));
        OnePassLogger.i(TAG, SendUAFResponse.decode(""), new StringBuilder().insert(0, AesCipher.decode("")).append(i).toString());
        OnePassLogger.i(TAG, SendUAFResponse.decode(""), new StringBuilder().insert(0, AesCipher.decode("")).append(str).toString());
        sendResult(i, str == null ? RaonResultCode.getErrorMessage(i, this.context) : str, null);
        OnePassLogger.d(TAG, SendUAFResponse.decode(""), AesCipher.decode(""));
    }

    /**
     * obj counts only when it is a CustomChallengeContext; any other object is ignored.
     */
    private void sendResult(int i, String str, Object obj) {
        OnePassLogger.d(TAG, SendUAFResponse.decode(""), AesCipher.decode(""));
        OnePassLogger.i(TAG, SendUAFResponse.decode(""), new StringBuilder().insert(0, AesCipher.decode("")).append(i).toString());
        OnePassLogger.i(TAG, SendUAFResponse.decode(""), new StringBuilder().insert(0, AesCipher.decode("")).append(str).toString());
        CustomChallengeContext customChallengeContext = null;
        if (obj != null && (obj instanceof CustomChallengeContext)) {
            customChallengeContext = (CustomChallengeContext) obj;
        }
        Message obtainMessage = this.messageHandler.obtainMessage();
        Bundle bundle = new Bundle();
        int i2 = i;
        String str2 = str;
        // When the code is not 1200 and a challenge exists, its Base64URL custom data can override
        // the result. For example, code 1300 with custom data giving code "7001" and message
        // "denied" sends RESULT 7001, APPENDRESULT 7001 and that message.
        if (i != 1200 && customChallengeContext != null) {
            try {
                new String(Base64URLHelper.decode(customChallengeContext.getCustomData()), "UTF-8");
                // This conversion uses the platform default charset.
                CustomDataResContext fromJSON = CustomDataResContext.fromJSON(new String(Base64URLHelper.decode(customChallengeContext.getCustomData())));
                String resultCode = fromJSON.getResultCode();
                String resultMsg = fromJSON.getResultMsg();
                OnePassLogger.i(TAG, SendUAFResponse.decode(""), new StringBuilder().insert(0, AesCipher.decode("")).append(resultCode).toString());
                OnePassLogger.i(TAG, SendUAFResponse.decode(""), new StringBuilder().insert(0, AesCipher.decode("")).append(resultMsg).toString());
                // An empty or missing code or message leaves the original result unchanged.
                if (resultCode != null && !resultCode.isEmpty() && resultMsg != null && !resultMsg.isEmpty()) {
                    // A non-numeric code throws in Integer.valueOf before anything is put into the
                    // bundle, so the catch keeps the original code and message.
                    bundle.putInt("APPENDRESULT", Integer.valueOf(fromJSON.getResultCode()).intValue());
                    bundle.putString("APPENDMESSAGE", fromJSON.getResultMsg());
                    i2 = Integer.valueOf(resultCode).intValue();
                    str2 = resultMsg;
                }
            } catch (Exception e) {
                OnePassLogger.e(TAG, SendUAFResponse.decode(""), new StringBuilder().insert(0, AesCipher.decode("")).append(e.getMessage()).toString());
            }
        }
        if (this.jsonWebToken != null && !this.jsonWebToken.isEmpty()) {
            bundle.putString("JsonWebToken", this.jsonWebToken);
            this.jsonWebToken = null;
        }
        if (this.sessionKey != null && !this.sessionKey.isEmpty()) {
            bundle.putString("sessionKey", this.sessionKey);
            this.sessionKey = null;
        }
        bundle.putString(SendUAFResponse.decode(""), "Dereg");
        bundle.putInt("RESULT", i2);
        bundle.putString(AesCipher.decode(""), str2);
        obtainMessage.setData(bundle);
        // The context is cleared only after the message is queued; setContext is the only shown
        // way to restore it for another run.
        this.messageHandler.sendMessage(obtainMessage);
        clearContext();
        OnePassLogger.d(TAG, SendUAFResponse.decode(""), AesCipher.decode(""));
    }

    /**
     * Posts the deregistration result with trId from OPDataManager's auth code. The server's
     * answer goes to DeregisterResultCallback, which produces the caller's final result.
     */
    public void sendDeregResponse(String str) throws Exception {
        OnePassLogger.d(TAG, AesCipher.decode(""), SendUAFResponse.decode(""));
        OnePassLogger.i(TAG, AesCipher.decode(""), new StringBuilder().insert(0, SendUAFResponse.decode("")).append(str).toString());
        ResponseDeregContext responseDeregContext = new ResponseDeregContext();
        responseDeregContext.setTrId(OPDataManager.getAuthCode());
        responseDeregContext.setResultCode(str);
        AdditionalSPassResponseContext additionalSPassResponseContext = new AdditionalSPassResponseContext();
        additionalSPassResponseContext.setAuthToken(this.authTokens);
        responseDeregContext.setSpass(additionalSPassResponseContext);
        String json = responseDeregContext.toJSON();
        RaonHttpRequest.response(this.context, ServerEndpoints.getDeviceUrl(), 2, json, this.resultCallback);
        OnePassLogger.d(TAG, AesCipher.decode(""), SendUAFResponse.decode(""));
    }

    /**
     * Reads the server message as a RegistrationRequest only to take its challenge; if parsing
     * fails, the challenge stays "" and the custom data is still built.
     */
    final CustomChallengeContext createRegistrationChallenge(String str) throws OPException {
        OnePassLogger.d(TAG, SendUAFResponse.decode(""), AesCipher.decode(""));
        String str2 = "";
        CustomCmdsContext customCmdsContext = new CustomCmdsContext();
        try {
            UAFMessage parsed = UAFMessage.fromJSON(str);
            String protocolMessage = parsed.getUafProtocolMessage();
            RegistrationRequest registrationRequest = new RegistrationRequest();
            registrationRequest.parse(protocolMessage);
            str2 = registrationRequest.getChallenge();
        } catch (Exception e) {
            OnePassLogger.e(TAG, SendUAFResponse.decode(""), new StringBuilder().insert(0, AesCipher.decode("")).append(e.getMessage()).toString());
        }
        CustomChallengeContext customChallengeContext = new CustomChallengeContext();
        customChallengeContext.setServerChallenge(str2);
        Bundle bundle = new Bundle();
        bundle.putString(SendUAFResponse.decode(""), this.operationType);
        // JobCommandBuilder encodes the current infoJob together with operationType into the
        // challenge's custom data, which sendResult may later decode.
        customChallengeContext.setCustomData(JobCommandBuilder.buildCommands(this.infoJob, this.context, bundle));
        OnePassLogger.d(TAG, AesCipher.decode(""), SendUAFResponse.decode(""));
        return customChallengeContext;
    }

    private String buildRegistrationMessage(String str, byte[] bArr) {
        OnePassLogger.d(TAG, SendUAFResponse.decode(""), AesCipher.decode(""));
        String str2 = "";
        try {
            UAFMessage parsed = UAFMessage.fromJSON(str);
            String protocolMessage = parsed.getUafProtocolMessage();
            RegistrationRequest registrationRequest = new RegistrationRequest();
            registrationRequest.parse(protocolMessage);
            registrationRequest.setChallenge(bArr);
            UAFMessage uAFMessage = new UAFMessage();
            uAFMessage.setUafProtocolMessage(registrationRequest.toJSON());
            str2 = uAFMessage.toJSON();
        } catch (Exception e) {
            OnePassLogger.e(TAG, SendUAFResponse.decode(""), new StringBuilder().insert(0, AesCipher.decode("")).append(e.getMessage()).toString());
        }
        OnePassLogger.d(TAG, SendUAFResponse.decode(""), AesCipher.decode(""));
        return str2;
    }

    /**
     * Rebuilds the additional info held in OPDataManager and clears the old value first, so a
     * failure midway leaves no stale info. Needs infoJob non-null and challengeContext already set
     * to include the challenge.
     */
    final void prepareAdditionalInfo() {
        OnePassLogger.d(TAG, AesCipher.decode(""), SendUAFResponse.decode(""));
        AdditionalInfoContext additionalInfoContext = new AdditionalInfoContext();
        String jobName = null;
        OPDataManager.setAdditionalInfo((AdditionalInfoContext) null);
        AdditionalCertInfoContext[] additionalCertInfoContextArr = null;
        AdditionalIssueInfoContext additionalIssueInfoContext = null;
        AppendJob[] appendJobList = this.infoJob.getAppendJobList();
        if (appendJobList != null) {
            // Picks the first append job that is p7Sign, or issueCert or revokeCert with an issue
            // type of exactly "". For example, [issueCert with type "X", revokeCert without cert
            // info] skips the first and picks revokeCert.
            for (AppendJob appendJob : appendJobList) {
                String job = appendJob.getJob();
                String jobIssueType = "";
                // updateCert and unknown job names reach the else branch and are skipped here,
                // unlike in isValidJobType.
                if (!"p7Sign".equals(job)) {
                    if ("issueCert".equals(job)) {
                        if (appendJob.getIssueInfo() != null) {
                            jobIssueType = appendJob.getIssueInfo().getIssueType();
                        }
                    } else if ("revokeCert".equals(job)) {
                        if (appendJob.getCertInfo() != null) {
                            AdditionalCertInfoContext[] certInfo = appendJob.getCertInfo();
                            // Only the first certificate entry's issue type decides; an empty
                            // certificate array keeps "" and so qualifies.
                            if (certInfo.length > 0) {
                                jobIssueType = certInfo[0].getIssueType();
                            }
                        }
                    } else {
                        continue;
                    }
                    // Certificate jobs are only taken when they carry no issue type
                    if (!"".equals(jobIssueType)) {
                        continue;
                    }
                }
                // The custom challenge is attached whenever a job is picked, even when the app ID
                // check below leaves the service fields unset.
                CustomChallengeContext customChallengeContext = this.challengeContext;
                if (customChallengeContext != null) {
                    additionalInfoContext.setCustomChallenge(customChallengeContext.toJSON());
                }
                additionalCertInfoContextArr = appendJob.getCertInfo();
                additionalIssueInfoContext = appendJob.getIssueInfo();
                jobName = appendJob.getJob();
                break;
            }
        }
        // Service fields and the picked job's certificate and issue info are set only when the
        // static app ID is non-empty.
        if (AdditionalSPassResponseContext.getAppId() == null || AdditionalSPassResponseContext.getAppId().isEmpty()) {
            OnePassLogger.i(TAG, AesCipher.decode(""), SendUAFResponse.decode(""));
        } else {
            additionalInfoContext.setServiceAppId(AdditionalSPassResponseContext.getAppId());
            additionalInfoContext.setServiceUserId(OPDataManager.getTransactionId());
            additionalInfoContext.setServiceEventId(OPDataManager.getAuthCode());
            additionalInfoContext.setCertInfoContext(additionalCertInfoContextArr);
            additionalInfoContext.setIssueInfoContext(additionalIssueInfoContext);
            additionalInfoContext.setJobType(jobName);
        }
        // These fields are set on every call, whether or not a job was picked.
        additionalInfoContext.setDeviceId(PhoneInfo.getDeviceId(this.context));
        additionalInfoContext.setTrId(OPDataManager.getAuthCode());
        additionalInfoContext.setAvlblTime(OPDataManager.getServiceId());
        additionalInfoContext.setJob(this.infoJob.getJob());
        additionalInfoContext.setPackageNm(OPDataManager.getDeviceName());
        additionalInfoContext.setServiceURL(ServerEndpoints.getDeviceUrl());
        additionalInfoContext.setOnScreen(OPDataManager.getItemList());
        OPDataManager.setAdditionalInfo(additionalInfoContext);
        OnePassLogger.d(TAG, AesCipher.decode(""), SendUAFResponse.decode(""));
    }

    /**
     * Depends on parseAppendJobs having set jobType and issueType; when no append job matched,
     * jobType is still "" and the result is false.
     */
    private boolean isValidJobType() {
        OnePassLogger.d(TAG, SendUAFResponse.decode(""), AesCipher.decode(""));
        // Signing always qualifies; certificate jobs only without an issue type
        if (!"p7Sign".equals(this.jobType)
                && (!"issueCert".equals(this.jobType) || !"".equals(this.issueType))
                && (!"revokeCert".equals(this.jobType) || !"".equals(this.issueType))
                && (!"updateCert".equals(this.jobType) || !"".equals(this.issueType))) {
            OnePassLogger.d(TAG, SendUAFResponse.decode(""), AesCipher.decode(""));
            return false;
        }
        OnePassLogger.d(TAG, SendUAFResponse.decode(""), AesCipher.decode(""));
        return true;
    }

    /**
     * Reads the extra bundle stored in OPDataManager once, then clears it, so a second call
     * returns null.
     */
    private AdditionalSPassResponseContext loadAuthResponse() {
        OnePassLogger.d(TAG, AesCipher.decode(""), SendUAFResponse.decode(""));
        Bundle extraBundle = OPDataManager.getExtraBundle();
        if (extraBundle == null) {
            OnePassLogger.w(TAG, AesCipher.decode(""), SendUAFResponse.decode(""));
            OnePassLogger.d(TAG, AesCipher.decode(""), SendUAFResponse.decode(""));
            return null;
        }
        AdditionalSPassResponseContext additionalSPassResponseContext = new AdditionalSPassResponseContext();
        additionalSPassResponseContext.setAuthToken(extraBundle.getStringArray(AesCipher.decode("")));
        // The stored challenge replaces challengeContext only for a qualifying job type and a
        // non-empty JSON string.
        if (isValidJobType()) {
            String string = extraBundle.getString(SendUAFResponse.decode(""));
            if (string != null && !string.isEmpty()) {
                OnePassLogger.i(TAG, AesCipher.decode(""), SendUAFResponse.decode(""));
                this.challengeContext = CustomChallengeContext.fromJSON(string);
            }
        }
        OPDataManager.setExtraBundle((Bundle) null);
        OnePassLogger.d(TAG, AesCipher.decode(""), SendUAFResponse.decode(""));
        return additionalSPassResponseContext;
    }

    /**
     * Stops at the first append job with a known name, so later jobs never change jobType. Unknown
     * names are skipped, and a null job name makes the String switch throw a NullPointerException.
     */
    private void parseAppendJobs() {
        OnePassLogger.d(TAG, AesCipher.decode(""), SendUAFResponse.decode(""));
        AppendJob[] appendJobList = this.infoJob.getAppendJobList();
        if (appendJobList != null) {
            for (AppendJob appendJob : appendJobList) {
                OnePassLogger.i(TAG, AesCipher.decode(""), new StringBuilder().insert(0, SendUAFResponse.decode("")).append(appendJob.getJob()).toString());
                String job = appendJob.getJob();
                switch (job) {
                    case "p7Sign":
                        this.jobType = "p7Sign";
                        return;
                    case "issueCert":
                        this.jobType = "issueCert";
                        if (appendJob.getIssueInfo() != null) {
                            // issueType may become null if the issue info returns null, and then
                            // no longer compares equal to "".
                            this.issueType = appendJob.getIssueInfo().getIssueType();
                        }
                        return;
                    case "revokeCert":
                        AdditionalCertInfoContext[] certInfo = appendJob.getCertInfo();
                        this.jobType = "revokeCert";
                        if (certInfo != null && certInfo.length > 0) {
                            this.issueType = certInfo[0].getIssueType();
                        }
                        return;
                    case "updateCert":
                        this.jobType = "updateCert";
                        if (appendJob.getIssueInfo() != null) {
                            this.issueType = appendJob.getIssueInfo().getIssueType();
                        }
                        return;
                    default:
                        break;
                }
            }
        }
        OnePassLogger.d(TAG, AesCipher.decode(""), SendUAFResponse.decode(""));
    }

    /**
     * Any parse failure is swallowed and nothing is deleted. Otherwise each authenticator in the
     * server's request has its record removed by key ID and AAID before the UAF client runs.
     */
    final void deregisterAuthenticators() {
        OnePassLogger.d(TAG, AesCipher.decode(""), SendUAFResponse.decode(""));
        DeregisterAuthenticator[] deregisterAuthenticatorArr = null;
        try {
            UAFMessage parsed = UAFMessage.fromJSON(this.uafMessage);
            DeregistrationRequest deregistrationRequest = new DeregistrationRequest();
            deregistrationRequest.parse(parsed.getUafProtocolMessage());
            deregisterAuthenticatorArr = deregistrationRequest.getAuthenticators();
        } catch (Exception e) {
        }
        if (deregisterAuthenticatorArr == null) {
            OnePassLogger.w(TAG, AesCipher.decode(""), SendUAFResponse.decode(""));
            OnePassLogger.d(TAG, AesCipher.decode(""), SendUAFResponse.decode(""));
            return;
        }
        OPBioAuthKeyManager instance = OPBioAuthKeyManager.getInstance(this.context);
        for (DeregisterAuthenticator deregisterAuthenticator : deregisterAuthenticatorArr) {
            instance.deleteRecord(deregisterAuthenticator.getKeyId(), deregisterAuthenticator.getAaid());
        }
        OnePassLogger.d(TAG, AesCipher.decode(""), SendUAFResponse.decode(""));
    }

    /**
     * Saves the request's AAIDs in order as OPDataManager's path list; any failure, including a
     * missing authenticator array, stores null instead.
     */
    final void storeAaidList(String str) {
        OnePassLogger.d(TAG, SendUAFResponse.decode(""), AesCipher.decode(""));
        try {
            UAFMessage parsed = UAFMessage.fromJSON(str);
            DeregistrationRequest deregistrationRequest = new DeregistrationRequest();
            deregistrationRequest.parse(parsed.getUafProtocolMessage());
            String[] strArr = new String[deregistrationRequest.getAuthenticators().length];
            for (int i = 0; i < strArr.length; i++) {
                strArr[i] = deregistrationRequest.getAuthenticators()[i].aaid;
            }
            OPDataManager.setPathList(strArr);
        } catch (Exception e) {
            OnePassLogger.e(TAG, SendUAFResponse.decode(""), new StringBuilder().insert(0, AesCipher.decode("")).append(e.getMessage()).toString());
            OPDataManager.setPathList((String[]) null);
        }
        OnePassLogger.d(TAG, SendUAFResponse.decode(""), AesCipher.decode(""));
    }

    /**
     * Returns true when the named class loads; a ClassNotFoundException or any other exception is
     * logged and gives false.
     */
    final boolean isClassAvailable(Context context) {
        OnePassLogger.d(TAG, AesCipher.decode(""), SendUAFResponse.decode(""));
        try {
            if (Class.forName(AesCipher.decode("")) == null) {
                OnePassLogger.w(TAG, SendUAFResponse.decode(""), AesCipher.decode(""));
                OnePassLogger.d(TAG, SendUAFResponse.decode(""), AesCipher.decode(""));
                return false;
            }
            OnePassLogger.d(TAG, SendUAFResponse.decode(""), AesCipher.decode(""));
            return true;
        } catch (Exception e) {
            OnePassLogger.e(TAG, SendUAFResponse.decode(""), new StringBuilder().insert(0, AesCipher.decode("")).append(e.getMessage()).toString());
            OnePassLogger.d(TAG, SendUAFResponse.decode(""), AesCipher.decode(""));
            return false;
        }
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void setAccountId(String str) {
        this.accountId = str;
    }

    @Override
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    private void doNothing(String str, String str2) {
    }

    private void clearContext() {
        this.context = null;
    }

    /** The server's UAF deregistration request: the local keys go, then on to the UAF client. */
    static class DeregisterRequestCallback implements IRaonHTTPCallback {
        private final DeregisterOperation owner;

        DeregisterRequestCallback(DeregisterOperation owner) {
            this.owner = owner;
        }

        @Override
        public void onReceive(Context context, RaonHTTP_ResponseContainer container) {
            int code = replyCode(container);
            if (code != 1200) {
                owner.notifyResult(code == -1 ? 6021 : code, replyMessage(container));
                return;
            }
            try {
                owner.uafMessage = container.getData();
                // Order matters: the challenge needs infoJob, prepareAdditionalInfo reads the new
                // challengeContext, and the local keys are deleted before the client starts.
                owner.storeAaidList(owner.uafMessage);
                owner.challengeContext = owner.createRegistrationChallenge(owner.uafMessage);
                owner.prepareAdditionalInfo();
                owner.deregisterAuthenticators();
                // With a null Handler, the ResultReceiver runs onReceiveResult on whichever thread
                // sends the result. Request code 3503 is passed so that handleActivityResult
                // accepts it.
                startUafClient(owner.context, owner.uafMessage, new ResultReceiver(null) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        owner.handleActivityResult(3503, resultCode, resultData);
                    }
                });
            } catch (Exception e) {
                // A failure in any step above reports 6020 with the exception message, possibly
                // after some local keys were already deleted.
                owner.notifyResult(6020, e.getMessage());
            }
        }
    }

    /** The UAF client's result handed back as a message: what = request code, arg1 = result code. */
    static class DeregisterHandler extends OPHandler {
        private final DeregisterOperation owner;

        DeregisterHandler(DeregisterOperation owner) {
            this.owner = owner;
        }

        @Override
        public void handleMessage(Message msg) {
            // The message's what field is used as the request code and arg1 as the result code, so
            // a sender must use 3503 and -1 for a success to be processed.
            owner.handleActivityResult(msg.what, msg.arg1, msg.getData());
        }
    }

    /** The server's answer to the deregistration result. */
    static class DeregisterResultCallback implements IRaonHTTPCallback {
        private final DeregisterOperation owner;

        DeregisterResultCallback(DeregisterOperation owner) {
            this.owner = owner;
        }

        @Override
        public void onReceive(Context context, RaonHTTP_ResponseContainer container) {
            int code = replyCode(container);
            // Only -1 is treated as a transport failure here; any other code, 1200 or not, goes
            // through sendResult with the server's message.
            if (code == -1) {
                owner.notifyResult(6021, replyMessage(container));
                return;
            }
            JSONObject reply = reply(container);
            // optString with a null fallback leaves these fields null when the key is absent, so
            // sendResult adds nothing for them.
            owner.jsonWebToken = reply.optString("JsonWebToken", null);
            owner.sessionKey = reply.optString("sessionKey", null);
            // challengeContext is passed so that a non-1200 code can be overridden by the result
            // code in the challenge's custom data.
            owner.sendResult(code, replyMessage(container), owner.challengeContext);
        }
    }
}
