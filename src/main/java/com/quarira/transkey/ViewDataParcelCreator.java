/*
 * Rebuilds a TransKeyViewDataParcel from a Parcel field by field. Ints are read with readInt and
 * strings with readString, the labels with createStringArray and the key map with createByteArray.
 * Each boolean is element 0 of a one-element boolean array. The sequence is the wire format and
 * must match the writer exactly, because a single field read out of place shifts every value after
 * it.
 */
package com.quarira.transkey;

import android.os.Parcel;
import android.os.Parcelable;

/** Reads TransKeyViewDataParcel back in the order of its writeToParcel. */
class ViewDataParcelCreator implements Parcelable.Creator<TransKeyViewDataParcel> {

    @Override
    public TransKeyViewDataParcel createFromParcel(Parcel in) {
        TransKeyViewDataParcel d = new TransKeyViewDataParcel();
        d.keyboardType = in.readInt();
        d.screenWidth = in.readInt();
        d.rowCount = in.readInt();
        d.screenHeight = in.readInt();
        d.encryptedData = in.readString();
        // createStringArray and createByteArray read a length first and return null for a negative
        // length, so labels and keyMap can come back null.
        d.labels = in.createStringArray();
        d.title = in.readString();
        d.keyMap = in.createByteArray();
        d.layoutMode = in.readInt();
        d.columnCount = in.readInt();
        d.keyHeight = in.readInt();
        // Boolean flags are interleaved with ints and strings from here on. Each one needs an
        // array of at least one element on the wire, or the [0] access throws.
        d.shuffled = in.createBooleanArray()[0];
        d.landscape = in.createBooleanArray()[0];
        d.useSecureInput = in.createBooleanArray()[0];
        d.inputText = in.readString();
        d.hint = in.readString();
        d.caption = in.readString();
        d.keyWidth = in.readInt();
        d.pageIndex = in.readInt();
        d.maxLength = in.readInt();
        d.minLength = in.readInt();
        d.timeout = in.readInt();
        d.visible = in.createBooleanArray()[0];
        d.enabled = in.createBooleanArray()[0];
        d.prompt = in.readString();
        d.selectedIndex = in.readInt();
        d.focused = in.createBooleanArray()[0];
        d.cursorPosition = in.readInt();
        d.fontSize = in.readInt();
        d.numericOnly = in.createBooleanArray()[0];
        d.passwordMode = in.createBooleanArray()[0];
        d.highlighted = in.createBooleanArray()[0];
        d.gravity = in.readInt();
        d.multiline = in.createBooleanArray()[0];
        d.encodedLayout = in.readString();
        d.checkable = in.createBooleanArray()[0];
        d.orientation = in.readInt();
        d.hasBorder = in.createBooleanArray()[0];
        d.clickable = in.createBooleanArray()[0];
        d.dirty = in.createBooleanArray()[0];
        d.animated = in.createBooleanArray()[0];
        d.padding = in.readInt();
        d.margin = in.readInt();
        return d;
    }

    @Override
    public TransKeyViewDataParcel[] newArray(int size) {
        return new TransKeyViewDataParcel[size];
    }
}
