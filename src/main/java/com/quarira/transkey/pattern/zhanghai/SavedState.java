/*
 * Parcelable snapshot of pattern view state: display mode, pattern size, pattern text, sequence
 * length, and the stealth and tactile feedback flags. writeToParcel writes these fields after the
 * superclass state, and the Parcel constructor reads them back in exactly that order.
 */
package com.quarira.transkey.pattern.zhanghai;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

class SavedState extends View.BaseSavedState {

    /**
     * CREATOR is the static field name that the Parcelable framework looks up to rebuild
     * instances.
     */
    public static final Parcelable.Creator<SavedState> CREATOR = new Digest();

    private final int displayMode;
    private final int patternSize;
    private final String patternText;
    private final int sequenceLength;
    private final boolean stealthMode;
    private final boolean tactileFeedback;

    /**
     * The reads must mirror writeToParcel field for field; reordering either side misaligns every
     * later value.
     */
    SavedState(Parcel in) {
        super(in);
        displayMode = in.readInt();
        patternSize = in.readInt();
        patternText = in.readString();
        sequenceLength = in.readInt();
        // The flags are read as boxed values and unboxed by the cast, so they must have been
        // written with writeValue.
        stealthMode = (Boolean) in.readValue(null);
        tactileFeedback = (Boolean) in.readValue(null);
    }

    SavedState(Parcelable parcelable, int displayMode, int patternSize,
               String pattern, int sequenceLength,
               boolean stealthMode, boolean tactileFeedback) {
        super(parcelable);
        this.displayMode = displayMode;
        this.patternSize = patternSize;
        this.patternText = pattern;
        this.sequenceLength = sequenceLength;
        this.stealthMode = stealthMode;
        this.tactileFeedback = tactileFeedback;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    public int getPatternSize() {
        return patternSize;
    }

    public String getPatternText() {
        return patternText;
    }

    public int getSequenceLength() {
        return sequenceLength;
    }

    public boolean getStealthMode() {
        return stealthMode;
    }

    public boolean getTactileFeedback() {
        return tactileFeedback;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(displayMode);
        dest.writeInt(patternSize);
        dest.writeString(patternText);
        dest.writeInt(sequenceLength);
        dest.writeValue(stealthMode);
        dest.writeValue(tactileFeedback);
    }
}
