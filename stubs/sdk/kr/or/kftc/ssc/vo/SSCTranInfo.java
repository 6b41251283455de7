// Stand-in for the KFTC SSC SDK's signed transaction info.
package kr.or.kftc.ssc.vo;

public class SSCTranInfo {
    private final String tranCode, tranCont;

    public SSCTranInfo(String tranCode, String tranCont) {
        this.tranCode = tranCode;
        this.tranCont = tranCont;
    }

    public String getTranCode() { return tranCode; }
    public String getTranCont() { return tranCont; }
}
