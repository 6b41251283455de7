package com.priretec.lockmodule;

import android.content.Context;

import com.priretec.lockmodule.api.PatternDesign;

/**
 * Texts of the pattern dialog, taken from the app's PatternDesign. The static decode / lookup /
 * unscramble are the hidden-string decoders: pass-throughs that return what they are given.
 */
public class PatternStrings {

    private final PatternDesign design;

    public PatternStrings(PatternDesign design, Context context) {
        this.design = design;
    }

    public String getRegTitle() { return design.getTitleRegist(); }
    public String getRegContent() { return design.getContentRegist(); }
    public String getAuthTitle() { return design.getTitleAuth(); }
    public String getAuthContent() { return design.getContentAuth(); }
    public String getNotRegisteredMessage() { return design.getDescNotRegist(); }
    public String getTryCountMessage() { return design.getDescFailAuth(); }
    public String getMaxWrongMessage() { return design.getDescFailMax(); }
    public String getBioDataMessage() { return design.getDescAuthIncorrect(); }
    /** A message that holds this marker is shown without the "n/max" try count. */
    public String getUncountedMarker() { return design.getDescFailLack(); }

    public static String decode(String s) {
        return s;
    }

    public static String lookup(String s) {
        return s;
    }

    public static String unscramble(String s) {
        return s;
    }
}
