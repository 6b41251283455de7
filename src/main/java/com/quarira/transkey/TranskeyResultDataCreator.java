/*
 * Rebuilds a TranskeyResultData from a Parcel, reading strings, one byte array and ints in a fixed
 * order. That order is the wire format, and any change on the writing side must be mirrored here
 * or every later field comes out wrong.
 */
package com.quarira.transkey;

import android.os.Parcel;
import android.os.Parcelable;

/** Reads TranskeyResultData back in the order of its writeToParcel. */
class TranskeyResultDataCreator implements Parcelable.Creator<TranskeyResultData> {

    @Override
    public TranskeyResultData createFromParcel(Parcel in) {
        TranskeyResultData r = new TranskeyResultData();
        r.cipherData = in.readString();
        r.cipherDataEx = in.readString();
        r.cipherDataExWithPadding = in.readString();
        r.cipherDataPBKDF = in.readString();
        r.dummyData = in.readString();
        // createByteArray reads a length and then the bytes, and it yields null when a negative
        // length was stored.
        r.secureKey = in.createByteArray();
        r.dataLength = in.readInt();
        r.secureData = in.readString();
        r.secureDataEx = in.readString();
        r.secureDataWithTimestamp = in.readString();
        r.errorMessage = in.readString();
        r.error = in.readInt();
        r.resultCode = in.readInt();
        return r;
    }

    @Override
    public TranskeyResultData[] newArray(int size) {
        return new TranskeyResultData[size];
    }
}
