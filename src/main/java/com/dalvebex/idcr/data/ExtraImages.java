/*
 * Builds the option strings that ScanConfig.addExtraOption takes. ExtraOptions splits them at the
 * first colon, so the part before it becomes the request's name.
 */
package com.dalvebex.idcr.data;

import java.util.Locale;

/**
 * Builds the option strings of the extra result images.
 */
public class ExtraImages {
    public static final String CROP_MARGIN_IMAGE = "crop_margin_image";
    public static final String FULL_FRAME_MASK_IMAGE = "full_frame_mask_image";

    public static String getCropMarginImageOption(int width, int height, float extendRatio, boolean applyMask) {
        // For 400, 250, 0.1f and true this gives
        // crop_margin_image:width=400,height=250,extend=0.100000,mask=true. Locale.US keeps the
        // decimal mark a dot.
        return String.format(Locale.US, "%s:width=%d,height=%d,extend=%f,mask=%b", CROP_MARGIN_IMAGE, width, height, extendRatio, applyMask);
    }

    public static String getFullFrameMaskImageOption() {
        return FULL_FRAME_MASK_IMAGE;
    }
}
