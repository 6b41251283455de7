package com.dalvebex.idcr.types;

/**
 * Image buffer formats the engine takes and gives: encoded (JPG, PNG) or raw pixels.
 */
public enum BufferType {
    JPG,
    PNG,
    NV21,
    NV12,
    BGRA
}
