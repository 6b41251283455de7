package com.dalvebex.idcr.data;

/**
 * Per-frame settings: orientation (quarter turns), guide rectangle and detection counts.
 */
public class FrameConfig {
    public int orientation = 0;
    public int distanceLimit = 0;
    public Rect guideRect = null;
    public int checkFocusCnt = 0;
    public int verificationCnt = 1;
    public int maxAccumulationCnt = 1;
    public int minimalScanMode = 0;
}
