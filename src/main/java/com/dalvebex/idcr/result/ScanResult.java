package com.dalvebex.idcr.result;

/**
 * Common part of a scan result: the code and the time the engine took.
 */
public class ScanResult {
    protected ResultCode code = ResultCode.OK;
    protected long decodeTime;

    public ResultCode getCode() {
        return code;
    }

    public void setCode(ResultCode code) {
        this.code = code;
    }

    public long getDecodeTime() {
        return decodeTime;
    }

    public void setDecodeTime(long decodeTime) {
        this.decodeTime = decodeTime;
    }
}
