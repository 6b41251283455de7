// Stand-in for the KFTC SSC SDK's transaction auth number.
package kr.or.kftc.ssc.vo;

public class SSCTranAuthNum {
    private final String authNumStr;

    public SSCTranAuthNum(String authNumStr) {
        this.authNumStr = authNumStr;
    }

    public String getAuthNumStr() {
        return authNumStr;
    }
}
