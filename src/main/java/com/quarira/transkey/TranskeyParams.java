/*
 * Holds the settings for one secure keypad session as public fields with defaults, and flattens
 * them into a Parcel so they can pass between Android components. Fields are written in a fixed
 * order that differs from their declaration order, so whatever reads them back must follow
 * writeToParcel exactly.
 */
package com.quarira.transkey;

import android.os.Parcel;
import android.os.Parcelable;

public class TranskeyParams implements Parcelable {
    public static final Creator<TranskeyParams> CREATOR = new TranskeyParamsCreator();
    public int inputMaxLength = 16;					// 최대 입력 길이
    public int inputMinLength = 0;						// 최소 입력 길이
    public int inputType = 0;
    public boolean disableSymbol = false;				// 기호 제거 여부
    public boolean disableSpace = false;				// 스페이스키 제거 여부
    public int keypadType = 5;							// 키패드 타입
    public String nameLabel;							// 레이블 명
    public String disableSymbolMessage;
    public String hint;
    public String maxLengthMessage;
    public String minLengthMessage;
    public int cancelBtnOption=0;
    public int completeBtnOption=0;
    public boolean useRandomNumpad=false;
    public String popupTitle;
    public boolean useAutoFocusing=false;

    public TranskeyParams() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the format: keypad type, input type, label, max and min
        // lengths, the symbol and space flags, four messages, both button options, popup title,
        // then the last two flags; reordering or inserting a write breaks decoding.
        dest.writeInt(keypadType);
        dest.writeInt(inputType);
        dest.writeString(nameLabel);
        dest.writeInt(inputMaxLength);
        dest.writeInt(inputMinLength);
        // Each boolean is written as a one-element array, so the reader must read back an array of
        // length one.
        dest.writeBooleanArray(new boolean[] { disableSymbol });
        dest.writeBooleanArray(new boolean[] { disableSpace });
        dest.writeString(disableSymbolMessage);
        dest.writeString(hint);
        dest.writeString(maxLengthMessage);
        dest.writeString(minLengthMessage);
        dest.writeInt(cancelBtnOption);
        dest.writeInt(completeBtnOption);
        dest.writeString(popupTitle);
        dest.writeBooleanArray(new boolean[] { useRandomNumpad });
        dest.writeBooleanArray(new boolean[] { useAutoFocusing});
    }
}
