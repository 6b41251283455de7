/*
 * Receives one bio server response as a Message, reads a payload string, success flag, result code
 * and error message from its data Bundle, and logs them. On success it parses a JSON string from
 * the same Bundle and copies resultCode, resultMsg and resultData into a new Bundle. On failure it
 * fills resultCode with the numeric result and resultMsg with the error message. Either way the
 * Bundle is passed to BioServerManager.onResult.
 */
package com.dalleria.oms.bioserver;

import android.os.Bundle;
import android.os.Message;

import com.dalleria.common.OPHandler;
import com.dalleria.common.logger.OnePassLogger;
import com.dalleria.oms.asm.codec.StringCodec;
import com.dalleria.oms.asm.command.DeregisterIn;

import org.json.JSONObject;

/**
 * BioServer 통신 결과를 수신하는 Callback Handler
 */
class BioServerMessageHandler extends OPHandler {

    private static final String TAG = "BioServerManager";

    /**
     * Receives each result Bundle; set once in the constructor.
     */
    final BioServerManager manager;

    /**
     * @param manager
     *            bio server manager
     */
    BioServerMessageHandler(BioServerManager manager) {
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {

        super.handleMessage(msg);

        OnePassLogger.d(TAG, DeregisterIn.decodeString(""), StringCodec.decode(""));

        /*
         * Message 데이터로부터 결과 획득
         */
        String uaf = msg.getData().getString(DeregisterIn.decodeString(""));
        // Bundle.getBoolean returns false for a missing key, so a Message without the flag takes
        // the failure branch; getInt likewise defaults to 0.
        Boolean success = msg.getData().getBoolean(StringCodec.decode(""));
        int result = msg.getData().getInt(DeregisterIn.decodeString(""));
        String errorMessage = msg.getData().getString(StringCodec.decode(""));

        OnePassLogger.i(TAG, DeregisterIn.decodeString(""), StringCodec.decode("") + uaf);
        OnePassLogger.i(TAG, DeregisterIn.decodeString(""), StringCodec.decode("") + success);
        OnePassLogger.i(TAG, DeregisterIn.decodeString(""), StringCodec.decode("") + result);
        OnePassLogger.i(TAG, DeregisterIn.decodeString(""), StringCodec.decode("") + errorMessage);

        // Converts the code for the failure Bundle, e.g. 404 becomes "404".
        String strResult = String.valueOf(result);

        // 결과 Data -> Bundle
        Bundle bundle = new Bundle();

        if (success) {

            try {

                String jsonString = msg.getData().getString(DeregisterIn.decodeString(""));

                OnePassLogger.i(TAG, StringCodec.decode(""), DeregisterIn.decodeString("") + jsonString);

                // A null or malformed JSON string throws before any key is copied, so the manager
                // receives an empty Bundle.
                JSONObject object = new JSONObject(jsonString);

                // Each key is copied only if present; absent keys stay unset in the Bundle.
                if (object.has("resultCode")) bundle.putString("resultCode", object.getString("resultCode"));

                if (object.has("resultMsg")) bundle.putString("resultMsg", object.getString("resultMsg"));

                if (object.has("resultData")) bundle.putString("resultData", object.getString("resultData"));

            } catch (Exception e) {

                OnePassLogger.e(TAG, StringCodec.decode(""), DeregisterIn.decodeString("") + e.getMessage());
            }

        } else {

            bundle.putString("resultCode", strResult);
            bundle.putString("resultMsg", errorMessage);
        }

        // Reached on every path, including after a JSON parse failure.
        this.manager.onResult(bundle);

        OnePassLogger.d(TAG, StringCodec.decode(""), DeregisterIn.decodeString(""));
    }
}
