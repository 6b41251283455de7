/*
 * Holds fixed constants, some computed by calls to k on library classes once, when the class
 * initializes.
 */
package ssc;

import kr.or.kftc.ssc.SSCException;
import kr.or.kftc.ssc.communicate.BaseMessageController;

public final class SscConstants {
    public static final int blockSize = 16;

    public static final boolean debugEnabled = false;

    public static final String baseMessage = BaseMessageController.k("");

    public static final String sscException = SSCException.k("");

    /**
     * Blank final, assigned in the static block below.
     */
    public static final String emptyText;

    public static final String baseMessageFallback;

    static {
        emptyText = "";
        baseMessageFallback = BaseMessageController.k("");
    }
}
