package com.dalvebex.idcr.data;

import com.dalvebex.idcr.types.BufferType;
import com.dalvebex.idcr.types.EdgeType;
import com.dalvebex.idcr.types.ScannerType;

import java.util.ArrayList;
import java.util.List;

/**
 * One scan request: the engine handle, the image buffer and how to treat it.
 */
public class ScanConfig {
    public long handle;
    public ScannerType scannerType;
    public byte[] imageBuffer;
    public int width;
    public int height;
    public BufferType bufferType = BufferType.JPG;
    /** Keep engine state across frames. */
    public boolean continuous;
    /** Release the engine once the scan is done. */
    public boolean releaseIfDone;
    public EdgeType edgeType = EdgeType.CARD;
    public List<ExtraOptions> extraOptionsList;

    public void set(byte[] imageBuffer, int width, int height, BufferType bufferType, boolean continuous, boolean releaseIfDone) {
        this.imageBuffer = imageBuffer;
        this.width = width;
        this.height = height;
        this.bufferType = bufferType;
        this.continuous = continuous;
        this.releaseIfDone = releaseIfDone;
    }

    /** Adds an extra image request once; the same option asked again is kept only once. */
    public void addExtraOption(String option) {
        if (extraOptionsList == null) {
            extraOptionsList = new ArrayList<>();
        }
        for (ExtraOptions o : extraOptionsList) {
            if (o.option.equals(option)) {
                return;
            }
        }
        extraOptionsList.add(new ExtraOptions(option));
    }

    public void setEdgeType(EdgeType edgeType) {
        this.edgeType = edgeType;
    }
}
