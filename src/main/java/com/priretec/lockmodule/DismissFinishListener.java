/*
 * Closes the owning activity when its dialog is dismissed. For the four directional animation
 * styles in the activity's PatternDesign, it then swaps the window transition for a pair of
 * animation ids looked up at run time through the activity's getResourceId.
 */
package com.priretec.lockmodule;

import android.content.DialogInterface;

import com.priretec.lockmodule.api.PatternDesign;
import com.priretec.lockmodule.core.PatternProcessor;
import com.priretec.lockmodule.core.ResourceAttrDecoder;

class DismissFinishListener implements DialogInterface.OnDismissListener {

    final PatternAuthActivity activity;

    DismissFinishListener(PatternAuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // overridePendingTransition only takes effect when called right after finish(), so finish
        // must come first.
        this.activity.finish();

        // NONE, the default style, and any other value match no case, so the activity closes with
        // the platform's default transition.
        switch(this.activity.design.getDialogAnimationStyle()) {
            case PatternDesign.BOTTOM :
                this.activity.overridePendingTransition(this.activity.getResourceId(PatternProcessor.unscramble(""), ResourceAttrDecoder.decodeAttr("")), this.activity.getResourceId(PatternProcessor.unscramble(""), ResourceAttrDecoder.decodeAttr("")));
                break;
            case PatternDesign.TOP :
                this.activity.overridePendingTransition(this.activity.getResourceId(PatternProcessor.unscramble(""), ResourceAttrDecoder.decodeAttr("")), this.activity.getResourceId(PatternProcessor.unscramble(""), ResourceAttrDecoder.decodeAttr("")));
                break;
            case PatternDesign.LEFT :
                this.activity.overridePendingTransition(this.activity.getResourceId(PatternProcessor.unscramble(""), ResourceAttrDecoder.decodeAttr("")), this.activity.getResourceId(PatternProcessor.unscramble(""), ResourceAttrDecoder.decodeAttr("")));
                break;
            case PatternDesign.RIGHT :
                this.activity.overridePendingTransition(this.activity.getResourceId(PatternProcessor.unscramble(""), ResourceAttrDecoder.decodeAttr("")), this.activity.getResourceId(PatternProcessor.unscramble(""), ResourceAttrDecoder.decodeAttr("")));
                break;
        }
    }
}
