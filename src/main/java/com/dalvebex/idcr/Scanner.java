package com.dalvebex.idcr;

import com.dalvebex.idcr.data.EngineConfig;
import com.dalvebex.idcr.data.Image;
import com.dalvebex.idcr.data.ScanConfig;
import com.dalvebex.idcr.exception.AlreadyInUseException;
import com.dalvebex.idcr.exception.NotInitializedException;
import com.dalvebex.idcr.exception.UnavailableException;
import com.dalvebex.idcr.result.LoadResult;
import com.dalvebex.idcr.result.ResultCode;
import com.dalvebex.idcr.result.ScanResult;
import com.dalvebex.idcr.types.BufferType;
import com.dalvebex.idcr.types.ModelType;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Maps caller-chosen ids to loaded engines. Each distinct id loads its own copy of the models.
 */
public abstract class Scanner {

    public static final String[] DEFAULT_ALLOWED_EXTENSIONS = {"onnx", "xml", "ort"};

    protected Map<String, LoadResult> engines;
    protected String assetDir;
    protected String[] assets;
    protected Config config;
    protected HashMap<ModelType, byte[]> assetMap;

    /**
     * Builds a default Config. Constructors that take a config overwrite it afterwards.
     */
    protected void init() {
        engines = new HashMap<>();
        config = new Config();
    }

    /**
     * Construct abstract Scanner with asset directory
     * @param assetDir
     */
    protected Scanner(String assetDir) {
        init();
        this.assetDir = assetDir;
        // Asset paths are resolved once, here, and reused for every later load.
        this.assets = EngineUtil.findFiles(this.assetDir, DEFAULT_ALLOWED_EXTENSIONS);
    }

    /**
     * Construct abstract Scanner with asset directory and configuration
     * @param assetDir
     * @param config
     */
    protected Scanner(String assetDir, Config config) {
        this(assetDir);
        this.config = config;
    }

    /**
     * Construct abstract Scanner with asset file path list and configuration
     * @param assets
     * @param config
     */
    protected Scanner(String[] assets, Config config) {
        init();
        this.assets = assets;
        this.config = config;
    }

    /**
     * Construct abstract Scanner with model byte array map and configuration
     * @param assetMap
     * @param config
     */
    protected Scanner(HashMap<ModelType, byte[]> assetMap, Config config) {
        init();
        this.assetMap = assetMap;
        this.config = config;
    }

    /**
     * Override scanner configuration.
     * @param config
     * @see Config
     */
    public void setConfig(Config config) {
        this.config = config;
    }

    public Config getConfig() {
        return this.config;
    }

    /**
     * Returns an engine handle associated with the given id. If the engine is not loaded, all asset files configured on construction will be loaded.
     * @param id
     * @return LoadResult
     * @throws UnavailableException
     * @throws NotInitializedException
     * @see LoadResult
     */
    public LoadResult getScanner(final String id) throws UnavailableException, NotInitializedException {
        // An id that already has an engine returns it without loading again.
        if (engines.containsKey(id)) {
            return engines.get(id);
        }

        LoadResult lr;
        // assetMap, when set, takes precedence over the asset path list.
        if (assetMap != null) {
            lr = Engine.loadModels(assetMap, config);
        } else {
            lr = Engine.loadModels(assets, config);
        }
        // Each known error code becomes NotInitializedException. Only an OK result is stored. Any
        // other code is returned uncached, so the next call for the id loads again.
        if (lr == null) {
            throw new NotInitializedException("Failed to initialize engine");
        } else if (lr.getCode() == ResultCode.ERR_FAILED_WITH_UNKNOWN) {
            throw new NotInitializedException("Failed to initialize engine with unknown reason");
        } else if (lr.getCode() == ResultCode.ERR_NO_MODEL_FILES) {
            throw new NotInitializedException("Failed to load models");
        } else if (lr.getCode() == ResultCode.ERR_EXPIRED) {
            throw new NotInitializedException("License expired");
        } else if (lr.getCode() == ResultCode.ERR_LICENSED) {
            throw new NotInitializedException("License invalid package");
        } else if (lr.getCode() == ResultCode.ERR_LICENSE_CORVERAGE) {
            throw new NotInitializedException("License invalid coverage");
        } else if (lr.getCode() == ResultCode.OK) {
            engines.put(id, lr);
        }

        return lr;
    }

    /**
     * Reset the scanner engine related to the id.
     * @param id
     */
    public void resetScanner(final String id) {
        // An id with no engine is ignored.
        if (engines.containsKey(id)) {
            LoadResult lr = engines.get(id);
            Engine.resetEngine(lr.getHandle(), lr.getScannerType());
        }
    }

    /**
     * Release the scanner engine related to the id.
     * Use {@link #getScanner(String)} to reuse scanner
     * @param id
     */
    public void releaseScanner(final String id) {
        // Frees the native engine before dropping the id. An unknown id is ignored. A later
        // getScanner with the same id loads fresh models.
        if (engines.containsKey(id)) {
            LoadResult loadResult = engines.get(id);
            Engine.releaseEngine(loadResult.getHandle(), loadResult.getScannerType());
            engines.remove(id);
        }
    }

    /**
     * Releases all resources acquired for engines.
     */
    public void releaseAllScanners() {
        // Frees every engine and empties the map. After this, every id loads again on next use.
        for (LoadResult lr : engines.values()) {
            Engine.releaseEngine(lr.getHandle(), lr.getScannerType());
        }
        engines.clear();
    }

    /**
     * Write Image to local storage.
     * @param image
     * @param dstFileName
     * @return true if success.
     * @throws UnavailableException
     * @throws IOException
     */
    public static boolean writeImage(Image image, String dstFileName) throws UnavailableException, IOException {
        if (image == null) {
            return false;
        }
        BufferType bufferType = image.getType();
        // JPG and PNG buffers are already encoded and written as they are. Any write exception
        // returns false. Other types are raw pixels and are written by the engine using width and
        // height.
        if (bufferType == BufferType.JPG || bufferType == BufferType.PNG) {
            try {
                return EngineUtil.writeFileBinary(dstFileName, image.getBuffer());
            } catch (Exception e) {
                return false;
            }
        } else {
            return Engine.writeBufferImage(image.getBuffer(), image.getWidth(), image.getHeight(), bufferType, dstFileName);
        }
    }

    /**
     *
     * @return Engine Version by string
     * @throws UnavailableException
     */
    public static String getEngineVersion() throws UnavailableException {
        return Engine.getEngineVersion();
    }

    /**
     * @param id
     * @return Engine Information by string
     * @throws UnavailableException
     */
    public String getEngineInfo(final String id) throws UnavailableException {
        // Returns null for an id with no loaded engine. It does not load one.
        if (engines.containsKey(id)) {
            LoadResult lr = engines.get(id);
            return Engine.getEngineInfo(lr.getHandle());
        }
        return null;
    }

    /**
     * @param id
     * @return Engine License Information by string
     * @throws UnavailableException
     */
    public String getEngineLicense(final String id) throws UnavailableException {
        if (engines.containsKey(id)) {
            LoadResult lr = engines.get(id);
            return Engine.getEngineLicense(lr.getHandle());
        }
        return null;
    }

    @Override
    protected void finalize() throws Throwable {
        // Frees any engines still held when the scanner is collected.
        for (LoadResult lr : engines.values()) {
            Engine.releaseEngine(lr.getHandle(), lr.getScannerType());
        }
        engines.clear();
        engines = null;

        super.finalize();
    }

    public static class Config extends EngineConfig {
        public boolean saveImage = true;
        public BufferType imageBufferType = BufferType.JPG;
    }

    protected abstract ScanResult scanFile(String id, String filePath, ScanConfig scanConfig) throws UnavailableException, NotInitializedException, AlreadyInUseException, IOException;

    protected abstract ScanResult scanBuffer(String id, ScanConfig scanConfig) throws UnavailableException, NotInitializedException, AlreadyInUseException;

}
