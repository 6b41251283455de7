package com.quavifen.api;

/**
 * Where the queue server is and how it is called. The wait dialog is shown once the expected
 * wait reaches the UI limits.
 */
public class Property
{
    private static final Property defaultInstance_ = new Property();

    private String protocol_ = "https";
    private String host_ = "";
    private int port_ = 443;
    private int timeout_ = 3;
    private int retry_ = 1;
    private int uiWaitTimeLimit_ = 1;
    private int uiWaitCountLimit_ = 1;
    private int uiNextCountLimit_ = 0;

    public static Property getDefaultInstance()
    {
    	return defaultInstance_;
    }

    public void setProtocol(String protocol) { protocol_ = protocol; }
    public void setHost(String host) { host_ = host; }
    public void setPort(int port) { port_ = port; }
    /** seconds, for connect and read */
    public void setTimeout(int sec) { timeout_ = sec; }
    /** how often a failed call is repeated before the queue is bypassed */
    public void setRetry(int retry) { retry_ = retry; }

    public String getProtocol() { return protocol_; }
    public String getHost() { return host_; }
    public int getPort() { return port_; }
    public int getTimeout() { return timeout_; }
    public int getRetry() { return retry_; }

    /** seconds of expected wait from which the wait dialog shows */
    public int getUiWaitTimeLimit() { return uiWaitTimeLimit_; }
    /** people ahead from which the wait dialog shows */
    public int getUiWaitCountLimit() { return uiWaitCountLimit_; }
    /** people behind from which the wait dialog shows */
    public int getUiNextCountLimit() { return uiNextCountLimit_; }
}
