/*
 * Declares the contract for a camera-based scanner: lifecycle calls to start, pause, resume, stop
 * and finish a scan, flash and auto-focus controls, state queries, result encoding and validation,
 * and a listener that receives results.
 */
package com.solrelia.smartmedic;

public interface SmartMedicScanner {

    String EXTRA_SCAN_RESULT = "";
    /**
     * The two scan-state codes declared here are 0 for idle and 1 for running.
     */
    int SCAN_STATE_IDLE = 0;
    String EXTRA_SCAN_PATH = "";
    int SCAN_STATE_RUNNING = 1;
    String EXTRA_SCAN_COUNT = "";
    String EXTRA_PACKAGE_NAME = "";
    String SCAN_LOG_TAG = "";

    void setScanListener(final OnScanListener scanListener);

    void setAutoFocus(boolean autoFocus);

    void releaseCamera();

    void startScan();

    void resumeScan();

    void pauseScan();

    void stopScan();

    void finishScan();

    void setFlashOn(boolean flashOn);

    void resetScan();

    boolean isInitialized();

    boolean isAutoFocus();

    boolean isCameraReady();

    boolean isScanning();

    boolean isPaused();

    boolean isFlashOn();

    String encodeResult(final String str);

    String decodeResult(final String str);

    String getScanStatus(boolean isTTS);

    String getScanStatusWithCodes(boolean isTTS, String[] codes);

    String getScanResult();

    OnScanListener getScanListener();

    boolean isValidScanData(String scanData);

    boolean isValidCode(String res);

    void setScanResultCode(final String resultCode);
}
