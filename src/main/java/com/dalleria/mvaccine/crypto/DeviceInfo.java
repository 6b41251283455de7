/*
 * Holds a phone number and a one-byte carrier code in static fields. initWithPhoneNumber fills
 * them from a given number and loadDeviceInfo from the telephony service. Both set carrierCode
 * from substrings of the network operator name and log the result. Until one of them runs,
 * phoneNumber is null and carrierCode is 0. getInstance creates a single instance lazily without
 * synchronization.
 */
package com.dalleria.mvaccine.crypto;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.solrelia.smartmedic.core.AutoConnections;

public final class DeviceInfo {
    private static DeviceInfo instance = null;
    private static String phoneNumber = null;
    public static byte carrierCode;
    public static final int STATUS_OK = 0;
    public static final int STATUS_FAILED = 1;

    public static void initWithPhoneNumber(String phone, Context context) {
        TelephonyManager tm = (TelephonyManager)context.getSystemService(ErrorMessages.decodeString(""));
        String networkOperator = tm.getNetworkOperatorName();
        // Maps the operator name to 83, 76 or 75. Both arms of the inner test assign 76, so only
        // the outer conditions decide the value.
        if (networkOperator.indexOf(AutoConnections.decodeString("")) != -1) {
            carrierCode = 83;
        } else if (networkOperator.indexOf(ErrorMessages.decodeString("")) == -1 && (networkOperator.indexOf(AutoConnections.decodeString("")) != -1 || networkOperator.indexOf(ErrorMessages.decodeString("")) == -1)) {
            if (networkOperator.indexOf(AutoConnections.decodeString("")) != -1) {
                carrierCode = 76;
            } else {
                carrierCode = 76;
            }
        } else {
            carrierCode = 75;
        }
        phoneNumber = phone;
        LogUtil.log(new StringBuilder().insert(0, ErrorMessages.decodeString("")).append(carrierCode).append(AutoConnections.decodeString("")).append(phoneNumber).append(ErrorMessages.decodeString("")).toString());
    }

    public static void loadDeviceInfo(Context context) {
        TelephonyManager tm = (TelephonyManager)context.getSystemService(ErrorMessages.decodeString(""));
        phoneNumber = tm.getLine1Number();
        // A null line number, or one equal to either of two strings, becomes eleven zeros, so the
        // later startsWith and the getters never see null from this method.
        if (phoneNumber == null) {
            phoneNumber = "00000000000";
        } else if (phoneNumber.equals(AutoConnections.decodeString(""))) {
            phoneNumber = "00000000000";
        } else if (phoneNumber.equals(ErrorMessages.decodeString(""))) {
            phoneNumber = "00000000000";
        }
        // When the number starts with a given prefix, each occurrence of one string in it is
        // replaced by another.
        if (phoneNumber.startsWith(AutoConnections.decodeString(""))) {
            phoneNumber = phoneNumber.replace(ErrorMessages.decodeString(""), AutoConnections.decodeString(""));
        }
        String networkOperator = tm.getNetworkOperatorName();
        if (networkOperator.indexOf(ErrorMessages.decodeString("")) != -1) {
            carrierCode = 83;
        } else if (networkOperator.indexOf(AutoConnections.decodeString("")) == -1 && (networkOperator.indexOf(ErrorMessages.decodeString("")) != -1 || networkOperator.indexOf(AutoConnections.decodeString("")) == -1)) {
            if (networkOperator.indexOf(ErrorMessages.decodeString("")) != -1) {
                carrierCode = 76;
            } else {
                carrierCode = 76;
            }
        } else {
            carrierCode = 75;
        }
        LogUtil.log(new StringBuilder().insert(0, AutoConnections.decodeString("")).append(carrierCode).append(ErrorMessages.decodeString("")).append(phoneNumber).append(AutoConnections.decodeString("")).append(tm.getNetworkOperator()).append(ErrorMessages.decodeString("")).append(tm.getNetworkOperatorName()).append(AutoConnections.decodeString("")).toString());
    }

    public static String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * 75 is the same value as the final else branch of both init methods.
     */
    public static byte getDefaultCarrierCode() {
        return 75;
    }

    public static byte getCarrierCode() {
        return carrierCode;
    }

    public static int getStatusOk() {
        return STATUS_OK;
    }

    public static DeviceInfo getInstance() {
        if (instance == null) {
            instance = new DeviceInfo();
        }
        return instance;
    }
}
