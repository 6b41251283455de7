/*
 * Speech-to-text callback: a list of recognized strings, or an error message.
 */
package kr.co.cu.commonmodule.interfaces;

import java.util.ArrayList;

public interface OnSTTResultListener {
    void onResult(ArrayList<String> sttResultList);
    void onError(String errorMsg);
}
