package com.quarira.transkey.pattern.zhanghai;

import android.os.Parcel;
import android.os.Parcelable;

/** Rebuilds the saved state of a pattern view from its Parcel. */
class Digest implements Parcelable.Creator<SavedState> {

    @Override
    public SavedState createFromParcel(Parcel in) {
        return new SavedState(in);
    }

    @Override
    public SavedState[] newArray(int size) {
        return new SavedState[size];
    }
}
