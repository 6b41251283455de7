package com.quarira.transkey;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * The screen a keypad is laid out for (size in pixels, densities, orientation); also a text
 * lookup for the keypad's hidden strings, which hands back what it is given (the original text
 * is not in this tree).
 */
public class DeviceChecker {
    private Context context;
    private int width;
    private int height;
    private float density;
    private float rawDensity;

    public void init(Context context) {
        this.context = context;
    }

    public void loadMetrics() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        density = metrics.density;
        rawDensity = metrics.densityDpi;
    }

    public int getScreenWidth() {
        return width;
    }

    public int getScreenHeight() {
        return height;
    }

    public float getDensity() {
        return density;
    }

    /** Dots per inch. */
    public float getRawDensity() {
        return rawDensity;
    }

    /** A tablet-sized screen (Android's large or xlarge screen layout). */
    public boolean isLargeDevice() {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public boolean isPortrait() {
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    public static String decode(String text) {
        return text;
    }

    public static String decodeString(String text) {
        return text;
    }
}
