package com.dalleria.wellavik.onepass.sdk;

/**
 * One HTTP reply of RaonHttpRequest: the status code, the body, the status message and the error, if any.
 */
public class RaonHTTP_ResponseContainer {

    private final int statusCode;
    private final String data;
    private final String message;
    private final Throwable throwable;

    public RaonHTTP_ResponseContainer(int statusCode, String data, String message, Throwable throwable) {
        this.statusCode = statusCode;
        this.data = data;
        this.message = message;
        this.throwable = throwable;
    }

    public int getStatusCode() { return statusCode; }
    public String getData() { return data; }
    public String getMessage() { return message; }
    public Throwable getThrowable() { return throwable; }
}
