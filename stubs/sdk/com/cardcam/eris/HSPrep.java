/*
 * Stand-in for the native document-scan engine com.cardcam.eris.HSPrep (a vendor .so that no
 * registry serves). Plain Java on the pixels it is given: the page is the region that stands out
 * from the image's border, its corners are the extreme points of that region (the whole image
 * when nothing stands out), the crop maps the four corners onto a rectangle, rotation turns the
 * pixels, and focus is the mean brightness step between neighbouring pixels.
 */
package com.cardcam.eris;

import android.app.Activity;
import android.graphics.Bitmap;

public class HSPrep {
    private static String externalStorage;

    public static void SetActivity(Activity activity) {
    }

    public static void SetExternalStorage(String path) {
        externalStorage = path;
    }

    public static String GetVersion() {
        return "HSPrep Java stand-in 1.0";
    }

    /** Corners of the page in the bitmap (LT, RT, RB, LB as x,y pairs); conf[0] gets 100 when found, else 0. Returns 4. */
    public static int GetPerspectiveCorner(Bitmap bitmap, int[] corners, int[] conf) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] luma = new int[w * h];
        for (int i = 0; i < luma.length; i++) {
            int p = pixels[i];
            luma[i] = (((p >> 16) & 0xff) * 30 + ((p >> 8) & 0xff) * 59 + (p & 0xff) * 11) / 100;
        }
        boolean found = findCorners(luma, w, h, corners);
        if (conf != null && conf.length > 0) conf[0] = found ? 100 : 0;
        return 4;
    }

    /** The same on the luminance plane of a YUV420 preview frame; stateout[0] gets the confidence. */
    public static int PreviewPerspectiveDetect(byte[] yuv, int w, int h, int direction, int mode, int[] corners, float[] stateout) {
        int[] luma = new int[w * h];
        for (int i = 0; i < luma.length; i++) luma[i] = yuv[i] & 0xff;
        boolean found = findCorners(luma, w, h, corners);
        stateout[0] = found ? 100 : 0;
        return found ? 4 : 0;
    }

    /**
     * Pixels differing by more than 40 from the border's mean brightness form the page. It counts
     * when it covers at least 5% of the image; otherwise the whole image is the page.
     */
    private static boolean findCorners(int[] luma, int w, int h, int[] c) {
        long border = 0;
        for (int x = 0; x < w; x++) border += luma[x] + luma[(h - 1) * w + x];
        for (int y = 0; y < h; y++) border += luma[y * w] + luma[y * w + w - 1];
        int bg = (int) (border / (2L * (w + h)));
        int step = Math.max(1, Math.min(w, h) / 400);
        int count = 0, total = 0;
        int[] best = {Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE};
        for (int y = 0; y < h; y += step) {
            for (int x = 0; x < w; x += step) {
                total++;
                if (Math.abs(luma[y * w + x] - bg) <= 40) continue;
                count++;
                // LT: min x+y, RT: max x-y, RB: max x+y, LB: max y-x
                if (x + y < best[0]) { best[0] = x + y; c[0] = x; c[1] = y; }
                if (x - y > best[1]) { best[1] = x - y; c[2] = x; c[3] = y; }
                if (x + y > best[2]) { best[2] = x + y; c[4] = x; c[5] = y; }
                if (y - x > best[3]) { best[3] = y - x; c[6] = x; c[7] = y; }
            }
        }
        if (count * 20 < total) {
            int[] whole = {0, 0, w, 0, w, h, 0, h};
            System.arraycopy(whole, 0, c, 0, 8);
            return false;
        }
        return true;
    }

    /** 0 when the corners make a convex quadrilateral with area, else -1. */
    public static int GetCorrectCorner(int[] c) {
        int sign = 0;
        for (int i = 0; i < 4; i++) {
            int ax = c[(i * 2 + 2) % 8] - c[i * 2], ay = c[(i * 2 + 3) % 8] - c[i * 2 + 1];
            int bx = c[(i * 2 + 4) % 8] - c[(i * 2 + 2) % 8], by = c[(i * 2 + 5) % 8] - c[(i * 2 + 3) % 8];
            int cross = Integer.signum(ax * by - ay * bx);
            if (cross == 0 || (sign != 0 && cross != sign)) return -1;
            sign = cross;
        }
        return 0;
    }

    /** Maps the quadrilateral (LT, RT, RB, LB) onto an upright rectangle as long as its longer edges. */
    public static Bitmap PerspectiveTransform(Bitmap bitmap, int[] c, int mode) {
        int outW = (int) Math.max(dist(c, 0, 1), dist(c, 3, 2));
        int outH = (int) Math.max(dist(c, 0, 3), dist(c, 1, 2));
        outW = Math.max(outW, 1);
        outH = Math.max(outH, 1);
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] src = new int[w * h];
        bitmap.getPixels(src, 0, w, 0, 0, w, h);
        int[] out = new int[outW * outH];
        for (int v = 0; v < outH; v++) {
            float fv = (v + 0.5f) / outH;
            for (int u = 0; u < outW; u++) {
                float fu = (u + 0.5f) / outW;
                // bilinear blend of the four corners
                float x = (1 - fu) * (1 - fv) * c[0] + fu * (1 - fv) * c[2] + fu * fv * c[4] + (1 - fu) * fv * c[6];
                float y = (1 - fu) * (1 - fv) * c[1] + fu * (1 - fv) * c[3] + fu * fv * c[5] + (1 - fu) * fv * c[7];
                int sx = Math.min(w - 1, Math.max(0, (int) x)), sy = Math.min(h - 1, Math.max(0, (int) y));
                out[v * outW + u] = src[sy * w + sx];
            }
        }
        return Bitmap.createBitmap(out, outW, outH, Bitmap.Config.ARGB_8888);
    }

    /**
     * One step of the crop animation: the corners move scale percent of the way from the image's
     * own corners to the page's (the first 8 values of corners), and that area is cropped.
     */
    public static Bitmap PerspectiveMatrixTransFillColor(Bitmap bitmap, int[] corners, float scale, int mode, int fill, int option) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] whole = {0, 0, w, 0, w, h, 0, h};
        int[] c = new int[8];
        for (int i = 0; i < 8; i++) c[i] = Math.round(whole[i] + (corners[i] - whole[i]) * scale / 100f);
        return PerspectiveTransform(bitmap, c, mode);
    }

    /** The bitmap turned clockwise by 90, 180 or 270 degrees; other angles return it as it is. */
    public static Bitmap GetDegRotateBitmap(Bitmap bitmap, int degrees) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int turns = ((degrees % 360) + 360) % 360 / 90;
        if (degrees % 90 != 0 || turns == 0) return bitmap;
        int[] src = new int[w * h];
        bitmap.getPixels(src, 0, w, 0, 0, w, h);
        int outW = turns == 2 ? w : h, outH = turns == 2 ? h : w;
        int[] out = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int nx = turns == 1 ? h - 1 - y : turns == 2 ? w - 1 - x : y;
                int ny = turns == 1 ? x : turns == 2 ? h - 1 - y : w - 1 - x;
                out[ny * outW + nx] = src[y * w + x];
            }
        }
        return Bitmap.createBitmap(out, outW, outH, Bitmap.Config.ARGB_8888);
    }

    /** Sharpness around (cx, cy): mean brightness step between horizontal neighbours x 100, over a quarter-size window. */
    public static int GetFocusValueYuv420(byte[] yuv, int w, int h, int cx, int cy, int option) {
        int x0 = Math.max(0, cx - w / 8), x1 = Math.min(w - 1, cx + w / 8);
        int y0 = Math.max(0, cy - h / 8), y1 = Math.min(h - 1, cy + h / 8);
        long sum = 0, n = 0;
        for (int y = y0; y <= y1; y++) {
            for (int x = x0; x < x1; x++) {
                sum += Math.abs((yuv[y * w + x + 1] & 0xff) - (yuv[y * w + x] & 0xff));
                n++;
            }
        }
        return n == 0 ? 0 : (int) (sum * 100 / n);
    }

    private static double dist(int[] c, int a, int b) {
        return Math.hypot(c[a * 2] - c[b * 2], c[a * 2 + 1] - c[b * 2 + 1]);
    }
}
