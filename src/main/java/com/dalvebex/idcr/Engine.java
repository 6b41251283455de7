/*
 * Wraps IDCRNative calls in static methods that work on a long handle. loadModels takes or reads
 * the model bytes, loads them with the config's license key and returns the handle in a
 * LoadResult. The scan, image, frame and info calls then take that handle. The image, frame,
 * capture and info calls first ask IDCRNative.isLoaded and throw UnavailableException if it is not
 * loaded, and a null scan result becomes the same exception. resetEngine and releaseEngine pass
 * the handle on without that check.
 */
package com.dalvebex.idcr;

import com.dalvebex.idcr.IDCRScanner.ResultImageType;
import com.dalvebex.idcr.data.EngineConfig;
import com.dalvebex.idcr.data.ExtraOptions;
import com.dalvebex.idcr.data.FrameConfig;
import com.dalvebex.idcr.data.Image;
import com.dalvebex.idcr.data.ScanConfig;
import com.dalvebex.idcr.exception.NotInitializedException;
import com.dalvebex.idcr.exception.UnavailableException;
import com.dalvebex.idcr.result.IDCRScanResult;
import com.dalvebex.idcr.result.LoadResult;
import com.dalvebex.idcr.result.ResultCode;
import com.dalvebex.idcr.types.BufferType;
import com.dalvebex.idcr.types.ModelType;
import com.dalvebex.idcr.types.ScannerType;

import java.io.IOException;
import java.util.HashMap;

/**
 * Java facade of the native recognition engine (IDCRNative). Each engine is a handle; a call on a
 * handle that is not loaded fails with UnavailableException.
 */
public class Engine {

    public static LoadResult loadModels(HashMap<ModelType, byte[]> assetMap, EngineConfig config) throws UnavailableException, NotInitializedException {
        if (config == null) {
            throw new NotInitializedException("Empty configuration");
        }
        // Only an AndroidConfig carries a scanner type; any other config loads as ScannerType.ID.
        ScannerType scannerType = config instanceof AndroidConfig ? ((AndroidConfig) config).scannerType : ScannerType.ID;
        // A one-element array lets the native load write the new handle back; it stays 0 if
        // nothing is written.
        long[] handle = new long[1];
        int code = IDCRNative.load(assetMap, config.licenseKey, scannerType.value(), handle);
        // A failing native code is returned inside the result, not thrown, so callers must read
        // the code before using the handle.
        return new LoadResult(ResultCode.valueOf(code), handle[0], scannerType);
    }

    /** Reads the model files named like ParallelScanner.Config's model names, then loads them. */
    public static LoadResult loadModels(String[] assets, EngineConfig config) throws UnavailableException, NotInitializedException {
        // Made only to read the model-name constants.
        ParallelScanner.Config names = new ParallelScanner.Config();
        HashMap<ModelType, byte[]> assetMap = new HashMap<>();
        // A null array is treated as empty, and the load still runs with an empty map.
        for (String path : assets == null ? new String[0] : assets) {
            String name = path.toLowerCase();
            // The path is lowercased, and the first name it contains wins, in the order RD, TD,
            // TR, FD. A path holding both the RD and TD names maps to RD, and one holding none is
            // skipped.
            ModelType type = name.contains(names.RD_NAME) ? ModelType.RD : name.contains(names.TD_NAME) ? ModelType.TD
                    : name.contains(names.TR_NAME) ? ModelType.TR : name.contains(names.FD_NAME) ? ModelType.FD : null;
            byte[] data = EngineUtil.readFileBinary(path);
            // Unreadable files are dropped without error, and a later path of the same type
            // replaces an earlier one.
            if (type != null && data != null) {
                assetMap.put(type, data);
            }
        }
        return loadModels(assetMap, config);
    }

    public static void resetEngine(long handle, ScannerType scannerType) {
        IDCRNative.reset(handle);
    }

    public static void releaseEngine(long handle, ScannerType scannerType) {
        IDCRNative.release(handle);
    }

    public static IDCRScanResult detectRoiFrame(ScanConfig scanConfig) throws UnavailableException {
        // Differs from scanIDCRFrame only in the last flag. The buffer type goes over as its enum
        // ordinal, so reordering BufferType changes what the native side receives.
        return check(IDCRNative.scan(scanConfig.handle, scanConfig.imageBuffer, scanConfig.width, scanConfig.height,
                scanConfig.bufferType.ordinal(), false));
    }

    public static IDCRScanResult scanIDCRFrame(ScanConfig scanConfig) throws UnavailableException {
        return check(IDCRNative.scan(scanConfig.handle, scanConfig.imageBuffer, scanConfig.width, scanConfig.height,
                scanConfig.bufferType.ordinal(), true));
    }

    public static Image getIDCRResultImage(long handle, ResultImageType type, BufferType bufferType, int quality, ExtraOptions extraOptions) throws UnavailableException {
        check(handle);
        int[] size = new int[2];
        // The two-element array receives the image's width and height from the native call.
        byte[] buffer = IDCRNative.resultImage(handle, type.value(), extraOptions == null ? null : extraOptions.name,
                bufferType.ordinal(), quality, size);
        return buffer == null ? null : new Image(buffer, size[0], size[1], bufferType);
    }

    public static boolean writeResultImage(long handle, ResultImageType type, String dstPath) throws UnavailableException, IOException {
        // Encodes as JPEG at quality 95, and returns false when no image is available.
        Image image = getIDCRResultImage(handle, type, BufferType.JPG, 95, null);
        return image != null && EngineUtil.writeFileBinary(dstPath, image.getBuffer());
    }

    public static boolean writeBufferImage(byte[] buffer, int width, int height, BufferType bufferType, String dstPath) throws UnavailableException, IOException {
        // Needs no handle, so no loaded check is made.
        return EngineUtil.writeFileBinary(dstPath, IDCRNative.encode(buffer, width, height, bufferType.ordinal(), 95));
    }

    public static void setFrameConfig(long handle, FrameConfig frameConfig) throws UnavailableException {
        check(handle);
        IDCRNative.setFrame(handle, frameConfig.orientation, frameConfig.minimalScanMode);
    }

    public static void setAutoCaptureMode(long handle, boolean enable) throws UnavailableException {
        check(handle);
    }

    public static void requestManualCapture(long handle) throws UnavailableException {
        check(handle);
    }

    /** BGRA <-> RGBA: swaps the first and third byte of every pixel. */
    public static byte[] reverseImageChannelOrder(byte[] buffer, int width, int height, BufferType bufferType) throws UnavailableException {
        // Only BGRA buffers with at least width × height × 4 bytes are accepted; for example, 640
        // × 480 needs 1,228,800 bytes.
        if (bufferType != BufferType.BGRA || buffer == null || buffer.length < width * height * 4) {
            throw new UnavailableException("Not supported buffer");
        }
        return IDCRNative.swapChannels(buffer, width * height);
    }

    public static String getEngineVersion() throws UnavailableException {
        return IDCRNative.version();
    }

    public static String getEngineInfo(long handle) throws UnavailableException {
        check(handle);
        // Returns the same text as getEngineVersion, after the loaded check.
        return IDCRNative.version();
    }

    public static String getEngineLicense(long handle) throws UnavailableException {
        check(handle);
        return IDCRNative.license(handle);
    }

    private static void check(long handle) throws UnavailableException {
        if (!IDCRNative.isLoaded(handle)) {
            throw new UnavailableException("Engine not loaded: " + handle);
        }
    }

    /**
     * A null scan result is the only failure seen here and is raised as UnavailableException.
     */
    private static IDCRScanResult check(IDCRScanResult result) throws UnavailableException {
        if (result == null) {
            throw new UnavailableException("Engine not loaded");
        }
        return result;
    }
}
