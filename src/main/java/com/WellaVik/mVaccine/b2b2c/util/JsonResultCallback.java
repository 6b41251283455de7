/*
 * Single-method callback receiving a result code, an error message and a JSON array.
 */
package com.WellaVik.mVaccine.b2b2c.util;

import org.json.JSONArray;

public interface JsonResultCallback {
    void onResult(int result, String errorMsg, JSONArray data);
}
