/*
 * Listener form of an activity result, passing request code, result code and data.
 */
package kr.co.cu.commonmodule.interfaces;

import android.content.Intent;

public interface OnActivityResultListener {
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
