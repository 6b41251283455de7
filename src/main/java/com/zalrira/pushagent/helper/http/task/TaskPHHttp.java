package com.zalrira.pushagent.helper.http.task;

import java.util.HashMap;

import com.zalrira.pushagent.helper.http.PHHttpConstant;

import network.HttpClient;

/**
 * One request to the push server over network.HttpClient: query params, a JSON body and the
 * listener that gets the reply's top-level members ({code=308, desc=Exception} on any failure).
 */
public abstract class TaskPHHttp {
    public interface OnResultListener {
        void onResult(HashMap<String, String> resultMap);
    }

    private final String method;
    private final String url;
    private final HashMap<String, String> header = new HashMap<String, String>();
    private HashMap<String, String> params = null;
    private HashMap<String, String> body = null;
    private OnResultListener listener = null;

    protected TaskPHHttp(String method, String url) {
        this.method = method;
        this.url = url;
        PHHttpConstant.setServer(url);
    }

    protected void setHeader(String key, String value) {
        header.put(key, value);
    }

    public void clearData() {
        params = null;
        body = null;
    }

    public void setupParams(HashMap<String, String> params) {
        this.params = params;
    }

    public void setupBody(HashMap<String, String> body) {
        this.body = body;
    }

    public void setListener(OnResultListener listener) {
        this.listener = listener;
    }

    public OnResultListener getListener() {
        return listener;
    }

    /** Sends the request; call off the main thread. */
    public HashMap<String, String> execute() {
        return HttpClient.sendRequest(method, url, header, params, body);
    }
}
