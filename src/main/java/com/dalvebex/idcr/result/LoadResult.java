/*
 * Holds the code of a model load together with the handle and scanner type it applies to. After
 * construction, only the running flag can change.
 */
package com.dalvebex.idcr.result;

import com.dalvebex.idcr.types.ScannerType;

/**
 * Outcome of loading the models: a code and, when OK, the engine handle.
 */
public class LoadResult {
    private final ResultCode code;
    private final long handle;
    private final ScannerType scannerType;
    /**
     * Volatile, so a change made on one thread is seen by other threads without locking. It starts
     * false.
     */
    private volatile boolean running;

    public LoadResult(ResultCode code, long handle, ScannerType scannerType) {
        this.code = code;
        this.handle = handle;
        this.scannerType = scannerType;
    }

    public ResultCode getCode() {
        return code;
    }

    public long getHandle() {
        return handle;
    }

    public ScannerType getScannerType() {
        return scannerType;
    }

    public boolean isRunning() {
        return running;
    }

    public void setRunningState(boolean running) {
        this.running = running;
    }
}
