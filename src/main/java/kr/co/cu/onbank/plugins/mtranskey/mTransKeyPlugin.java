/*
 * Shows a secure keypad at the bottom of the current activity's content view and turns its output
 * back into plaintext. showCtrlKeyPad makes a fresh 16-character key, stores it in RANDOM_KEY and,
 * on the UI thread, passes it to open. open builds a layer holding the input field, scroll row,
 * clear button, keypad frame and popup layer, hands these views to TransKeyCtrl and shows the
 * keypad. Only one layer is tracked in mKeypadLayer: a new open, done or cancel removes it. The
 * decrypt methods rebuild plaintext from the keypad's result Intent, or from a string whose first
 * 16 characters are the key and whose rest is cipher text.
 */
package kr.co.cu.onbank.plugins.mtranskey;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quarira.transkey.ITransKeyActionListener;
import com.quarira.transkey.ITransKeyActionListenerEx;
import com.quarira.transkey.ITransKeyCallbackListener;
import com.quarira.transkey.TransKeyCipher;
import com.quarira.transkey.TransKeyCtrl;

import java.security.SecureRandom;

import kr.co.cu.commonmodule.utils.LogUtil;

import org.json.JSONObject;

/**
 * 보안키패드(TransKeyCtrl) 호출 플러그인.
 * 키패드는 화면(android.R.id.content) 하단에 붙이고, 입력값의 보안키는 RANDOM_KEY(16자)로 둔다.
 * 웹과 화면은 RANDOM_KEY + 암호문을 넘기고, decrypt_encString 으로 평문을 얻는다.
 */
public class mTransKeyPlugin {

    private static final String TAG = mTransKeyPlugin.class.getSimpleName();
    /**
     * Alphabet of 62 letters and digits; each key character is one uniform pick from it.
     */
    private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    /**
     * Shared by randomKey and decrypt_encString, so the split point always equals the generated
     * key's length.
     */
    private static final int KEY_LENGTH = 16;

    /**
     * Holds the most recently opened keypad; each showCtrlKeyPad call replaces it.
     */
    public static TransKeyCtrl mTransKeyCtrl;
    /**
     * Empty until the first keypad opens. It is set inside the UI-thread task, so a caller on
     * another thread may still read the previous key right after showCtrlKeyPad returns.
     */
    public static String RANDOM_KEY = "";

    private static View mKeypadLayer;

    /**
     * option: keyType(키패드 종류), hint, minLength, maxLength, pressCallbackMethod, bgDimm
     */
    public static void showCtrlKeyPad(Context context, JSONObject option, ITransKeyActionListener listener,
                                      ITransKeyActionListenerEx listenerEx, ITransKeyCallbackListener callbackListener) {
        // The page's bridge calls this on its own thread; the keypad's views belong to the UI thread.
        ((Activity) context).runOnUiThread(() -> {
            // Each keypad gets its own key, and the same string is later the prefix that
            // decrypt_encString splits off.
            RANDOM_KEY = randomKey();
            mTransKeyCtrl = open(context, RANDOM_KEY.getBytes(), option, listener, listenerEx, callbackListener);
        });
    }

    /** secureKey 로 암호화하는 키패드를 화면 하단에 띄운다 (SSCTransKey 도 사용). UI 스레드에서 부른다. */
    public static TransKeyCtrl open(Context context, byte[] secureKey, JSONObject option, ITransKeyActionListener listener,
                                    ITransKeyActionListenerEx listenerEx, ITransKeyCallbackListener callbackListener) {
        Activity activity = (Activity) context;
        // Detaches any layer still showing, so a second open does not stack two keypads on the
        // screen.
        removeLayer();

        // Missing options fall back to keyType 4, min and max length 0, and an empty hint.
        int keyType = option.optInt("keyType", 4);
        Intent settings = new Intent();
        settings.putExtra("mTK_keypadType", keyType);
        settings.putExtra("mTK_inputType", 2);
        settings.putExtra("mTK_minLength", option.optInt("minLength", 0));
        settings.putExtra("mTK_maxLength", option.optInt("maxLength", 0));
        settings.putExtra("mTK_label", option.optString("hint", ""));
        settings.putExtra("mTK_license_file_name", "license_transkey");

        EditText input = new EditText(activity);
        input.setHint(option.optString("hint", ""));
        HorizontalScrollView scroll = new HorizontalScrollView(activity);
        LinearLayout container = new LinearLayout(activity);
        scroll.addView(container);
        ImageButton clear = new ImageButton(activity);
        FrameLayout frame = new FrameLayout(activity);
        RelativeLayout popupLayer = new RelativeLayout(activity);

        LinearLayout layer = new LinearLayout(activity);
        layer.setOrientation(LinearLayout.VERTICAL);
        layer.setGravity(Gravity.BOTTOM);
        if (option.optBoolean("bgDimm", false)) {
            layer.setBackgroundColor(0x80000000);
        }
        // Children stack vertically in this order, and the bottom gravity pushes the whole group
        // to the lower edge.
        for (View v : new View[]{input, scroll, clear, frame, popupLayer}) {
            layer.addView(v);
        }
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(layer,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Kept so removeLayer can detach the layer when the keypad finishes or another one opens.
        mKeypadLayer = layer;

        TransKeyCtrl ctrl = new TransKeyCtrl(activity);
        ctrl.init(settings, frame, input, scroll, container, clear, popupLayer);
        ctrl.setSecureKey(secureKey);
        // Wraps the caller's listener so the layer is always removed before done or cancel is
        // forwarded; a null listener is allowed.
        ctrl.setTransKeyListener(new ITransKeyActionListener() {
            @Override
            public void done(Intent intent) {
                removeLayer();
                if (listener != null) listener.done(intent);
            }

            @Override
            public void cancel(Intent intent) {
                removeLayer();
                if (listener != null) listener.cancel(intent);
            }
        });
        // The extended and callback listeners are registered only when given.
        if (listenerEx != null) ctrl.setTransKeyListenerEx(listenerEx);
        if (callbackListener != null) ctrl.setTransKeyListenerCallback(callbackListener);
        ctrl.showKeypad(keyType);
        return ctrl;
    }

    /** 키패드 완료 Intent(mTK_secureKey, mTK_cipherData)의 평문 */
    public static String decrypt(Intent intent) {
        // A null Intent yields "" rather than an exception.
        if (intent == null) return "";
        return decrypt(intent.getByteArrayExtra("mTK_secureKey"), intent.getStringExtra("mTK_cipherData"));
    }

    /** RANDOM_KEY + 암호문 형태의 문자열의 평문 */
    public static String decrypt_encString(String encString) {
        // Input shorter than 16 characters yields "". Exactly 16 characters passes an empty cipher
        // text. Otherwise the first 16 characters become the key bytes and the rest is the cipher
        // text.
        if (encString == null || encString.length() < KEY_LENGTH) return "";
        return decrypt(encString.substring(0, KEY_LENGTH).getBytes(), encString.substring(KEY_LENGTH));
    }

    /** secureKey 로 암호화된 암호문(hex)의 평문 */
    public static String decrypt(byte[] secureKey, String cipherData) {
        if (secureKey == null || cipherData == null) return "";
        TransKeyCipher cipher = new TransKeyCipher();
        cipher.setSecureKey(secureKey);
        // The buffer holds one byte per 32 characters of cipher text; for example, 128 characters
        // give a 4-byte buffer.
        byte[] plain = new byte[cipherData.length() / 32];
        // A failed decryption is logged and returns "" rather than partial bytes.
        if (!cipher.getDecryptCipherData(cipherData, plain)) {
            LogUtil.e(TAG, "decrypt failed");
            return "";
        }
        int length = 0;
        while (length < plain.length && plain[length] != 0) length++;
        return new String(plain, 0, length);
    }

    private static String randomKey() {
        SecureRandom random = new SecureRandom();
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < KEY_LENGTH; i++) {
            // nextInt(62) picks an index in 0..61, so every character of the alphabet is equally
            // likely.
            key.append(KEY_CHARS.charAt(random.nextInt(KEY_CHARS.length())));
        }
        return key.toString();
    }

    private static void removeLayer() {
        // Safe when no layer exists or it was already detached from its parent.
        if (mKeypadLayer != null && mKeypadLayer.getParent() != null) {
            ((ViewGroup) mKeypadLayer.getParent()).removeView(mKeypadLayer);
        }
        mKeypadLayer = null;
    }
}
