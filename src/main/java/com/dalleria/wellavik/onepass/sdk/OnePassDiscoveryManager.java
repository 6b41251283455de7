/*
 * Runs an authenticator discovery round for a calling app and answers with which of the app's
 * requested AAIDs the device offers. start reads the caller id and the requested AAIDs from the
 * intent, then posts a DISCOVER message to DiscoveryRequestHandler, which launches the UAF client
 * activity with a ResultReceiver. That receiver forwards the client's answer to
 * DiscoveryCallbackHandler, which parses the discovery data, appends the available AAIDs, matches
 * them against the requested ones and calls sendResult. sendResult clears the shared OPDataManager
 * state and the AAID lists before handing the bundle to OnePassManager.ResponseToApp, so each
 * round needs a fresh start.
 */
package com.dalleria.wellavik.onepass.sdk;

import android.content.Context;
import android.os.ResultReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.priretec.fido.uaf.application.Authenticator;
import com.priretec.fido.uaf.application.DiscoveryData;
import com.priretec.fido.uaf.processor.AuthPubKey;
import com.priretec.fido.uaf.processor.RegReq;
import com.dalleria.common.OPHandler;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.wellavik.onepass.sdk.common.RaonResultCode;
import com.dalleria.wellavik.onepass.sdk.common.RaonUtil;
import com.dalleria.wellavik.onepass.sdk.data.OPDataManager;
import com.dalleria.wellavik.onepass.sdk.structs.AuthenticatorList;

import java.util.ArrayList;

public class OnePassDiscoveryManager {

    private static final String logTag = "OPDiscoveryActivity";
    /**
     * Added to 3500 to form the DISCOVER message code; DiscoveryRequestHandler never reads
     * msg.what, so only the Type entry steers it.
     */
    int messageOffset = 0;

    Context context = null;

    /**
     * Receives the UAF client's answer, posted by the ResultReceiver in DiscoveryRequestHandler
     * with the client's result code as msg.what.
     */
    OPHandler callbackHandler = new DiscoveryCallbackHandler(this);

    private String callerId = null;

    /**
     * Set only by scanAaidTypes and not cleared anywhere in this class, so once set they stay true
     * for later rounds on the same instance.
     */
    private boolean hasUafAuthenticator = false;
    private boolean hasFidoAuthenticator = false;
    private int resultFlag;
    private int authenticatorCount;
    /**
     * Filled by collectAaids from the discovery data, created empty in parseIntent only when
     * requested AAIDs are given, and set back to null by release.
     */
    private ArrayList<String> availableAaids = null;
    /**
     * The requested AAIDs that matched, kept in their requested spelling; null until
     * countSupportedAuthenticators finds a usable request and discovery data.
     */
    private ArrayList<String> supportedAaids = null;
    private String[] requestedAaids = null;

    private OPHandler responseHandler = new DiscoveryRequestHandler(this);

    /**
     * Discovery runs asynchronously, so start returns before any result reaches the app; the
     * context must be able to start activities.
     */
    public void start(Intent intent, Context context) {
        OnePassLogger.d(logTag, AuthPubKey.decodeString(""), RegReq.decodeString(""));

        this.context = context;

        parseIntent(intent);

        //Discover 호출
        Message msg = new Message();
        msg.what = (3500 + messageOffset);
        Bundle bundle = new Bundle();
        bundle.putString("Type", "DISCOVER");
        msg.setData(bundle);

        // Hands off to DiscoveryRequestHandler, which launches the client; the result comes back
        // later through callbackHandler.
        responseHandler.sendMessage(msg); // Discover 시작

        OnePassLogger.d(logTag, AuthPubKey.decodeString(""), RegReq.decodeString(""));
    }

    private void parseIntent(Intent intent) {
        String tag = logTag;
        OnePassLogger.d(tag, AuthPubKey.decodeString(""), RegReq.decodeString(""));
        // With no intent it returns early, so callerId, requestedAaids and both lists keep
        // whatever values they had, and authenticatorCount is not reset.
        if(intent == null) {
            OnePassLogger.e(tag, AuthPubKey.decodeString(""), RegReq.decodeString(""));

            OnePassLogger.d(tag, AuthPubKey.decodeString(""), RegReq.decodeString(""));
            return;
        }


        if(intent.hasExtra(AuthPubKey.decodeString(""))) {
            this.callerId = intent.getStringExtra(RegReq.decodeString(""));
        }

        if(this.callerId == null) {
            OnePassLogger.w(tag, AuthPubKey.decodeString(""), RegReq.decodeString(""));
        }

        this.authenticatorCount = 0;

        if(intent.hasExtra(AuthPubKey.decodeString(""))) {
            this.requestedAaids = intent.getStringArrayExtra(RegReq.decodeString(""));
            // Shares the requested list through OPDataManager; release sets it back to null at the
            // end of the round.
            OPDataManager.setPathList(this.requestedAaids);

            // Marks the session as logged in once any non-empty requested AAID fails
            // RaonUtil.IsRaonAuthenticator; for example, [null, "", X] with X rejected sets it,
            // while all-empty or all-accepted entries leave it untouched.
            for (String aaid : this.requestedAaids) {
                if (aaid != null && !aaid.isEmpty() && !RaonUtil.IsRaonAuthenticator(aaid)) {
                    OPDataManager.setLoggedIn(true);
                    break;
                }
            }

            this.scanAaidTypes();

            // Gives collectAaids a list to append to; an existing list is kept and appended to.
            if (this.availableAaids == null) {
                this.availableAaids = new ArrayList<String>();
            }
        }

        // Cleared so that a match list left over from a previous round is not reported if matching
        // is skipped this time.
        this.supportedAaids = null;

        OnePassLogger.d(tag, AuthPubKey.decodeString(""), RegReq.decodeString(""));
    }


    // Counts the requested AAIDs that are among the available authenticators
    final int countSupportedAuthenticators(DiscoveryData data) {
        String tag = logTag;

        OnePassLogger.d(tag, AuthPubKey.decodeString(""), RegReq.decodeString(""));

        int matchedCount = 0;

        // Needs a non-empty request and discovery data with an authenticator array; otherwise it
        // returns 0 and supportedAaids stays null, which sendResult reports as an unsupported
        // device.
        if (requestedAaids != null && (requestedAaids.length) > 0 && data != null && data.getAvailableAuthenticators() != null) {
            this.authenticatorCount = data.getAvailableAuthenticators().length;
            // The loop bound comes from availableAaids, so collectAaids must already have filled
            // it.
            this.authenticatorCount = availableAaids.size();

            this.supportedAaids = new ArrayList<String>();

            // Each available AAID counts at most once because of the break: requested ["A","b"]
            // and available ["a","C"] give supportedAaids ["A"] and a count of 1.
            for (int i = 0; i < this.authenticatorCount; i++) {
                for (String filterAaid : this.requestedAaids) {
                    if (filterAaid.equalsIgnoreCase(this.availableAaids.get(i))) {
                        matchedCount++;
                        this.supportedAaids.add(filterAaid);
                        break;
                    }
                }
            }
        }
        OnePassLogger.i(tag, AuthPubKey.decodeString(""), RegReq.decodeString("") + matchedCount);

        OnePassLogger.d(tag, AuthPubKey.decodeString(""), RegReq.decodeString(""));

        return matchedCount;
    }

    // Collects the AAIDs of the available authenticators
    private int collectAaids(DiscoveryData data) {
        String tag = logTag;
        OnePassLogger.d(tag, AuthPubKey.decodeString(""), RegReq.decodeString(""));

        // Same guard as countSupportedAuthenticators, so both act or skip together; AAIDs are
        // appended in discovery order, which fixes the order of supportedAaids.
        if (requestedAaids != null && (requestedAaids.length) > 0 && data != null && data.getAvailableAuthenticators() != null) {
            this.authenticatorCount = data.getAvailableAuthenticators().length;

            for (Authenticator authenticator : data.getAvailableAuthenticators()) {
                this.availableAaids.add(authenticator.getAaid());
            }
        }
        OnePassLogger.d(tag, AuthPubKey.decodeString(""), RegReq.decodeString(""));
        // The return value is always 0.
        return 0;
    }

    private void sendResult(int result, String resultMessage) {
        String tag = logTag;
        OnePassLogger.d(tag, AuthPubKey.decodeString(""), RegReq.decodeString(""));


        // result is an internal code; getTypedCode maps it to the value the app receives as
        // resultCode.
        int typedResult = RaonResultCode.getTypedCode(result);

        Bundle bundle = new Bundle();

        boolean isSupportedDevice = false;
        int allowedaaidcount = 0;

        // supportedaaids is present only when at least one requested AAID matched; otherwise the
        // app gets allowedaaidcount 0 and issupporteddevice false.
        if(this.supportedAaids != null && this.supportedAaids.size() > 0) {
            allowedaaidcount = this.supportedAaids.size();
            String[] stringArray = new String[allowedaaidcount];
            stringArray = this.supportedAaids.toArray(stringArray);
            isSupportedDevice = true;

            bundle.putStringArray("supportedaaids", stringArray);
        }

        OnePassLogger.i(tag, AuthPubKey.decodeString(""), RegReq.decodeString("") + typedResult + AuthPubKey.decodeString("") + result + RegReq.decodeString(""));
        OnePassLogger.i(tag, AuthPubKey.decodeString(""), RegReq.decodeString("") + resultMessage);
        OnePassLogger.i(tag, AuthPubKey.decodeString(""), RegReq.decodeString("") + isSupportedDevice);

        bundle.putInt("resultCode", typedResult);
        bundle.putString("resultMsg", resultMessage);
        bundle.putInt("allowedaaidcount", allowedaaidcount);
        bundle.putBoolean("issupporteddevice", isSupportedDevice);

        // Clears the shared OPDataManager state before the app is answered, so nothing the
        // response triggers sees this round's path list or current info.
        release();

        OnePassManager.ResponseToApp(callerId, bundle);

        this.requestedAaids = null;
        this.availableAaids = null;

        OnePassLogger.d(tag, AuthPubKey.decodeString(""), RegReq.decodeString(""));
    }

    // Sets the authenticator type flags from the requested AAIDs
    private void scanAaidTypes() {
        OnePassLogger.d(logTag, AuthPubKey.decodeString(""), RegReq.decodeString(""));
        // Needs requestedAaids and its entries to be non-null; because of the else-if, an AAID
        // matching both checks sets only hasFidoAuthenticator.
        for (String aaid : requestedAaids) {
            if (aaid.contains(AuthPubKey.decodeString(""))) {
                hasFidoAuthenticator = true;
            } else if (aaid.contains(RegReq.decodeString(""))) {
                hasUafAuthenticator = true;
            }

        }
        OnePassLogger.d(logTag, AuthPubKey.decodeString(""), RegReq.decodeString(""));


    }

    private void release() {
        // Resets the shared path list and current info and drops both AAID lists; supportedAaids
        // is kept until the next parseIntent.
        OnePassLogger.d(logTag, "release", AuthPubKey.decodeString(""));

        OPDataManager.setPathList((String[]) null);
        OPDataManager.setCurrentInfo((AuthenticatorList) null);

        this.requestedAaids = null;
        this.availableAaids = null;
        OnePassLogger.d(logTag, "release", RegReq.decodeString(""));
    }

    /** Starts the UAF client's discovery (3500, "DISCOVER"); its answer goes to the callback handler. */
    static class DiscoveryRequestHandler extends OPHandler {
        private final OnePassDiscoveryManager owner;

        DiscoveryRequestHandler(OnePassDiscoveryManager owner) {
            this.owner = owner;
        }

        @Override
        public void handleMessage(Message msg) {
            Intent intent = new Intent();
            intent.setClassName(owner.context, "com.priretec.fido.client.process.UAFClientActivity");
            // Needed because owner.context need not be an Activity, and starting an activity from
            // any other context requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Only the Type entry of the posted message is used; msg.what is ignored here.
            intent.putExtra("UAFIntentType", msg.getData().getString("Type"));
            // With a null Handler, onReceiveResult runs on whichever thread delivers the result,
            // so it only repackages the bundle and forwards it to callbackHandler, keeping the
            // client's resultCode as msg.what.
            intent.putExtra(com.priretec.fido.uaf.metadata.CodeAccuracyDescriptor.decode(""), new ResultReceiver(null) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    Message answer = owner.callbackHandler.obtainMessage(resultCode);
                    answer.setData(resultData);
                    owner.callbackHandler.sendMessage(answer);
                }
            });
            owner.context.startActivity(intent);
        }
    }

    /** The discovery's answer: the available AAIDs, those of them requested, the result to the app. */
    static class DiscoveryCallbackHandler extends OPHandler {
        private final OnePassDiscoveryManager owner;

        DiscoveryCallbackHandler(OnePassDiscoveryManager owner) {
            this.owner = owner;
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            // A missing bundle or errorCode entry counts as 0xFF, a failure; with a null bundle
            // the errorCode test already succeeds, so data.getString is never called on null.
            short errorCode = data == null ? 0xFF : data.getShort("errorCode", (short) 0xFF);
            if (errorCode != 0 || data.getString("discoveryData") == null) {
                owner.sendResult(6000, RaonResultCode.getErrorMessage(6000, owner.context));
                return;
            }
            // collectAaids must run before countSupportedAuthenticators, which reads the list it
            // fills.
            DiscoveryData discovery = DiscoveryData.fromJSON(data.getString("discoveryData"));
            owner.collectAaids(discovery);
            owner.countSupportedAuthenticators(discovery);
            // Success is reported as 1200 even when nothing matched; the app tells the two apart
            // by issupporteddevice and allowedaaidcount.
            owner.sendResult(1200, RaonResultCode.getErrorMessage(1200, owner.context));
        }
    }
}
