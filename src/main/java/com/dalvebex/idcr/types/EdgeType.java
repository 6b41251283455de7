package com.dalvebex.idcr.types;

/**
 * Edge to find in capture mode: an ID card or an A4 page.
 */
public enum EdgeType {
    CARD,
    A4
}
