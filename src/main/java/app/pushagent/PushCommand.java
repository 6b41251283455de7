/*
 * Base for the push commands: each holds a channel, a numeric code and an optional payload, and
 * turns them into an Android intent. The code alone selects the action string, and the factory the
 * subclass registers from its constructor builds the intent. createIntent passes only the action
 * when the payload is null and the action plus payload otherwise, and yields null if no factory
 * was set.
 */
package app.pushagent;

import android.content.Intent;

import model.MsgData;

public abstract class PushCommand {
    public interface IntentFactory {
        Intent createIntent(String action);
        Intent createIntent(String action, MsgData object);
    }

    private int channel;
    private int code;
    private MsgData payload;
    /**
     * Null until setFactory; a subclass must call it in its own constructor body, since its
     * factory field is assigned only after this constructor returns.
     */
    private IntentFactory factory;

    public PushCommand(int channel, int code, MsgData payload) {
        this.channel = channel;
        this.code = code;
        this.payload = payload;
        this.factory = null;
    }

    public String getAction() {
        switch (this.code) {
        case 1000:
            // The app listens for these two: 995 is the agent's own parameter check, any other
            // channel a failed exchange or an error the server returned.
            return 995 == this.channel ? "com.zalrira.pushagent.cu.ACTION_SVC_ERROR_PARAM"
                    : "com.zalrira.pushagent.cu.ACTION_SVC_ERROR_RESULT";
        case 1100:
            return "com.zalrira.pushagent.cu.ACTION_SVC_DVCID";
        case 1200:
        case 1210:
        case 1220:
            return "com.zalrira.pushagent.cu.ACTION_SVC_MSG_INFO";
        case 1300:
            return "com.zalrira.pushagent.cu.ACTION_SVC_MSG_INFO_CANCEL";
        case 1400:
            return "com.zalrira.pushagent.cu.ACTION_SVC_READ_MSG";
        case 1500:
            return "com.zalrira.pushagent.cu.ACTION_SVC_READY";
        case 1800:
            return "com.zalrira.pushagent.cu.ACTION_AGENT_REQ_DVCID";
        default:
            // Unlisted codes give an empty action, which is still passed to the factory.
            return "";
        }
    }

    protected void setFactory(IntentFactory factory) {
        this.factory = factory;
    }

    public int getChannel() {
        return this.channel;
    }

    public Intent createIntent() {
        if (this.factory != null) {
            String action = getAction();
            return (this.payload == null) ? this.factory.createIntent(action)
                    : this.factory.createIntent(action, this.payload);
        }
        return null;
    }

    public int getCode() {
        return this.code;
    }
}
