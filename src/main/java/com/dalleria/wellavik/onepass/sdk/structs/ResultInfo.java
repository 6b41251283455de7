package com.dalleria.wellavik.onepass.sdk.structs;

/** One parsed server reply: its code, data and message, the request it answers and the server it came from. */
public class ResultInfo {
    public String code;
    public String data;
    public String message;
    public String requestData;
    public String topsUrl;
}
