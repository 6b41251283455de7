package app.connection;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import app.agent.IdentityStore;
import app.agent.ResponseDispatcher;
import app.pushagent.ErrorCommand;
import app.pushagent.PushCommand;
import message.MsgCodec;
import util.Logger;
import util.StringUtils;

/**
 * One request of the push session: RequestQueue runs send(), which opens a TCP connection to the
 * push server, writes the frame given to setData, reads the reply frame (see MsgCodec) and hands
 * the command it makes to ResponseDispatcher. A failed exchange hands on error 996.
 */
public abstract class Request {
    private static final String TAG = "Request";
    private static final int TIMEOUT_MS = 15000;

    protected final Context context;
    protected final IdentityStore identityStore;
    private byte[] data = null;

    public Request(Context context) {
        this.context = context;
        this.identityStore = IdentityStore.getInstance(context);
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    /** "host[:port]" of the server this request goes to: the session server (MID). */
    protected String getServer() {
        return identityStore.getMID();
    }

    /** PrefsStore key of the port used when the server address has none. */
    protected String getPortKey() {
        return "fet_1001";
    }

    /** Error replies become ErrorCommand; other codes a command without payload. */
    protected PushCommand parse(MsgCodec.Frame reply) throws IOException {
        if (reply.code == 1000) {
            return new ErrorCommand(reply.channel);
        }
        return new PushCommand(reply.channel, reply.code, null) {
        };
    }

    public void send() {
        PushCommand command;
        try {
            command = parse(exchange(context, getServer(), getPortKey(), data));
        } catch (IOException e) {
            Logger.error(TAG, getClass().getSimpleName() + " failed: " + e);
            command = new ErrorCommand(996);
        }
        if (command != null) {
            ResponseDispatcher.getInstance().send(command);
        }
    }

    /**
     * Sends one frame and reads the reply. Without a stored server address (the built-in default
     * does not open in this build) the push server of this machine is used: 127.0.0.1 on the port
     * that the setting onbank.push.port gives.
     */
    public static MsgCodec.Frame exchange(Context context, String server, String portKey, byte[] data) throws IOException {
        if (data == null) {
            throw new IOException("nothing to send");
        }
        if (StringUtils.isEmpty(server)) {
            String localPort = System.getProperty("onbank.push.port");
            if (StringUtils.isEmpty(localPort)) {
                throw new IOException("no push server");
            }
            server = "127.0.0.1:" + localPort;
        }
        String host = server;
        int port;
        int colon = server.lastIndexOf(':');
        if (colon > 0) {
            host = server.substring(0, colon);
            port = StringUtils.toInt(server.substring(colon + 1));
        } else {
            port = IdentityStore.getInstance(context).getAdjustedInt(portKey);
        }
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, port), TIMEOUT_MS);
            socket.setSoTimeout(TIMEOUT_MS);
            OutputStream out = socket.getOutputStream();
            out.write(data);
            out.flush();
            return MsgCodec.read(socket.getInputStream());
        } finally {
            socket.close();
        }
    }
}
