/*
 * A rectangle stored as two mutable corner points in float coordinates. Its fields are public, so
 * callers can move either corner after construction.
 */
package com.dalvebex.idcr.data;

/**
 * A rectangle given by its left-top and right-bottom corners.
 */
public class Rect {
    public Point lt;
    public Point rb;

    public Rect(float left, float top, float right, float bottom) {
        lt = new Point(left, top);
        rb = new Point(right, bottom);
    }

    public static class Point {
        public float x;
        public float y;

        public Point(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }
}
