package app.connection;

import android.content.Context;

import java.io.IOException;

import app.pushagent.DeviceIdCommand;
import app.pushagent.PushCommand;
import message.MsgCodec;
import model.MsgData;

/** Asks the session server for the device id (DID) of this push code and app; stores it. */
public class DidRequest extends Request {
    public DidRequest(Context context) {
        super(context);
    }

    @Override
    protected String getPortKey() {
        return "fet_1000";
    }

    @Override
    protected PushCommand parse(MsgCodec.Frame reply) throws IOException {
        if (reply.code != 1100) {
            return super.parse(reply);
        }
        MsgData payload = new MsgData();
        payload.dvcId = reply.text(0);
        identityStore.putDID(payload.dvcId);
        return new DeviceIdCommand(payload);
    }
}
