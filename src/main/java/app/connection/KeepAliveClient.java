/*
 * Sends the ack frame given to setData to the session server on the port stored under fet_1004; a
 * 1400 reply becomes a ReadMessageCommand with the push id, and any other reply goes to
 * Request.parse.
 */
package app.connection;

import android.content.Context;

import java.io.IOException;

import app.pushagent.PushCommand;
import app.pushagent.ReadMessageCommand;
import message.MsgCodec;
import model.MsgData;

/** Sends an ack frame (receive or read) to the session server. */
public class KeepAliveClient extends Request {
    public KeepAliveClient(Context context) {
        super(context);
    }

    @Override
    protected String getPortKey() {
        return "fet_1004";
    }

    @Override
    protected PushCommand parse(MsgCodec.Frame reply) throws IOException {
        if (reply.code != 1400) {
            return super.parse(reply);
        }
        MsgData payload = new MsgData();
        // The push id is the first text field of the reply.
        payload.pushId = reply.text(0);
        return new ReadMessageCommand(payload);
    }
}
