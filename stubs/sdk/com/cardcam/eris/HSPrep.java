// Stand-in for the native document-scan engine (edge detection, perspective correction, focus
// measure), not rebuilt: the document is taken to fill the frame (corners at the image's corners,
// confidence 100), "perspective correction" crops to the corners' bounding box, rotation is a
// plain matrix turn and focus is the mean luma gradient around the given point.
package com.cardcam.eris;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;

public class HSPrep {
    public static void SetActivity(Activity activity) {
    }

    public static void SetExternalStorage(String path) {
    }

    public static String GetVersion() {
        return "HSPrep stand-in 1.0";
    }

    /** Corners (x,y ×4, clockwise from top-left) of the whole image; conf[0] = 100; returns 4. */
    public static int GetPerspectiveCorner(Bitmap bmp, int[] corners, int[] conf) {
        fill(corners, bmp.getWidth(), bmp.getHeight());
        if (conf != null && conf.length > 0) conf[0] = 100;
        return 4;
    }

    public static int PreviewPerspectiveDetect(byte[] yuv, int w, int h, int direction, int mode, int[] corners, float[] state) {
        fill(corners, w, h);
        if (state != null && state.length > 0) state[0] = 100;
        return 4;
    }

    /** 0 when the four corners span an area (clockwise or not), -1 when they are degenerate. */
    public static int GetCorrectCorner(int[] c) {
        long area = 0;
        for (int i = 0; i < 4; i++) {
            int j = (i + 1) % 4;
            area += (long) c[2 * i] * c[2 * j + 1] - (long) c[2 * j] * c[2 * i + 1];
        }
        return area == 0 ? -1 : 0;
    }

    public static Bitmap PerspectiveTransform(Bitmap bmp, int[] corners, int mode) {
        Rect r = bounds(bmp, corners);
        return Bitmap.createBitmap(bmp, r.left, r.top, r.width(), r.height());
    }

    /** A frame of the animation toward the crop: percent (0..100) of the way from the whole image. */
    public static Bitmap PerspectiveMatrixTransFillColor(Bitmap bmp, int[] corners, float percent, int mode, int r, int g) {
        Rect c = bounds(bmp, corners);
        float t = Math.max(0, Math.min(100, percent)) / 100f;
        int left = (int) (c.left * t), top = (int) (c.top * t);
        int right = (int) (bmp.getWidth() + (c.right - bmp.getWidth()) * t), bottom = (int) (bmp.getHeight() + (c.bottom - bmp.getHeight()) * t);
        return Bitmap.createBitmap(bmp, left, top, Math.max(1, right - left), Math.max(1, bottom - top));
    }

    public static Bitmap GetDegRotateBitmap(Bitmap bmp, int degree) {
        if (degree % 360 == 0) return bmp;
        Matrix m = new Matrix();
        m.postRotate(degree);
        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, true);
    }

    /** Mean absolute horizontal luma difference in a 64×64 window at (cx, cy) of an NV21 frame. */
    public static int GetFocusValueYuv420(byte[] yuv, int w, int h, int cx, int cy, int mode) {
        int x0 = Math.max(0, cx - 32), x1 = Math.min(w - 1, cx + 32), y0 = Math.max(0, cy - 32), y1 = Math.min(h, cy + 32);
        long sum = 0, n = 0;
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                sum += Math.abs((yuv[y * w + x] & 0xff) - (yuv[y * w + x + 1] & 0xff));
                n++;
            }
        }
        return n == 0 ? 0 : (int) (sum / n);
    }

    private static void fill(int[] c, int w, int h) {
        int[] v = { 0, 0, w - 1, 0, w - 1, h - 1, 0, h - 1 };
        System.arraycopy(v, 0, c, 0, 8);
    }

    private static Rect bounds(Bitmap bmp, int[] c) {
        int l = Integer.MAX_VALUE, t = Integer.MAX_VALUE, r = 0, b = 0;
        for (int i = 0; i < 4; i++) {
            l = Math.min(l, c[2 * i]);
            r = Math.max(r, c[2 * i]);
            t = Math.min(t, c[2 * i + 1]);
            b = Math.max(b, c[2 * i + 1]);
        }
        l = Math.max(0, l);
        t = Math.max(0, t);
        r = Math.min(bmp.getWidth(), Math.max(r, l + 1));
        b = Math.min(bmp.getHeight(), Math.max(b, t + 1));
        return new Rect(l, t, r, b);
    }
}
