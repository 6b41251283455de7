package com.dalleria.common.http;

/**
 * Connection and read timeouts of the SDK's HTTP requests, in seconds.
 */
public class RaonHttpManager {

    private static int connectionTimeoutSec = 20;
    private static int readTimeoutSec = 20;

    public static void setConnectionTimeoutSec(int sec) {
        connectionTimeoutSec = sec;
    }

    public static void setReadTimeoutSec(int sec) {
        readTimeoutSec = sec;
    }

    static int getConnectionTimeoutSec() {
        return connectionTimeoutSec;
    }

    static int getReadTimeoutSec() {
        return readTimeoutSec;
    }
}
