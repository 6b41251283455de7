package com.quarira.transkey;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.quarira.transkey.pattern.zhanghai.CipherStrings;
import com.quarira.transkey.pbkdf.PBKDF;
import com.quarira.transkey.sha.HashUtil;
import com.quarira.transkey.util.DebugLogger;
import com.quarira.transkey.util.LicenseChecker;
import com.quarira.transkey.util.SecureRandomSource;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.EncodedKeySpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

@Deprecated
public class TransKeyWebCtrl implements IKeypadActionListener {
    private static final String TAG = "TransKeyCtrl";
    private final String placeholder = "";

    private KeypadView[] keypadViews;
    private KeypadView keypadView;
    private FrameLayout keypadContainer;
    RelativeLayout keypadLayout = null; // hosting keypad, navipopup

    private Context context;
    private Drawable normalBackground, keypadBackground;
    private Drawable specialBackground, functionBackground;

    protected static boolean autoFinish = false;

    private KeypadSettings settings;
    private TransKeyCipher cipher;

    private final String className = this.getClass().getSimpleName();
    private int soundId;
    private SoundPool soundPool;

    private Handler handler = new Handler();

    private float density;

    private int inputCount = 0; // increase by click, decrease by backspace on actionListenerEx

    int keypadType;
    private LinearLayout.LayoutParams keypadLayoutParams;

    private boolean[] rearrangeFlags;

    // navipopup
    Resources resources;
    int topOffset = 0;
    boolean decorMeasured = false;
    String naviImagePrefix = "";

    String currentImageName = "";

    int hideTimerDelay = 2;

    boolean needsRebuild = false ;
    int pendingDelay = 0;
    boolean enabled = true ;
    Window window = null;
    Toast toast = null;

    float scaleRate = 0.0F;
    boolean animationEnabled = false;
    boolean reArrangeKeypad = true;
    boolean keepVisible = false;
    boolean optionFlag = false;
    String alertTitle = "";
    boolean stateFlag = false;

    static String inputPasswordResName = "transkey_input_password";
    static String cursorResName = "transkey_cursor";
    // image name prefixes: lower case, upper case, digits, symbols
    static String[] keyImagePrefixes = {DeviceChecker.decode(""), CipherStrings.decode(""),
            DeviceChecker.decode(""), CipherStrings.decode(""), DeviceChecker.decode("")};

    boolean customMaxAlert = false;
    boolean customMinAlert = false;

    private boolean pendingFlag = false;
    private boolean visibleOnStart = true;
    private float pendingScale = 0.0F;

    private int pendingOffset = 0;

    @Deprecated
    public TransKeyWebCtrl(Context ctx) {
        keypadViews = new KeypadView[5];
        rearrangeFlags = new boolean[5];

        context = ctx;

        resources = ctx.getResources();
        window = ((Activity) context).getWindow();

        density = context.getResources().getDisplayMetrics().scaledDensity;
    }

    private void readIntent(Intent intent) {
        settings = new KeypadSettings(intent.getExtras());

        // set keypad layout defaults
        if (keypadLayout != null) {
            keypadLayout.setBackground(null);
        }

        //read parameters from intent
        int cryptType = 0;
        byte[] secureKey = null;
        String cryptAlgorithm = null;

        byte[] keypadData = null;
        byte[] pbkdf2Key = null;
        byte[] derivedKey = null;
        int iteration = 0;

        cryptType = intent.getIntExtra("mTK_cryptType", 0);

        cryptAlgorithm = intent.getStringExtra("mTK_cryptAlgorithm");
        if (cryptAlgorithm == null) {
            cryptAlgorithm = "SEED";
        }

        cipher = new TransKeyCipher(cryptAlgorithm);

        keypadData = intent.getByteArrayExtra("");
        pbkdf2Key = intent.getByteArrayExtra("");
        iteration = intent.getIntExtra("mTK_Pbkdf_initalVector", 0);

        if (cryptType == 0) {
            cipher.generateSecureKey();
        } else {
            // PBKDF2
            if (keypadData == null) {
                secureKey = intent.getByteArrayExtra("mTK_secureKey");
                if (secureKey != null) {
                    cipher.setSecureKey(secureKey);
                } else {
                    cipher.generateSecureKey();
                }
            } else {
                try {
                    if (pbkdf2Key != null && pbkdf2Key.length != 0) {
                        derivedKey = generateKey(keypadData, pbkdf2Key, iteration);
                    } else {
                        derivedKey = generateKey(keypadData);
                    }
                } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
                    DebugLogger.debug(CipherStrings.decode(""), e.getStackTrace().toString());
                } catch (Exception e){
                    DebugLogger.debug(DeviceChecker.decode(""), e.getStackTrace().toString());
                }

                if (derivedKey != null) {
                    cipher.setSecureKey(derivedKey);
                } else {
                    secureKey = intent.getByteArrayExtra("mTK_secureKey");
                    cipher.setSecureKey(secureKey);
                }
            }
        }

        settings.keypadType = intent.getIntExtra("mTK_keypadType", 5);
        settings.inputType = intent.getIntExtra("mTK_inputType", 0);

        settings.maxLength = intent.getIntExtra("mTK_maxLength", 16);
        settings.minLength = intent.getIntExtra("mTK_minLength", 0);
        settings.label = intent.getStringExtra("mTK_label");

        settings.disableSymbol = intent.getBooleanExtra("mTK_disableSymbol", false);
        settings.disableSymbolMessage = intent.getStringExtra("mTK_disableSymbolMessage");

        settings.disableSpace = intent.getBooleanExtra("mTK_disableSpace", false);

        settings.sequentialKey = intent.getBooleanExtra("mTK_sequencialkey", false);

        settings.showCursor = intent.getBooleanExtra("mTK_showCursor", false);
        settings.useAutoFocusing = intent.getBooleanExtra("mTK_use_auto_focusing", false);

        settings.useCustomCursor = intent.getBooleanExtra("mTK_use_custom_cursor", false);

        settings.qwertyButtonMargin = intent.getFloatExtra("mTK_qwerty_button_margin", 1.0f);

        settings.numberButtonMargin = intent.getFloatExtra("mTK_number_button_margin", 1.0f);

        settings.randomNumpad = intent.getBooleanExtra("mTK_random_numpad", false);

        hideTimerDelay = intent.getIntExtra("mTK_Hide_Timer_Delay", 2);

        customMaxAlert = intent.getBooleanExtra("mTK_use_custom_max_alert", false);
        customMinAlert = intent.getBooleanExtra("mTK_use_custom_min_alert", false);

        setAllRearrange(true);

        // boundary check
        if (settings.maxLength <= 0) {
            settings.maxLength = 16;
        }
        if (settings.minLength < 0) {
            settings.minLength = 0;
        }

        if (settings.inputType != 0 && settings.inputType != 1 && settings.inputType != 2 && settings.inputType != 3 && settings.inputType != 4) {
            settings.inputType = 0;
        }

        if (settings.label == null) {
            settings.label = "";
        }

        settings.extraDataMode = intent.getIntExtra("", 0);
        if (settings.extraDataMode != 1) {
            settings.extraDataMode = 0;
        }

        settings.hint = intent.getStringExtra("mTK_setHint");
        settings.hintTextSize = intent.getIntExtra("mTK_setHintTextSize", 0);

        settings.maxLengthMessage = intent.getStringExtra("mTK_maxLengthMessage");
        settings.minLengthMessage = intent.getStringExtra("mTK_minLengthMessage");

        settings.keypadMargin = intent.getIntExtra("mTK_SetKeypadMargin", 0);
        settings.keypadTopMargin = intent.getIntExtra("mTK_SetKeypadTopMargin", 0);
        settings.keypadHighestTopMargin = intent.getIntExtra("mTK_SetKeypadHighestTopMargin", 0);

        settings.keypadMargin = (int) (settings.keypadMargin * density);
        settings.keypadTopMargin = (int) (settings.keypadTopMargin * density);
        settings.keypadHighestTopMargin = (int) (settings.keypadHighestTopMargin * density);

        settings.editCharReduceRate = intent.getIntExtra("mTK_SetEditCharReduceRate", 40);
        if (settings.editCharReduceRate < 30 || settings.editCharReduceRate > 100) {
            settings.editCharReduceRate = 30;
        }

        settings.playButtonSound = intent.getBooleanExtra("mTK_PlayResButtonSound", false);

        settings.leftRightMargin = intent.getIntExtra("mTK_LeftRightMargin", 0);

        //use_talkback start
        settings.useTalkBack = intent.getBooleanExtra("mTK_UseTalkBack", false);
        //use_talkback end

        settings.buttonEventListenerType = intent.getIntExtra("mTK_ButtonEventListenerType", 0);
        settings.supportSpeakPassword = intent.getBooleanExtra("mTK_SupportSpeakPassword", false);
        settings.extraOption = intent.getBooleanExtra("", false);
        settings.language = intent.getIntExtra("mTK_Language", 0);
        settings.useClearButton = intent.getBooleanExtra("mTK_Use_ClearButton", true);
        settings.preventCapture = intent.getBooleanExtra("mTK_Prevent_Capture", false);
        settings.useKeypadAnimation = intent.getBooleanExtra("mTK_Use_Keypad_Animation", false);
        settings.sameKeyEncrypt = intent.getBooleanExtra("mTK_SameKeyEncrypt", true);
        settings.numpadUseCancelBtn = intent.getBooleanExtra("mTK_NumpadUseCancelBtn", false);

        //custom alertTitle
        settings.alertTitle = intent.getStringExtra("mTK_alertdialog_title");

        settings.disableButtonEffect = intent.getBooleanExtra("mTK_DisableButtonEffect", false);

        settings.rsaPublicKey = intent.getStringExtra("mTK_rsa_public_key");

        settings.qwertyHeight = intent.getFloatExtra("mTK_qwerty_height", 0.0f);
        settings.numberHeight = intent.getFloatExtra("mTK_number_height", 0.0f);
        settings.qwertyHorizontalHeight = intent.getFloatExtra("mTK_qwerty_horizontal_height", 0.0f);
        settings.numberHorizontalHeight = intent.getFloatExtra("mTK_number_horizontal_height", 0.0f);

        settings.useCustomDummy = intent.getBooleanExtra("mTK_use_custom_dummy", false);

        settings.disableDragEffect = intent.getBooleanExtra("mTK_disable_drag_effect", false);
        settings.useShiftOption = intent.getBooleanExtra("mTK_UseShiftOption", false);
        settings.dummyString = intent.getStringExtra("mTK_use_dummy_string");

        settings.vibrateEnabled = intent.getBooleanExtra("mTK_keypad_use_vibration", false);
        settings.vibrateStrength=intent.getIntExtra("mTK_keypad_vibration_amplitude", -1);
        settings.vibrateDuration=intent.getIntExtra("mTK_keypad_vibration_milliseconds", 50);

        if(keypadView != null) {
            keypadView.setVisibility(View.INVISIBLE);
        }
        if(keypadContainer != null) {
            keypadContainer.setVisibility(View.INVISIBLE);
        }
        if (settings.playButtonSound) {
            loadSounds(context);
        }
    }

    private void measureStatusBar() {
        if (decorMeasured) {
            return;
        }
        decorMeasured = true;

        Rect r = new Rect();
        window.getDecorView().getWindowVisibleDisplayFrame(r);
        topOffset = r.top;
    }

    @Deprecated
    public void init(Intent intent, FrameLayout mKeypadContainer, RelativeLayout keypadLayout) {

        keypadContainer = mKeypadContainer;
        this.keypadLayout = keypadLayout;

        readIntent(intent);

        if (settings.preventCapture) {
            if (Build.VERSION.SDK_INT >= 14) {
                ((Activity) context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
            }
            DebugLogger.info(TAG, CipherStrings.decode(""));
        } else {
            DebugLogger.info(TAG, DeviceChecker.decode(""));
        }
    }

    private void slideUp(ViewGroup container_) {
        if (animationEnabled && !keepVisible) {
            AnimationSet slideUpAnimSet = new AnimationSet(true);
            TranslateAnimation slideUp = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
            slideUp.setDuration(300);

            slideUpAnimSet.addAnimation(slideUp);

            container_.startAnimation(slideUpAnimSet);
        }
    }

    ITransKeyCallbackListener callbackListener;
    public void setTransKeyListenerCallback(ITransKeyCallbackListener listener){
        callbackListener = listener;
    }
    public void showKeypad(int keypadType) {
        this.keypadType = keypadType;

        byte[] tempKey = cipher.getSecureKey();
        if (tempKey == null || tempKey.length == 0) {
            cipher.generateSecureKey();
        }

        slideDown(keypadContainer);

        if(keypadContainer != null) {
            keypadContainer.setVisibility(View.VISIBLE);
        }
        if(keypadView != null) {
            keypadView.setVisibility(View.VISIBLE);
        }

        ClearAllData();

        rebuildKeypad(keypadType);
        refreshKeyState();
    }

    public void showKeypad(int keypadType, int cursorPosition){
        if(keypadView != null && keypadView.keyPadType == 4) {
            DebugLogger.debug(TAG, DeviceChecker.decode("")+ keypadView);
        }
        else {
            DebugLogger.debug(TAG, CipherStrings.decode("")+ keypadView);
        }

        this.keypadType = keypadType;
        this.inputCount = cursorPosition;

        byte[] tempKey = cipher.getSecureKey();
        if (tempKey == null || tempKey.length == 0) {
            cipher.generateSecureKey();
        }

        slideDown(keypadContainer);

        if(keypadContainer != null) {
            keypadContainer.setVisibility(View.VISIBLE);
        }
        if(keypadView != null) {
            keypadView.setVisibility(View.VISIBLE);
        }

        ClearAllData();

        rebuildKeypad(keypadType);
        refreshKeyState();
    }

    public void setOption(String label, String maxLengthMsg) {
        settings.hint = label;
        settings.maxLengthMessage = maxLengthMsg;
        refreshKeyState();
    }

    public void showKeypad_changeOrientation() {
        setAllRearrange(true);

        if(!isShown()) {
            return ;
        }

        byte[] tempKey = cipher.getSecureKey();
        if (tempKey == null || tempKey.length == 0) {
            cipher.generateSecureKey();
        }

        if(keypadContainer != null) {
            keypadContainer.setVisibility(View.VISIBLE);
        }

        rebuildKeypad(keypadType);
        refreshKeyState();
    }

    public void setSecureKey(byte[] secureKey) {
        cipher.setSecureKey(secureKey);
    }

    private void slideDown(ViewGroup container_) {
        if (animationEnabled && !keepVisible) {
            AnimationSet slideDownAnimSet = new AnimationSet(true);
            TranslateAnimation slideDown = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            slideDown.setDuration(300);

            slideDownAnimSet.addAnimation(slideDown);

            container_.startAnimation(slideDownAnimSet);
        }
    }

    public byte[] getSecureKey() {
        return cipher.getSecureKey();
    }

    ITransKeyActionListenerEx actionListenerEx = null;
    public void setTransKeyListenerEx(ITransKeyActionListenerEx listener) {
        actionListenerEx = listener;
    }

    ITransKeyActionListener actionListener;
    public void setTransKeyListener(ITransKeyActionListener listener) {
        this.actionListener = listener;
    }

    // to KeypadActionListener
    @Override
    public void onKey(KeyButton kbtn) {
        if (kbtn.keyCode == -9){
            return;
        } else if(kbtn.keyCode == -8) { // backspace
            deleteLastChar();
            if (actionListenerEx != null) {
                inputCount--;
                actionListenerEx.input(1);
            }
        }
        else if (kbtn.keyCode == -6) { // shift

            switchShiftMode();

        } else if (kbtn.keyCode == -5) { // done

            if (autoFinish) {
                if (toast !=null)
                    toast.cancel();
                ClearAllData();
                refreshKeyState();
                if (actionListenerEx != null) {
                    inputCount++;
                    actionListenerEx.input(2);
                }
            } else {
                if (settings.minLength > 0 && settings.inputLength < settings.minLength) {
                    if (!customMinAlert) {
                        showMinLengthAlert();
                    } else {
                        if (callbackListener != null) {
                            callbackListener.minTextSizeCallback();
                        }
                    }
                } else {
                    slideUp(keypadContainer);

                    finishWithMessage(null);
                }
            }

            playKeySound(kbtn);
            return;

        } else if (kbtn.keyCode == -10) { // cancel
            cancelWithMessage(null);
            return;
        }
        else if(kbtn.keyCode == -1) {
            needsRebuild = true;
            if(!settings.sequentialKey){
                rebuildKeypad(keypadView.keyPadType);
            }
            else{
                if (keypadView.keyPadType == 5 || keypadView.keyPadType == 6){
                    rebuildKeypad(7);
                } else if (keypadView.keyPadType == 7 || keypadView.keyPadType == 8) {
                    rebuildKeypad(5);
                }
            }
        } else {
            if(kbtn.keyCode == -2){ // symbol
                if( !settings.disableSymbol ) {
                    if(keypadView.keyPadType != 9) {
                        settings.previousKeypadType = keypadView.keyPadType;
                        rebuildKeypad(9);
                    }
                } else {
                    String msgDisableSymbol = CipherStrings.decode("");
                    if (settings.disableSymbolMessage != null && settings.disableSymbolMessage.length() > 0) {
                        msgDisableSymbol = settings.disableSymbolMessage;
                    }
                    String btn1 = DeviceChecker.decode("");
                    if (settings.language == 0) {
                        btn1 = DeviceChecker.decode("");
                    } else if (settings.language == 2) {
                        btn1 = CipherStrings.decode("");
                    }
                    if (alertTitle.length() > 0) {
                        new AlertDialog.Builder(context)
                                .setTitle(alertTitle)
                                .setMessage(msgDisableSymbol)
                                .setPositiveButton(btn1, new CustomAlertListener(this))
                                .show();
                    } else {
                        new AlertDialog.Builder(context)
                                .setTitle(msgDisableSymbol)
                                .setPositiveButton(btn1, new DefaultAlertListener(this))
                                .show();
                    }
                }
            } else if (kbtn.keyCode == -3){
                if (settings.previousKeypadType == 0){
                    settings.previousKeypadType = 5;
                }
                rebuildKeypad(settings.previousKeypadType);
            }
            else {
                if (settings.disableSpace && kbtn.keyCode == -4) { // space
                    return;
                }

                if (handleCharKey(kbtn)) {
                    if (actionListenerEx != null) {
                        inputCount++;
                        actionListenerEx.input(0);
                    }
                }
            }
        }

        playKeySound(kbtn);
        vibrateIfEnabled();
        refreshKeyState();

        if (autoFinish && settings.maxLength == settings.inputLength) {
            slideUp(keypadContainer);

            finishWithMessage(null);
        }
    }

    private void rebuildKeypad(int mode) {
        int licenseStatus = new LicenseChecker(context, settings.licenseKey).getLicenseStatus();
        if (licenseStatus < 0) {
            Toast.makeText(context, CipherStrings.decode("") + licenseStatus, Toast.LENGTH_LONG).show();
            return;
        }

        keypadType = mode;
        settings.keypadType = mode;

        loadDrawables();

        if (keypadView != null) {
            keypadView.setVisibility(View.INVISIBLE);
        }

        KeypadFactory.setReArrange(context, reArrangeKeypad);

        if (!needsRebuild) {
            recycleView(keypadView);

            keypadView = new KeypadView(context, settings, needsRebuild, null);
            keypadView.setKeypadActionListener(this);
        } else {
            if (keypadView != null) {
                keypadView.reArrangeKey();
            }
        }

        scaleRate = keypadView.getScaleRate();

        keypadContainer.removeAllViews();
        keypadContainer.addView(keypadView);

        needsRebuild = false;

        keypadView.setVisibility(View.VISIBLE);

        DebugLogger.debug(TAG, DeviceChecker.decode("") + mode + CipherStrings.decode("") + keypadView);
    }

    public void finishTransKey(boolean isDone) {

        shiftActive =false;

        refreshKeyState();

        if (isDone) {
            finishWithMessage(null);
        } else {
            cancelWithMessage(null);
        }

        KeypadFactory.setReArrange(context, true);
    }
    private void cancelWithMessage(String message) {
        DebugLogger.debug(TAG, CipherStrings.decode("")+keypadView.keyPadType+DeviceChecker.decode("")+keypadView);

        slideUp(keypadContainer);

        if (!keepVisible) {
            keypadContainer.setVisibility(View.GONE);
        }

        if (actionListener != null) {
            Intent intent = new Intent();
            if (message != null && message.length() > 0) {
                intent.putExtra("mTK_error", 0);
                intent.putExtra("mTK_errorMessage", message);
            }
            writeResultExtras(intent);
            actionListener.cancel(intent);
        }
    }


    /**
     * central method dealing with key-press event
     * @param btn pressed key
     * @return boolean false if the key was rejected
     */
    private boolean handleCharKey(KeyButton btn) throws NullPointerException{
        int keyCode = btn.keyCode;
        DebugLogger.debug(className,CipherStrings.decode("")+keyCode);

        DebugLogger.debug(className,DeviceChecker.decode("")+settings.maxLength+CipherStrings.decode("")+settings.inputLength);

        if (keyCode < 0 && keyCode != -4) { // ignore
            return true;
        }

        hideAllPopups();

        if (settings.maxLength <= settings.inputLength) {
            if (settings.maxLengthMessage == null || settings.maxLengthMessage.length() == 0) {
                return false;
            }

            if (customMaxAlert == false) {
                if (toast != null) {
                    toast.setText(settings.maxLengthMessage);
                } else {
                    toast = Toast.makeText(context, settings.maxLengthMessage, Toast.LENGTH_LONG);
                }

                //view added to use margin
                int offset = 0;
                offset -= (keypadView.metrics.height)/10;
                toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, offset);
                toast.show();
            } else {
                if (callbackListener != null) {
                    callbackListener.maxTextSizeCallback();
                }
            }
            return false;
        }

        byte[] plain = new byte[16];
        plain[0] = (byte)(keypadView.keyPadType+1);
        plain[1] = (byte)(keyCode+1);

        if (settings.sameKeyEncrypt== true) {
            SecureRandomSource srs = SecureRandomSource.getInstance();
            byte[] randomBytes = new byte[14];
            srs.nextBytes(randomBytes);
            System.arraycopy(randomBytes, 0, plain, 2, randomBytes.length);
        }

        if ( keyCode == -4) {
            plain[0] = 6;
            plain[1] = 37;
        }
        byte[] encrypted;
        try {
            encrypted = cipher.encryptData(plain, 16);

            if (settings.inputLength > 0) {
                byte[] newCipherData = new byte[(settings.inputLength + 1) * 16];
                System.arraycopy(settings.cipherData, 0, newCipherData, 0, settings.cipherData.length);
                System.arraycopy(encrypted, 0, newCipherData, settings.cipherData.length, encrypted.length);
                settings.cipherData = newCipherData;
            } else {
                settings.cipherData = encrypted;
            }

            settings.inputLength++;
        } catch (Exception e) {
            finishWithMessage(e.getMessage());
            DebugLogger.debug(DeviceChecker.decode(""), e.getStackTrace().toString());
            return false;
        }

        logIfNoSound(btn);

        char c = randomChar(keyCode);
        settings.dummyData += c;

        if (settings.inputType == 0 || settings.inputType == 2 || settings.inputType == 4 || settings.inputType == 3) {
            updatePreviewName(btn);
        } else {
            logKey(btn);
        }

        if (settings.useShiftOption == true && shiftActive == false) {
            if (keypadView.keyPadType == 6){
                rebuildKeypad(5);
            } else if (keypadView.keyPadType == 8) {
                rebuildKeypad(7);
            }
        }
        return true;
    }

    private void finishWithMessage(String message) {
        if(keypadView == null) {
            return;
        }
        DebugLogger.debug(TAG, DeviceChecker.decode("") + keypadView.keyPadType + CipherStrings.decode("") + keypadView);

        slideUp(keypadContainer);

        if (!keepVisible) {
            keypadContainer.setVisibility(View.GONE);
        }

        if (actionListener != null) {
            Intent intent = new Intent();
            if (message != null && message.length() > 0) {
                intent.putExtra("mTK_error", 0);
                intent.putExtra("mTK_errorMessage", message);
            }
            writeResultExtras(intent);
            actionListener.done(intent);
        }
    }

    private void deleteLastChar() {
        if (settings.dummyData.length() > 0) {
            try {
                if (settings.inputLength > 1) {
                    byte[] newCipherData = new byte[(settings.inputLength - 1) * 16];
                    System.arraycopy(settings.cipherData, 0, newCipherData, 0, (settings.inputLength - 1) * 16);
                    settings.cipherData = newCipherData;
                    settings.inputLength--;
                } else {
                    settings.cipherData = null;
                    settings.inputLength = 0;
                }
            } catch (Exception e) {
                finishWithMessage(e.getMessage());
                DebugLogger.debug(DeviceChecker.decode(""), e.getStackTrace().toString());
                return;
            }
            settings.dummyData = settings.dummyData.substring(0, settings.dummyData.length() - 1);
        }
    }

    private void refreshKeyState() {
        if (settings.maxLength <= settings.inputLength) {
            return;
        }
        updateButtonClickable();
    }

    private void updateNaviImages() {

        byte[] plainBuffer = new byte[16];

        String currentKeypadName = "";

        // navi update
        if (settings.inputLength > 0) {
            for (int i = 0; i < settings.inputLength; i++) {
                if (settings.inputType != 2 && settings.inputType != 3 && settings.inputType != 4 && settings.inputType != 1 || i == settings.inputLength - 1) {

                    System.arraycopy(settings.cipherData, (i * 16), plainBuffer, 0, 16);

                    byte[] decryptedData = cipher.decryptData(plainBuffer, 16);

                    int instance = decryptedData[0] - 1;
                    int keyNumber = decryptedData[1] - 1;

                    int keyChar;

                    switch (instance) {
                        case 4:
                            keyChar = (TransKeyActivity.keyTableType4)[keyNumber];
                            break;
                        case 5:
                            keyChar = (TransKeyActivity.keyTableType5)[keyNumber];
                            break;
                        case 6:
                            keyChar = (TransKeyActivity.keyTableType6)[keyNumber];
                            break;
                        case 7:
                            keyChar = (TransKeyActivity.keyTableType7)[keyNumber];
                            break;
                        case 8:
                            keyChar = (TransKeyActivity.keyTableType8)[keyNumber];
                            break;
                        case 9:
                            keyChar = (TransKeyActivity.keyTableType9)[keyNumber];
                            break;
                        default:
                            keyChar = 0;
                            break;
                    }

                    keyChar = (char) TransKeyCipher.DEC_WORD(keyChar);

                    if (Character.isLowerCase((char) keyChar)) {
                        currentKeypadName = keyImagePrefixes[0] + (keyChar - 'a');
                    } else if (Character.isUpperCase((char) keyChar)) {
                        currentKeypadName = keyImagePrefixes[1] + (keyChar - 'A');
                    } else if (Character.isDigit((char) keyChar)) {
                        currentKeypadName = keyImagePrefixes[2] + keyNumber;
                    } else if (Character.isWhitespace((char) keyChar)) {
                        currentKeypadName = CipherStrings.decode("");
                    } else {
                        if (keyNumber < 10 || keyNumber >= 21) {
                            if(keyNumber >= 21){
                                keyNumber = keyNumber -11;
                            }
                            currentKeypadName = keyImagePrefixes[3] + (keyNumber);
                        } else {
                            currentKeypadName = keyImagePrefixes[2] + keyNumber;
                        }
                    }

                    currentImageName = currentKeypadName;
                    int id = context.getResources().getIdentifier(currentKeypadName, DeviceChecker.decode(""), context.getPackageName());
                    context.getResources().getDrawable(id);
                } else{
                    int inputPasswordId=context.getResources().getIdentifier(inputPasswordResName, DeviceChecker.decode(""), context.getPackageName());
                    context.getResources().getDrawable(inputPasswordId);
                }
            }
        }
    }

    boolean shiftActive = false;
    // keypad types 5/6 and 7/8 are unshifted/shifted pairs
    private void switchShiftMode() {

        if (keypadView.keyPadType == 5) {
            rebuildKeypad(6);
            return;
        }

        if (keypadView.keyPadType == 6) {
            if (settings.useShiftOption) {
                if(shiftActive==false) {
                    shiftActive = true;
                    settings.shiftOn = true;
                    rebuildKeypad(6);
                } else {
                    shiftActive = false;
                    settings.shiftOn = false;
                    rebuildKeypad(5);
                }
            } else {
                rebuildKeypad(5);
            }
            return;
        }


        if (keypadView.keyPadType == 7) {
            rebuildKeypad(8);
            return;
        }


        if (keypadView.keyPadType == 8) {
            if (settings.useShiftOption) {
                if(shiftActive==false) {
                    shiftActive = true;
                    settings.shiftOn = true;
                    rebuildKeypad(8);
                } else {
                    shiftActive = false;
                    settings.shiftOn = false;
                    rebuildKeypad(7);
                }
            } else {
                rebuildKeypad(7);
            }
            return;
        }
    }

    private void writeResultExtras(Intent intent) {
        if (settings.dummyData.length() > 0) {
            String dataWithIV = TransKeyCipher.asHexString(settings.cipherData);
            intent.putExtra("mTK_cipherData", dataWithIV);

            byte[] tempKey = cipher.getSecureKey();
            String hmacHex = TransKeyCipher.asHexString(HashUtil.hmac(dataWithIV.toLowerCase(), tempKey, 16));
            String dataEx = hmacHex + dataWithIV;

            intent.putExtra("mTK_cipherDataEx", dataEx);
            if (settings.rsaPublicKey != null && !settings.rsaPublicKey.equals("")) {
                String rsaEncData = rsaEncryptData(dataEx, tempKey);
                intent.putExtra("mTK_rsa_data_format", rsaEncData);
            }

            if (settings.inputLength>0 && settings.inputLength < settings.maxLength) {
                int tempVar = settings.maxLength-settings.inputLength;
                for(int i=0; i<tempVar; i++){
                    byte[] pdata = new byte[16];
                    pdata[0]=0;
                    pdata[1]=0;

                    if (settings.sameKeyEncrypt==true) {
                        SecureRandomSource srs = SecureRandomSource.getInstance();
                        byte[] randomBytes = new byte[14];
                        srs.nextBytes(randomBytes);
                        System.arraycopy(randomBytes, 0, pdata, 2, randomBytes.length);
                    } else {
                        byte[] nulls = new byte[]{};
                        System.arraycopy(nulls, 0, pdata, 2, nulls.length);
                    }

                    String dummy = Utils.byteArrayToHex(cipher.encryptData(pdata, 16));
                    dataWithIV = dataWithIV + dummy;
                }
            }
            hmacHex = TransKeyCipher.asHexString(HashUtil.hmac(dataWithIV.toLowerCase(), tempKey, 16));

            dataEx = hmacHex + dataWithIV;

            intent.putExtra("mTK_cipherDataExPadding", dataEx);

            intent.putExtra("mTK_dummyData", settings.dummyData);

            intent.putExtra("mTK_secureKey", cipher.getSecureKey());

            intent.putExtra("mTK_dataLength", settings.inputLength);

            String secureData = DeviceChecker.decode("")
                    + TransKeyCipher.asHexString(cipher.getSecureKey())
                    + TransKeyCipher.asHexString(settings.cipherData);

            intent.putExtra("mTK_secureData", secureData);
            String hexTime = cipher.getEncHexTimestamp();
            intent.putExtra("mTK_secureDataWithTimestamp", hexTime + secureData);

            if (settings.extraDataMode == 1) {
                String dummyText = buildDummyPadding();
                String dummyHexHmac = TransKeyCipher.asHexString(HashUtil.hmac(dummyText.toLowerCase(), tempKey, 16));
                String outDummyCipber = dummyHexHmac + dummyText;

                intent.putExtra("", dummyText);
                intent.putExtra("", outDummyCipber);
            }
        } else {
            intent.putExtra("mTK_cipherData", "");
            intent.putExtra("mTK_secureKey", cipher.getSecureKey());
            intent.putExtra("mTK_dummyData", "");
            intent.putExtra("mTK_dataLength", 0);
            intent.putExtra("mTK_secureData", "");
            intent.putExtra("mTK_secureDataWithTimestamp", "");
            intent.putExtra("mTK_cipherDataEx", "");

            if (settings.extraDataMode == 1) {
                byte[] dummyKey = cipher.getSecureKey();
                String dummyText = buildDummyPadding();
                String dummyHexHmac = TransKeyCipher.asHexString(HashUtil.hmac(dummyText.toLowerCase(), dummyKey, 16));
                String outDummyCipber = dummyHexHmac + dummyText;

                intent.putExtra("", dummyText);
                intent.putExtra("", outDummyCipber);
            }
        }
    }

    @Override
    public void onDrawPopup(KeyButton button) {

        measureStatusBar();

        hideAllPopups();

        if (button == null) {
            return;
        }
        if (settings.maxLength <= settings.inputLength) {
            return;
        }

        int key = button.keyCode;

        currentImageName = ITranskeyCommon.getKeyName(keypadView.keyPadType, key);

        int id = resources.getIdentifier(currentImageName, CipherStrings.decode(""), context.getPackageName());
        drawPopupButton(id, button);
    }

    public void setCustomNaviImagePrefix(String prefix) {
        if (prefix == null || prefix.length() == 0) {
            naviImagePrefix = "";
        } else {
            naviImagePrefix = prefix + CipherStrings.decode("");
        }
    }
    private void updatePreviewName(KeyButton btn) {

        int key = btn.keyCode;
        currentImageName = ITranskeyCommon.getKeyName(keypadView.keyPadType, key);
    }

    private char randomChar(int vindex) {  //랜덤
        char dummy='\u0000';
        try{
            SecureRandom srs = SecureRandom.getInstance(CipherStrings.decode(""));
            int part = srs.nextInt(93);
            dummy = (char)(33 + part);
        } catch (NoSuchAlgorithmException e){
            DebugLogger.debug(DeviceChecker.decode(""), e.getStackTrace().toString());
        }
        return dummy;
    }
    public void setCustumNaviImagePrefix(String prefix) {
        setCustomNaviImagePrefix(prefix);
    }
    private void logKey(KeyButton btn) {
        DebugLogger.debug(className, DeviceChecker.decode(""));
        hideAllPopups();
    }

    private String buildDummyPadding() {
        return ITranskeyCommon.getCommonKey(context);
    }

    private void drawPopupButton(int img, KeyButton btn) {
        if(getKeypressHeight()!=0 && keypadView.keyPadType == 4) {
            return ;
        }

        int centerX = (btn.hitLeft + btn.hitRight) / 2;
        int top = btn.hitTop;
        int popupType = btn.keyType;

        int popupImageIndex = 0;
        int popupImageTitleIndex = 1;

        Drawable bg;
        if (keypadView.keyPadType == 4) {
            bg = keypadBackground;
        } else if (popupType == 0) {
            bg = normalBackground;
        } else if (popupType == 10) {
            bg = specialBackground;
        } else {
            bg = functionBackground;
        }

        int count = keypadLayout.getChildCount();
        Button popupButtonImage = null, popupButtonTitle = null;
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                View child = keypadLayout.getChildAt(i);
                Object idx = child.getTag();
                if (idx != null) {
                    if (((Integer) idx).intValue() == popupImageIndex) {
                        popupButtonImage = (Button) child;
                        popupButtonImage.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
        if (popupButtonImage == null) {
            popupButtonImage = new Button(context);
            popupButtonImage.setTag(popupImageIndex);
        }
        if (bg == null) return;

        popupButtonImage.setBackgroundDrawable(bg);
        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );

        int w = bg.getIntrinsicWidth();
        int h = bg.getIntrinsicHeight();

        w = (int) (w * scaleRate);
        h = (int) (h * scaleRate);

        int adjustedTop = top - (int) (h * 0.8) - topOffset + getKeypressHeight();

        int marginLeft;
        if (popupType == 0) {
            marginLeft = btn.hitLeft;
        } else if (popupType == 10) {
            marginLeft = btn.hitRight - w;
        } else {
            marginLeft = centerX - (w / 2);
        }

        if (keypadView.keyPadType == 4) {

            lps.width = w;
            lps.height = h;
            lps.setMargins(btn.hitLeft, top - topOffset, 0, 0);

            if (count == 0) {
                keypadLayout.addView(popupButtonImage, lps);
            } else {
                popupButtonImage.setLayoutParams(lps);
            }

            return;
        }

        marginLeft = marginLeft - getLeftInset();

        lps.width = w;
        lps.height = h;
        lps.setMargins(marginLeft, adjustedTop, 0, 0);

        if (count == 0) {
            keypadLayout.addView(popupButtonImage, lps);
        } else {
            popupButtonImage.setLayoutParams(lps);
        }

        int titleCount = keypadLayout.getChildCount();
        if (titleCount > 0) {
            for (int i = 0; i < titleCount; i++) {
                View child = keypadLayout.getChildAt(i);
                Object idx = child.getTag();

                if (idx != null) {
                    if (((Integer) idx).intValue() == popupImageTitleIndex) {
                        popupButtonTitle = (Button) child;
                        popupButtonTitle.setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        if (popupButtonTitle == null) {
            popupButtonTitle = new Button(context);
            popupButtonTitle.setTag(popupImageTitleIndex);
        }

        RelativeLayout.LayoutParams llps = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );

        Drawable d = resources.getDrawable(img);
        popupButtonTitle.setBackgroundDrawable(d);

        double vScale = 1.5;
        int tw = d.getIntrinsicWidth();
        int th = d.getIntrinsicHeight();

        llps.width = (int) (((int) (tw * 1.5)) * scaleRate);
        llps.height = (int) (((int) (th * 1.5)) * scaleRate);

        double ivScale;
        double wmax;
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            vScale = 1.1;
            ivScale = 0.3;
            wmax = 0.7;
        } else {
            wmax = 0.65;
            ivScale = 0.38;
        }

        int titleMargin;
        if (bg != normalBackground && bg != specialBackground)
            titleMargin = (w - llps.width) / 2;
        else
            titleMargin = (int) ((w * wmax) - llps.width) / 2;

        int vdy = (w - llps.width) / 2;

        int titleLeft = marginLeft + titleMargin;
        if (bg == specialBackground) {
            titleLeft += (int) (w * ivScale);
        }
        llps.setMargins(titleLeft, adjustedTop + (int) (vdy * vScale), 0, 0);

        if (titleCount == 1) {
            keypadLayout.addView(popupButtonTitle, llps);
        } else {
            popupButtonTitle.setLayoutParams(llps);
        }
    }

    private void loadDrawables() {

        String packageName = context.getPackageName();

        int keypad = resources.getIdentifier(CipherStrings.decode(""), DeviceChecker.decode(""), packageName);
        keypadBackground = resources.getDrawable(keypad);

        if (resources.getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE && settings.numberHeight != 0.0f) {
            keypadBackground = scaleDrawable(keypadBackground);
        }

        int normalButton = resources.getIdentifier(CipherStrings.decode(""), DeviceChecker.decode(""), packageName);
        normalBackground = resources.getDrawable(normalButton);

        int functionButton = resources.getIdentifier(CipherStrings.decode(""), DeviceChecker.decode(""), packageName);
        if (functionButton == 0) {
            functionButton = resources.getIdentifier(CipherStrings.decode(""), DeviceChecker.decode(""), packageName);
        }
        functionBackground = resources.getDrawable(functionButton);

        int specialButton = resources.getIdentifier(CipherStrings.decode(""), DeviceChecker.decode(""), packageName);
        specialBackground = resources.getDrawable(specialButton);
    }

    private Drawable scaleDrawable(Drawable d) {
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        Bitmap bitmapResized = Bitmap.createScaledBitmap(b, b.getWidth(), Math.round(b.getHeight() * settings.numberHeight), false);

        return new BitmapDrawable(resources, bitmapResized);
    }
    private int getLeftInset() {
        Rect r = new Rect();
        window.getDecorView().getWindowVisibleDisplayFrame(r);
        return r.left;
    }

    private void updateButtonClickable() {
        if (keypadView == null || settings == null) {
            return;
        }

        if(keypadView.keyPadType != 4 && settings.maxLength == settings.inputLength ) {
            KeyButton btn = keypadView.getLimitedKey();

            if(btn != null){
                btn.setClickable(false);
            }
        } else {
            KeyButton btn = keypadView.getLimitedKey();
            if(btn != null){
                btn.setClickable(true);
            }
        }
    }

    // loads the key click sound
    private void loadSounds(Context context) {
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        int id = this.context.getResources().getIdentifier(CipherStrings.decode(""), DeviceChecker.decode(""), context.getPackageName());
        if (id != 0) {
            soundId = soundPool.load(context, id, 1);
        }
    }

    public void done() {
        if (settings.minLength > 0 && settings.inputLength < settings.minLength) {
            if (customMinAlert == false) {
                showMinLengthAlert();
            } else {
                if (callbackListener != null) {
                    callbackListener.minTextSizeCallback();
                }
            }
        } else {
            slideUp(keypadContainer);

            finishWithMessage(null);
        }
        playKeySound(new KeyButton(context, -5));
    }

    private void showMinLengthAlert() {
        String msgMinLength = settings.minLength + CipherStrings.decode("");
        if (settings.minLengthMessage != null && settings.minLengthMessage.length() > 0) {
            msgMinLength = settings.minLengthMessage;
        }
        String btn1 = DeviceChecker.decode("");
        if (settings.language == 0) {
            btn1 = DeviceChecker.decode("");
        } else if (settings.language == 2) {
            btn1 = CipherStrings.decode("");
        }

        if (alertTitle != null && alertTitle.length() > 0) {
            new AlertDialog.Builder(context)
                    .setTitle(alertTitle)
                    .setMessage(msgMinLength)
                    .setPositiveButton(btn1, new CustomMinListener(this))
                    .show();
        } else {
            new AlertDialog.Builder(context)
                    .setTitle(msgMinLength)
                    .setPositiveButton(btn1, new DefaultMinListener(this))
                    .show();
        }
    }

    public byte[] toByteArray(String s) {
        byte[] bytes = new byte[s.length() / 2];

        for (int i = 0; i < s.length(); i += 2) {
            int index = i / 2;
            int hi=Character.digit(s.charAt(i), 16);
            int lo=Character.digit(s.charAt(i+1), 16);

            bytes[index] = (byte)((hi << 4) + lo);
        }
        return bytes;
    }

    public void clearKeypad() {
        recycleView(keypadView);
    }

    public boolean isShown() {
        if(keypadView != null) {
            return keypadView.isShown();
        }

        return false;
    }

    private String rsaEncryptData(String data, byte[] key) {
        String encData = "";
        String pubKeyData = settings.rsaPublicKey;
        try {
            PublicKey pubKey;
            KeyFactory kf = KeyFactory.getInstance(DeviceChecker.decode(""));
            EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64.decode(pubKeyData, Base64.DEFAULT));
            pubKey = kf.generatePublic(keySpec);

            Cipher rsaCipher = Cipher.getInstance(CipherStrings.decode(""));
            rsaCipher.init(Cipher.ENCRYPT_MODE, pubKey);
            byte[] encryptedKey = rsaCipher.doFinal(key);

            String rsa = String.format(DeviceChecker.decode(""), Base64.encodeToString(encryptedKey, Base64.DEFAULT));
            String rsa_rstrip = rsa.replace(CipherStrings.decode(""), "");

            String rnd = randomAlphaString(256 - rsa_rstrip.length());

            String rsa_len = String.valueOf(rsa_rstrip.length());
            String data_len = String.valueOf(data.length());

            int rlen = rsa_len.length();
            int dlen = data_len.length();

            for (int i = 0; i < (4 - rlen); i++) {
                rsa_len = DeviceChecker.decode("") + rsa_len;
            }

            for (int i = 0; i < (4 - dlen); i++) {
                data_len = CipherStrings.decode("") + data_len;
            }

            encData = rsa_len + rsa_rstrip + rnd + data_len + data;
        } catch (Exception e) {
            e.printStackTrace();

            return e.getMessage();
        }

        return encData;
    }

    public int getCurrentIdx() {
        return inputCount;
    }

    private void hideAllPopups() {
        // hide button popup and EditCharBox
        int count = keypadLayout.getChildCount();
        DebugLogger.debug(className, CipherStrings.decode("")+ count);
        for (int i = 0; i < count; i++) {
            DebugLogger.debug(className, DeviceChecker.decode(""));
            View child = keypadLayout.getChildAt(i);
            child.setVisibility(View.GONE);
        }
    }

    private void logIfNoSound(KeyButton button) {
        if (settings.playButtonSound == false) {
            DebugLogger.debug(CipherStrings.decode(""), DeviceChecker.decode(""));
        }
    }

    private void recycleView(View v) {
        RecycleUtils.recursiveRecycle(v);
        System.gc();
    }

    public void ClearAllData() {
        settings.cipherData = null;
        settings.inputLength = 0;
        settings.dummyData = "";
        refreshKeyState();
    }

    // gen symmetric key from password
    public byte[] generateKey(byte[] password, byte[] salt, int iteration) throws GeneralSecurityException {
        return PBKDF.pbkdf2("HmacSHA1", password, salt, iteration, 128/Byte.SIZE);
    }

    private String randomAlphaString(int len) {
        SecureRandomSource srs = SecureRandomSource.getInstance();
        StringBuffer buffer = new StringBuffer();

        for (int i = 0; i < len; i++) {
            if (srs.nextBoolean()) {
                buffer.append((char)(srs.nextInt(26) + 97));
            } else {
                buffer.append(srs.nextInt(10));
            }
        }

        return buffer.toString();
    }

    // gen symmetric key from password
    public byte[] generateKey(byte[] password) throws GeneralSecurityException {
        return PBKDF.pbkdf2("HmacSHA1", password, new byte[]{}, 1024, 128/Byte.SIZE);
    }

    private void playKeySound(KeyButton button) {
        AudioManager audio = (AudioManager) context.getSystemService(CipherStrings.decode(""));
        if (audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL && settings.playButtonSound == true) {
            DebugLogger.debug(DeviceChecker.decode(""), CipherStrings.decode(""));
            if(soundId != 0)
                soundPool.play(soundId, 1, 1, 0, 0, 1);
        }
    }

    public int getCurrentKeypadHeight() {
        keypadView.measure(0, 0);
        return keypadView.keypadLayout.getMeasuredHeight();
    }

    public void setReArrangeKeypad(boolean condition) {
        this.reArrangeKeypad = condition;
        KeypadFactory.setReArrange(context, this.reArrangeKeypad);
    }

    public void BackSpace() {
        deleteLastChar();
        if (actionListenerEx != null) {
            inputCount--;
            actionListenerEx.input(1);
        }
    }

    public int getInputLength() {
        return settings.inputLength;
    }

    public void cancel() {
        cancelWithMessage(null);
    }

    public void setReArrangeKeapad(boolean condition) {
        setReArrangeKeypad(condition);
    }

    public String getCipherDataExWithPadding() {
        String returnValue = "";
        if (settings.dummyData.length() > 0) {
            StringBuffer b = new StringBuffer();
            b.append(TransKeyCipher.asHexString(settings.cipherData));

            byte[] tempKey = cipher.getSecureKey();
            if (settings.inputLength>0 && settings.inputLength < settings.maxLength) {
                int tempVar = settings.maxLength-settings.inputLength;
                for(int i=0; i<tempVar; i++){
                    byte[] pdata = new byte[16];
                    pdata[0]=0;
                    pdata[1]=0;

                    SecureRandomSource srs = SecureRandomSource.getInstance();
                    byte[] randomBytes = new byte[14];
                    srs.nextBytes(randomBytes);
                    System.arraycopy(randomBytes, 0, pdata, 2, randomBytes.length);

                    String dummy = Utils.byteArrayToHex(cipher.encryptData(pdata, 16));
                    b.append(dummy);
                }
            }

            String dataHmac = TransKeyCipher.asHexString(HashUtil.hmac(b.toString().toLowerCase(), tempKey, 16));
            returnValue = dataHmac + b.toString();
        }
        return returnValue;
    }

    private void setAllRearrange(boolean arrange) {
        for (int i=0; i<5 ; ++i) {
            rearrangeFlags[i] = arrange;
        }
    }

    private void vibrateIfEnabled() {
        if(settings.vibrateEnabled) {
            Utils.vibrate(context, settings.vibrateStrength, settings.vibrateDuration);
        }
    }
    public void setCompleteBtnHide(boolean visible) {
        keypadView.setCompleteBtnHide(visible);
    }

    private int keypressHeight=0;
    public void setHeightOnKeypress(int height) {
        DebugLogger.debug(CipherStrings.decode(""), DeviceChecker.decode("") + height + CipherStrings.decode("")+this);
        keypressHeight=height;
    }
    private int getKeypressHeight(){
        return keypressHeight;
    }

    public String getCipherDataEx() {
        String returnValue = null;
        StringBuffer returnBuffer = null;
        if (settings.dummyData.length() > 0) {
            String dataWithIV = TransKeyCipher.asHexString(settings.cipherData);

            byte[] tempKey = cipher.getSecureKey();
            String hmacHex = TransKeyCipher.asHexString(HashUtil.hmac(dataWithIV.toLowerCase(), tempKey, 16));

            returnBuffer = new StringBuffer();
            returnBuffer.append(hmacHex);
            returnBuffer.append(dataWithIV);
        }
        if (returnBuffer != null) returnValue = returnBuffer.toString();
        return returnValue;
    }

    public String getCipherData() {
        String returnValue = null;
        if (settings.dummyData.length() > 0) {
            returnValue = TransKeyCipher.asHexString(settings.cipherData);
        }
        return returnValue;
    }
}
