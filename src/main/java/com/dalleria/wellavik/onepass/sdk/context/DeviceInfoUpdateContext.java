/*
 * Holds the device identity, model, OS release and package name that init reads, plus a push id
 * the caller sets, and gives them as JSON text or as a Gson tree.
 */
package com.dalleria.wellavik.onepass.sdk.context;

import android.content.Context;
import android.os.Build;
import com.dalleria.wellavik.onepass.sdk.common.PhoneInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * The device's data for the server (device information update, push id).
 */
public class DeviceInfoUpdateContext {

    private static final Gson GSON = new Gson();

    private String deviceId;
    private String model;
    private String osVersion;
    private String packageNm;
    private String pushId;

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    /**
     * init fills only the four device fields and leaves pushId as it was; before init they are
     * null and Gson leaves them out of the output.
     */
    public void init(Context context) {
        this.deviceId = PhoneInfo.getDeviceId(context);
        this.model = Build.MODEL;
        this.osVersion = Build.VERSION.RELEASE;
        this.packageNm = context.getPackageName();
    }

    public String toJSON() {
        return GSON.toJson(this);
    }

    /**
     * The same fields as toJSON, but as a JsonObject that can be nested in a larger message.
     */
    public JsonObject getObject() {
        return GSON.toJsonTree(this).getAsJsonObject();
    }
}
