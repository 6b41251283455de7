/*
 * One signed item with four string fields, filled by setters, passed between components as a
 * Parcelable, or written as JSON through Gson. Parcel writing and reading use the same field
 * order, signType, tranType, signReqId, signedData, and must change together when a field is
 * added.
 */
package com.dalleria.common.context.data;

import android.os.Parcel;
import android.os.Parcelable;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * One signed data of a multi-signature job.
 */
public class ResponseMultiSignDataContext implements Parcelable {

    private static final Gson GSON = new Gson();

    private String signType;
    private String tranType;
    private String signReqId;
    private String signedData;

    public void setSignType(String signType) {
        this.signType = signType;
    }

    public void setTranType(String tranType) {
        this.tranType = tranType;
    }

    public void setSignReqId(String signReqId) {
        this.signReqId = signReqId;
    }

    public void setSignedData(String signedData) {
        this.signedData = signedData;
    }

    public ResponseMultiSignDataContext() {
    }

    /**
     * Reads fields in the order writeToParcel wrote them; a different order would shift values
     * into the wrong fields.
     */
    protected ResponseMultiSignDataContext(Parcel in) {
        signType = in.readString();
        tranType = in.readString();
        signReqId = in.readString();
        signedData = in.readString();
    }

    /**
     * Gson leaves out null fields by default, so an unset field is absent from the object rather
     * than present as null; the static GSON field is never serialized.
     */
    public JsonObject toJsonObject() {
        return GSON.toJsonTree(this).getAsJsonObject();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(signType);
        dest.writeString(tranType);
        dest.writeString(signReqId);
        dest.writeString(signedData);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<ResponseMultiSignDataContext> CREATOR = new Creator<ResponseMultiSignDataContext>() {
        @Override
        public ResponseMultiSignDataContext createFromParcel(Parcel in) {
            return new ResponseMultiSignDataContext(in);
        }

        @Override
        public ResponseMultiSignDataContext[] newArray(int size) {
            return new ResponseMultiSignDataContext[size];
        }
    };

    public String toJSON() {
        // Same field rules as toJsonObject, written as text.
        return GSON.toJson(this);
    }
}
