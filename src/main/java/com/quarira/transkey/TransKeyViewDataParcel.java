/*
 * Carries a keyboard view's layout, text and state flags across an Android Parcel. writeToParcel
 * writes every field in a fixed order that differs from the declaration order, and CREATOR, a
 * ViewDataParcelCreator, rebuilds the object from that stream, so both must change together
 * whenever a field is added, removed or reordered.
 */
package com.quarira.transkey;

import android.os.Parcel;
import android.os.Parcelable;

public class TransKeyViewDataParcel implements Parcelable{
    int keyboardType;
    int screenWidth;
    int rowCount;
    int screenHeight;
    String encryptedData;
    /**
     * Starts as two null entries; writeStringArray records the array length along with them.
     */
    String[] labels = new String[2];
    String title = "";
    byte[] keyMap;
    int layoutMode;
    int columnCount;
    int keyHeight;
    boolean shuffled;
    boolean landscape;
    boolean useSecureInput;
    String inputText;
    String hint = "";
    String caption = "";
    int keyWidth;
    int pageIndex = 0;
    int maxLength = 0;
    int minLength = 0;
    int timeout = 0;
    boolean visible = false;
    boolean enabled = false;
    String prompt = "";
    int selectedIndex = 0;
    boolean focused = false;
    int cursorPosition = 0;
    int fontSize = 0;
    boolean numericOnly = false;
    boolean passwordMode = false;
    int orientation = 0;
    boolean hasBorder = false;
    boolean clickable = false;
    boolean dirty = false;
    boolean animated = false;
    int padding = 0;
    int margin = 0;
    boolean highlighted = false;
    boolean multiline = false;
    int gravity = 0;
    boolean checkable = false;
    String encodedLayout;




    /**
     * Leaves every field at its initializer, so strings without one, such as encryptedData,
     * inputText and encodedLayout, start as null, as does keyMap.
     */
    public TransKeyViewDataParcel(){

    }


    /**
     * Returns 0 because no file descriptors are written.
     */
    @Override public int describeContents() { return 0; }

    /**
     * The order of these writes is the wire format; e.g. orientation is declared after
     * passwordMode but written after checkable, and the reader must follow this order.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(keyboardType);
        dest.writeInt(screenWidth);
        dest.writeInt(rowCount);
        dest.writeInt(screenHeight);
        dest.writeString(encryptedData);
        dest.writeStringArray(labels);
        dest.writeString(title);
        dest.writeByteArray(keyMap);
        dest.writeInt(layoutMode);
        dest.writeInt(columnCount);
        dest.writeInt(keyHeight);
        // Each boolean is wrapped in a one-element array for writeBooleanArray, which also stores
        // the length, so the reader must read it back as an array.
        dest.writeBooleanArray(new boolean[] {shuffled});
        dest.writeBooleanArray(new boolean[] {landscape});
        dest.writeBooleanArray(new boolean[] {useSecureInput});
        dest.writeString(inputText);
        dest.writeString(hint);
        dest.writeString(caption);
        dest.writeInt(keyWidth);
        dest.writeInt(pageIndex);
        dest.writeInt(maxLength);
        dest.writeInt(minLength);
        dest.writeInt(timeout);
        dest.writeBooleanArray(new boolean[] {visible});
        dest.writeBooleanArray(new boolean[] {enabled});
        dest.writeString(prompt);
        dest.writeInt(selectedIndex);
        dest.writeBooleanArray(new boolean[] {focused});
        dest.writeInt(cursorPosition);
        dest.writeInt(fontSize);
        dest.writeBooleanArray(new boolean[] {numericOnly});
        dest.writeBooleanArray(new boolean[] {passwordMode});
        dest.writeBooleanArray(new boolean[] {highlighted});
        dest.writeInt(gravity);
        dest.writeBooleanArray(new boolean[] {multiline});
        dest.writeString(encodedLayout);
        dest.writeBooleanArray(new boolean[] {checkable});
        dest.writeInt(orientation);
        dest.writeBooleanArray(new boolean[] {hasBorder});
        dest.writeBooleanArray(new boolean[] {clickable});
        dest.writeBooleanArray(new boolean[] {dirty});
        dest.writeBooleanArray(new boolean[] {animated});
        dest.writeInt(padding);
        dest.writeInt(margin);

    }

    // this is used to regenerate your object. All Parcelables must have a CREATOR that implements these two methods
    public static final Parcelable.Creator<TransKeyViewDataParcel> CREATOR = new ViewDataParcelCreator();
}
