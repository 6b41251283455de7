package message;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import model.MsgData;

/**
 * Framing of the push session: over TCP, one request frame and one reply frame per connection.
 * <pre>
 * frame = magic 0x5A, type (1 byte), code (u16), channel (u16), body length (int32, 0..MAX_BODY), body
 * body  = fields, each a u16 length and that many bytes; text is UTF-8, numbers decimal text
 * requests (code 0, channel 0):
 *   MID (1): flag "1"|"0", IMSI, serial no.
 *   DID (2): push code, app key, IMSI, IMEI
 *   MSG (3): push code, DID ("" when not sent)
 *   ACK (4): push id, DID, time yyyyMMddHHmmss, legacy ip, legacy port, ack type (1 receive, 2 read)
 * replies (type 0x80), code and channel as the agent's PushCommand takes them:
 *   1800 MID: push code, MID ("host[:port]" of the session server)
 *   1100 DID: DID
 *   1200, 1210, 1220 message (channel 100 asks for a read ack, 200 not): type, push id, msg id,
 *        sub time, reply type, legacy ip, legacy port, msg, data
 *   1400 ack taken: push id
 *   1700 sleep, 1600 initialise, 1500 ready: no fields; 1000 error: channel = error code
 * </pre>
 * All members are static.
 */
public class MsgCodec {
    public static final int MAGIC = 0x5A;
    public static final int TYPE_MID = 1;
    public static final int TYPE_DID = 2;
    public static final int TYPE_MSG = 3;
    public static final int TYPE_ACK = 4;
    public static final int TYPE_REPLY = 0x80;
    public static final int MAX_BODY = 1 << 20;

    /** One decoded frame. The field getters throw IOException for a field that is not there. */
    public static final class Frame {
        public final int type;
        public final int code;
        public final int channel;
        public final List<byte[]> fields;

        Frame(int type, int code, int channel, List<byte[]> fields) {
            this.type = type;
            this.code = code;
            this.channel = channel;
            this.fields = fields;
        }

        public byte[] bytes(int index) throws IOException {
            if (index >= fields.size()) {
                throw new IOException("frame " + type + "/" + code + " has no field " + index);
            }
            return fields.get(index);
        }

        public String text(int index) throws IOException {
            return new String(bytes(index), StandardCharsets.UTF_8);
        }

        public long number(int index) throws IOException {
            try {
                return Long.parseLong(text(index));
            } catch (NumberFormatException e) {
                throw new IOException("field " + index + " is not a number", e);
            }
        }
    }

    private static byte[] utf8(String s) {
        return (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
    }

    /** A null field is written empty; a field longer than 65535 bytes is refused. */
    public static byte[] encode(int type, int code, int channel, byte[]... fields) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] field : fields) {
            byte[] f = field == null ? new byte[0] : field;
            if (f.length > 0xFFFF) {
                throw new IllegalArgumentException("field of " + f.length + " bytes");
            }
            body.write(f.length >> 8);
            body.write(f.length);
            body.write(f, 0, f.length);
        }
        int n = body.size();
        if (n > MAX_BODY) {
            throw new IllegalArgumentException("body of " + n + " bytes");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(10 + n);
        out.write(MAGIC);
        out.write(type);
        out.write(code >> 8);
        out.write(code);
        out.write(channel >> 8);
        out.write(channel);
        out.write(n >>> 24);
        out.write(n >>> 16);
        out.write(n >>> 8);
        out.write(n);
        out.write(body.toByteArray(), 0, n);
        return out.toByteArray();
    }

    /** Reads one frame; a wrong magic, a length past MAX_BODY or a cut field throws. */
    public static Frame read(InputStream stream) throws IOException {
        DataInputStream in = new DataInputStream(stream);
        int magic = in.readUnsignedByte();
        if (magic != MAGIC) {
            throw new IOException("not a push frame: 0x" + Integer.toHexString(magic));
        }
        int type = in.readUnsignedByte();
        int code = in.readUnsignedShort();
        int channel = in.readUnsignedShort();
        int length = in.readInt();
        if (length < 0 || length > MAX_BODY) {
            throw new IOException("body length " + length);
        }
        byte[] body = new byte[length];
        in.readFully(body);
        List<byte[]> fields = new ArrayList<>();
        int pos = 0;
        while (pos < length) {
            if (pos + 2 > length) {
                throw new IOException("cut field length at " + pos);
            }
            int n = ((body[pos] & 0xff) << 8) | (body[pos + 1] & 0xff);
            pos += 2;
            if (pos + n > length) {
                throw new IOException("field of " + n + " bytes past the body at " + pos);
            }
            byte[] f = new byte[n];
            System.arraycopy(body, pos, f, 0, n);
            fields.add(f);
            pos += n;
        }
        return new Frame(type, code, channel, fields);
    }

    /** flag 1 sends the IMSI, 0 sends none; any other flag gives null. */
    public static byte[] encodeMidRequest(int flag, String imsi, String serialNo) {
        if (flag != 0 && flag != 1) {
            return null;
        }
        return encode(TYPE_MID, 0, 0, utf8("" + flag), utf8(flag == 1 ? imsi : ""), utf8(serialNo));
    }

    public static byte[] encodeDidRequest(String pushCode, String appKey, String imsi, String imei) {
        return encode(TYPE_DID, 0, 0, utf8(pushCode), utf8(appKey), utf8(imsi), utf8(imei));
    }

    public static byte[] encodeMessageRequest(String pushCode, String did) {
        return encode(TYPE_MSG, 0, 0, utf8(pushCode), utf8(did));
    }

    public static byte[] buildReadAck(String pushId, String did, String time, String legacyIp, int legacyPort) {
        return buildReceiveAck(pushId, did, time, legacyIp, legacyPort, 2);
    }

    public static byte[] buildReceiveAck(String pushId, String did, String time, String legacyIp, int legacyPort, int ackType) {
        return encode(TYPE_ACK, 0, 0, utf8(pushId), utf8(did), utf8(time), utf8(legacyIp),
                utf8("" + legacyPort), utf8("" + ackType));
    }

    /** A push code and a four-digit app key are needed to ask for a DID. */
    public static boolean isValidDidParams(String pushCode, String appKey) {
        return pushCode != null && pushCode.length() > 0
                && appKey != null && appKey.matches("[0-9]{4}");
    }

    /** Ack params: push id, DID and legacy ip set, time yyyyMMddHHmmss, port 0..65535. */
    public static boolean isValidParams(String pushId, String did, String time, String legacyIp, String legacyPort) {
        if (pushId == null || pushId.length() == 0 || did == null || did.length() == 0
                || legacyIp == null || legacyIp.length() == 0
                || time == null || !time.matches("[0-9]{14}")
                || legacyPort == null || !legacyPort.matches("[0-9]{1,5}")) {
            return false;
        }
        return Integer.parseInt(legacyPort) <= 0xFFFF;
    }

    /** The fields of a message reply, in the order the class comment gives. */
    public static MsgData decodeMessage(Frame frame) throws IOException {
        MsgData m = new MsgData();
        m.type = (int) frame.number(0);
        m.pushId = frame.text(1);
        m.msgId = frame.number(2);
        m.subTime = frame.text(3);
        m.replyType = (int) frame.number(4);
        m.legacyIp = frame.bytes(5);
        m.legacyPort = (int) frame.number(6);
        m.msg = frame.bytes(7);
        m.data = frame.bytes(8);
        return m;
    }
}
