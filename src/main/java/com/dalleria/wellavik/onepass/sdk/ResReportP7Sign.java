package com.dalleria.wellavik.onepass.sdk;

/** The server's answer to a signing report: its result code and message. */
public class ResReportP7Sign {

    private int resultCode;
    private String resultMsg;

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }
}
