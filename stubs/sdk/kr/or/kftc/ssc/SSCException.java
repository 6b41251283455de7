// Stand-in for the KFTC smart-card (SSC) SDK's exception: an error code, a message and the PIN
// failure count. k() is the SDK's string decoder: a pass-through that decodes nothing.
package kr.or.kftc.ssc;

public class SSCException extends Exception {
    private final int code;
    private final int failCount;

    public SSCException(int code, String message) {
        this(code, message, 0);
    }

    public SSCException(int code, String message, int failCount) {
        super(message);
        this.code = code;
        this.failCount = failCount;
    }

    public int getCode() {
        return code;
    }

    public int getFailCount() {
        return failCount;
    }

    public static String k(String s) {
        return s;
    }
}
