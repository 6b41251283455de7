/*
 * Runs ID card scans on a shared worker pool through one process-wide instance, which is created
 * lazily under a static lock. Each request becomes a task that borrows a loaded engine from the
 * parent's model queue and runs region detection. Only when a card is found does it run the full
 * card scan, keeping the detection's decode time. The engine goes back to the queue even if the
 * scan throws. The caller blocks on the task's future, with an optional millisecond timeout, and
 * gets null on timeout, interruption or task failure.
 */
package com.dalvebex.idcr;

import com.dalvebex.idcr.data.ScanConfig;
import com.dalvebex.idcr.exception.NotInitializedException;
import com.dalvebex.idcr.exception.UnavailableException;
import com.dalvebex.idcr.result.IDCRScanResult;
import com.dalvebex.idcr.result.LoadResult;
import com.dalvebex.idcr.types.BufferType;
import com.dalvebex.idcr.types.ScannerType;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.ReentrantLock;

public class IDCRParallelScanner extends ParallelScanner implements ParallelScanInterface<IDCRScanResult> {

    private static IDCRParallelScanner instance = null;

    private static ReentrantLock lock = new ReentrantLock();

    private IDCRParallelScanner(IDCRConfig config) throws UnavailableException, NotInitializedException {
        super(config);
    }

    /**
     * Only the first call's config is used; later calls return the existing instance and ignore
     * their argument. If construction throws, instance stays null, so a later call tries again.
     */
    public static IDCRParallelScanner getInstance(IDCRConfig config) throws UnavailableException, NotInitializedException {
        try {
            lock.lock();

            if(instance == null) {
                instance = new IDCRParallelScanner(config);
            }
            return instance;
        } finally {
            if(lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }
    }

    @Override
    public IDCRScanResult scanFile(String filePath, long timeout) {
        byte[] imageBuffer = EngineUtil.readFileBinary(filePath);
        // A file is sent as an encoded JPG buffer with zero width and height, the same values
        // IDCRScanner.scanFile uses.
        return scanBuffer(imageBuffer, 0, 0, BufferType.JPG, timeout);
    }

    @Override
    public IDCRScanResult scanBuffer(final byte[] imageBuffer, final int width, final int height, final BufferType bufferType, long timeout) {
        Future<IDCRScanResult> future = sumbit(new ScanTask<IDCRScanResult>(new ScanTask.ScanCallable<IDCRScanResult>() {
            @Override
            public IDCRScanResult call(LinkedBlockingQueue<LoadResult> mq, Config config) throws Exception {
                IDCRScanResult idcrScanResult = null;
                LoadResult loadResult = null;

                try {
                    if(mq != null) {
                        // take() blocks until an engine is free. While the background loader is
                        // still running, fewer engines than pool threads exist, so extra tasks
                        // wait here inside their pool thread.
                        loadResult = mq.take();

                        long handle = loadResult.getHandle();
                        ScannerType scannerType = loadResult.getScannerType();
                        ScanConfig scanConfig = new ScanConfig();
                        scanConfig.handle = handle;
                        scanConfig.scannerType = scannerType;
                        scanConfig.set(imageBuffer, width, height, bufferType, false, false);

                        idcrScanResult = Engine.detectRoiFrame(scanConfig);
                        // Unlike IDCRScanner.scanBuffer, guide rect image use is not checked here,
                        // so only a detected card leads to the full scan.
                        if (idcrScanResult.isCardDetected()) {
                            long decodeTime = idcrScanResult.getDecodeTime();
                            idcrScanResult = Engine.scanIDCRFrame(scanConfig);
                            idcrScanResult.setDecodeTime(decodeTime);
                        }
                    }
                } finally {
                    // hand the loaded model back to the pool for the next task
                    if(mq != null && loadResult != null) {
                        mq.add(loadResult);
                    }
                }
                return idcrScanResult;
            }
        }));
        try {
            // A timeout of zero or less waits without limit. A timed-out task is not cancelled: it
            // keeps running and still returns its engine to the queue.
            if (timeout > 0) {
                return future.get(timeout, TimeUnit.MILLISECONDS);
            } else {
                return future.get();
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag that get() cleared, so the caller can still see it.
            Thread.currentThread().interrupt();
        } catch (ExecutionException | TimeoutException e) {}
        return null;
    }

    public static class IDCRConfig extends Config {

    }
}
