/*
 * Asks for a device id as code 1800 on channel 200, giving an intent with just the action and the
 * payload's mid value as an extra, with no data URI.
 */
package app.pushagent;

import android.content.Intent;

import util.Logger;
import model.MsgData;

public class RequestDeviceIdCommand extends PushCommand {
    private static final String TAG = "d";

    private final IntentFactory intentFactory = new IntentFactory() {
        @Override
        public Intent createIntent(String action) {
            Logger.debug(TAG, "onResponse(" + action + ")");
            // A null payload is routed here, so no request intent is made.
            return null;
        }

        @Override
        public Intent createIntent(String action, MsgData object) {
            Logger.debug(TAG, "onResponse(" + action + ", object)");
            Intent intent = null;
            if (object != null) {
                try {
                    // Unlike the other commands, this one sets no URI, so receivers read only the
                    // mid extra.
                    intent = new Intent(action);
                    intent.putExtra("mid", object.mid);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else {
                Logger.error(TAG, "getIntent() skip with null factory!");
            }

            return intent;
        }
    };

    public RequestDeviceIdCommand(MsgData payload) {
        super(200, 1800, payload);
        setFactory(this.intentFactory);
    }
}
