/*
 * Scans ID card images with per-id engines kept in the parent Scanner's map, loading an engine the
 * first time an id is used. A scan marks the id's LoadResult as running, so a second concurrent
 * scan of the same id fails fast. It then takes a write lock that serializes scans across all ids
 * of this object. It runs region detection and, when a card is found or the guide rect image is
 * used, the full card scan, then reads result images from the engine. Capture-mode calls use a
 * separate lock and apply only to CAPTURE engines.
 */
package com.dalvebex.idcr;

import com.dalvebex.idcr.data.ExtraOptions;
import com.dalvebex.idcr.data.FrameConfig;
import com.dalvebex.idcr.data.Image;
import com.dalvebex.idcr.data.ScanConfig;
import com.dalvebex.idcr.exception.AlreadyInUseException;
import com.dalvebex.idcr.exception.NotInitializedException;
import com.dalvebex.idcr.exception.UnavailableException;
import com.dalvebex.idcr.result.IDCRScanResult;
import com.dalvebex.idcr.result.LoadResult;
import com.dalvebex.idcr.types.BufferType;
import com.dalvebex.idcr.types.ModelType;
import com.dalvebex.idcr.types.ScannerType;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class IDCRScanner extends Scanner {
    /**
     * Only the write lock is ever taken, so the read-write lock acts as a plain exclusive lock
     * around scanBuffer.
     */
    private final ReadWriteLock rwLock = new ReentrantReadWriteLock();
    private final Lock wLock = rwLock.writeLock();
    /**
     * Guards the two capture-mode engine calls. It is independent of wLock, so capture commands
     * can reach an engine while a scan holds wLock.
     */
    private final ReentrantLock captureLock = new ReentrantLock();

    /**
     * Construct IDCRScanner with asset directory
     * @param assetDir
     */
    public IDCRScanner(String assetDir) {
        super(assetDir);
    }

    /**
     * Construct IDCRScanner with model byte array map and configuration
     * @param assetMap
     * @param config
     */
    public IDCRScanner(HashMap<ModelType, byte[]> assetMap, Config config) {
        super(assetMap, config);
    }

    /**
     * Construct IDCRScanner with asset file path list and configuration
     * @param assets
     * @param config
     */
    public IDCRScanner(String[] assets, Config config) {
        super(assets, config);
    }

    /**
     * Overwrites the caller's scanConfig in place: the file's bytes replace any earlier image,
     * with width and height zero and JPG type.
     */
    @Override
    public IDCRScanResult scanFile(String id, String filePath, ScanConfig scanConfig) throws UnavailableException, NotInitializedException, AlreadyInUseException, IOException {
        byte[] buffer = EngineUtil.readFileBinary(filePath);
        scanConfig.imageBuffer = buffer;
        scanConfig.width = 0;
        scanConfig.height = 0;
        scanConfig.bufferType = BufferType.JPG;

        return scanBuffer(id, scanConfig);
    }

    /**
     * Executes ID card scan task.
     * @param id
     * @param scanConfig
     * @return IDCRScanResult
     * @throws UnavailableException
     * @throws NotInitializedException
     * @throws AlreadyInUseException if the id is already in use.
     */
    @Override
    public IDCRScanResult scanBuffer(final String id, ScanConfig scanConfig) throws UnavailableException, NotInitializedException, AlreadyInUseException {
        // getScanner loads an engine for an unknown id, so the first scan of an id pays the model
        // load cost and can throw NotInitializedException.
        LoadResult lr = getScanner(id);
        // The running flag is checked and set under lr's monitor, so two threads with the same id
        // cannot both pass. The second gets AlreadyInUseException instead of waiting on wLock.
        synchronized (lr) {
            if(lr.isRunning()) {
                throw new AlreadyInUseException("The id is already in use: " + id);
            }
            lr.setRunningState(true);
        }

        // The finally block clears the running flag and unlocks on every exit, including an engine
        // error thrown mid-scan.
        wLock.lock();
        try {

            long handle = lr.getHandle();
            scanConfig.handle = handle;
            scanConfig.scannerType = lr.getScannerType();

            IDCRScanResult idcrScanResult = Engine.detectRoiFrame(scanConfig);
            // The full image is read right after detection, so it is present even when no card is
            // found and the full scan is skipped.
            idcrScanResult.setFullImage(getResultImage(id, ResultImageType.FULL, config.imageBufferType, 95, null));
            // useGuideRectImage lets the full scan run even without a detected card.
            if (idcrScanResult.isCardDetected() || idcrScanResult.useGuideRectImage()) {
                long decodeTime = idcrScanResult.getDecodeTime();
                idcrScanResult = Engine.scanIDCRFrame(scanConfig);
                // Read again because scanIDCRFrame returns a new result object that replaces the
                // detection result.
                idcrScanResult.setFullImage(getResultImage(id, ResultImageType.FULL, config.imageBufferType, 95, null));
                idcrScanResult.setDecodeTime(decodeTime);
                // These images are read at quality 95 in config.imageBufferType. Only the two FD
                // images below use fixed JPG settings.
                if (config.saveImage) {
                    idcrScanResult.setCropImage(getResultImage(id, ResultImageType.CROP, config.imageBufferType, 95, null));
                    idcrScanResult.setCropMaskedImage(getResultImage(id, ResultImageType.CROP_MASK, config.imageBufferType, 95, null));
                    idcrScanResult.setFaceImage(getResultImage(id, ResultImageType.FACE, config.imageBufferType, 95, null));
                    idcrScanResult.setFace400Image(getResultImage(id, ResultImageType.FACE_400, config.imageBufferType, 95, null));
                    idcrScanResult.setFullMaskedImage(getResultImage(id, ResultImageType.FULL_MASK, config.imageBufferType, 95, null));
                    if (scanConfig.extraOptionsList != null && scanConfig.extraOptionsList.size() > 0) {
                        for (int i = 0; i < scanConfig.extraOptionsList.size(); i++) {
                            ExtraOptions options = scanConfig.extraOptionsList.get(i);
                            // Each extra option gets its own EXTRA request, and a null image is
                            // skipped rather than stored.
                            Image image = getResultImage(id, ResultImageType.EXTRA, config.imageBufferType, 95, options);
                            if (image != null) {
                                idcrScanResult.putExtraImage(options.name, image);
                            }
                        }
                    }
                    idcrScanResult.setFdWebImage(getFDImageForWeb(id));
                    idcrScanResult.setFdAppImage(getFDImageForApp(id));
                }
            }

            // Every result image is read before this reset. A single-frame scan always reaches it
            // because scanSingleFrame forces continuous off.
            if (scanConfig.continuous == false) {
                Engine.resetEngine(scanConfig.handle, scanConfig.scannerType);
            }

            // releaseScanner removes the id from engines, so the next scan with this id loads a
            // new engine. The finally block still clears the flag on the old LoadResult.
            if (scanConfig.releaseIfDone) {
                releaseScanner(id);
            }

            return idcrScanResult;
        } finally {
            synchronized (lr) {
                lr.setRunningState(false);
            }
            wLock.unlock();
        }
    }

    public boolean setAutoCaptureMode(String id, boolean enable) throws UnavailableException, NotInitializedException {
        LoadResult lr = getScanner(id);
        // A non-capture engine returns false without any engine call; true only means the command
        // was sent.
        if(lr.getScannerType() != ScannerType.CAPTURE) {
            return false;
        }
        captureLock.lock();
        try {
            Engine.setAutoCaptureMode(lr.getHandle(), enable);
        } finally {
            if(captureLock.isHeldByCurrentThread()) {
                captureLock.unlock();
            }
        }
        return true;
    }

    public boolean requestManualCapture(String id) throws UnavailableException, NotInitializedException {
        LoadResult lr = getScanner(id);
        if(lr.getScannerType() != ScannerType.CAPTURE) {
            return false;
        }
        captureLock.lock();
        try {
            Engine.requestManualCapture(lr.getHandle());
        } finally {
            captureLock.unlock();
        }
        return true;
    }

    public enum ResultImageType {
        CROP(0),
        CROP_MASK(1),
        FULL(2),
        FACE(5),
        FACE_400(6),
        FULL_MASK(7),
        CARD_ROI(16),
        EXTRA(255);

        private int value;
        ResultImageType(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        /**
         * Maps a numeric code back to its constant by a linear search, and throws
         * IllegalArgumentException for a code no constant has, e.g. 3 or 4.
         */
        public static ResultImageType valueOf(int type) {
            for(ResultImageType e: ResultImageType.values()) {
                if(e.value() == type) {
                    return e;
                }
            }
            throw new IllegalArgumentException();
        }
    }

    /**
     * synchronized covers only this overload, on this object; the buffer overload and scanBuffer
     * never take this monitor.
     */
    public synchronized IDCRScanResult scanSingleFrame(String id, String filePath, ScanConfig scanConfig) throws UnavailableException, NotInitializedException, AlreadyInUseException, IOException {
        byte[] buffer = EngineUtil.readFileBinary(filePath);
        scanConfig.set(buffer, 0, 0, BufferType.JPG, false, false);
        return scanSingleFrame(id, scanConfig);
    }

    public IDCRScanResult scanSingleFrame(String id, ScanConfig scanConfig) throws UnavailableException, NotInitializedException, AlreadyInUseException {
        // Forcing continuous off makes scanBuffer reset the engine after this one frame.
        scanConfig.continuous = false;
        return scanBuffer(id, scanConfig);
    }

    public Image getResultImage(String id, ResultImageType resultImageType, BufferType bufferFormat, int quality, ExtraOptions extraOptions) throws UnavailableException, NotInitializedException {
        LoadResult lr = getScanner(id);
        long handle = lr.getHandle();
        // Because scanBuffer passes config.imageBufferType here, setting it to NV21 or NV12 makes
        // every scan throw once detection has run.
        if(bufferFormat == BufferType.NV21 || bufferFormat == BufferType.NV12) {
            throw new InvalidParameterException("Not supported type");
        }
        return Engine.getIDCRResultImage(handle, resultImageType, bufferFormat, quality, extraOptions);
    }

    public boolean writeResultImage(String id, ResultImageType resultImageType, String dstPath) throws UnavailableException, IOException, NotInitializedException {
        LoadResult lr = getScanner(id);
        return Engine.writeResultImage(lr.getHandle(), resultImageType, dstPath);
    }

    public void setFrameConfig(String id, FrameConfig frameConfig) throws UnavailableException, NotInitializedException {
        LoadResult lr = getScanner(id);
        Engine.setFrameConfig(lr.getHandle(), frameConfig);
    }

    /**
     * Static, so it needs no loaded engine or id.
     */
    public static byte[] reverseImageChannelOrder(byte[] buffer, int width, int height, BufferType bufferType) throws UnavailableException {
        return Engine.reverseImageChannelOrder(buffer, width, height, bufferType);
    }

    /**
     * ID card detected image(ROI) for website (by JPEG)
     */
    public Image getFDImageForWeb(String id) throws UnavailableException, NotInitializedException {
        // The web image is the CARD_ROI crop as JPG at quality 100, identical to
        // getFDImageForCrop.
        return getFDImageForCrop(id);
    }

    /**
     * ID card detected image(ROI) in original image for cropping (by JPEG)
     */
    public Image getFDImageForCrop(String id) throws UnavailableException, NotInitializedException {
        return getResultImage(id, ResultImageType.CARD_ROI, BufferType.JPG, 100, null);
    }

    /**
     * Whole image for application (by JPEG)
     */
    public Image getFDImageForApp(String id) throws UnavailableException, NotInitializedException {
        // The app image is the full image as JPG at quality 90, while scanBuffer's setFullImage
        // uses quality 95 in config.imageBufferType.
        return getFDImageForFull(id);
    }

    /**
     * Whole image (by JPEG)
     */
    public Image getFDImageForFull(String id) throws UnavailableException, NotInitializedException {
        return getResultImage(id, ResultImageType.FULL, BufferType.JPG, 90, null);
    }
}
