package model;

/**
 * One push-server reply as the agent's commands read it: the device id of a DID reply, the
 * assigned MID of a MID reply, the read push id of an ack reply, or a message.
 */
public class MsgData {
    public String dvcId;
    public String mid;
    /** 4096: a message for the app. */
    public int type;
    /** "0x%08x" of msgId. */
    public String pushId;
    public long msgId;
    /** yyyyMMddHHmmss, when the server took the message. */
    public String subTime;
    /** 0 idle, 1 receive ack, 2 read ack wanted. */
    public int replyType;
    public byte[] legacyIp;
    public int legacyPort;
    public byte[] msg;
    public byte[] data;
}
