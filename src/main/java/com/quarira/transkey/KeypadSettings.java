package com.quarira.transkey;

import android.graphics.Color;
import android.os.Bundle;

import java.io.Serializable;

/**
 * The settings of one keypad session, read from the caller's Intent extras (the mTK_* keys of
 * ITransKeyOption / ParamKeys), and the state of what has been typed so far.
 */
public class KeypadSettings implements Serializable {
    // settings from the caller
    public int maxLength;
    public int minLength;
    public int inputType;
    public String label;
    public String hint;
    public String maxLengthMessage;
    public String minLengthMessage;
    public String rsaPublicKey;
    public String licenseKey;
    public String alertTitle;
    public String disableSymbolMessage;
    public boolean disableSymbol;
    public boolean disableSpace;
    public boolean playButtonSound;
    public boolean useClearButton;
    public boolean showCursor;
    public boolean preventCapture;
    public boolean useKeypadAnimation;
    public boolean maskInput;
    public boolean minCallback;
    public boolean useShiftOption;
    public int autoHideSeconds;

    // set by TransKeyDialog from the caller's extras
    public int keypadType;
    public int language;
    public int hintTextSize;
    public int keypadMargin;
    public int keypadTopMargin;
    public int keypadHighestTopMargin;
    public int buttonEventListenerType;
    public boolean sequentialKey;
    public boolean useTalkBack;
    public boolean supportSpeakPassword;
    public boolean keypadOption;
    /** The key order of each keypad built, to build it again the same way. */
    public StringBuffer[] keyLayouts = new StringBuffer[5];

    // set by TransKeyWebCtrl from the caller's extras, for the keypad's layout
    public boolean useAutoFocusing;
    public boolean useCustomCursor;
    public boolean useCustomDummy;
    public boolean randomNumpad;
    public boolean numpadUseCancelBtn;
    public boolean disableButtonEffect;
    public boolean disableDragEffect;
    public boolean extraOption;
    public int leftRightMargin;
    public float qwertyButtonMargin;
    public float numberButtonMargin;
    public float qwertyHeight;
    public float qwertyHorizontalHeight;
    public float numberHorizontalHeight;
    public String dummyString;

    // layout and behaviour, set by the controller
    public int keypadStyle;
    public int keyWidth;
    public int keyHeight;
    public int keySpacing;
    public int editCharReduceRate;
    public int extraDataMode;
    public int dialogButtonType;
    public int vibrateDuration;
    public int vibrateStrength;
    public float numberHeight;
    public float orientationScale = 1.0f;
    public boolean singleEntry;
    public boolean sameKeyEncrypt;
    public boolean rearrangeOnKey;
    public boolean popupInLayer;
    public boolean landscapeScale;
    public boolean keepFrameOnBack;
    public boolean stayVisible;
    public boolean hideImmediately;
    public boolean cursorAsBackground;
    public boolean highlightKeys;
    public boolean vibrateEnabled;
    public boolean fullscreen;

    // session state
    public int currentKeypadType;
    public int previousKeypadType;
    public boolean shiftOn;
    public String dummyData = "";
    public byte[] cipherData;
    public int inputLength;
    /** the UI night mode the input was typed in */
    public int uiMode;

    // TransKeyView's own options (no caller sets them; defaults as its fields start)
    public int keypadColor;
    public String centerText;
    /** input images shrunk by this percentage */
    public int imageScale;
    /** height of the number key popup, as a ratio; 0 keeps it */
    public float resizeProportion;
    public boolean scaleTitleLayout;
    /** 1: the result carries the device's id */
    public int uniqueIdMode;
    /** done as soon as the input is full */
    public boolean autoComplete;
    /** the rearrange key switches between the qwerty and ABCD keypads */
    public boolean prevKeySwitch;
    /** mask each key at once rather than after autoHideSeconds */
    public boolean maskImmediately;
    /** length messages as a toast rather than a dialog */
    public boolean maxLengthToast = true;
    public boolean minLengthToast = true;
    /** keypad width scale in portrait */
    public float keypadScaleX;
    /** EC public key (Base64 X.509) to wrap the secure key for, as rsaPublicKey for RSA */
    public String eccPubKey;

    // the pattern keypad (TransKeyPatternActivity, TransKeyPatternManager), from the mTK_pattern_*
    // extras, under the names the pattern code reads; the defaults not fixed by the code are ours
    /** vibrate on each cell; amplitude and time in Utils.vibrate's order */
    public boolean a;
    public int dc;
    public int fa;
    /** stealth mode: the pattern is not drawn */
    public boolean t;
    /** colours of the dots, of the line, and of a wrong pattern */
    public int na;
    public int db;
    public int hk;
    /** use the dark colours when the UI is in night mode (uiMode) */
    public boolean ub;
    /** dot and line size, as ratios of a cell's side */
    public float j;
    public float sb;
    /** milliseconds before a wrong or finished pattern is cleared */
    public int vc;
    /** fewest cells a pattern needs */
    public int y;
    /** info text and its colour; text and colour of the error message */
    public String lc;
    public int de;
    public String f;
    public int m;
    /** the logo is an animation */
    public boolean h;
    /** receives the result instead of the activity's caller */
    public transient ITransKeyActionListener lb;

    public KeypadSettings(Bundle extras) {
        Bundle b = extras != null ? extras : new Bundle();
        maxLength = b.getInt("mTK_maxLength", 16);
        minLength = b.getInt("mTK_minLength", 0);
        inputType = b.getInt("mTK_inputType", 0);
        label = b.getString("mTK_label");
        hint = b.getString("mTK_setHint", "\ubcf4\uc548\uc785\ub825\ud544\ub4dc\uc785\ub2c8\ub2e4.");
        hintTextSize = b.getInt("mTK_setHintTextSize", 0);
        maxLengthMessage = b.getString("mTK_maxLengthMessage");
        minLengthMessage = b.getString("mTK_minLengthMessage");
        rsaPublicKey = b.getString("mTK_rsa_public_key");
        licenseKey = b.getString("mTK_license_file_name", "");
        alertTitle = b.getString("mTK_alertdialog_title", "");
        disableSymbolMessage = b.getString("mTK_disableSymbolMessage");
        disableSymbol = b.getBoolean("mTK_disableSymbol", false);
        disableSpace = b.getBoolean("mTK_disableSpace", false);
        playButtonSound = b.getBoolean("mTK_PlayResButtonSound", false);
        useClearButton = b.getBoolean("mTK_Use_ClearButton", true);
        showCursor = b.getBoolean("mTK_showCursor", false);
        preventCapture = b.getBoolean("mTK_Prevent_Capture", false);
        useKeypadAnimation = b.getBoolean("mTK_Use_Keypad_Animation", false);
        maskInput = b.getBoolean("mTK_use_custom_max_alert", false);
        minCallback = b.getBoolean("mTK_use_custom_min_alert", false);
        useShiftOption = b.getBoolean("mTK_UseShiftOption", false);
        autoHideSeconds = b.getInt("mTK_Hide_Timer_Delay", 2);
        sameKeyEncrypt = b.getBoolean("mTK_SameKeyEncrypt", true);
        numberHeight = b.getFloat("mTK_number_height", 0.0f);
        vibrateEnabled = b.getBoolean("mTK_keypad_use_vibration", false);
        vibrateStrength = b.getInt("mTK_keypad_vibration_amplitude", -1);
        vibrateDuration = b.getInt("mTK_keypad_vibration_milliseconds", 50);
        useTalkBack = b.getBoolean("mTK_UseTalkBack", false);
        keypadScaleX = b.getFloat("mTK_width_scale_portrait", 1.0f);
        eccPubKey = b.getString("mTK_ecc_public_key");

        a = b.getBoolean("mTK_pattern_use_vibration", false);
        dc = b.getInt("mTK_pattern_vibration_amplitude", -1);
        fa = b.getInt("mTK_pattern_vibration_milliseconds", 50);
        t = b.getBoolean("mTK_pattern_use_stealth_mode", false);
        na = b.getInt("mTK_pattern_default_color", Color.DKGRAY);
        db = b.getInt("mTK_pattern_line_color", Color.BLUE);
        hk = b.getInt("mTK_pattern_wrong_color", Color.RED);
        ub = b.getBoolean("mTK_pattern_use_darkmode", false);
        j = b.getFloat("mTK_pattern_dot_size_ratio", 0.2f);
        sb = b.getFloat("mTK_pattern_line_size_ratio", 0.05f);
        vc = b.getInt("mTK_pattern_clear_delay_millis", 700);
        y = b.getInt("mTK_pattern_min_length", 4);
        lc = b.getString("mTK_pattern_default_label");
        de = b.getInt("mTK_pattern_title_default_color", Color.BLACK);
        f = b.getString("mTK_pattern_wrong_label");
        m = b.getInt("mTK_pattern_title_wrong_color", Color.RED);
        h = b.getBoolean("mTK_pattern_use_logo_animation", false);
        Object listener = b.get("mTK_pattern_callback_listener");
        lb = listener instanceof ITransKeyActionListener ? (ITransKeyActionListener) listener : null;
    }

    /** Forgets what was typed (the pattern view, after each pattern). */
    public void reset() {
        cipherData = null;
        inputLength = 0;
    }
}
