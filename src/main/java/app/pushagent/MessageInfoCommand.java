/*
 * Turns a received push message into an intent whose extras carry the message fields, using code
 * 1200 on channel 200 unless the other constructor sets both. The intent is built only for a
 * non-null payload of type 4096 whose push id the received-message store does not report for the
 * identity store's context; otherwise null comes back.
 */
package app.pushagent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.agent.IdentityStore;
import app.agent.ReceivedMessageStore;
import util.Logger;
import model.MsgData;

public class MessageInfoCommand extends PushCommand {
    private static final String TAG = "e";

    private final IntentFactory intentFactory = new IntentFactory() {
        @Override
        public Intent createIntent(String action) {
            Logger.debug(TAG, "onResponse(" + action + ")");
            // Null payloads are routed here, so such a command yields no intent.
            return null;
        }

        @Override
        public Intent createIntent(String action, MsgData object) {
            Logger.debug(TAG, "onResponse(" + action + ", object)");
            Intent intent = null;

            if (object != null) {
                try {
                    // only messages of type 4096 that were not received before are broadcast
                    if (4096 == object.type) {
                        Context context = IdentityStore.getInstance(null).getContext();
                        if (ReceivedMessageStore.getInstance().
                                isReceivedMessage(context, object.pushId) == false) {
                            StringBuilder uri = new StringBuilder();
                            uri.append("zalrira_cu://zalrira_uri_cu");
                            // The URI has no query; every message field travels as an extra under
                            // a lower-case key instead.
                            intent = new Intent(action, Uri.parse(uri.toString()));
                            intent.putExtra("subtime", object.subTime);
                            intent.putExtra("replytype", object.replyType);
                            intent.putExtra("msgid", object.msgId);
                            intent.putExtra("pushid", object.pushId);
                            intent.putExtra("legacyip", object.legacyIp);
                            intent.putExtra("legacyport", object.legacyPort);
                            intent.putExtra("msg", object.msg);
                            intent.putExtra("data", object.data);
                        }
                    }
                } catch (Exception e) {
                    // Any exception is logged and intent keeps whatever was assigned before it, so
                    // a throw before creation returns null.
                    Logger.logException(e);
                }
            } else {
                Logger.error(TAG, "getIntent() skip with null factory!");
            }
            return intent;
        }
    };

    /**
     * Codes 1200, 1210 and 1220 all map to the message-info action; another code gets its own
     * action, or an empty one if unlisted.
     */
    public MessageInfoCommand(int channel, int code, MsgData payload) {
        super(channel, code, payload);
        setFactory(this.intentFactory);
    }

    public MessageInfoCommand(MsgData payload) {
        super(200, 1200, payload);
        setFactory(this.intentFactory);
    }
}
