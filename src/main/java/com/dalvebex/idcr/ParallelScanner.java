/*
 * Keeps a fixed pool of worker threads and a queue of loaded engines that scan tasks borrow and
 * give back. The constructor loads one engine synchronously, from the byte map when it is
 * non-empty and otherwise from file paths. It then starts a daemon thread that loads the rest, up
 * to the worker count. loadedModels owns every engine for release, modelQueue holds the ones
 * currently free, and both are shared with that loader thread. release shuts the pool down, waits
 * for tasks, and frees every engine in loadedModels.
 */
package com.dalvebex.idcr;

import com.dalvebex.idcr.data.EngineConfig;
import com.dalvebex.idcr.exception.NotInitializedException;
import com.dalvebex.idcr.exception.UnavailableException;
import com.dalvebex.idcr.result.LoadResult;
import com.dalvebex.idcr.result.ScanResult;
import com.dalvebex.idcr.types.BufferType;
import com.dalvebex.idcr.types.ModelType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public abstract class ParallelScanner {
    protected static final int DEFAULT_AWAIT_TASK_TIME = 1000;
    protected static final int DEFAULT_WORKER_SIZE = 4;

    public static final String[] DEFAULT_ALLOWED_EXTENSIONS = {"onnx", "xml", "ort"};

    private static ReentrantLock releaseLock = new ReentrantLock();

    /**
     * Holds every engine created; the loader thread and release both use it under its own monitor.
     * release frees from this list, not the queue, so engines held by tasks are freed as well.
     */
    protected List<LoadResult> loadedModels;
    /**
     * Holds only the engines not in use: a task takes one and puts it back, so the queue shrinks
     * while tasks run.
     */
    protected LinkedBlockingQueue<LoadResult> modelQueue;
    protected ExecutorService workerExecutorService;
    protected Config config;

    protected ParallelScanner(Config config) throws UnavailableException, NotInitializedException {
        if(config == null) {
            throw new IllegalArgumentException("Empty configuration");
        }
        this.config = config;
        initModels();
    }

    protected void initModels() throws UnavailableException, NotInitializedException {
        loadedModels = new ArrayList<>();
        modelQueue = new LinkedBlockingQueue<>();
        // A workerCnt of zero or less falls back to 4; e.g. 6 gives six threads and, once
        // background loading ends, up to six engines.
        int workerCnt = DEFAULT_WORKER_SIZE;
        if (config.workerCnt > 0) {
            workerCnt = config.workerCnt;
        }
        workerExecutorService = Executors.newFixedThreadPool(workerCnt);

        if(config.assetMap != null && config.assetMap.size() > 0) {
            // An exception from this first load leaves the constructor, unlike the background
            // loads below, whose errors are dropped.
            LoadResult lr = Engine.loadModels(config.assetMap, config);
            modelQueue.add(lr);
            loadedModels.add(lr);
        } else {
            LoadResult lr = Engine.loadModels(config.assets, config);
            modelQueue.add(lr);
            loadedModels.add(lr);
        }

        // load the models for the remaining workers in the background
        final int remains = workerCnt - 1;
        if(remains > 0) {
            Thread remainTask = new Thread(new Runnable() {
                @Override
                public void run() {
                    // Stops early once release has shut the pool down.
                    for (int i=0; i<remains && !workerExecutorService.isShutdown(); i++) {
                        LoadResult lr = null;
                        try {
                            if(config.assetMap != null && config.assetMap.size() > 0) {
                                lr = Engine.loadModels(config.assetMap, config);
                            } else {
                                lr = Engine.loadModels(config.assets, config);
                            }
                            if(lr != null) {
                                // Shutdown is checked again under the lock release holds while
                                // freeing. An engine that finishes loading after shutdown is freed
                                // at once instead of joining a list release has already cleared.
                                synchronized (loadedModels) {
                                    if (workerExecutorService.isShutdown()) {
                                        Engine.releaseEngine(lr.getHandle(), lr.getScannerType());
                                        lr = null;
                                    } else {
                                        loadedModels.add(lr);
                                    }
                                }
                            }
                        } catch (UnavailableException | NotInitializedException e) {
                        }
                        // A failed load adds nothing, which leaves fewer engines than threads;
                        // tasks then wait longer in take().
                        if(lr != null) {
                            modelQueue.add(lr);
                        }
                    }
                }
            });
            // Daemon, so the loader does not keep the JVM alive.
            remainTask.setDaemon(true);
            remainTask.start();
        }
    }

    /**
     * Gives the task the current config and the shared queue before submitting it to the pool.
     */
    protected  <T extends ScanResult, V extends ScanTask<T>> Future<T> sumbit(final V task) {
        task.setConfig(config);
        task.setModelQueue(modelQueue);
        return workerExecutorService.submit(task);
    }

    /**
     * The background loader reads this field on each load, so a change can reach engines it has
     * not loaded yet.
     */
    public void setConfig(Config config) {
        this.config = config;
    }

    public void release() {
        try {
            // releaseLock is static and shared by all instances. A call that finds it held
            // elsewhere waits for it.
            releaseLock.lock();
            workerExecutorService.shutdown();
            try {
                // Gives running tasks up to 1000 ms, then interrupts them; an interrupt does not stop a
                // native engine call, so the engines are released only once the tasks have ended.
                if (!workerExecutorService.awaitTermination(DEFAULT_AWAIT_TASK_TIME, TimeUnit.MILLISECONDS)) {
                    workerExecutorService.shutdownNow();
                    workerExecutorService.awaitTermination(Long.MAX_VALUE, TimeUnit.MILLISECONDS);
                }
            } catch (InterruptedException ie) {
                workerExecutorService.shutdownNow();
            }
            // The queue is cleared first, then every engine in loadedModels is freed, including
            // ones tasks were still holding.
            modelQueue.clear();
            synchronized (loadedModels) {
                for (int i = 0; i < loadedModels.size(); i++) {
                    LoadResult lr = loadedModels.get(i);
                    if (lr != null) {
                        Engine.releaseEngine(lr.getHandle(), lr.getScannerType());
                    }
                }
                loadedModels.clear();
            }
        } finally {
            if(releaseLock.isHeldByCurrentThread()){
                releaseLock.unlock();
            }
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Shuts the pool down without waiting; after release has run, loadedModels is empty and
        // nothing is freed again.
        if (workerExecutorService != null) {
            workerExecutorService.shutdownNow();
        }

        if (loadedModels != null) {
            for (LoadResult lr : loadedModels) {
                Engine.releaseEngine(lr.getHandle(), lr.getScannerType());
            }
            loadedModels.clear();
        }
        modelQueue.clear();
        super.finalize();
    }

    public static class Config extends EngineConfig {

        /**
         * These names are matched as substrings of each lowercased file path by setAssets to pick
         * each model type.
         */
        public String RD_NAME = "id_roi_detector";
        public String TD_NAME = "id_text_detector";
        public String TR_NAME = "id_recognizer";
        public String FD_NAME = "haarcascade_frontalface_alt2";

        public int workerCnt = DEFAULT_WORKER_SIZE;
        public HashMap<ModelType, byte[]> assetMap = null;
        public String[] assets = null;

        public boolean saveImage = true;
        public BufferType resultImageBufferType = BufferType.JPG;

        public byte[] imageBuffer = null;
        public int imageWidth = 0;
        public int imageHeight = 0;
        public BufferType imageBufferType = BufferType.JPG;

        /**
         * The map keeps one entry per type, so a second file matching the same name replaces the
         * first. E.g. RD, TD and TR found with no FD gives three entries, so the map is dropped
         * and assets receives every found path, including non-matching ones.
         */
        public void setAssets(String assetDir, String[] allowedExtensions) {
            String[] files = EngineUtil.findFiles(assetDir, allowedExtensions);
            assetMap = new HashMap<>();

            String name = null;
            for (String file : files) {
                // Only the path is lowercased; the name fields are compared as they stand, so a
                // name containing capitals never matches.
                name = file.toLowerCase();
                if (new File(file).isFile()) {
                    // Matching is a substring test on the lowercased path, checked in RD, TD, TR,
                    // FD order. A file matching none of them is skipped.
                    if (name.contains(RD_NAME)) {
                        assetMap.put(ModelType.RD, EngineUtil.readFileBinary(file));
                    } else if (name.contains(TD_NAME)) {
                        assetMap.put(ModelType.TD, EngineUtil.readFileBinary(file));
                    } else if (name.contains(TR_NAME)) {
                        assetMap.put(ModelType.TR, EngineUtil.readFileBinary(file));
                    } else if (name.contains(FD_NAME)) {
                        assetMap.put(ModelType.FD, EngineUtil.readFileBinary(file));
                    } else {
                        continue;
                    }
                }
            }

            // fall back to file paths unless all four models were found
            if (assetMap.size() != 4) {
                assetMap.clear();
                assetMap = null;
                assets = files;
            }
        }
    }
}
