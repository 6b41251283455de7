/*
 * Runs each push-server http task on one shared background daemon thread, in the order sendTask is
 * called, and posts the task's result map back to the main looper, where the task's listener
 * receives it.
 */
package com.zalrira.pushagent.helper.http;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import com.zalrira.pushagent.helper.http.task.TaskPHHttp;

/** Sends http tasks one at a time off the main thread; each result reaches its listener on the main thread. */
public class IPHHttpSender {
    private static final IPHHttpSender instance = new IPHHttpSender();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "IPHHttpSender");
            // A daemon thread does not keep the process alive once all other threads have ended.
            thread.setDaemon(true);
            return thread;
        }
    });

    private IPHHttpSender() {
    }

    public static IPHHttpSender getInstance() {
        return instance;
    }

    public void sendTask(final TaskPHHttp task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final HashMap<String, String> result = task.execute();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is read on the main thread when the result arrives, not
                        // when the task was queued, so a listener set or cleared in between is the
                        // one that counts.
                        if (task.getListener() != null) {
                            task.getListener().onResult(result);
                        }
                    }
                });
            }
        });
    }
}
