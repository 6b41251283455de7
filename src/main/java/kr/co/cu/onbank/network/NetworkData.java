/*
 * Holds one HTTP request and, once it has run, its outcome. The caller fills in the context, URL,
 * parameters, headers, listener, error-handling mode and timeouts. NetworkRunnable reads these on
 * a worker thread, then writes back the response headers, the parsed JSON result or an error code
 * and message, and hands the same object to the listener. Because one instance carries both
 * directions, reusing it for a second request while the first is still running would mix the two
 * results.
 */
package kr.co.cu.onbank.network;

import android.content.Context;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

import kr.co.cu.commonmodule.define.NetworkUrlDefine;
import kr.co.cu.onbank.network.listener.NetworkListener;
import kr.co.cu.onbank.utils.StringUtil;

/**
 * <PRE>
 * 1. About       : 통신 요청/응답 데이터를 정의한다.
 * 2. ClassName   : NetworkData
 * </PRE>
 */
public class NetworkData {

    /**
     * COMMON: the listener shows the common server-error alert (NetworkWithHandleErrorListener).
     * NONE: the caller handles every error itself.
     */
    public enum ErrorHandleType {
        COMMON,
        NONE
    }

    /**
     * Protected so that subclasses can reach the context directly. A null context makes isValid
     * fail, and the request is then reported as N001 without opening a connection.
     */
    protected Context context;
    protected NetworkUrlDefine networkUrl;
    private String stringUrl;
    private Map<String, String> requestParams;
    private Map<String, String> requestHeaderData;
    /**
     * NetworkRunnable fills these together with result, and only on HTTP 200. After any other
     * outcome they keep whatever they held before.
     */
    private Map<String, List<String>> responseHeaderData;
    private JSONObject result;
    /**
     * Both error fields start as "" rather than null, so a listener can read them on success
     * without a null check. NetworkRunnable overwrites both on every failure path.
     */
    private String errorCode = "";
    private String errorMessage = "";
    /**
     * Defaults to NONE, so a request gets the common error alert only when the caller opts in with
     * COMMON.
     */
    private ErrorHandleType errorHandleType = ErrorHandleType.NONE;
    private NetworkListener networkListener;
    /**
     * Milliseconds; -1 takes NetworkConfiguration's default in NetworkLoader.
     */
    private int readTimeOut = -1;
    private int connectionTimeOut = -1;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public NetworkUrlDefine getNetworkUrl() {
        return networkUrl;
    }

    public void setNetworkUrl(NetworkUrlDefine networkUrl) {
        this.networkUrl = networkUrl;
    }

    public String getStringUrl() {
        return stringUrl;
    }

    public void setStringUrl(String stringUrl) {
        this.stringUrl = stringUrl;
    }

    /**
     * A NetworkUrl (domain + path) takes precedence over the string URL; "" when neither is set.
     */
    public String getUrl() {
        if (networkUrl != null) {
            return networkUrl.getUrl();
        }
        return StringUtil.getString(stringUrl);
    }

    public boolean isValid() {
        // NetworkRunnable checks this before doing anything else. For example, a request with a
        // URL but no context never reaches the network and ends as N001.
        return context != null && !StringUtil.isEmpty(getUrl());
    }

    public Map<String, String> getRequestParams() {
        return requestParams;
    }

    public void setRequestParams(Map<String, String> requestParams) {
        this.requestParams = requestParams;
    }

    public Map<String, String> getRequestHeaderData() {
        return requestHeaderData;
    }

    public Map<String, List<String>> getResponseHeaderData() {
        return responseHeaderData;
    }

    public void setResponseHeaderData(Map<String, List<String>> responseHeaderData) {
        this.responseHeaderData = responseHeaderData;
    }

    public JSONObject getResult() {
        return result;
    }

    public void setResult(JSONObject result) {
        this.result = result;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public ErrorHandleType getErrorHandleType() {
        return errorHandleType;
    }

    public void setErrorHandleType(ErrorHandleType errorHandleType) {
        this.errorHandleType = errorHandleType;
    }

    public NetworkListener getNetworkListener() {
        return networkListener;
    }

    public void setNetworkListener(NetworkListener networkListener) {
        this.networkListener = networkListener;
    }

    public int getReadTimeOut() {
        return readTimeOut;
    }

    public void setReadTimeOut(int readTimeOut) {
        this.readTimeOut = readTimeOut;
    }

    public int getConnectionTimeOut() {
        return connectionTimeOut;
    }

    public void setConnectionTimeOut(int connectionTimeOut) {
        this.connectionTimeOut = connectionTimeOut;
    }
}
