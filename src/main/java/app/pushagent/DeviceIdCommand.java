/*
 * Wraps a device id reply as command code 1100 on channel 200, whose intent carries the
 * URL-encoded device id in the query of a fixed URI. The base class picks the action from the code
 * and calls the two-argument factory method only when the payload is non-null.
 */
package app.pushagent;

import android.content.Intent;
import android.net.Uri;

import java.net.URLEncoder;

import util.Logger;
import model.MsgData;

public class DeviceIdCommand extends PushCommand {
    private static final String TAG = "b";

    private final IntentFactory intentFactory = new IntentFactory() {
        @Override
        public Intent createIntent(String action) {
            Logger.debug(TAG, "onResponse(" + action + ")");
            // A null payload is routed here, so this command builds nothing without a device id.
            return null;
        }

        @Override
        public Intent createIntent(String action, MsgData object) {
            Logger.debug(TAG, "onResponse(" + action + ", object)");

            if (object != null) {
                try {
                    // If encoding throws, the exception is logged and null is returned.
                    String dvcId = URLEncoder.encode(object.dvcId, "UTF-8");
                    String uri = "zalrira_cu://zalrira_uri_cu?dvcid=" + dvcId;
                    return new Intent(action, Uri.parse(uri));
                } catch (Exception e) {
                    Logger.logException(e);
                }
            } else {
                Logger.error(TAG, "onResponse() skip with null factory!");
            }
            return null;
        }
    };

    public DeviceIdCommand(MsgData payload) {
        super(200, 1100, payload);
        setFactory(this.intentFactory);
    }
}
