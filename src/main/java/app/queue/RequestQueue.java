/*
 * Feeds Request objects to a single-thread executor whose work queue is the pending field, so each
 * request's send() starts only after the previous one returns, and flush empties the backlog by
 * clearing that same queue. One RequestQueue exists per process; the Context given to getInstance
 * is not kept.
 */
package app.queue;

import android.content.Context;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.connection.Request;

/** Runs the push session's requests one after another on one thread, in the order added. */
public class RequestQueue {
    private static RequestQueue instance = null;
    private final LinkedBlockingQueue<Runnable> pending = new LinkedBlockingQueue<Runnable>();
    /**
     * One core thread and at most one thread over an unbounded queue: add does not block, and two
     * requests never run at once.
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
            pending, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "RequestQueue");
                    // A daemon thread, so a request still waiting in the queue does not keep the
                    // process's JVM alive.
                    thread.setDaemon(true);
                    return thread;
                }
            });

    private RequestQueue() {
    }

    /**
     * Synchronized, so two first calls on different threads cannot create two queues.
     */
    public static synchronized RequestQueue getInstance(Context context) {
        if (instance == null) {
            instance = new RequestQueue();
        }
        return instance;
    }

    public void add(final Request request) {
        // Wrapping send() in a Runnable puts each request in pending, where flush can drop it
        // until it starts.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                request.send();
            }
        });
    }

    /** Drops the requests that have not started; the running one ends normally. */
    public void flush() {
        pending.clear();
    }
}
