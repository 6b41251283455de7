package kr.co.cu.onbank.plugins.portsip.util;

/**
 * One call line: the PortSIP session on it, the remote party and the call state. An idle line has
 * session id -1.
 */
public class Session {
    public enum CALL_STATE_FLAG {
        INCOMING, TRYING, CONNECTED, FAILED, CLOSED
    }

    public long sessionID = -1;
    public String remote = null;
    public String lineName = null;
    public boolean hasVideo = false;
    public boolean bMute = false;
    public CALL_STATE_FLAG state = CALL_STATE_FLAG.CLOSED;

    public boolean IsIdle() {
        return state == CALL_STATE_FLAG.FAILED || state == CALL_STATE_FLAG.CLOSED;
    }

    public void Reset() {
        sessionID = -1;
        remote = null;
        hasVideo = false;
        bMute = false;
        state = CALL_STATE_FLAG.CLOSED;
    }
}
