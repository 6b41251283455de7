/*
 * Marks a message as read under code 1400 on channel 200, building an intent whose URI names the
 * message by its URL-encoded push id.
 */
package app.pushagent;

import android.content.Intent;
import android.net.Uri;

import java.net.URLEncoder;

import util.Logger;
import model.MsgData;

public class ReadMessageCommand extends PushCommand {
    private static final String TAG = "f";

    private final IntentFactory intentFactory = new IntentFactory() {
        @Override
        public Intent createIntent(String action) {
            Logger.debug(TAG, "onResponse(" + action + ")");
            // Reached when the payload is null, so no intent comes out.
            return null;
        }

        @Override
        public Intent createIntent(String action, MsgData object) {
            Logger.debug(TAG, "onResponse(" + action + ", object)");
            if (object == null) {
                Logger.error(TAG, "onResponse() skip with null object!");
                return null;
            } else {
                try {
                    // Encoding makes the id query-safe, e.g. push id "a b" becomes "a+b"; a
                    // failure is logged and yields null.
                    String pushId = URLEncoder.encode(object.pushId, "UTF-8");
                    String uri = "zalrira_cu://zalrira_uri_cu?pushid=" + pushId;
                    return new Intent(action, Uri.parse(uri));
                } catch (Exception e) {
                    Logger.logException(e);
                }
                return null;
            }
        }
    };

    public ReadMessageCommand(MsgData payload) {
        super(200, 1400, payload);
        setFactory(this.intentFactory);
    }
}
