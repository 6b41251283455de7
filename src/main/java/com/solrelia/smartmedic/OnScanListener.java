package com.solrelia.smartmedic;

// Events of a scan, as the scanner reports them.
public interface OnScanListener {
    void onScanStart(String target, int count);

    void onScanProgress(String path, float progress);

    void onScanResult(String packageName, String result);

    void onScanStateChanged(boolean state);

    void onScanEnd(String target);
}
