/*
 * Polls the session server on Request's default server and port; replies coded 1200, 1210 or 1220
 * are decoded by MsgCodec into a MessageInfoCommand that keeps the reply's channel and code, and
 * any other code falls back to Request.parse.
 */
package app.connection;

import android.content.Context;

import java.io.IOException;

import app.pushagent.MessageInfoCommand;
import app.pushagent.PushCommand;
import message.MsgCodec;

/** Polls the session server for the next message of this push code. */
public class PushClient extends Request {
    public PushClient(Context context) {
        super(context);
    }

    @Override
    protected PushCommand parse(MsgCodec.Frame reply) throws IOException {
        if (reply.code == 1200 || reply.code == 1210 || reply.code == 1220) {
            return new MessageInfoCommand(reply.channel, reply.code, MsgCodec.decodeMessage(reply));
        }
        return super.parse(reply);
    }
}
