// Stand-in for the KFTC SSC SDK's message controller; only its string decoder is called, and it
// is a pass-through that decodes nothing.
package kr.or.kftc.ssc.communicate;

public class BaseMessageController {
    public static String k(String s) {
        return s;
    }
}
