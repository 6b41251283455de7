/*
 * Stand-in for the push server of the bundled push agent (com.zalrira.pushagent, app.*): it
 * assigns push codes and device ids, holds the messages queued for a device and takes their
 * acknowledgements, speaking the frames of message.MsgCodec. It also stands in for the push
 * server's device registration endpoint, the JSON POST of TaskPostDvcInfoRegistration
 * (INIPushAgentSender.requestDvcInfoRegistration, at AppDefine.PushServer, any path).
 * One port on 127.0.0.1: the system property onbank.push.port (0 or unset: a free port, which is
 * then written back to the property). A connection that starts with the frame magic carries one
 * frame each way; any other is read as one HTTP request. Data lives in memory.
 */
package stubs.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import message.MsgCodec;

public class PushServer implements Closeable {
    private static final class Message {
        long msgId;
        String did;
        String subTime;
        int replyType;
        byte[] msg;
        byte[] data;
        boolean delivered;
        boolean acked;
    }

    private final ServerSocket serverSocket;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    /** IMSI|serial no. -> push code */
    private final Map<String, String> pushCodes = new HashMap<>();
    /** push code|app key -> DID */
    private final Map<String, String> dids = new HashMap<>();
    /** DID -> push code */
    private final Map<String, String> pushCodeOfDid = new HashMap<>();
    private final Map<String, Map<String, String>> registrations = new HashMap<>();
    private final List<Message> messages = new ArrayList<>();
    private long nextId = 1;

    private PushServer(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(this::acceptLoop, "PushServer");
        accept.setDaemon(true);
        accept.start();
    }

    public static PushServer start() throws IOException {
        PushServer server = new PushServer(Integer.getInteger("onbank.push.port", 0));
        System.setProperty("onbank.push.port", String.valueOf(server.getPort()));
        return server;
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** Queues a message for a device; returns its push id. replyType above 0 asks for a read ack. */
    public synchronized String send(String did, String msg, String data, int replyType) {
        Message m = new Message();
        m.msgId = nextId++;
        m.did = did;
        m.subTime = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        m.replyType = replyType;
        m.msg = msg.getBytes(StandardCharsets.UTF_8);
        m.data = data.getBytes(StandardCharsets.UTF_8);
        messages.add(m);
        return pushId(m);
    }

    public synchronized boolean isAcked(String pushId) {
        for (Message m : messages) {
            if (pushId(m).equals(pushId)) {
                return m.acked;
            }
        }
        return false;
    }

    public synchronized Map<String, String> getRegistration(String did) {
        return registrations.get(did);
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
        pool.shutdownNow();
    }

    private static String pushId(Message m) {
        return String.format("0x%08x", m.msgId);
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                pool.execute(() -> handle(socket));
            } catch (IOException e) {
                // closed
            }
        }
    }

    private void handle(Socket socket) {
        try (Socket s = socket) {
            s.setSoTimeout(10000);
            BufferedInputStream in = new BufferedInputStream(s.getInputStream());
            in.mark(1);
            int first = in.read();
            in.reset();
            if (first == MsgCodec.MAGIC) {
                byte[] reply;
                synchronized (this) {
                    reply = reply(MsgCodec.read(in));
                }
                s.getOutputStream().write(reply);
            } else if (first >= 0) {
                http(in, s.getOutputStream());
            }
            s.getOutputStream().flush();
        } catch (IOException e) {
            // a broken request gets no reply
        }
    }

    private static byte[] error(int code) {
        return MsgCodec.encode(MsgCodec.TYPE_REPLY, 1000, code);
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private byte[] reply(MsgCodec.Frame f) throws IOException {
        switch (f.type) {
            case MsgCodec.TYPE_MID: {
                String key = f.text(1) + "|" + f.text(2);
                String pushCode = pushCodes.get(key);
                if (pushCode == null) {
                    pushCode = String.format("PC%010d", pushCodes.size() + 1);
                    pushCodes.put(key, pushCode);
                }
                return MsgCodec.encode(MsgCodec.TYPE_REPLY, 1800, 200, utf8(pushCode),
                        utf8("127.0.0.1:" + getPort()));
            }
            case MsgCodec.TYPE_DID: {
                String pushCode = f.text(0);
                if (!pushCodes.containsValue(pushCode)) {
                    return error(404);
                }
                if (!MsgCodec.isValidDidParams(pushCode, f.text(1))) {
                    return error(400);
                }
                String key = pushCode + "|" + f.text(1);
                String did = dids.get(key);
                if (did == null) {
                    did = String.format("D%011d", dids.size() + 1);
                    dids.put(key, did);
                    pushCodeOfDid.put(did, pushCode);
                }
                return MsgCodec.encode(MsgCodec.TYPE_REPLY, 1100, 200, utf8(did));
            }
            case MsgCodec.TYPE_MSG: {
                String pushCode = f.text(0);
                String did = f.text(1);
                if (!pushCodes.containsValue(pushCode)) {
                    return error(404);
                }
                for (Message m : messages) {
                    boolean mine = did.isEmpty() ? pushCode.equals(pushCodeOfDid.get(m.did)) : did.equals(m.did);
                    if (mine && !m.delivered) {
                        int channel = m.replyType > 0 ? 100 : 200;
                        m.delivered = channel == 200;
                        return MsgCodec.encode(MsgCodec.TYPE_REPLY, 1200, channel, utf8("4096"), utf8(pushId(m)),
                                utf8("" + m.msgId), utf8(m.subTime), utf8("" + m.replyType),
                                utf8("127.0.0.1"), utf8("" + getPort()), m.msg, m.data);
                    }
                }
                return MsgCodec.encode(MsgCodec.TYPE_REPLY, 1700, 200);
            }
            case MsgCodec.TYPE_ACK: {
                String pushId = f.text(0);
                for (Message m : messages) {
                    if (pushId(m).equals(pushId) && m.did.equals(f.text(1))) {
                        m.delivered = true;
                        m.acked = true;
                        return MsgCodec.encode(MsgCodec.TYPE_REPLY, 1400, 200, utf8(pushId));
                    }
                }
                return error(404);
            }
            default:
                return error(400);
        }
    }

    /** One HTTP request: a registration POST with a JSON body. */
    private void http(InputStream in, OutputStream out) throws IOException {
        String requestLine = line(in);
        int length = 0;
        for (String header = line(in); !header.isEmpty(); header = line(in)) {
            if (header.toLowerCase().startsWith("content-length:")) {
                length = Integer.parseInt(header.substring(15).trim());
            }
        }
        byte[] body = in.readNBytes(length);
        int status = 200;
        JSONObject reply = new JSONObject();
        try {
            if (!requestLine.startsWith("POST ")) {
                status = 405;
            } else {
                JSONObject form = new JSONObject(new String(body, StandardCharsets.UTF_8));
                String missing = null;
                for (String key : new String[] {"custIdntfNo", "appId", "dvcId", "osTp"}) {
                    if (form.optString(key).isEmpty() && missing == null) {
                        missing = key;
                    }
                }
                synchronized (this) {
                    if (missing != null) {
                        reply.put("code", "9001").put("desc", "missing " + missing);
                    } else if (!pushCodeOfDid.containsKey(form.getString("dvcId"))) {
                        reply.put("code", "9002").put("desc", "unknown dvcId");
                    } else {
                        Map<String, String> fields = new HashMap<>();
                        for (Iterator<String> it = form.keys(); it.hasNext(); ) {
                            String key = it.next();
                            fields.put(key, form.optString(key));
                        }
                        registrations.put(form.getString("dvcId"), fields);
                        reply.put("code", "0000").put("desc", "OK");
                    }
                }
            }
        } catch (Exception e) {
            status = 400;
        }
        byte[] content = utf8(status == 200 ? reply.toString() : "");
        out.write(utf8("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error")
                + "\r\nContent-Type: application/json\r\nContent-Length: " + content.length
                + "\r\nConnection: close\r\n\r\n"));
        out.write(content);
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                b.write(c);
            }
        }
        return b.toString(StandardCharsets.ISO_8859_1);
    }
}
