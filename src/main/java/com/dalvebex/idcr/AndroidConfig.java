package com.dalvebex.idcr;

import android.graphics.Color;

import com.dalvebex.idcr.data.Rect;
import com.dalvebex.idcr.types.BufferType;
import com.dalvebex.idcr.types.EdgeType;
import com.dalvebex.idcr.types.ModelType;
import com.dalvebex.idcr.types.ScannerType;

import java.util.HashMap;

/**
 * Settings of the Android reader: camera, guide box, timeouts, quality thresholds and the result
 * images wanted. Result images come back as raw BGRA pixels, which the reader turns into bitmaps.
 */
public class AndroidConfig extends Scanner.Config {
    // ----- engine
    public String id = "vRecognizer";
    public ScannerType scannerType = ScannerType.ID;
    public EdgeType captureType = EdgeType.CARD;
    public boolean isCaptureAutoMode = true;
    public HashMap<ModelType, byte[]> assetMap = null;

    // ----- camera
    public int cameraIdx = 0;
    public int cameraPreviewWidth = 1280;
    public int cameraPreviewHeight = 720;
    public int cameraPictureWidth = 1920;
    public int cameraPictureHeight = 1080;
    public int displayPreviewWidth = 0;
    public int displayPreviewHeight = 0;
    /** Quarter turns of the screen: 0 landscape, 1 portrait, 2 reverse landscape. */
    public int orientation = 1;
    public boolean enableFullScreen = false;

    // ----- guide box, in preview pixels
    public int guide_x = 0;
    public int guide_y = 0;
    public int guide_w = 0;
    public int guide_h = 0;
    public Rect guideRect = null;
    public int guide_rect_distance_limit = 0;
    public boolean disableDefaultRectView = false;
    public int guideColor = Color.WHITE;
    public int guideBackgroundColorDefault = 0xBBFFFFFF;
    public int guideBackgroundColorDetect = 0xBB000000;

    // ----- timeouts, in seconds
    public boolean timeoutDisabled = false;
    public int detectTimeout = 30;
    public int recogTimeout = 60;
    public boolean disableTimeoutImage = false;

    // ----- quality thresholds
    public boolean thresholdPreset = false;
    public boolean bypassThresholdInfo = false;
    public float specularRatioThreshold = 0.015f;
    public float colorScoreThreshold = 0.38f;
    public float faceScoreThreshold = 0.915f;
    public float fakeDetectionThreshold = 0.5f;
    public boolean checkPhotoFeature = false;
    public int idVerificationCnt = 1;
    public int maxAccumulationCnt = 1;

    // ----- result images
    public int saveValidCroppedFrameCnt = 0;
    public boolean reqCropMarginImage = false;
    public boolean reqFullMaskImage = false;
    public int cropWidth = 0;
    public int cropHeight = 0;
    public float extendRatio = 0f;
    public boolean applyMask = true;

    {
        imageBufferType = BufferType.BGRA;
    }

    /** Sets the guide box (preview pixels) and its rectangle. */
    public void setGuideLine(int x, int y, int w, int h) {
        guide_x = x;
        guide_y = y;
        guide_w = w;
        guide_h = h;
        guideRect = new Rect(x, y, x + w, y + h);
    }
}
