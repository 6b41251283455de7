/*
 * Stand-in for the certificate relay ("master") server that moves a joint certificate from one device to another
 * under a 12-digit number (RSKSWICRProtocol). Listens on 127.0.0.1, port from the system property
 * onbank.relay.port (0 or unset: a free port, written back to the property). Data stays in memory.
 *
 * Frames in: type (2 ASCII) + length (u16) + index (40 hex bytes) + rest.
 *   R1: register index (reply SC200). S1: rest = u16 length + encrypted data, stored under a registered index
 *   (SC202; PT117 if the index is not registered). R2: hand the data stored under the index over once
 *   (SC201; PT115 if nothing was exported yet).
 * Frames out: type + length (u16) + u16-prefixed fields: code, message, [data].
 */
package stubs.server;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CertRelayServer {
    private static final int INDEX_LENGTH = 40;
    private static final int MAX_LENGTH = 8192;
    private static final byte[] NONE = new byte[0];

    private final ServerSocket server;
    /** index → exported data (empty while the import waits) */
    private final Map<String, byte[]> slots = new ConcurrentHashMap<>();
    private volatile int requests;

    public CertRelayServer() throws IOException {
        server = new ServerSocket(Integer.getInteger("onbank.relay.port", 0), 50, InetAddress.getByName("127.0.0.1"));
        System.setProperty("onbank.relay.port", String.valueOf(server.getLocalPort()));
        Thread t = new Thread(this::serve, "CertRelayServer");
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** number of frames handled */
    public int getRequests() {
        return requests;
    }

    public void stop() throws IOException {
        server.close();
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket s = server.accept()) {
                s.setSoTimeout(10000);
                handle(new DataInputStream(s.getInputStream()), new DataOutputStream(s.getOutputStream()));
            } catch (IOException e) {
                // closed, or a broken client: next one
            }
        }
    }

    private void handle(DataInputStream in, DataOutputStream out) throws IOException {
        byte[] type = new byte[2];
        in.readFully(type);
        int len = in.readUnsignedShort();
        String t = new String(type, StandardCharsets.US_ASCII);
        if (len < INDEX_LENGTH || len > MAX_LENGTH) {
            reply(out, t, "PT110", "invalid length", null);
            return;
        }
        byte[] body = new byte[len];
        in.readFully(body);
        requests++;
        String index = new String(body, 0, INDEX_LENGTH, StandardCharsets.US_ASCII);
        switch (t) {
            case "R1":
                slots.put(index, NONE);
                reply(out, t, "SC200", "registered", null);
                break;
            case "S1": {
                if (!slots.containsKey(index)) {
                    reply(out, t, "PT117", "no import waits for this number", null);
                    break;
                }
                int dataLen = ((body[INDEX_LENGTH] & 0xff) << 8) + (body[INDEX_LENGTH + 1] & 0xff);
                if (dataLen == 0 || INDEX_LENGTH + 2 + dataLen != len) {
                    reply(out, t, "PT110", "invalid data", null);
                    break;
                }
                byte[] data = new byte[dataLen];
                System.arraycopy(body, INDEX_LENGTH + 2, data, 0, dataLen);
                slots.put(index, data);
                reply(out, t, "SC202", "stored", null);
                break;
            }
            case "R2": {
                byte[] data = slots.get(index);
                if (data == null || data.length == 0) {
                    reply(out, t, "PT115", "no certificate", null);
                } else {
                    slots.remove(index);
                    reply(out, t, "SC201", "certificate", data);
                }
                break;
            }
            default:
                reply(out, t, "PT116", "invalid type", null);
        }
    }

    private static void reply(DataOutputStream out, String type, String code, String message, byte[] data) throws IOException {
        byte[][] fields = data == null
                ? new byte[][] {code.getBytes(StandardCharsets.US_ASCII), message.getBytes(StandardCharsets.UTF_8)}
                : new byte[][] {code.getBytes(StandardCharsets.US_ASCII), message.getBytes(StandardCharsets.UTF_8), data};
        int len = 0;
        for (byte[] f : fields) {
            len += 2 + f.length;
        }
        out.write(type.getBytes(StandardCharsets.US_ASCII), 0, 2);
        out.writeShort(len);
        for (byte[] f : fields) {
            out.writeShort(f.length);
            out.write(f);
        }
        out.flush();
    }
}
