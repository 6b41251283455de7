/*
 * Turns server responses into SDK structures. JSON objects and arrays become common, result and
 * authenticator records, a delimiter-separated query string becomes a result, and a service
 * configuration becomes a job list plus shared session state. Every parser is a static method with
 * no instance state, and all follow one pattern: debug logs on entry and exit, an OPException with
 * code 6021 for null or empty input, and code 6020 when the JSON library throws. The configuration
 * parser also writes authenticator entries, an optional item list, a logged-in flag and four
 * session values into OPDataManager, and configures the logger from the server data. A final
 * helper maps a code string to localized resource text.
 */
package com.dalleria.wellavik.onepass.sdk.common;

import android.content.Context;

import com.priretec.fido.client.asm.protocol.StatusCode;
import com.priretec.fido.uaf.protocol.AttestationCertificateChain;
import com.dalleria.common.error.OPException;
import com.dalleria.common.logger.OPLoggerManager;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.wellavik.onepass.sdk.context.InfoSecureChannelContext;
import com.dalleria.wellavik.onepass.sdk.data.OPDataManager;
import com.dalleria.wellavik.onepass.sdk.data.JobListManager;
import com.dalleria.wellavik.onepass.sdk.structs.AuthenticatorEntry;
import com.dalleria.wellavik.onepass.sdk.structs.CommonInfo;
import com.dalleria.wellavik.onepass.sdk.structs.ServerKeyInfo;
import com.dalleria.wellavik.onepass.sdk.structs.AuthenticatorList;
import com.dalleria.wellavik.onepass.sdk.structs.AuthenticatorInfo;
import com.dalleria.wellavik.onepass.sdk.structs.ResultInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields apart from one constant, so every method can be called on any thread without
 * setup; only parseServiceConfig touches shared state, through OPDataManager and the logger
 * manager.
 */
public class OpResponseParser {

    /**
     * Passed as the first argument to every log call. parseResult also uses it as the fallback
     * message when the response has no message field.
     */
    private static final String EMPTY_VALUE = "";

    // common
    public static CommonInfo parseCommonInfo(JSONObject jsonObject) throws OPException {
        OnePassLogger.d(EMPTY_VALUE, StatusCode.decode(""), AttestationCertificateChain.decode(""));
        // A null object is rejected before any field is read, so callers get OPException 6021
        // rather than a NullPointerException.
        if (jsonObject == null) {
            OnePassLogger.e(EMPTY_VALUE, StatusCode.decode(""), AttestationCertificateChain.decode(""));
            OnePassLogger.d(EMPTY_VALUE, StatusCode.decode(""), AttestationCertificateChain.decode(""));
            throw new OPException(StatusCode.decode(""), 6021);
        }

        // Each of the three fields is assigned only when its presence check succeeds; an absent
        // field keeps whatever value CommonInfo was constructed with.
        CommonInfo commonInfo = new CommonInfo();
        // A JSONException from any read, for example when a value cannot be fetched as a string,
        // is rewrapped as OPException 6020 carrying the library's message, and no partly filled
        // CommonInfo is returned.
        try {
            if (jsonObject.has(AttestationCertificateChain.decode(""))) {
                commonInfo.message = jsonObject.getString(StatusCode.decode(""));
            }
            if (jsonObject.has(AttestationCertificateChain.decode(""))) {
                commonInfo.data = jsonObject.getString(StatusCode.decode(""));
            }
            if (jsonObject.has(AttestationCertificateChain.decode(""))) {
                commonInfo.code = jsonObject.getString(StatusCode.decode(""));
            }
        } catch (JSONException e) {
            OnePassLogger.e(EMPTY_VALUE, AttestationCertificateChain.decode(""), StatusCode.decode("") + e.getMessage());
            OnePassLogger.d(EMPTY_VALUE, AttestationCertificateChain.decode(""), StatusCode.decode(""));
            throw new OPException(e.getMessage(), 6020);
        }

        OnePassLogger.d(EMPTY_VALUE, AttestationCertificateChain.decode(""), StatusCode.decode(""));
        return commonInfo;
    }

    // authenticator info list
    public static ArrayList parseAuthenticatorList(JSONArray jsonArray) throws OPException {
        OnePassLogger.d(EMPTY_VALUE, AttestationCertificateChain.decode(""), StatusCode.decode(""));

        // A null array fails with 6021 in the same way a null object does in parseCommonInfo.
        if (jsonArray == null) {
            OnePassLogger.e(EMPTY_VALUE, AttestationCertificateChain.decode(""), StatusCode.decode(""));
            OnePassLogger.d(EMPTY_VALUE, AttestationCertificateChain.decode(""), StatusCode.decode(""));
            throw new OPException(AttestationCertificateChain.decode(""), 6021);
        }

        // The length is read once and logged. An empty array is not an error: it skips the loop
        // and returns an empty list.
        int itemSize = jsonArray.length();
        // The list is raw and holds AuthenticatorInfo objects, so callers must cast each element
        // they read.
        ArrayList infoList = new ArrayList<>();
        OnePassLogger.i(EMPTY_VALUE, StatusCode.decode(""), AttestationCertificateChain.decode("") + itemSize);
        for (int i = 0; i < itemSize; i++) {
            // Parsing is all or nothing. One element that is not an object, or one value that
            // cannot be read, aborts the whole call with 6020, and the partly filled list is
            // discarded.
            try {
                JSONObject jsonObj = jsonArray.getJSONObject(i);

                // As in parseCommonInfo, each of aaid, status and description is optional per
                // element and is copied only when its presence check passes.
                AuthenticatorInfo info = new AuthenticatorInfo();
                if (jsonObj.has(StatusCode.decode(""))) {
                    info.aaid = jsonObj.getString(AttestationCertificateChain.decode(""));
                }
                if (jsonObj.has(StatusCode.decode(""))) {
                    info.status = jsonObj.getString(AttestationCertificateChain.decode(""));
                }
                if (jsonObj.has(StatusCode.decode(""))) {
                    info.description = jsonObj.getString(AttestationCertificateChain.decode(""));
                }
                infoList.add(info);
            } catch (JSONException e) {
                OnePassLogger.e(EMPTY_VALUE, StatusCode.decode(""), AttestationCertificateChain.decode("") + e.getMessage());
                OnePassLogger.d(EMPTY_VALUE, StatusCode.decode(""), AttestationCertificateChain.decode(""));
                throw new OPException(e.getMessage(), 6020);
            }
        }

        OnePassLogger.d(EMPTY_VALUE, StatusCode.decode(""), AttestationCertificateChain.decode(""));
        return infoList;
    }

    // result
    public static ResultInfo parseResult(String responseData) throws OPException {
        OnePassLogger.d(EMPTY_VALUE, AttestationCertificateChain.decode(""), StatusCode.decode(""));
        // The raw response is logged before validation, so a null input is logged as the text
        // "null" through string concatenation.
        OnePassLogger.i(EMPTY_VALUE, AttestationCertificateChain.decode(""), StatusCode.decode("") + responseData);

        ResultInfo result = new ResultInfo();

        // Both null and the empty string fail with 6021. A whitespace-only string passes this
        // check and fails later in the JSON constructor with 6020.
        if (responseData == null || responseData.isEmpty()) {
            OnePassLogger.e(EMPTY_VALUE, AttestationCertificateChain.decode(""), StatusCode.decode(""));
            OnePassLogger.e(EMPTY_VALUE, AttestationCertificateChain.decode(""), StatusCode.decode(""));
            OnePassLogger.d(EMPTY_VALUE, AttestationCertificateChain.decode(""), StatusCode.decode(""));
            throw new OPException(AttestationCertificateChain.decode(""), 6021);
        }

        try {
            // The whole string must parse as one JSON object; anything else raises JSONException,
            // which becomes 6020.
            JSONObject jsonObject = new JSONObject(responseData);

            // code and data are optional and stay as constructed when absent.
            if (jsonObject.has(StatusCode.decode(""))) {
                result.code = jsonObject.getString(AttestationCertificateChain.decode(""));
            }
            if (jsonObject.has(StatusCode.decode(""))) {
                result.data = jsonObject.getString(AttestationCertificateChain.decode(""));
            }
            // Unlike code and data, message is never left unset on success: a missing field falls
            // back to EMPTY_VALUE, so the closing info log never prints null for it.
            if (jsonObject.has("")) {
                result.message = jsonObject.getString("");
            } else {
                result.message = EMPTY_VALUE;
            }
        } catch (JSONException e) {
            OnePassLogger.e(EMPTY_VALUE, StatusCode.decode(""), AttestationCertificateChain.decode("") + e.getMessage());
            OnePassLogger.d(EMPTY_VALUE, StatusCode.decode(""), AttestationCertificateChain.decode(""));
            throw new OPException(e.getMessage(), 6020);
        }

        OnePassLogger.i(EMPTY_VALUE, StatusCode.decode(""), AttestationCertificateChain.decode("") + result.message);
        OnePassLogger.d(EMPTY_VALUE, StatusCode.decode(""), AttestationCertificateChain.decode(""));
        return result;
    }

    public static ResultInfo parseQueryResult(String responseData) throws OPException {
        OnePassLogger.d(EMPTY_VALUE, AttestationCertificateChain.decode(""), StatusCode.decode(""));

        // Same null-or-empty guard as parseResult. No JSON is parsed in this method, so 6021 is
        // the only OPException it raises.
        if (responseData == null || responseData.isEmpty()) {
            OnePassLogger.e(EMPTY_VALUE, AttestationCertificateChain.decode(""), StatusCode.decode(""));
            OnePassLogger.e(EMPTY_VALUE, AttestationCertificateChain.decode(""), StatusCode.decode(""));
            OnePassLogger.d(EMPTY_VALUE, AttestationCertificateChain.decode(""), StatusCode.decode(""));
            throw new OPException(AttestationCertificateChain.decode(""), 6021);
        }

        OnePassLogger.i(EMPTY_VALUE, StatusCode.decode(""), AttestationCertificateChain.decode("") + responseData);

        ResultInfo result = new ResultInfo();
        // Parsing works on two levels. The outer tokenizer splits the response into pieces using
        // one delimiter set, and each piece is split again with a second delimiter set into a key
        // and a value.
        StringTokenizer tokenizer = new StringTokenizer(responseData, StatusCode.decode(""));
        Map<String, String> store = new HashMap<>();
        while (tokenizer.hasMoreTokens()) {
            String temp = tokenizer.nextToken();
            StringTokenizer inner = new StringTokenizer(temp, AttestationCertificateChain.decode(""));
            String key = null;
            String val = null;
            // Only the first two tokens of a piece are used. If a piece yields tokens a, b and c,
            // then a maps to b and c is dropped. A piece that yields only a stores its key with a
            // null value.
            if (inner.hasMoreTokens()) {
                key = inner.nextToken();
            }
            if (inner.hasMoreTokens()) {
                val = inner.nextToken();
            }
            // StringTokenizer never returns empty tokens, so this mostly skips pieces made up only
            // of the inner delimiters, where key stays null.
            if (key == null || key.isEmpty()) {
                continue;
            }
            // A repeated key overwrites the earlier entry, so the last occurrence in the response
            // wins.
            store.put(key, val);
        }

        String code = store.get(StatusCode.decode(""));
        // A missing or empty code leaves result.code as constructed rather than setting it to an
        // empty value.
        if (code != null && !code.isEmpty()) {
            result.code = code;
        }

        String message = store.get("");
        // A message stored with a null value is skipped the same way as an absent one.
        if (message != null) {
            result.message = message;
        }

        String context = store.get(AttestationCertificateChain.decode(""));
        // result.data is assigned only when one lookup finds a non-null value. The value assigned
        // comes from a second lookup, which can itself return null.
        if (context != null) {
            result.data = store.get(StatusCode.decode(""));
        }
        OnePassLogger.i(EMPTY_VALUE, AttestationCertificateChain.decode(""), StatusCode.decode("") + result.code);
        OnePassLogger.d(EMPTY_VALUE, AttestationCertificateChain.decode(""), StatusCode.decode(""));
        return result;
    }

    // initialize
    public static JobListManager parseServiceConfig(String responseData, Context context) throws OPException{
        OnePassLogger.d(EMPTY_VALUE, StatusCode.decode(""), AttestationCertificateChain.decode(""));
        // The manager is built before validation, but it is returned only when every later step
        // succeeds.
        JobListManager jobListManager = new JobListManager();

        if (responseData == null || responseData.isEmpty()) {
            OnePassLogger.e(EMPTY_VALUE, StatusCode.decode(""), AttestationCertificateChain.decode(""));
            OnePassLogger.d(EMPTY_VALUE, StatusCode.decode(""), AttestationCertificateChain.decode(""));
            throw new OPException(StatusCode.decode(""), 6021);
        }

        try {
            JSONObject jsonObj = new JSONObject(responseData);

            // The top-level status code is read with getString, so a missing code gives 6020. Any
            // value other than the expected one aborts with an OPException whose code is that
            // string parsed as an integer. A non-numeric code makes Integer.valueOf throw
            // NumberFormatException, which neither catch clause handles, so it leaves this method
            // unwrapped.
            String code = jsonObj.getString("");
            if (!"".equals(code)) {
                String message = jsonObj.getString("");
                OnePassLogger.e(EMPTY_VALUE, AttestationCertificateChain.decode(""), StatusCode.decode("") + message);
                OnePassLogger.d(EMPTY_VALUE, AttestationCertificateChain.decode(""), StatusCode.decode(""));
                throw new OPException(message, Integer.valueOf(code));
            }

            // Everything after this point reads from the nested data object. Its required fields
            // use getString or getJSONArray, so any missing one ends the call with 6020.
            JSONObject dataObj = jsonObj.getJSONObject("");

            jobListManager.setApiPath(dataObj.getString(AttestationCertificateChain.decode("")));
            // The jobs array is handed to JobListManager.parseJobs. An IndexOutOfBoundsException
            // raised anywhere in this try block is mapped to 6030 by the first catch clause.
            jobListManager.parseJobs(dataObj.getJSONArray(StatusCode.decode("")));

            jobListManager.setSessionId(dataObj.getString(""));
            jobListManager.setLabel(dataObj.getString(AttestationCertificateChain.decode("")));
            jobListManager.setTransactionType(dataObj.getString(StatusCode.decode("")));
            jobListManager.setSignReqDate(dataObj.getString(AttestationCertificateChain.decode("")));

            // The extra info is the only optional field in this group; without it the setter is
            // never called.
            if (dataObj.has(StatusCode.decode(""))) {
                jobListManager.setExtraInfo(dataObj.getString(AttestationCertificateChain.decode("")));
            }

            // The logger is configured from the server data before the authenticator section is
            // checked, so the new logger settings stay in effect even when the call fails right
            // after.
            OPLoggerManager.getInstance(context, StatusCode.decode("")).initLoggerWithServer(dataObj);

            // The authenticator section is required. When it is absent, the call fails with 6029
            // rather than with the generic JSON error.
            if (!dataObj.has(AttestationCertificateChain.decode(""))) {
                OnePassLogger.e(EMPTY_VALUE, StatusCode.decode(""), AttestationCertificateChain.decode(""));
                OnePassLogger.d(EMPTY_VALUE, StatusCode.decode(""), AttestationCertificateChain.decode(""));
                throw new OPException(StatusCode.decode(""), 6029);
            }

            // authenticator entries
            AuthenticatorList authList = new AuthenticatorList(context);
            JSONArray keyAuthList = dataObj.getJSONArray(StatusCode.decode(""));
            // Each entry needs aaid, type and value, or the whole call fails with 6020.
            // description is optional, and a missing keyId is logged and replaced by an empty
            // string, so keyId is never null.
            for (int i = 0; i < keyAuthList.length(); i++) {
                JSONObject keyJson = keyAuthList.getJSONObject(i);
                AuthenticatorEntry keyEntry = new AuthenticatorEntry();
                keyEntry.aaid = keyJson.getString(AttestationCertificateChain.decode(""));
                keyEntry.type = keyJson.getString(StatusCode.decode(""));
                if (keyJson.has(AttestationCertificateChain.decode(""))) {
                    keyEntry.description = keyJson.getString(StatusCode.decode(""));
                }
                if (keyJson.has(AttestationCertificateChain.decode(""))) {
                    keyEntry.keyId = keyJson.getString(StatusCode.decode(""));
                } else {
                    OnePassLogger.i(EMPTY_VALUE, AttestationCertificateChain.decode(""),
                            keyEntry.aaid + StatusCode.decode(""));
                    keyEntry.keyId = "";
                }
                keyEntry.value = keyJson.getString(AttestationCertificateChain.decode(""));

                // Any entry with a non-empty aaid that the utility check does not recognize sets
                // the logged-in flag. This method only ever sets the flag to true, so a true left
                // by earlier code survives a response without such entries.
                if (keyEntry.aaid != null && !keyEntry.aaid.isEmpty() && !RaonUtil.IsRaonAuthenticator(keyEntry.aaid)) {
                    OPDataManager.setLoggedIn(true);
                }

                // Entries are added in array order. The list is published only after every entry
                // has parsed, so a bad entry leaves the previously stored list in place.
                authList.addEntry(keyEntry);
            }
            // The authenticator list is published first. The item list is then reset to null, so a
            // previous response's items cannot linger when this response has none.
            OPDataManager.setCurrentInfo(authList);
            OPDataManager.setItemList(null);

            // optional item list
            if (dataObj.has(AttestationCertificateChain.decode(""))) {
                // The item list needs both the outer object and its inner array to be present.
                // Either one missing simply leaves the item list null.
                JSONObject jsonInfo = dataObj.getJSONObject(StatusCode.decode(""));
                if (jsonInfo.has(AttestationCertificateChain.decode(""))) {
                    JSONArray ary = jsonInfo.getJSONArray(StatusCode.decode(""));
                    ArrayList<String> ret = new ArrayList<>();
                    for (int i = 0; i < ary.length(); i++) {
                        OnePassLogger.i(EMPTY_VALUE, AttestationCertificateChain.decode(""),
                                StatusCode.decode("") + ary.getString(i));
                        ret.add(ary.getString(i));
                    }
                    // An empty array also leaves the item list null instead of storing a
                    // zero-length array, so readers only need to check for null.
                    if (ret.size() != 0) {
                        OPDataManager.setItemList(ret.toArray(new String[ret.size()]));
                    }
                }
            }
        } catch (IndexOutOfBoundsException e) {
            // Index errors are reported as 6030, kept apart from the 6020 used for JSON errors.
            OnePassLogger.e(EMPTY_VALUE, AttestationCertificateChain.decode(""), StatusCode.decode("") + e.getMessage());
            OnePassLogger.d(EMPTY_VALUE, AttestationCertificateChain.decode(""), StatusCode.decode(""));
            throw new OPException(e.getMessage(), 6030);
        } catch (JSONException e) {
            OnePassLogger.e(EMPTY_VALUE, AttestationCertificateChain.decode(""), StatusCode.decode("") + e.getMessage());
            OnePassLogger.d(EMPTY_VALUE, AttestationCertificateChain.decode(""), StatusCode.decode(""));
            throw new OPException(e.getMessage(), 6020);
        }

        // update
        OPDataManager.setTransactionId(jobListManager.getLabel());
        // These four session values are copied only after the whole try block succeeds. A failure
        // keeps the previous values, although the authenticator list, item list, logger settings
        // and logged-in flag may already have changed. The pairings are: label to transaction id,
        // transaction type to auth request, sign request date to user token, and session id to
        // service id.
        OPDataManager.setAuthRequest(jobListManager.getTransactionType());
        OPDataManager.setUserToken(jobListManager.getSignReqDate());
        OPDataManager.setServiceId(jobListManager.getSessionId());
        OnePassLogger.d(EMPTY_VALUE, AttestationCertificateChain.decode(""), StatusCode.decode(""));
        return jobListManager;
    }

    // server key
    public static ServerKeyInfo parseKeyInfo(String responseData) throws OPException {
        OnePassLogger.d(EMPTY_VALUE, StatusCode.decode(""), AttestationCertificateChain.decode(""));

        // The raw response is logged before the null check, as in parseResult.
        OnePassLogger.i(EMPTY_VALUE, StatusCode.decode(""), AttestationCertificateChain.decode("") + responseData);

        if (responseData == null || responseData.isEmpty()) {
            OnePassLogger.e(EMPTY_VALUE, StatusCode.decode(""), AttestationCertificateChain.decode(""));
            OnePassLogger.d(EMPTY_VALUE, StatusCode.decode(""), AttestationCertificateChain.decode(""));
            throw new OPException(StatusCode.decode(""), 6021);
        }

        ServerKeyInfo keyInfo = new ServerKeyInfo();
        try {
            // Both the key id and the public key are required; if either is missing, the call
            // fails with 6020 and no ServerKeyInfo is returned.
            JSONObject jsonObject = new JSONObject(responseData);

            keyInfo.setKeyId(jsonObject.getString(""));
            keyInfo.setPublicKey(jsonObject.getString(""));
        } catch (JSONException e) {
            OnePassLogger.e(EMPTY_VALUE, AttestationCertificateChain.decode(""), StatusCode.decode("") + e.getMessage());
            OnePassLogger.d(EMPTY_VALUE, AttestationCertificateChain.decode(""), StatusCode.decode(""));
            throw new OPException(e.getMessage(), 6020);
        }

        OnePassLogger.d(EMPTY_VALUE, AttestationCertificateChain.decode(""), StatusCode.decode(""));
        return keyInfo;
    }

    // nonce + server public key
    public static InfoSecureChannelContext parseSecureChannel(String responseData) throws OPException {
        OnePassLogger.d(EMPTY_VALUE, AttestationCertificateChain.decode(""), StatusCode.decode(""));

        OnePassLogger.i(EMPTY_VALUE, AttestationCertificateChain.decode(""), StatusCode.decode("") + responseData);

        if (responseData == null || responseData.isEmpty()) {
            OnePassLogger.e(EMPTY_VALUE, AttestationCertificateChain.decode(""), StatusCode.decode(""));
            OnePassLogger.d(EMPTY_VALUE, AttestationCertificateChain.decode(""), StatusCode.decode(""));
            throw new OPException(AttestationCertificateChain.decode(""), 6021);
        }

        // Starts as null, but every path that reaches the final return has assigned it, so a
        // successful call never returns null.
        InfoSecureChannelContext channelInfo = null;

        try {
            JSONObject jsonObject = new JSONObject(responseData);
            String code = jsonObject.getString("");
            // Same status-code rule as parseServiceConfig: a value other than the expected one
            // becomes an OPException with the code parsed as an integer, and a non-numeric code
            // escapes as NumberFormatException.
            if (!"".equals(code)) {
                String message = jsonObject.getString("");
                OnePassLogger.e(EMPTY_VALUE, StatusCode.decode(""), AttestationCertificateChain.decode("") + message);
                OnePassLogger.d(EMPTY_VALUE, StatusCode.decode(""), AttestationCertificateChain.decode(""));
                throw new OPException(message, Integer.valueOf(code));
            }

            JSONObject resultObject = jsonObject.getJSONObject("");
            // A result object without the required key is reported as 6029, before any channel
            // object is created.
            if (!resultObject.has(StatusCode.decode(""))) {
                OnePassLogger.e(EMPTY_VALUE, AttestationCertificateChain.decode(""), StatusCode.decode(""));
                OnePassLogger.d(EMPTY_VALUE, AttestationCertificateChain.decode(""), StatusCode.decode(""));
                throw new OPException(AttestationCertificateChain.decode(""), 6029);
            }

            // The nonce and the server public key are each read with getString, so a missing value
            // gives 6020 even after the presence check has passed.
            channelInfo = new InfoSecureChannelContext();
            channelInfo.setNonce(resultObject.getString(AttestationCertificateChain.decode("")));
            channelInfo.setServerPuk(resultObject.getString(StatusCode.decode("")));
        } catch (IndexOutOfBoundsException e) {
            OnePassLogger.e(EMPTY_VALUE, StatusCode.decode(""), AttestationCertificateChain.decode("") + e.getMessage());
            OnePassLogger.d(EMPTY_VALUE, StatusCode.decode(""), AttestationCertificateChain.decode(""));
            throw new OPException(e.getMessage(), 6030);
        } catch (JSONException e) {
            OnePassLogger.e(EMPTY_VALUE, StatusCode.decode(""), AttestationCertificateChain.decode("") + e.getMessage());
            OnePassLogger.d(EMPTY_VALUE, StatusCode.decode(""), AttestationCertificateChain.decode(""));
            throw new OPException(e.getMessage(), 6020);
        }

        OnePassLogger.d(EMPTY_VALUE, StatusCode.decode(""), AttestationCertificateChain.decode(""));
        return channelInfo;
    }

    public static String getResourceText(String inCode, Context context) {
        OnePassLogger.d(EMPTY_VALUE, StatusCode.decode(""), AttestationCertificateChain.decode(""));

        OnePassLogger.i(EMPTY_VALUE, StatusCode.decode(""), AttestationCertificateChain.decode("") + inCode);
        String ret;
        // A switch on a String throws NullPointerException for a null code. Codes "1" through "7"
        // each select their own resource by name through the utility lookup, and any other value,
        // including the empty string, uses the default lookup.
        switch (inCode) {
            case "1":
                // If the lookup returns an id that names no string resource, Context.getString
                // throws Resources.NotFoundException. That exception is not caught here and passes
                // straight to the caller.
                ret = context.getString(RaonUtil.getResourceID(StatusCode.decode(""), AttestationCertificateChain.decode(""), context));
                break;
            case "2":
                ret = context.getString(RaonUtil.getResourceID(StatusCode.decode(""), AttestationCertificateChain.decode(""), context));
                break;
            case "3":
                ret = context.getString(RaonUtil.getResourceID(StatusCode.decode(""), AttestationCertificateChain.decode(""), context));
                break;
            case "4":
                ret = context.getString(RaonUtil.getResourceID(StatusCode.decode(""), AttestationCertificateChain.decode(""), context));
                break;
            case "5":
                ret = context.getString(RaonUtil.getResourceID(StatusCode.decode(""), AttestationCertificateChain.decode(""), context));
                break;
            case "6":
                ret = context.getString(RaonUtil.getResourceID(StatusCode.decode(""), AttestationCertificateChain.decode(""), context));
                break;
            case "7":
                ret = context.getString(RaonUtil.getResourceID(StatusCode.decode(""), AttestationCertificateChain.decode(""), context));
                break;
            default:
                // The default branch means ret is always assigned, so every non-null code returns
                // some text rather than null.
                ret = context.getString(RaonUtil.getResourceID(StatusCode.decode(""), AttestationCertificateChain.decode(""), context));
        }
        OnePassLogger.d(EMPTY_VALUE, StatusCode.decode(""), AttestationCertificateChain.decode(""));
        return ret;
    }
}
