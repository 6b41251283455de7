/*
 * Opens the secure keypad on the UI thread with the given cipher key and keeps the controller it
 * returns in a shared static field. A separate call turns the keypad's encrypted string back into
 * plain text, using the cipher key passed to it.
 */
package kr.co.cu.onbank.plugins.ssccard;

import android.app.Activity;
import android.content.Context;

import com.quarira.transkey.ITransKeyActionListener;
import com.quarira.transkey.ITransKeyActionListenerEx;
import com.quarira.transkey.ITransKeyCallbackListener;
import com.quarira.transkey.TransKeyCtrl;

import kr.co.cu.onbank.plugins.mtranskey.mTransKeyPlugin;

import org.json.JSONObject;

/**
 * 디지털OTP(SSC) 보안키패드: 금융결제원 서버 세션의 키패드 암호키로 입력값을 암호화한다.
 */
public class SSCTransKey {

    /**
     * Assigned inside the UI-thread task. When showCtrlKeyPad is called off the UI thread, it can
     * still hold null or the previous controller right after that call returns.
     */
    public static TransKeyCtrl mTransKeyCtrl;

    /**
     * context is cast to Activity to reach runOnUiThread, so any other Context throws
     * ClassCastException.
     */
    public static void showCtrlKeyPad(Context context, byte[] keyPadCipherKey, JSONObject option, ITransKeyActionListener listener,
                                      ITransKeyActionListenerEx listenerEx, ITransKeyCallbackListener callbackListener) {
        ((Activity) context).runOnUiThread(() ->
                mTransKeyCtrl = mTransKeyPlugin.open(context, keyPadCipherKey, option, listener, listenerEx, callbackListener));
    }

    /** 키패드 암호키로 암호화된 입력값의 평문 */
    public static String decrypt_encString(byte[] keyPadCipherKey, String encString) {
        return mTransKeyPlugin.decrypt(keyPadCipherKey, encString);
    }
}
