package app.connection;

import android.content.Context;

import java.io.IOException;

import app.pushagent.PushCommand;
import app.pushagent.RequestDeviceIdCommand;
import message.MsgCodec;
import model.MsgData;

/**
 * Asks the default push server for a push code and the session server (MID); both are stored
 * before the service is told to ask for the device id.
 */
public class MidRequest extends Request {
    public MidRequest(Context context) {
        super(context);
    }

    @Override
    protected String getServer() {
        return identityStore.getDefaultMID();
    }

    @Override
    protected String getPortKey() {
        return "fet_1000";
    }

    @Override
    protected PushCommand parse(MsgCodec.Frame reply) throws IOException {
        if (reply.code != 1800) {
            return super.parse(reply);
        }
        MsgData payload = new MsgData();
        payload.mid = reply.text(1);
        identityStore.putPushCode(reply.text(0));
        identityStore.putMID(payload.mid);
        return new RequestDeviceIdCommand(payload);
    }
}
