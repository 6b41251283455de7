package com.dalvebex.reader.callback;

/**
 * What the scanning core reports to its view: the app's callbacks plus the overlay updates.
 */
public interface vRecognizerImplCallback extends vRecognizerCallback {
    /** The first preview frame arrived: lay the guide over the preview. */
    void setOverlayViewGuide();

    void changeGuideInfo(boolean scannerStarted, boolean cardDetected);
}
