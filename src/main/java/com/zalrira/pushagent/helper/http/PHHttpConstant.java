package com.zalrira.pushagent.helper.http;

import java.net.URL;

/**
 * The push server's host name: the host of the URL that the http tasks are sent to
 * (AppDefine.PushServer). HttpConnections accepts an HTTPS peer only under this name.
 */
public class PHHttpConstant {
    private static String domain = "";

    public static String getDomain() {
        return domain;
    }

    /** Called with each task's URL; a URL that does not parse leaves the domain as it was. */
    public static void setServer(String url) {
        try {
            domain = new URL(url).getHost();
        } catch (Exception e) {
            // keeps the last good host
        }
    }
}
