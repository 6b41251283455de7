/*
 * Reports an error for a channel as command code 1000 with no payload, so the base class always
 * uses the one-argument factory method, which puts the code and channel into the URI query.
 */
package app.pushagent;

import android.content.Intent;
import android.net.Uri;

import java.net.URLEncoder;

import util.Logger;
import model.MsgData;

public class ErrorCommand extends PushCommand {
    private static final String TAG = "c";

    private final IntentFactory intentFactory = new IntentFactory() {
        @Override
        public Intent createIntent(String action) {
            Logger.debug(TAG, "onResponse(" + action + ")");

            Intent intent = null;
            try {
                // The errortype parameter takes the code and errorcode the channel; for channel
                // 995 the URI ends in errortype=1000&errorcode=995.
                String errorType = URLEncoder.encode("" + getCode(), "UTF-8");
                String errorCode = URLEncoder.encode("" + getChannel(), "UTF-8");
                String uri = "zalrira_cu://zalrira_uri_cu?errortype=" + errorType
                        + "&errorcode=" + errorCode;
                intent = new Intent(action, Uri.parse(uri));
            } catch (Exception e) {
                Logger.logException(e);
            }
            return intent;
        }

        @Override
        public Intent createIntent(String action, MsgData object) {
            Logger.debug(TAG, "onResponse(" + action + ", object)");
            return null;
        }
    };

    public ErrorCommand(int channel) {
        super(channel, 1000, null);
        setFactory(intentFactory);
    }
}
