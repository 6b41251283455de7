/*
 * Reports certificate verification: success passes user info JSON and the result Intent.
 */
package kr.co.cu.commonmodule.interfaces;

import android.content.Intent;

import org.json.JSONObject;

public interface CertVerificationCallbackListener {
    void success(JSONObject userInfo, Intent data);
    void fail();
}
