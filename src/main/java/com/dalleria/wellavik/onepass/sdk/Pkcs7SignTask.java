/*
 * Signs one transaction, a list of transactions, or a set of multi-sign requests with key material
 * held by OPBioAuthKeyManager, reports the outcome to a server as JSON, and then hands a result
 * Bundle to the caller's Handler. performSign is the entry point: it picks a path by which InfoJob
 * field is set, optionally checks transactions against byte arrays given earlier through
 * setExpectedHashes, and calls signPdfBundle, signPkcs7Bundle or signMultiData. Those helpers
 * share a Bundle contract of "resultCode", "resultMsg" and "signedData", and the code treats 1200
 * as success. Signed output, the R value and the certificate are kept in fields until
 * responseHandler checks the server reply and calls sendResult, which packs them, posts the
 * Message and releases the task.
 */
package com.dalleria.wellavik.onepass.sdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.priretec.fido.uaf.metadata.CodeAccuracyDescriptor;
import com.priretec.fido.uaf.util.Base64URLHelper;
import com.google.gson.JsonArray;
import com.dalleria.common.OPHandler;
import com.dalleria.common.context.data.ResponseMultiSignDataContext;
import com.dalleria.common.error.OPException;
import com.dalleria.common.http.RaonHttpRequest;
import com.dalleria.common.logger.OPLoggerManager;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.wellavik.onepass.biocertmanager.OPBioCertManager;
import com.dalleria.wellavik.onepass.biocertmanager.OPCertManagerHelper;
import com.dalleria.wellavik.onepass.sdk.common.RaonUtil;
import com.dalleria.wellavik.onepass.sdk.context.MultiSignDataContext;
import com.dalleria.wellavik.onepass.sdk.context.ReportP7SignContext;
import com.dalleria.wellavik.onepass.sdk.data.OPDataManager;
import com.dalleria.wellavik.onepass.sdk.data.ServerEndpoints;
import com.dalleria.wellavik.onepass.sdk.structs.InfoJob;
import com.dalleria.wellavik.onepass.sdk.tokenmanager.biotoken.OPBioAuthKeyManager;

import java.util.Arrays;

/**
 * release nulls the context and tokens and wipes the certificate, but it leaves signedData,
 * signedDataList, rValue and multiSignResults set, so a reused instance would carry them into its
 * next sendResult; setContext must be called before reuse because release nulls the context.
 */
public class Pkcs7SignTask {

    private static final String  logTag  = "OPPkcs7Sign";
    /**
     * Set by performSign; sendResult reads the main job and the trans type from it, so sendResult
     * must not run before performSign has stored a job.
     */
    private InfoJob              infoJob;
    /**
     * Receives the Message built by sendResult, obtained from this same handler.
     */
    private Handler              messageHandler;
    /**
     * Passed to the key manager, the cert managers and the HTTP request; release sets it to null.
     */
    private Context              context;

    private final String blankE = "";
    private final String blankD = "";
    private final String blankC = "";
    private final String blankB = "";
    private final String blankA = "";
    /**
     * Filled only on the single-transaction path when signing returns 1200; sendResult stores it
     * under a PDF or p7 key chosen by the job's trans type.
     */
    private byte[] signedData = null;
    /**
     * Allocated on the list path before verification, so it is non-null even when verification
     * fails or signing stops early, and slots after a failed item stay null.
     */
    private byte[][] signedDataList = null;
    /**
     * Copied from the last successful signing Bundle of whichever path ran, and sent as "RValue".
     */
    private byte[] rValue = null;
    /**
     * Set only when signMultiData returns 1200; sendResult sends it both as a JSON array string
     * and as a parcelable array.
     */
    private ResponseMultiSignDataContext[] multiSignResults;
    /**
     * When null, verifyTransactions accepts every transaction; otherwise entry i must equal the
     * decoded bytes of transaction i.
     */
    private byte[][] expectedHashes = null;
    /**
     * sendResult adds this and sessionKey only when they are non-null and non-empty; release nulls
     * both.
     */
    String jsonWebToken = null;
    String sessionKey = null;
    /**
     * Holds the same array the key manager returned from getCertificateID; sendResult encodes it
     * and then passes it to wipeBytes, and release passes it to wipeBytes again.
     */
    private byte[] certificate = null;

    /**
     * Callback for the report request sent by performSign, and the only place that calls
     * sendResult after a report is sent. A non-200 HTTP status becomes 6080 with the status,
     * message and any throwable text joined with CRLF; a failed GCM check becomes 6039; a body
     * that does not parse into ResReportP7Sign becomes 6083; otherwise the server's own result
     * code and message are forwarded.
     */
    private OPHandler responseHandler = new OPHandler() {
        @Override
        public void onReceive(Context c, RaonHTTP_ResponseContainer container) {
            if(container.getStatusCode() != 200) {

                OnePassLogger.e(logTag, blankB, blankA);
                String message = "resultCode " + container.getStatusCode() + "\r\n";
                message += "resultMsg :" + container.getMessage() + "\r\n";
                if(container.getThrowable() != null)
                    message += "throwable :" + container.getThrowable().getMessage();
                OnePassLogger.e(logTag, blankB, message);
                sendResult(6080, message);
                return;
            }

            OnePassLogger.i(logTag, blankB, container.getData());
            // The verified payload is not returned; it is read from the static
            // Crypto_v3.jsonVerifyWithGCM_output just below, so that read has to stay right after
            // this call.
            boolean isVerify = Crypto_v3.jsonVerifyWithGCM(container.getData());
            OnePassLogger.i(logTag, blankA, blankE + isVerify);
            if(!isVerify) {
                sendResult(6039, blankC);
                return;
            }
            String data = Crypto_v3.jsonVerifyWithGCM_output;
            ResReportP7Sign resReportP7Sign;
            resReportP7Sign = JsonUtil.fromJson(data, ResReportP7Sign.class);
            if(resReportP7Sign == null) {
                OnePassLogger.e(logTag, blankB, blankA);
                sendResult(6083, blankC);
                return;
            }

            int resultCode = 1200;
            if(resReportP7Sign.getResultCode() != 1200)
                resultCode = resReportP7Sign.getResultCode();
            sendResult(resultCode, resReportP7Sign.getResultMsg());
        }
    };

    public Pkcs7SignTask(Context mContext, Handler messageHandler){
        this.context = mContext;
        this.messageHandler = messageHandler;
    }


    /**
     * Runs one signing job and always ends by posting a ReportP7SignContext, on success or
     * failure, unless an exception is thrown first. The three sources are tried in order: single
     * transaction, then transaction list, then multi-sign data, so if several are set only the
     * first one is used. The caller's handler hears the result through responseHandler, or
     * directly from the catch block with 6039.
     */
    public void performSign(InfoJob infoJob){
        try {
            int resultCode;
            String resultMsg = "";
            this.infoJob = infoJob;
            byte[] trToBinary;
            Bundle bundle = null;
            String transType = infoJob.getTransType() != null ? infoJob.getTransType() : "";
            ReportP7SignContext p7SignContext = new ReportP7SignContext();
            //로컬 베리파이를 위한 tr해시 비교
            if (infoJob.getTransaction() != null) {
                // Wrapping the single transaction in a one-element array means a non-null
                // expectedHashes must hold exactly one entry; for example two entries give a
                // length mismatch and code 6057.
                if(verifyTransactions(new String[]{infoJob.getTransaction()})) {
                    trToBinary = Base64URLHelper.decode(infoJob.getTransaction());
                    String tr = new String(trToBinary);


                    // The job's trans type alone decides whether the PDF signer or the PKCS#7
                    // signer handles the decoded bytes.
                    if ("".equalsIgnoreCase(transType)) {
                        bundle = signPdfBundle(trToBinary, infoJob.getSignReqDt());
                    } else {
                        bundle = signPkcs7Bundle(trToBinary, infoJob.getSignReqDt());
                    }
                    // Bundle.getInt yields 0 for a missing key, so a Bundle without "resultCode"
                    // is treated as a failure.
                    resultCode = bundle.getInt("resultCode");
                    resultMsg = bundle.getString("resultMsg");
                    // Signed data and the R value are kept only on 1200; any other code and
                    // message still go to the server report below.
                    if (resultCode == 1200) {
                        signedData = bundle.getByteArray("signedData");
                        OnePassLogger.i(logTag, CodeAccuracyDescriptor.decodeString(""), unmaskString("") + Base64.encodeToString(signedData, Base64.NO_WRAP));
                        p7SignContext.setSignedData(Base64.encodeToString(signedData, Base64.NO_WRAP));
                        rValue = bundle.getByteArray(CodeAccuracyDescriptor.decodeString(""));
                    }
                } else {
                    // Verification failure skips signing entirely and reports 6057.
                    resultCode = 6057;
                    resultMsg = unmaskString("");
                }


            } else if(infoJob.getTransactionList() != null){
                String[] trList = infoJob.getTransactionList();
                int len = trList.length;
                // Both arrays are sized from the input, so each signed item lands at the same
                // index as its transaction.
                signedDataList = new byte[len][];
                String[] signedDataStrList = new String[len];
                if(verifyTransactions(trList)) {
                    // Starting at 0 matters for an empty list: the loop does not run, bundle stays
                    // null, the 1200 check below fails and 0 is reported, so the null bundle is
                    // never read.
                    resultCode = 0;
                    resultMsg = "";
                    // Signing stops at the first non-1200 item. With three transactions where the
                    // second fails, slot 0 holds signed data, slots 1 and 2 stay null, and the
                    // second item's code and message are reported.
                    for(int i = 0; i < len; i++) {
                        trToBinary = Base64URLHelper.decode(trList[i]);
                        if ("".equalsIgnoreCase(transType)) {
                            bundle = signPdfBundle(trToBinary, infoJob.getSignReqDt());
                        } else {
                            bundle = signPkcs7Bundle(trToBinary, infoJob.getSignReqDt());
                        }

                        resultCode = bundle.getInt("resultCode");
                        resultMsg = bundle.getString("resultMsg");
                        if(resultCode == 1200) {
                            signedDataList[i] = bundle.getByteArray("signedData");
                            signedDataStrList[i] = Base64.encodeToString(signedDataList[i], Base64.NO_WRAP);
                        } else {
                            break;
                        }
                    }
                    if(resultCode == 1200) {
                        // The R value comes only from the Bundle of the last item signed.
                        rValue = bundle.getByteArray(CodeAccuracyDescriptor.decodeString(""));
                        OnePassLogger.i(logTag, unmaskString(""), CodeAccuracyDescriptor.decodeString("") + signedDataStrList);
                        p7SignContext.setSignedDataList(signedDataStrList);
                    }
                } else {
                    resultCode = 6057;
                    resultMsg = unmaskString("");
                }
            } else if(infoJob.getMultiSignData() != null && infoJob.getMultiSignData().length > 0) {
                // signMultiData reports success with the last item's Bundle, which carries its
                // 1200 resultCode together with the array stored under "signedData".
                bundle = signMultiData(infoJob.getMultiSignData());
                resultCode = bundle.getInt("resultCode");
                if(resultCode == 1200) {
                    multiSignResults = (ResponseMultiSignDataContext[]) bundle.getParcelableArray("signedData");
                    // The per-item JSON is built only when writable logging is on.
                    if(OPLoggerManager.GetIsWritableLog()) {
                        OnePassLogger.i(logTag, CodeAccuracyDescriptor.decodeString(""), unmaskString("") + multiSignResults.length);
                        for(ResponseMultiSignDataContext d : multiSignResults) OnePassLogger.i(logTag, CodeAccuracyDescriptor.decodeString(""), unmaskString("") + d.toJSON());
                    }
                    p7SignContext.setMultiSignedData(multiSignResults);
                    rValue = bundle.getByteArray(CodeAccuracyDescriptor.decodeString(""));
                }
            } else {
                // None of the three inputs is present, so nothing is signed and 6081 is reported.
                resultCode = 6081;
                resultMsg = unmaskString("");
            }

            // The report's transaction id comes from OPDataManager.getAuthCode.
            p7SignContext.setTrId(OPDataManager.getAuthCode());
            // A 1200 outcome is reported with a fixed string instead of the number; every other
            // code is sent as its decimal text.
            p7SignContext.setResultCode(resultCode == 1200 ? "" : String.valueOf(resultCode));
            p7SignContext.setResultMessage(resultMsg);

            String json = p7SignContext.toJSON();
            // responseHandler is handed to the request, and its onReceive is what calls sendResult
            // on this path.
            RaonHttpRequest.response(context, ServerEndpoints.getDeviceUrl(), "", json, responseHandler);

        } catch (Exception e) {
            OnePassLogger.e(logTag, CodeAccuracyDescriptor.decodeString(""), unmaskString("") + e.getMessage());
            sendResult(6039, CodeAccuracyDescriptor.decodeString(""));
        }
        OnePassLogger.d(logTag, unmaskString(""), CodeAccuracyDescriptor.decodeString(""));
    }

    /**
     * Loads three values from OPBioAuthKeyManager: getPDID into keyData, getDecryptDerivedKey into
     * initVector and getCertificateID into certData. It returns 6065, 6066 or 6067 for the first
     * null among them, in that order. The values are then passed, in that positional order, to
     * OPBioCertManager.pdfSign, whose Bundle is returned as is. An OPException keeps its own code
     * and message; any other exception becomes 6063 with its message.
     */
    private Bundle signPdfBundle(byte[] originData, byte[] signReqDt) {
        OnePassLogger.d(logTag, CodeAccuracyDescriptor.decodeString(""), unmaskString(""));
        byte[] keyData = null;
        byte[] initVector = null;
        byte[] certData = null;
        Bundle tempBundle = new Bundle();
        int resultCode;
        String resultMsg;
        try {
            OPBioAuthKeyManager bioTokenManager = OPBioAuthKeyManager.getInstance(context);
            keyData = bioTokenManager.getPDID();
            initVector = bioTokenManager.getDecryptDerivedKey();
            certData = bioTokenManager.getCertificateID();

            if (keyData == null) {
            	OnePassLogger.e(logTag, CodeAccuracyDescriptor.decodeString(""), unmaskString(""));
            	resultCode = 6065;
            	resultMsg = CodeAccuracyDescriptor.decodeString("");
            	tempBundle.putInt("resultCode", resultCode);
                tempBundle.putString("resultMsg", resultMsg);
                OnePassLogger.d(logTag, unmaskString(""), CodeAccuracyDescriptor.decodeString(""));
                return tempBundle;

            }
            if (initVector == null) {
                OnePassLogger.e(logTag, unmaskString(""), CodeAccuracyDescriptor.decodeString(""));
                resultCode = 6066;
                resultMsg = unmaskString("");
                tempBundle.putInt("resultCode", resultCode);
                tempBundle.putString("resultMsg", resultMsg);
                OnePassLogger.d(logTag, CodeAccuracyDescriptor.decodeString(""), unmaskString(""));
                return tempBundle;

            }
            if (certData == null) {
            	OnePassLogger.e(logTag, CodeAccuracyDescriptor.decodeString(""), unmaskString(""));
            	resultCode = 6067;
            	resultMsg = CodeAccuracyDescriptor.decodeString("");
            	tempBundle.putInt("resultCode", resultCode);
                tempBundle.putString("resultMsg", resultMsg);
                OnePassLogger.d(logTag, unmaskString(""), CodeAccuracyDescriptor.decodeString(""));
                return tempBundle;

            }

            OPBioCertManager certManager = new OPBioCertManager(context);
            tempBundle = certManager.pdfSign(originData, certData, initVector, keyData, signReqDt);
            // The certificate is kept here and not wiped, because sendResult still has to encode
            // it.
            certificate = certData;
            // The finally block repeats these wipes, which also covers the early returns above:
            // for example, when keyData is null, initVector may still hold data and is wiped
            // there.
            wipeBytes(initVector);
            wipeBytes(keyData);
            wipeBytes(null);
            wipeBytes(null);
            OnePassLogger.d(logTag, unmaskString(""), CodeAccuracyDescriptor.decodeString(""));
            return tempBundle;

        } catch (OPException e) {
            OnePassLogger.e(logTag, unmaskString(""), CodeAccuracyDescriptor.decodeString("") +  e.getMessage());
            OnePassLogger.e(logTag, unmaskString(""), CodeAccuracyDescriptor.decodeString("") +  e.getCode());
            resultCode = e.getCode();
            resultMsg = e.getMessage();
        } catch (Exception e) {
            OnePassLogger.e(logTag, unmaskString(""), CodeAccuracyDescriptor.decodeString("") +  e.getMessage());
            resultCode = 6063;
            resultMsg = e.getMessage();
        } finally {
        	wipeBytes(initVector);
            wipeBytes(keyData);
            wipeBytes(null);
            wipeBytes(null);
        }
        // Reached only after a caught exception; the Bundle then has no "signedData", so
        // performSign's 1200 check fails.
        tempBundle.putInt("resultCode", resultCode);
        tempBundle.putString("resultMsg", resultMsg);

        OnePassLogger.d(logTag, unmaskString(""), CodeAccuracyDescriptor.decodeString(""));
        return tempBundle;
    }

    /**
     * Same checks, codes, wiping and error mapping as signPdfBundle, except that the bytes are
     * signed with OPBioCertManager.p7Sign.
     */
    private Bundle signPkcs7Bundle(byte[] originData, byte[] signReqDt) {
        OnePassLogger.d(logTag, unmaskString(""), CodeAccuracyDescriptor.decodeString(""));
        byte[] keyData = null;
        byte[] initVector = null;
        byte[] certData = null;
        Bundle tempBundle = new Bundle();
        int resultCode;
        String resultMsg;
        try {
            OPBioAuthKeyManager bioTokenManager = OPBioAuthKeyManager.getInstance(context);
            keyData = bioTokenManager.getPDID();
            initVector = bioTokenManager.getDecryptDerivedKey();
            certData = bioTokenManager.getCertificateID();

            if (keyData == null) {
            	OnePassLogger.e(logTag, unmaskString(""), CodeAccuracyDescriptor.decodeString(""));
            	resultCode = 6065;
            	resultMsg = unmaskString("");
            	tempBundle.putInt("resultCode", resultCode);
                tempBundle.putString("resultMsg", resultMsg);
                OnePassLogger.d(logTag, CodeAccuracyDescriptor.decodeString(""), unmaskString(""));
                return tempBundle;

            }
            if (initVector == null) {
                OnePassLogger.e(logTag, CodeAccuracyDescriptor.decodeString(""), unmaskString(""));
                resultCode = 6066;
                resultMsg = CodeAccuracyDescriptor.decodeString("");
                tempBundle.putInt("resultCode", resultCode);
                tempBundle.putString("resultMsg", resultMsg);
                OnePassLogger.d(logTag, unmaskString(""), CodeAccuracyDescriptor.decodeString(""));
                return tempBundle;

            }
            if (certData == null) {
            	OnePassLogger.e(logTag, unmaskString(""), CodeAccuracyDescriptor.decodeString(""));
            	resultCode = 6067;
            	resultMsg = unmaskString("");
            	tempBundle.putInt("resultCode", resultCode);
                tempBundle.putString("resultMsg", resultMsg);
                OnePassLogger.d(logTag, CodeAccuracyDescriptor.decodeString(""), unmaskString(""));
                return tempBundle;

            }

            OPBioCertManager certManager = new OPBioCertManager(context);
            tempBundle = certManager.p7Sign(originData, certData, initVector, keyData, signReqDt);
            certificate = certData;
            wipeBytes(initVector);
            wipeBytes(keyData);
            wipeBytes(null);
            wipeBytes(null);
            OnePassLogger.d(logTag, CodeAccuracyDescriptor.decodeString(""), unmaskString(""));
            return tempBundle;

        } catch (OPException e) {
            OnePassLogger.e(logTag, CodeAccuracyDescriptor.decodeString(""), unmaskString("") +  e.getMessage());
            OnePassLogger.e(logTag, CodeAccuracyDescriptor.decodeString(""), unmaskString("") +  e.getCode());
            resultCode = e.getCode();
            resultMsg = e.getMessage();
        } catch (Exception e) {
            OnePassLogger.e(logTag, CodeAccuracyDescriptor.decodeString(""), unmaskString("") +  e.getMessage());
            resultCode = 6063;
            resultMsg = e.getMessage();
        } finally {
        	wipeBytes(initVector);
            wipeBytes(keyData);
            wipeBytes(null);
            wipeBytes(null);
        }
        tempBundle.putInt("resultCode", resultCode);
        tempBundle.putString("resultMsg", resultMsg);

        OnePassLogger.d(logTag, CodeAccuracyDescriptor.decodeString(""), unmaskString(""));
        return tempBundle;
    }

    /**
     * Performs the same three key-material checks with the same codes, then signs each request
     * with an OPCertManagerHelper chosen by the job's issue type. Each request's sign type and
     * tran type route it to p1Sign, pdfSign or p7Sign. Only OPException is caught here; any other
     * exception reaches performSign's catch and becomes 6039. The certificate is recorded only
     * when every item succeeds.
     */
    private Bundle signMultiData(MultiSignDataContext[] multiSignDataContexts){
        OnePassLogger.d(logTag, unmaskString(""), CodeAccuracyDescriptor.decodeString(""));
        Bundle tempBundle = new Bundle();
        int resultCode;
        String resultMsg;
        byte[] keyData = null;
        byte[] initVector = null;
        byte[] certData = null;

        try {
            OPBioAuthKeyManager bioTokenManager = OPBioAuthKeyManager.getInstance(context);
            keyData = bioTokenManager.getPDID();
            initVector = bioTokenManager.getDecryptDerivedKey();
            certData = bioTokenManager.getCertificateID();
            if (keyData == null) {
            	OnePassLogger.e(logTag, unmaskString(""), CodeAccuracyDescriptor.decodeString(""));
            	resultCode = 6065;
            	resultMsg = unmaskString("");
            	tempBundle.putInt("resultCode", resultCode);
                tempBundle.putString("resultMsg", resultMsg);
                OnePassLogger.d(logTag, CodeAccuracyDescriptor.decodeString(""), unmaskString(""));
                return tempBundle;

            }

            if (initVector == null) {
                OnePassLogger.e(logTag, CodeAccuracyDescriptor.decodeString(""), unmaskString(""));
                resultCode = 6066;
                resultMsg = CodeAccuracyDescriptor.decodeString("");
                tempBundle.putInt("resultCode", resultCode);
                tempBundle.putString("resultMsg", resultMsg);
                OnePassLogger.d(logTag, unmaskString(""), CodeAccuracyDescriptor.decodeString(""));
                return tempBundle;

            }
            if (certData == null) {
            	OnePassLogger.e(logTag, unmaskString(""), CodeAccuracyDescriptor.decodeString(""));
            	resultCode = 6067;
            	resultMsg = unmaskString("");
            	tempBundle.putInt("resultCode", resultCode);
                tempBundle.putString("resultMsg", resultMsg);
                OnePassLogger.d(logTag, CodeAccuracyDescriptor.decodeString(""), unmaskString(""));
                return tempBundle;

            }

            OPCertManagerHelper certManager = OPCertManagerHelper.getInstance(infoJob.getIssueType(), context);

            // performSign calls this only with a non-empty array, so the loop runs at least once
            // and tempBundle is replaced by a signer's Bundle before it is read.
            int multiCount = multiSignDataContexts.length;
            ResponseMultiSignDataContext[] responseMultiSignDataContexts = new ResponseMultiSignDataContext[multiCount];
            for(int i = 0; i < multiCount; i++){
                MultiSignDataContext requestMultiSignDataContext = multiSignDataContexts[i];
                String signType = requestMultiSignDataContext.getSignType();
                OnePassLogger.i(logTag, CodeAccuracyDescriptor.decodeString(""), unmaskString("") + signType);

                if("".equals(signType)) {
                    // The issue type decides whether the request's sign request date is passed to
                    // p1Sign or null is passed instead.
                    if(CodeAccuracyDescriptor.decodeString("").equalsIgnoreCase(infoJob.getIssueType())) {
                        tempBundle = certManager.p1Sign(requestMultiSignDataContext.getTranDataToByte(), certData, initVector, keyData, requestMultiSignDataContext.getSignReqDtToByte());
                    } else {
                        tempBundle = certManager.p1Sign(requestMultiSignDataContext.getTranDataToByte(), certData, initVector, keyData, null);
                    }
                } else if("".equals(signType)) {
                    OnePassLogger.i(logTag, unmaskString(""), CodeAccuracyDescriptor.decodeString("") + requestMultiSignDataContext.getTranType());
                    if("".equalsIgnoreCase(requestMultiSignDataContext.getTranType())) {
                        tempBundle = certManager.pdfSign(requestMultiSignDataContext.getTranDataToByte(), certData, initVector, keyData, requestMultiSignDataContext.getSignReqDtToByte());
                    } else {
                        tempBundle = certManager.p7Sign(requestMultiSignDataContext.getTranDataToByte(), certData, initVector, keyData, requestMultiSignDataContext.getSignReqDtToByte());
                    }
                }

                // an unmatched sign type leaves the previous bundle to be checked
                resultCode = tempBundle.getInt("resultCode");
                // A successful item becomes a response carrying the request's id, sign type and
                // tran type, plus its signed bytes in Base64 without line wraps.
                if(resultCode == 1200) {
                    ResponseMultiSignDataContext responseMultiSignDataContext = new ResponseMultiSignDataContext();
                    responseMultiSignDataContext.setSignReqId(requestMultiSignDataContext.getSignReqId());
                    responseMultiSignDataContext.setSignType(requestMultiSignDataContext.getSignType());
                    responseMultiSignDataContext.setTranType(requestMultiSignDataContext.getTranType());
                    responseMultiSignDataContext.setSignedData(Base64.encodeToString(tempBundle.getByteArray("signedData"), Base64.NO_WRAP));
                    responseMultiSignDataContexts[i] = responseMultiSignDataContext;

                } else {
                    // The first failing item's Bundle is returned unchanged, so its code and
                    // message reach performSign, and finally still wipes the key material.
                    return tempBundle;
                }
            }
            // The array is added to the last item's Bundle, which already holds resultCode 1200,
            // so performSign reads both from one Bundle.
            tempBundle.putParcelableArray("signedData", responseMultiSignDataContexts);
            certificate = certData;
            wipeBytes(initVector);
            wipeBytes(keyData);
            OnePassLogger.d(logTag, unmaskString(""), CodeAccuracyDescriptor.decodeString(""));
            return tempBundle;
        } catch (OPException e) {
            OnePassLogger.e(logTag, unmaskString(""), CodeAccuracyDescriptor.decodeString("") +  e.getMessage());
            OnePassLogger.e(logTag, unmaskString(""), CodeAccuracyDescriptor.decodeString("") +  e.getCode());
            resultCode = e.getCode();
            resultMsg = e.getMessage();
        } finally {
        	wipeBytes(initVector);
            wipeBytes(keyData);
        }
        tempBundle.putInt("resultCode", resultCode);
        tempBundle.putString("resultMsg", resultMsg);

        OnePassLogger.d(logTag, unmaskString(""), CodeAccuracyDescriptor.decodeString(""));
        return tempBundle;
    }

    /**
     * Returns the same value the signing helpers store in keyData, or null when the lookup throws
     * or yields nothing; an exception is logged and not passed on.
     */
    private byte[] loadKeyData() {
        OnePassLogger.d(logTag, unmaskString(""), CodeAccuracyDescriptor.decodeString(""));
        byte[] keyData = null;
        try {
            OPBioAuthKeyManager bioTokenManager = OPBioAuthKeyManager.getInstance(context);
            keyData = bioTokenManager.getPDID();
        } catch (Exception e) {
            OnePassLogger.e(logTag, unmaskString(""), CodeAccuracyDescriptor.decodeString("") +  e.getMessage());
        }

        if ( keyData == null ) {
            OnePassLogger.w(logTag, unmaskString(""), CodeAccuracyDescriptor.decodeString(""));
        }
        OnePassLogger.d(logTag, unmaskString(""), CodeAccuracyDescriptor.decodeString(""));
        return keyData;
    }

    /**
     * Must be called before performSign to take effect; the array reference is stored as given,
     * and passing null turns the check off.
     */
    public void setExpectedHashes(byte[][] expectedHashes) {this.expectedHashes = expectedHashes;}

    /**
     * Compares each transaction, after Base64URL decoding, byte for byte with the entry at the
     * same index in expectedHashes. A null expectedHashes accepts everything, and a count mismatch
     * fails at once. For example, two transactions against three entries returns false without
     * decoding anything. The first mismatching pair is logged in hex, expected bytes first, and
     * false is returned.
     */
    private boolean verifyTransactions(String[] transactions) {
        OnePassLogger.d(logTag, CodeAccuracyDescriptor.decodeString(""), unmaskString(""));
        byte[][] transes = expectedHashes;
        if(transes == null) {
            OnePassLogger.w(logTag, CodeAccuracyDescriptor.decodeString(""), unmaskString(""));
            OnePassLogger.d(logTag, CodeAccuracyDescriptor.decodeString(""), unmaskString(""));
            return true;
        }
        int len = transactions.length;
        if(len != transes.length) {
            OnePassLogger.w(logTag, CodeAccuracyDescriptor.decodeString(""), unmaskString(""));
            OnePassLogger.d(logTag, CodeAccuracyDescriptor.decodeString(""), unmaskString(""));
            return false;
        }
        for(int i = 0; i < len; i++) {
            byte[] transation = Base64URLHelper.decode(transactions[i]);
            byte[] expectedTr = transes[i];
            if(!Arrays.equals(transation, expectedTr)) {
                OnePassLogger.w(logTag, CodeAccuracyDescriptor.decodeString(""), unmaskString(""));
                OnePassLogger.w(logTag, CodeAccuracyDescriptor.decodeString(""), unmaskString(""));
                OnePassLogger.printHex(transes[i]);
                OnePassLogger.w(logTag, CodeAccuracyDescriptor.decodeString(""), unmaskString(""));
                OnePassLogger.printHex(transation);
                OnePassLogger.d(logTag, CodeAccuracyDescriptor.decodeString(""), unmaskString(""));
                return false;
            }
        }
        OnePassLogger.i(logTag, CodeAccuracyDescriptor.decodeString(""), unmaskString(""));
        OnePassLogger.d(logTag, CodeAccuracyDescriptor.decodeString(""), unmaskString(""));
        return true;
    }

    /**
     * Builds the result Bundle from the job and from whatever output fields are set: the main job,
     * "RESULT", the message, signed data under keys chosen by trans type, multi-sign results in
     * two forms, the R value, the tokens and the certificate. It then clears OPDataManager's extra
     * bundle, calls OPBioAuthKeyManager.Release, posts the Message and calls release. Since the
     * Bundle is sent before release, the fields it reads must be filled before this call.
     */
    private void sendResult(int resultCode, String resultMsg){
        OnePassLogger.d(logTag, CodeAccuracyDescriptor.decodeString(""), unmaskString(""));
        OnePassLogger.i(logTag, CodeAccuracyDescriptor.decodeString(""), unmaskString("") + resultCode);
        OnePassLogger.i(logTag, CodeAccuracyDescriptor.decodeString(""), unmaskString("") + resultMsg);

        Message msg = messageHandler.obtainMessage();
        Bundle bundle = new Bundle();

        bundle.putString(CodeAccuracyDescriptor.decodeString(""), infoJob.getMainJob());
        bundle.putInt("RESULT", resultCode);
        bundle.putString(unmaskString(""), resultMsg);

        if(signedData != null) {
            if ("".equalsIgnoreCase(infoJob.getTransType())) {
                bundle.putByteArray("PDFSignedData", signedData);
            } else {
                bundle.putByteArray("p7SignedData", signedData);
            }
        }
        if(signedDataList != null) {
            if ("".equalsIgnoreCase(infoJob.getTransType())) {
                bundle.putSerializable("PDFSignedDataList", signedDataList);
            } else {
                bundle.putSerializable("p7SignedDataList", signedDataList);
            }
        }
        if(multiSignResults != null && multiSignResults.length > 0) {
        	JsonArray jsonArray = new JsonArray();
            for(ResponseMultiSignDataContext r : multiSignResults) 
            	jsonArray.add(r.toJsonObject());
            bundle.putString("multiSignData", jsonArray.toString());
            bundle.putParcelableArray("multiSignDataParcelable", multiSignResults);
        }
        if(rValue != null) bundle.putByteArray("RValue", rValue);
        if(jsonWebToken != null && !jsonWebToken.isEmpty())
            bundle.putString("JsonWebToken", jsonWebToken);
        if(sessionKey != null && !sessionKey.isEmpty())
            bundle.putString("sessionKey", sessionKey);
        // Both encodings are taken before wipeBytes is applied to the certificate array.
        if(certificate != null) {
            bundle.putString("", Base64.encodeToString(certificate, Base64.NO_WRAP));
            bundle.putString("", RaonUtil.encodeToPEM(certificate));
            wipeBytes(certificate);
        }
        // These calls act on static state shared with the rest of the SDK, not on this instance.
        OPDataManager.setExtraBundle(null);
        OPBioAuthKeyManager.Release();
        msg.setData(bundle);

        messageHandler.sendMessage(msg);

        // After this, context is null, so another performSign on the same instance needs
        // setContext first.
        this.release();
    }

    /**
     * Clears the context and token strings and passes the certificate to wipeBytes. signedData,
     * signedDataList, rValue, multiSignResults and infoJob are left as they are.
     */
    public void release() {
        this.context = null;
        this.jsonWebToken = null;
        this.sessionKey = null;
        wipeBytes(certificate);
    }

    /**
     * Delegates to RaonUtil.initByteArray, and the signing helpers and sendResult use it on key
     * and certificate arrays.
     */
    public void wipeBytes(byte[] array) {
        RaonUtil.initByteArray(array);
    }

    public void setContext(Context context) {
        this.context = context;
    }
	/**
	 * Works from the last character toward the first, XORing characters in pairs: the last with
	 * 0x3d, the one before it with 0x40, and so on. The mask therefore depends on a character's
	 * position counted from the end. For a length of 3, indexes 2, 1 and 0 use 0x3d, 0x40 and
	 * 0x3d; for a length of 4, indexes 3 down to 0 use 0x3d, 0x40, 0x3d and 0x40. Because XOR
	 * undoes itself, applying the method twice gives back the input.
	 */
	public static String unmaskString(String param) {
		int len = param.length();
		char[] out = new char[len];
		for(int i = len - 1; i >= 0; i--) {
			out[i] = (char) (param.charAt(i) ^ 0x3d);
			// This second decrement moves to the other half of the pair; when an odd length
			// reaches index 0 on the first XOR, it stops here before indexing below zero.
			if(--i < 0) break;
			out[i] = (char) (param.charAt(i) ^ 0x40);
		}
		return new String(out);
	}
}
