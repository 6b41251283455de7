/*
 * Mutable per-cell drawing state for the pattern grid: position, scale, circle radius, alpha, line
 * end point and the animator that drives them.
 */
package com.quarira.transkey.pattern.zhanghai;

import android.animation.ValueAnimator;

public class CellState {
    public float alpha;
    public ValueAnimator animator;
    public float circleRadius;
    int column;
    float lineEndX;
    float lineEndY;
    float scale;
    int row;

    public CellState() {
        scale = 1F;
        circleRadius = Float.MIN_VALUE;
        alpha = Float.MIN_VALUE;
    }
}
