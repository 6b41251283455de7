/*
 * Wraps a ScanCallable so an executor can run it as a Callable. Both setters must run before call,
 * because call passes the model queue and config exactly as they are then, or null if never set.
 */
package com.dalvebex.idcr;

import com.dalvebex.idcr.ParallelScanner.Config;
import com.dalvebex.idcr.result.LoadResult;
import com.dalvebex.idcr.result.ScanResult;

import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A scan run by a ParallelScanner worker: the callable takes an engine from the model queue.
 */
public class ScanTask<T extends ScanResult> implements Callable<T> {
    private final ScanCallable<T> callable;
    private Config config;
    private LinkedBlockingQueue<LoadResult> modelQueue;

    public ScanTask(ScanCallable<T> callable) {
        this.callable = callable;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public void setModelQueue(LinkedBlockingQueue<LoadResult> modelQueue) {
        this.modelQueue = modelQueue;
    }

    @Override
    public T call() throws Exception {
        // Any exception thrown by the callable passes straight through to whoever collects the
        // task's result.
        return callable.call(modelQueue, config);
    }

    public interface ScanCallable<T> {
        T call(LinkedBlockingQueue<LoadResult> mq, Config config) throws Exception;
    }
}
