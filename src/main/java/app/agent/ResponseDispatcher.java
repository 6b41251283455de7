/*
 * Hands PushCommand results from any thread to a single listener on the main thread. send wraps
 * the command in a Runnable and posts it to a Handler bound to the main looper. The Runnable reads
 * the listener field only when it runs, so a listener set between send and delivery still receives
 * the command. When no listener is set, the command is dropped. Exceptions from the listener are
 * logged and not rethrown.
 */
package app.agent;

import android.os.Handler;
import android.os.Looper;

import app.pushagent.PushCommand;
import util.Logger;

public class ResponseDispatcher {
    private static final String logTag = "h";
    private Handler mainHandler = null;
    private OnResponseListener listener = null;

    private static class InstanceHolder {
        private static final ResponseDispatcher instance = new ResponseDispatcher();
    }

    private ResponseDispatcher() {
        // Binding to the main looper means onResponse always runs on the main thread, whichever
        // thread called send.
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    public static ResponseDispatcher getInstance() {
        return InstanceHolder.instance;
    }

    private Runnable createResponseTask(final PushCommand command) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    if (null != listener) {
                        listener.onResponse(command);
                    }
                } catch (Exception e) {
                    Logger.exception(e);
                }
            }
        };
    }

    /**
     * Replaces any earlier listener. Passing null makes later deliveries drop their commands.
     */
    public void setOnResponseListener(OnResponseListener listener) {
        Logger.info(logTag, "setOnResponseListener()");
        this.listener = listener;
    }

    /**
     * command must be non-null, since getCode() is called before the task is posted.
     */
    public void send(PushCommand command) {
        Logger.info(logTag, "send(response) " + command.getCode());
        Runnable task = createResponseTask(command);
        mainHandler.post(task);
    }

    public interface OnResponseListener {
        void onResponse(PushCommand command);
    }
}
