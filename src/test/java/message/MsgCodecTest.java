/*
 * Tests the push codec in three groups: frames built by the encoders read back field by field,
 * damaged frames are refused by read, and the parameter checks accept or reject sample values.
 * Every frame goes through MsgCodec.read over an in-memory stream, and decodeMessage then turns a
 * reply frame into MsgData.
 */
package message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import model.MsgData;

import org.junit.Test;

/** The push session's framing and the parameter rules the agent checks before it sends. */
public class MsgCodecTest {
    /**
     * Wraps the bytes in a stream, so the tests use the same stream-based read as any other
     * caller.
     */
    private static MsgCodec.Frame read(byte[] frame) throws IOException {
        return MsgCodec.read(new ByteArrayInputStream(frame));
    }

    /**
     * Passes only when read throws IOException, and any other exception escapes and errors the
     * test. A frame that reads back fails the test with its bytes in the message.
     */
    private static void assertRefused(byte[] frame) {
        try {
            read(frame);
            fail("read " + Arrays.toString(frame));
        } catch (IOException expected) {
            // refused
        }
    }

    @Test
    public void requestsAndMessageRepliesReadBackField() throws IOException {
        // With flag 0 the IMSI field comes back empty, and flag 2 makes the encoder return null
        // instead of a frame.
        MsgCodec.Frame mid = read(MsgCodec.encodeMidRequest(0, "S123", "SER1"));
        assertEquals(MsgCodec.TYPE_MID, mid.type);
        assertEquals("", mid.text(1)); // flag 0 sends no IMSI
        assertEquals("SER1", mid.text(2));
        assertNull(MsgCodec.encodeMidRequest(2, "S123", "SER1"));

        // The empty fourth argument and 0 still give a frame that reads back, and field 5 carries
        // the ack kind.
        MsgCodec.Frame ack = read(MsgCodec.buildReadAck("0x00000001", "D1", "20260101120000", "", 0));
        assertEquals("2", ack.text(5)); // read ack

        byte[] body = "입금".getBytes(StandardCharsets.UTF_8);
        // Type TYPE_REPLY, code 1200 and channel 100 go in the header, followed by nine fields.
        // The Hangul body is multi-byte UTF-8 and must come back byte for byte, and the empty last
        // field must come back as a zero-length data array.
        MsgCodec.Frame reply = read(MsgCodec.encode(MsgCodec.TYPE_REPLY, 1200, 100, b("4096"), b("0x0000002a"),
                b("42"), b("20260101120000"), b("2"), b("127.0.0.1"), b("7000"), body, new byte[0]));
        assertEquals(1200, reply.code);
        assertEquals(100, reply.channel);
        MsgData m = MsgCodec.decodeMessage(reply);
        assertEquals(4096, m.type);
        assertEquals(42L, m.msgId);
        assertEquals(7000, m.legacyPort);
        assertArrayEquals(body, m.msg);
        assertEquals(0, m.data.length);
    }

    @Test
    public void brokenFramesAreRefused() throws IOException {
        byte[] good = MsgCodec.encodeMessageRequest("PC1", "");
        // Each case clones the good frame and damages one thing, so a refusal can only come from
        // that change.
        byte[] magic = good.clone();
        magic[0] = 'P';
        assertRefused(magic);
        assertRefused(Arrays.copyOf(good, good.length - 1)); // stream ends inside the body
        byte[] huge = good.clone();
        huge[6] = 0x7f; // body length past MAX_BODY
        assertRefused(huge);
        byte[] cut = good.clone();
        cut[11] = 0x40; // first field longer than the body
        assertRefused(cut);
        // This frame passes read, so the refusal here comes from decodeMessage, which needs the
        // message layout and not a request's two fields.
        try {
            MsgCodec.decodeMessage(read(good)); // two fields, not a message
            fail();
        } catch (IOException expected) {
            // refused
        }
    }

    @Test
    public void paramRules() {
        // The first value may not be empty, and the second must have the 0020 form: 20 is refused.
        assertTrue(MsgCodec.isValidDidParams("PC1", "0020"));
        assertFalse(MsgCodec.isValidDidParams("", "0020"));
        assertFalse(MsgCodec.isValidDidParams("PC1", "20"));
        // An empty second value, a 12-digit time instead of 14 digits, and a last value of 70000
        // (where 0 passes) are each refused on their own.
        assertTrue(MsgCodec.isValidParams("0x1", "D1", "20260101120000", "255.255.255.255", "0"));
        assertFalse(MsgCodec.isValidParams("0x1", "", "20260101120000", "255.255.255.255", "0"));
        assertFalse(MsgCodec.isValidParams("0x1", "D1", "202601011200", "255.255.255.255", "0"));
        assertFalse(MsgCodec.isValidParams("0x1", "D1", "20260101120000", "255.255.255.255", "70000"));
    }

    /**
     * Fields are encoded as UTF-8, matching how the body bytes are built above.
     */
    private static byte[] b(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }
}
