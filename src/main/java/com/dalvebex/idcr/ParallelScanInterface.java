package com.dalvebex.idcr;

import com.dalvebex.idcr.result.ScanResult;
import com.dalvebex.idcr.types.BufferType;

/**
 * Scans through a pool of engines; a timeout of 0 waits for the result.
 */
public interface ParallelScanInterface<T extends ScanResult> {
    T scanFile(String filePath, long timeout);

    T scanBuffer(byte[] imageBuffer, int width, int height, BufferType bufferType, long timeout);
}
