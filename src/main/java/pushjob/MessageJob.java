package pushjob;

import android.app.job.JobParameters;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;

import app.agent.IdentityStore;
import app.connection.Request;
import app.pushagent.MessageInfoCommand;
import message.MsgCodec;
import util.Logger;

/**
 * The scheduled message poll: sends the message request to the session server. A message reply
 * leaves its MSG_INFO broadcast in the result sender; an error reply fails with its code, a failed
 * exchange with 996.
 */
public class MessageJob extends SocketJob {
    private static final String TAG = "MessageJob";

    public MessageJob(Context context, JobListener listener, JobParameters jobParams) {
        super(context, listener, jobParams);
    }

    @Override
    protected int run() {
        try {
            MsgCodec.Frame reply = Request.exchange(context,
                    IdentityStore.getInstance(context).getMID(), "fet_1001", request);
            if (reply.code == 1000) {
                // An error reply carries its error code as the channel.
                return reply.channel != 0 ? reply.channel : reply.code;
            }
            if (reply.code == 1200 || reply.code == 1210 || reply.code == 1220) {
                final MessageInfoCommand command =
                        new MessageInfoCommand(reply.channel, reply.code, MsgCodec.decodeMessage(reply));
                setResultSender(new ResultSender() {
                    @Override
                    public Intent getIntent() {
                        return command.createIntent();
                    }
                });
            }
            return 0;
        } catch (IOException e) {
            Logger.error(TAG, "poll failed: " + e);
            return 996;
        }
    }
}
