/*
 * Rebuilds a TranskeyParams from a Parcel by reading its fields one after another, with newArray
 * sizing arrays for the framework. A Parcel carries no field names, so createFromParcel must read
 * the same types in the same order as the writer; one field read out of place shifts every value
 * after it.
 */
package com.quarira.transkey;

import android.os.Parcel;
import android.os.Parcelable;

/** Reads TranskeyParams back in the order of its writeToParcel. */
class TranskeyParamsCreator implements Parcelable.Creator<TranskeyParams> {

    @Override
    public TranskeyParams createFromParcel(Parcel in) {
        TranskeyParams p = new TranskeyParams();
        p.keypadType = in.readInt();
        p.inputType = in.readInt();
        p.nameLabel = in.readString();
        p.inputMaxLength = in.readInt();
        p.inputMinLength = in.readInt();
        // Each boolean arrives as a boolean array and only element 0 is used. An empty array here
        // would throw ArrayIndexOutOfBoundsException.
        p.disableSymbol = in.createBooleanArray()[0];
        p.disableSpace = in.createBooleanArray()[0];
        p.disableSymbolMessage = in.readString();
        p.hint = in.readString();
        p.maxLengthMessage = in.readString();
        p.minLengthMessage = in.readString();
        p.cancelBtnOption = in.readInt();
        p.completeBtnOption = in.readInt();
        p.popupTitle = in.readString();
        p.useRandomNumpad = in.createBooleanArray()[0];
        p.useAutoFocusing = in.createBooleanArray()[0];
        return p;
    }

    @Override
    public TranskeyParams[] newArray(int size) {
        return new TranskeyParams[size];
    }
}
