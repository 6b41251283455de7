package com.dalvebex.idcr.types;

/**
 * Model files of the engine: ROI detector, text detector, text recognizer, face detector.
 */
public enum ModelType {
    RD,
    TD,
    TR,
    FD
}
