/*
 * Carries the outcome of one keypad entry: several encoded forms of the typed data, the key bytes,
 * the data length, and error and result codes, written into a Parcel for return to the caller. As
 * with the parameters, the order of the writes in writeToParcel is the format and does not follow
 * the field order.
 */
package com.quarira.transkey;

import android.os.Parcel;
import android.os.Parcelable;

public class TranskeyResultData implements Parcelable {
    public static final Creator<TranskeyResultData> CREATOR = new TranskeyResultDataCreator();
    public String secureData;
    public String cipherData;
    public String secureDataEx;
    public String cipherDataEx;
    public String secureDataWithTimestamp;
    public String cipherDataExWithPadding;
    public String cipherDataPBKDF;
    public String dummyData;
    public int error;
    public int dataLength;
    public String errorMessage;
    public int resultCode;
    public byte[] secureKey;


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cipherData);		    //암호문
        dest.writeString(cipherDataEx);
        dest.writeString(cipherDataExWithPadding);        //패딩 포함 암호문
        dest.writeString(cipherDataPBKDF);
        dest.writeString(dummyData);           //dummy data
        // writeByteArray records the length before the bytes and accepts null, so a missing key
        // comes back as null instead of failing.
        dest.writeByteArray(secureKey);        //보안키
        dest.writeInt(dataLength);
        dest.writeString(secureData);
        dest.writeString(secureDataEx);
        dest.writeString(secureDataWithTimestamp);//Timestamp 추가 방식
        dest.writeString(errorMessage);     //에러 메시지
        dest.writeInt(error);				//에러코드
        dest.writeInt(resultCode);
    }

}
