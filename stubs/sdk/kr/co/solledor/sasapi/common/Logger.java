// Stand-in for the SAS scraping engine's logger: prints only in debug mode (SASManager.setDebugMode).
package kr.co.solledor.sasapi.common;

public class Logger {
    static volatile boolean debug;

    public static void setDebug(boolean on) {
        debug = on;
    }

    public static void log(String msg) {
        if (debug) System.out.println("[SAS] " + msg);
    }
}
