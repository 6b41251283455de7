/*
 * Implements a secure on-screen keypad shown in a dialog. Each key press is stored only as a
 * 16-byte encrypted block, while the input row shows a placeholder character, a key image or a
 * mask image. init(Intent) must run before the dialog is shown, because it builds the
 * KeypadSettings (config) and the TransKeyCipher that onCreate, onStart and every key handler
 * read. showKeypad checks the license, settles the keypad width in pixels and calls show();
 * onStart then rebuilds the keypad view, and onKey sends each press to input, delete, keypad
 * switching, done or cancel. Done and cancel send an Intent to the ITransKeyActionListener; on
 * done it carries the encrypted blocks, MACs and the secure key as hex extras.
 */
package com.quarira.transkey;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarira.transkey.crypto.RsaSecureKeyBuilder;
import com.quarira.transkey.pbkdf.PBKDF;
import com.quarira.transkey.sha.HashUtil;
import com.quarira.transkey.util.DebugLogger;
import com.quarira.transkey.util.LicenseChecker;
import com.quarira.transkey.util.SecureRandomSource;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Both listener roles route back into this dialog: as IKeypadActionListener it receives every key
 * from the KeypadViewDialog through onKey, and as View.OnClickListener it handles only the clear
 * button. The encrypted input (config.cipherData), its block count (config.inputLength) and the
 * placeholder string (config.dummyData) are changed together in addKeyInput, deleteLastKey and
 * clearAllData, so they stay in step.
 */
public class TransKeyDialog extends Dialog implements View.OnClickListener, IKeypadActionListener {
    private static final String TAG = "TransKeyCtrl";

    private final String className;
    private EditText editText;

    private LinearLayout inputLayout;
    private HorizontalScrollView scrollView;
    private KeypadViewDialog keypadDialog;
    private FrameLayout keypadContainer;

    private Context context = null;
    ITransKeyActionListener transKeyListener = null;
    ITransKeyActionListenerEx listenerEx = null;
    private Handler handler = null;
    /**
     * Posted with postDelayed after each added character and removed on delete, clear, finish and
     * cancel, so a stale callback cannot act on a row that has since changed.
     */
    private Runnable hideRunnable = new HideCallback(this);
    String pendingHint = null;
    String lastLabel = null;
    String cachedLabel = null;
    private KeypadSettings config = null;
    /**
     * Keypad type passed to showKeypad; 4 selects the narrow layout and width limits, while 5 to 9
     * are the full keypads that onKey switches between.
     */
    int keypadType;
    int spareCount = 0;
    int keypadMargin = 0;
    /**
     * Drawable name used for the mask image, shown in place of a key image once it is hidden, and
     * also as the size reference for the cursor spacer.
     */
    static String inputPasswordResource;
    /**
     * restoreInputImages reads indexes 0 to 3 to build drawable names: 0 for lowercase letters, 1
     * for uppercase, 2 for digits and indexes 10 to 20, and 3 for the other keys.
     */
    static String[] keyNamePrefixes;
    Resources resources;
    private float density;
    static {
        inputPasswordResource = "transkey_input_password";
        keyNamePrefixes = new String[] {
                DeviceChecker.decode(""), LicenseChecker.xorDecode(""), DeviceChecker.decode(""), LicenseChecker.xorDecode(""), DeviceChecker.decode("")
        };
    }
    Toast toast = null;
    ImageButton clearButton = null;

    /**
     * Set to true just before the dialog is dismissed from a done, cancel or back action, and
     * reset to false when showKeypad shows it again; cancelWithMessage clears the stored input
     * only while it is true.
     */
    private boolean dismissedByUser = false;

    /**
     * Keypad width in pixels. Zero means "not chosen yet", and showKeypad then works it out from
     * the screen width and keypadWidthDp.
     */
    private int keypadWidth;
    private SoundPool soundPool;
    private int soundId;
    private final String emptyString;
    /**
     * Static, so the value set by init is shared by every instance of this dialog.
     */
    protected static String dummyString = "";
    /**
     * Shift-lock state for the keypads that use the shift option; switchKeypadType toggles it, and
     * addKeyInput reverts the uppercase keypad after one key only while this is false.
     */
    boolean shifted;
    boolean clearButtonEnabled;
    boolean preventCapture;
    /**
     * Seconds before hideRunnable runs after a character is shown; multiplied by 1000 when posted,
     * so the default 2 becomes 2000 ms.
     */
    int hideDelaySeconds;
    boolean rearrangeKeypad;
    private View cancelButton;
    private boolean cancelNaviEnabled;
    private View completeButton;
    private boolean completeNaviEnabled;
    /**
     * Default keypad widths in dp for the wide keypads and for type 4. showKeypad(int, float, int)
     * uses them when it has to compute a width.
     */
    private final int defaultKeypadWidth;
    private final int narrowKeypadWidth;
    /**
     * Requested width in dp from the intent. showKeypad clamps it to 200 to 400 for type 4 and to
     * 500 to 1000 otherwise.
     */
    private int keypadWidthDp;
    /**
     * When true, bytes 2 to 15 of each input block are random, so pressing the same key twice
     * gives different plaintext blocks; when false they stay zero.
     */
    boolean sameKeyEncrypt;
    DialogListener dialogListener;
    ITransKeyCallbackListener callbackListener;
    /**
     * Holds the secure key and does all block encryption and decryption. It is created only in
     * applyIntentExtras, so any method that uses it needs init to have run first.
     */
    private TransKeyCipher cipher = null;
    /**
     * Pixel size of the edit field text, read before any hint size is applied; used as the base
     * size for placeholder text views.
     */
    private float originalTextSize;

    /**
     * Optional key material from the intent. When present with crypt type 1, applyIntentExtras
     * derives the secure key from it with generateKey.
     */
    byte[] encryptionKey;
    private String rsaPublicKey;
    private String alertTitle;
    private View.OnClickListener cancelClickListener;
    private View.OnClickListener completeClickListener;

    /**
     * Only sets defaults and caches resources, density and a Handler bound to the calling thread's
     * Looper. The configuration and the cipher stay null until init is called.
     */
    public TransKeyDialog(Context context) {
        super(context);
        this.className = this.getClass().getSimpleName();
        this.emptyString = "";
        this.keypadWidth = 0;
        this.shifted = false;
        this.clearButtonEnabled = true;
        this.preventCapture = false;
        this.hideDelaySeconds = 2;
        this.rearrangeKeypad = true;
        this.cancelButton = null;
        this.cancelNaviEnabled = false;
        this.completeButton = null;
        this.completeNaviEnabled = false;
        this.defaultKeypadWidth = 600;
        this.narrowKeypadWidth = 300;
        this.keypadWidthDp = 0;
        this.sameKeyEncrypt = true;
        this.encryptionKey = null;
        this.rsaPublicKey = emptyString;
        this.alertTitle = emptyString;
        this.cancelClickListener = new CancelClickListener(this);
        this.completeClickListener = new CompleteClickListener(this);
        this.context = context;
        this.resources = context.getResources();
        // scaledDensity, not density, so the dp margins converted in applyIntentExtras and the 3
        // dp text margins also follow the user's font scale.
        this.density = context.getResources().getDisplayMetrics().scaledDensity;
        this.handler = new Handler();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Feature id 1 is Window.FEATURE_NO_TITLE; it has to be requested before setContentView or
        // the framework throws.
        this.requestWindowFeature(1);
        int resId;
        // Type 4 gets its own layout; every other type shares the second layout.
        if (this.keypadType == 4) {
            resId = this.resources.getIdentifier(DeviceChecker.decode(""), LicenseChecker.xorDecode(""), this.context.getPackageName());
        } else {
            resId = this.resources.getIdentifier(DeviceChecker.decode(""), LicenseChecker.xorDecode(""), this.context.getPackageName());
        }

        this.setContentView(resId);
        int backgroundId = this.resources.getIdentifier(DeviceChecker.decode(""), LicenseChecker.xorDecode(""), this.context.getPackageName());
        this.findViewById(this.resources.getIdentifier(DeviceChecker.decode(""), LicenseChecker.xorDecode(""), this.context.getPackageName())).setBackgroundResource(backgroundId);
        // Views must be looked up before initInputState, which reads editText and adds views to
        // inputLayout.
        this.initViews();
        this.initInputState();
        // applyIntentExtras can leave the key null, for example when derivation fails and the
        // intent has no mTK_secureKey, so a fresh key is generated here before any key press needs
        // it.
        byte[] secureKey = this.cipher.getSecureKey();
        if (secureKey == null || secureKey.length == 0) {
            this.cipher.generateSecureKey();
        }

        // Visibility 4 (INVISIBLE) keeps the button's space in the layout, so the other button
        // does not move when one of them is disabled.
        this.cancelButton = this.findViewById(this.resources.getIdentifier(DeviceChecker.decode(""), LicenseChecker.xorDecode(""), this.context.getPackageName()));
        if (this.cancelButton != null) {
            this.cancelButton.setEnabled(this.cancelNaviEnabled);
            if (!this.cancelNaviEnabled) {
                this.cancelButton.setVisibility(4);
            } else {
                this.cancelButton.setVisibility(0);
            }

            this.cancelButton.setOnClickListener(this.cancelClickListener);
        }

        this.completeButton = this.findViewById(this.resources.getIdentifier(DeviceChecker.decode(""), LicenseChecker.xorDecode(""), this.context.getPackageName()));
        if (this.completeButton != null) {
            this.completeButton.setEnabled(this.completeNaviEnabled);
            if (!this.completeNaviEnabled) {
                this.completeButton.setVisibility(4);
            } else {
                this.completeButton.setVisibility(0);
            }

            this.completeButton.setOnClickListener(this.completeClickListener);
        }

        // When neither navigation button is enabled, the bar that holds them is set to GONE (8)
        // and takes no space.
        if (!this.completeNaviEnabled && !this.cancelNaviEnabled) {
            RelativeLayout naviLayout = (RelativeLayout) this.findViewById(this.resources.getIdentifier(DeviceChecker.decode(""), LicenseChecker.xorDecode(""), this.context.getPackageName()));
            if (naviLayout != null) {
                naviLayout.setVisibility(8);
            }
        }

        // Chooses button backgrounds per config.language value 1 to 14; any other value, including
        // the default 0, keeps the layout's own backgrounds.
        switch (this.config.language) {
            case 1:
                if (this.completeButton != null) {
                    resId = this.resources.getIdentifier(DeviceChecker.decode(""), LicenseChecker.xorDecode(""), this.context.getPackageName());
                    this.completeButton.setBackgroundResource(resId);
                }

                if (this.cancelButton != null) {
                    resId = this.resources.getIdentifier(DeviceChecker.decode(""), LicenseChecker.xorDecode(""), this.context.getPackageName());
                    this.cancelButton.setBackgroundResource(resId);
                }
                break;
            case 2:
                if (this.completeButton != null) {
                    resId = this.resources.getIdentifier(DeviceChecker.decode(""), LicenseChecker.xorDecode(""), this.context.getPackageName());
                    this.completeButton.setBackgroundResource(resId);
                }

                if (this.cancelButton != null) {
                    resId = this.resources.getIdentifier(DeviceChecker.decode(""), LicenseChecker.xorDecode(""), this.context.getPackageName());
                    this.cancelButton.setBackgroundResource(resId);
                }
                break;
            case 3:
                if (this.completeButton != null) {
                    resId = this.resources.getIdentifier(DeviceChecker.decode(""), LicenseChecker.xorDecode(""), this.context.getPackageName());
                    this.completeButton.setBackgroundResource(resId);
                }

                if (this.cancelButton != null) {
                    resId = this.resources.getIdentifier(DeviceChecker.decode(""), LicenseChecker.xorDecode(""), this.context.getPackageName());
                    this.cancelButton.setBackgroundResource(resId);
                }
                break;
            case 4:
                if (this.completeButton != null) {
                    resId = this.resources.getIdentifier(DeviceChecker.decode(""), LicenseChecker.xorDecode(""), this.context.getPackageName());
                    this.completeButton.setBackgroundResource(resId);
                }

                if (this.cancelButton != null) {
                    resId = this.resources.getIdentifier(DeviceChecker.decode(""), LicenseChecker.xorDecode(""), this.context.getPackageName());
                    this.cancelButton.setBackgroundResource(resId);
                }
                break;
            case 5:
                if (this.completeButton != null) {
                    resId = this.resources.getIdentifier(DeviceChecker.decode(""), LicenseChecker.xorDecode(""), this.context.getPackageName());
                    this.completeButton.setBackgroundResource(resId);
                }

                if (this.cancelButton != null) {
                    resId = this.resources.getIdentifier(DeviceChecker.decode(""), LicenseChecker.xorDecode(""), this.context.getPackageName());
                    this.cancelButton.setBackgroundResource(resId);
                }
                break;
            case 6:
                if (this.completeButton != null) {
                    resId = this.resources.getIdentifier(DeviceChecker.decode(""), LicenseChecker.xorDecode(""), this.context.getPackageName());
                    this.completeButton.setBackgroundResource(resId);
                }

                if (this.cancelButton != null) {
                    resId = this.resources.getIdentifier(DeviceChecker.decode(""), LicenseChecker.xorDecode(""), this.context.getPackageName());
                    this.cancelButton.setBackgroundResource(resId);
                }
                break;
            case 7:
                if (this.completeButton != null) {
                    resId = this.resources.getIdentifier(DeviceChecker.decode(""), LicenseChecker.xorDecode(""), this.context.getPackageName());
                    this.completeButton.setBackgroundResource(resId);
                }

                if (this.cancelButton != null) {
                    resId = this.resources.getIdentifier(DeviceChecker.decode(""), LicenseChecker.xorDecode(""), this.context.getPackageName());
                    this.cancelButton.setBackgroundResource(resId);
                }
                break;
            case 8:
                if (this.completeButton != null) {
                    resId = this.resources.getIdentifier(DeviceChecker.decode(""), LicenseChecker.xorDecode(""), this.context.getPackageName());
                    this.completeButton.setBackgroundResource(resId);
                }

                if (this.cancelButton != null) {
                    resId = this.resources.getIdentifier(DeviceChecker.decode(""), LicenseChecker.xorDecode(""), this.context.getPackageName());
                    this.cancelButton.setBackgroundResource(resId);
                }
                break;
            case 9:
                if (this.completeButton != null) {
                    resId = this.resources.getIdentifier(DeviceChecker.decode(""), LicenseChecker.xorDecode(""), this.context.getPackageName());
                    this.completeButton.setBackgroundResource(resId);
                }

                if (this.cancelButton != null) {
                    resId = this.resources.getIdentifier(DeviceChecker.decode(""), LicenseChecker.xorDecode(""), this.context.getPackageName());
                    this.cancelButton.setBackgroundResource(resId);
                }
                break;
            case 10:
                if (this.completeButton != null) {
                    resId = this.resources.getIdentifier(DeviceChecker.decode(""), LicenseChecker.xorDecode(""), this.context.getPackageName());
                    this.completeButton.setBackgroundResource(resId);
                }

                if (this.cancelButton != null) {
                    resId = this.resources.getIdentifier(DeviceChecker.decode(""), LicenseChecker.xorDecode(""), this.context.getPackageName());
                    this.cancelButton.setBackgroundResource(resId);
                }
                break;
            case 11:
                if (this.completeButton != null) {
                    resId = this.resources.getIdentifier(DeviceChecker.decode(""), LicenseChecker.xorDecode(""), this.context.getPackageName());
                    this.completeButton.setBackgroundResource(resId);
                }

                if (this.cancelButton != null) {
                    resId = this.resources.getIdentifier(DeviceChecker.decode(""), LicenseChecker.xorDecode(""), this.context.getPackageName());
                    this.cancelButton.setBackgroundResource(resId);
                }
                break;
            case 12:
                if (this.completeButton != null) {
                    resId = this.resources.getIdentifier(DeviceChecker.decode(""), LicenseChecker.xorDecode(""), this.context.getPackageName());
                    this.completeButton.setBackgroundResource(resId);
                }

                if (this.cancelButton != null) {
                    resId = this.resources.getIdentifier(DeviceChecker.decode(""), LicenseChecker.xorDecode(""), this.context.getPackageName());
                    this.cancelButton.setBackgroundResource(resId);
                }
                break;
            case 13:
                if (this.completeButton != null) {
                    resId = this.resources.getIdentifier(DeviceChecker.decode(""), LicenseChecker.xorDecode(""), this.context.getPackageName());
                    this.completeButton.setBackgroundResource(resId);
                }

                if (this.cancelButton != null) {
                    resId = this.resources.getIdentifier(DeviceChecker.decode(""), LicenseChecker.xorDecode(""), this.context.getPackageName());
                    this.cancelButton.setBackgroundResource(resId);
                }
                break;
            case 14:
                if (this.completeButton != null) {
                    resId = this.resources.getIdentifier(DeviceChecker.decode(""), LicenseChecker.xorDecode(""), this.context.getPackageName());
                    this.completeButton.setBackgroundResource(resId);
                }

                if (this.cancelButton != null) {
                    resId = this.resources.getIdentifier(DeviceChecker.decode(""), LicenseChecker.xorDecode(""), this.context.getPackageName());
                    this.cancelButton.setBackgroundResource(resId);
                }
                break;
            default:
                break;
        }

        // Hands the created dialog and one of its views to the DialogListener so callers can
        // restyle it; nothing else here depends on that call.
        resId = this.resources.getIdentifier(DeviceChecker.decode(""), LicenseChecker.xorDecode(""), this.context.getPackageName());
        if (this.dialogListener != null) {
            this.dialogListener.onDialogCreated(this, this.findViewById(resId));
        }

    }

    /**
     * Runs on every show, so each showing starts with empty input and a newly built keypad view,
     * at the width that showKeypad stored.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (this.keypadDialog != null) {
            this.keypadDialog.setVisibility(0);
        }

        // Clears any input left from the previous showing before the new keypad is made.
        this.clearAllData();
        this.createKeypad(this.keypadType, this.keypadWidth);
        // If the keypad reports a content width, the container is sized to it plus padding on both
        // sides: content 900 px with padding 12 px gives 924 px. Otherwise keypadWidth is used;
        // the height is always WRAP_CONTENT (-2).
        if ((int) this.keypadDialog.getContentWidth() > 0) {
            int paddingId = this.resources.getIdentifier(DeviceChecker.decode(""), LicenseChecker.xorDecode(""), this.context.getPackageName());
            int padding = (int) this.resources.getDimension(paddingId);
            int id = this.resources.getIdentifier(DeviceChecker.decode(""), LicenseChecker.xorDecode(""), this.context.getPackageName());
            this.findViewById(id).setLayoutParams(new FrameLayout.LayoutParams((int) this.keypadDialog.getContentWidth() + padding * 2, -2));
        } else {
            this.findViewById(this.resources.getIdentifier(DeviceChecker.decode(""), LicenseChecker.xorDecode(""), this.context.getPackageName())).setLayoutParams(new FrameLayout.LayoutParams(this.keypadWidth, -2));
        }

        TextView labelView = (TextView) this.findViewById(this.resources.getIdentifier(DeviceChecker.decode(""), LicenseChecker.xorDecode(""), this.context.getPackageName()));
        if (labelView != null) {
            labelView.setText(this.config.label);
        }

        // resumeCursor adds the cursor view only when showCursor is set; updateInputView then
        // shows or hides the hint and the clear button for the now empty input.
        this.resumeCursor();
        this.updateInputView();
        // If the new keypad reports itself as not valid, the input is cleared again so nothing can
        // be stored against it.
        if (!this.keypadDialog.isValid()) {
            this.clearAllData();
        }

    }

    /**
     * Reads every mTK_ extra into a new KeypadSettings, replaces values that are out of range with
     * defaults, creates the cipher and chooses the secure key, then resets the input and views. A
     * second call discards the previous settings and stored input.
     */
    private void applyIntentExtras(Intent intent) {
        this.config = new KeypadSettings(intent.getExtras());
        int cryptType = intent.getIntExtra("mTK_cryptType", 0);
        // Only crypt types 0 and 1 are known; any other value, for example 7, falls back to 0.
        if (cryptType != 0 && cryptType != 1) {
            cryptType = 0;
        }

        String cipherName = intent.getStringExtra("mTK_cryptAlgorithm");
        if (cipherName == null) {
            cipherName = "SEED";
        }

        // SEED is the default algorithm when the intent names none.
        this.cipher = new TransKeyCipher(cipherName);
        this.encryptionKey = intent.getByteArrayExtra("");
        byte[] secureKey;
        // Key choice: type 0 always generates a new key and ignores any supplied key. Type 1
        // without key material takes mTK_secureKey, or generates a key if that extra is missing.
        // Type 1 with key material uses the PBKDF2-derived key, and if derivation fails it falls
        // back to mTK_secureKey, which may be null; onCreate and showKeypad then generate a key.
        if (cryptType == 0) {
            this.cipher.generateSecureKey();
        } else if (this.encryptionKey == null) {
            secureKey = intent.getByteArrayExtra("mTK_secureKey");
            if (secureKey != null) {
                this.cipher.setSecureKey(secureKey);
            } else {
                this.cipher.generateSecureKey();
            }
        } else {
            byte[] generatedKey = null;

            try {
                // generateKey declares GeneralSecurityException; any exception here leaves
                // generatedKey null and sends control to the mTK_secureKey fallback.
                generatedKey = this.generateKey(this.encryptionKey);
            } catch (Exception e) {
                DebugLogger.debug(DeviceChecker.decode(""), e.getStackTrace().toString());
            }

            if (generatedKey != null) {
                this.cipher.setSecureKey(generatedKey);
            } else {
                secureKey = intent.getByteArrayExtra("mTK_secureKey");
                this.cipher.setSecureKey(secureKey);
            }
        }

        int requestedType = intent.getIntExtra("mTK_keypadType", 5);
        int inputType = intent.getIntExtra("mTK_inputType", 0);
        int maxLength = intent.getIntExtra("mTK_maxLength", 16);
        int minLength = intent.getIntExtra("mTK_minLength", 0);
        String label = intent.getStringExtra("mTK_label");
        boolean disableSymbol = intent.getBooleanExtra("mTK_disableSymbol", false);
        String disableSymbolMessage = intent.getStringExtra("mTK_disableSymbolMessage");
        boolean disableSpace = intent.getBooleanExtra("mTK_disableSpace", false);
        boolean sequentialKey = intent.getBooleanExtra("mTK_sequencialkey", false);
        boolean showCursor = intent.getBooleanExtra("mTK_showCursor", false);
        this.rsaPublicKey = intent.getStringExtra("mTK_rsa_public_key");
        // A maxLength of zero or less falls back to 16, so addKeyInput's length check always has a
        // positive limit; a negative minLength becomes 0, which turns the minimum-length check in
        // onKey off.
        if (maxLength <= 0) {
            maxLength = 16;
        }

        if (minLength < 0) {
            minLength = 0;
        }

        // Input types 0 to 4 decide how entered characters are shown (1 uses placeholder text
        // views, the others use images); any other value becomes 0.
        switch (inputType) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
                break;
            default:
                inputType = 0;
        }

        if (label == null) {
            label = emptyString;
        }

        // Only the value 1 turns on the extra common-key output in putResultExtras; any other
        // value is stored as 0.
        int extraDataMode = intent.getIntExtra("", 0);
        if (extraDataMode != 1) {
            extraDataMode = 0;
        }

        String hint = intent.getStringExtra("mTK_setHint");
        int hintTextSize = intent.getIntExtra("mTK_setHintTextSize", 0);
        String maxLengthMessage = intent.getStringExtra("mTK_maxLengthMessage");
        String minLengthMessage = intent.getStringExtra("mTK_minLengthMessage");
        // A fixed default hint is used when the intent gives none, so updateInputView always has a
        // hint to show.
        if (hint == null) {
            hint = "\ubcf4\uc548\uc785\ub825\ud544\ub4dc\uc785\ub2c8\ub2e4.";
        }

        int margin = intent.getIntExtra("mTK_SetKeypadMargin", 0);
        int topMargin = intent.getIntExtra("mTK_SetKeypadTopMargin", 0);
        int highestTopMargin = intent.getIntExtra("mTK_SetKeypadHighestTopMargin", 0);
        // The margins arrive in dp and are stored in pixels: 10 dp at scaledDensity 2.0 becomes 20
        // px. The cast truncates, so 10 dp at 1.5 becomes 15 px and 3 dp at 1.5 becomes 4 px.
        margin = (int) (margin * this.density);
        topMargin = (int) (topMargin * this.density);
        highestTopMargin = (int) (highestTopMargin * this.density);
        int reduceRate = intent.getIntExtra("mTK_SetEditCharReduceRate", 40);
        // The reduce rate is the percent taken off drawn character sizes. Values outside 30 to 100
        // become 30, so 0 and 120 both give 30, while the default 40 draws characters at 60
        // percent size.
        if (reduceRate < 30 || reduceRate > 100) {
            reduceRate = 30;
        }

        boolean playButtonSound = intent.getBooleanExtra("mTK_PlayResButtonSound", false);
        int buttonEventListenerType = intent.getIntExtra("mTK_ButtonEventListenerType", 0);
        boolean useTalkBack = intent.getBooleanExtra("mTK_UseTalkBack", false);
        boolean supportSpeakPassword = intent.getBooleanExtra("mTK_SupportSpeakPassword", false);
        boolean useShiftOption = intent.getBooleanExtra("mTK_UseShiftOption", false);
        int language = intent.getIntExtra("mTK_Language", 0);
        boolean useClearButton = intent.getBooleanExtra("mTK_Use_ClearButton", true);
        this.preventCapture = intent.getBooleanExtra("mTK_Prevent_Capture", false);
        this.hideDelaySeconds = intent.getIntExtra("mTK_Hide_Timer_Delay", 2);
        // The default requested width follows the keypad type: 300 dp for type 4 and 600 dp
        // otherwise, the same values as narrowKeypadWidth and defaultKeypadWidth.
        if (requestedType == 4) {
            this.keypadWidthDp = intent.getIntExtra("mTK_Dialog_Keypad_Width", 300);
        } else {
            this.keypadWidthDp = intent.getIntExtra("mTK_Dialog_Keypad_Width", 600);
        }

        this.sameKeyEncrypt = intent.getBooleanExtra("mTK_SameKeyEncrypt", true);
        // Stored in the static field, so a later init on any instance replaces it for all
        // instances.
        dummyString = intent.getStringExtra("mTK_use_dummy_string");
        this.alertTitle = intent.getStringExtra("mTK_alertdialog_title");
        this.config.alertTitle = this.alertTitle;
        this.config.keypadType = requestedType;
        this.config.inputType = inputType;
        this.config.label = label;
        this.config.currentKeypadType = requestedType;
        this.config.maxLength = maxLength;
        this.config.minLength = minLength;
        this.config.extraDataMode = extraDataMode;
        this.config.disableSymbol = disableSymbol;
        this.config.disableSpace = disableSpace;
        this.config.sequentialKey = sequentialKey;
        this.config.hint = hint;
        this.config.hintTextSize = hintTextSize;
        this.config.maxLengthMessage = maxLengthMessage;
        this.config.minLengthMessage = minLengthMessage;
        this.config.keypadMargin = margin;
        this.config.keypadTopMargin = topMargin;
        this.config.keypadHighestTopMargin = highestTopMargin;
        this.config.editCharReduceRate = reduceRate;
        this.config.showCursor = showCursor;
        this.config.disableSymbolMessage = disableSymbolMessage;
        this.config.playButtonSound = playButtonSound;
        this.config.buttonEventListenerType = buttonEventListenerType;
        this.config.useTalkBack = useTalkBack;
        this.config.supportSpeakPassword = supportSpeakPassword;
        this.config.useShiftOption = useShiftOption;
        this.config.language = language;
        this.config.useClearButton = useClearButton;
        this.keypadMargin = this.config.keypadMargin;
        this.clearButtonEnabled = this.config.useClearButton;
        // Resets the stored input before the views are updated; this needs config to be assigned
        // already, which the first line of this method does.
        this.clearAllData();
        if (this.editText != null) {
            this.originalTextSize = this.editText.getTextSize();
            if (this.config.hintTextSize > 0) {
                this.editText.setTextSize(2, this.config.hintTextSize);
            }
        }

        // clearAllData has just emptied dummyData, so this rebuild runs only if that string is
        // filled again in between. When it runs, input type 1 gets placeholder text views and the
        // other types get images.
        if (this.config.dummyData.length() > 0) {
            if (this.config.inputType != 0 && this.config.inputType != 2 && this.config.inputType != 3 && this.config.inputType != 4) {
                this.addDummyCharViews();
            } else {
                this.restoreInputImages();
            }
        }

        // These clear-button steps repeat the setup in initViews for the case where the views
        // already exist when init runs again.
        if (this.clearButton != null && this.clearButtonEnabled) {
            this.clearButton.setOnClickListener(this);
        }

        if (!this.clearButtonEnabled && this.clearButton != null) {
            this.clearButton.setVisibility(8);
        }

        // The old keypad is hidden until onStart builds a new one.
        if (this.keypadDialog != null) {
            this.keypadDialog.setVisibility(4);
        }

        if (this.config.playButtonSound) {
            this.loadSound(this.context);
        }

    }

    /**
     * Must be called before the first show(). After applying the extras it sets flag 8192
     * (WindowManager.LayoutParams.FLAG_SECURE) when capture prevention is asked for, which blocks
     * screenshots and display on non-secure screens for this window.
     */
    public void init(Intent intent) {
        this.applyIntentExtras(intent);
        if (this.preventCapture && Build.VERSION.SDK_INT >= 14) {
            this.getWindow().setFlags(8192, 8192);
        }
    }

    /**
     * Looks up the input row, edit field, scroll view, clear button and keypad container by
     * resource name in the host package, so the host app must supply those layout ids.
     */
    private void initViews() {
        this.inputLayout = (LinearLayout) this.findViewById(this.resources.getIdentifier(DeviceChecker.decode(""), LicenseChecker.xorDecode(""), this.context.getPackageName()));
        this.editText = (EditText) this.findViewById(this.resources.getIdentifier(DeviceChecker.decode(""), LicenseChecker.xorDecode(""), this.context.getPackageName()));
        this.scrollView = (HorizontalScrollView) this.findViewById(this.resources.getIdentifier(DeviceChecker.decode(""), LicenseChecker.xorDecode(""), this.context.getPackageName()));
        int clearButtonId = this.resources.getIdentifier(DeviceChecker.decode(""), LicenseChecker.xorDecode(""), this.context.getPackageName());
        this.clearButton = (ImageButton) this.findViewById(clearButtonId);
        // A clear-button id of 0 means the resource is not in the host package, and then the
        // clear-button setup is skipped.
        if (clearButtonId != 0) {
            if (this.clearButton != null && this.clearButtonEnabled) {
                this.clearButton.setOnClickListener(this);
            }

            if (!this.clearButtonEnabled) {
                if (this.clearButton != null) {
                    this.clearButton.setVisibility(8);
                }
                // With the clear button hidden, the scroll view gets 8 dp margins on both sides
                // (TypedValue unit 1 is DIP) in place of the space the button would take.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) this.scrollView.getLayoutParams();
                int sideMargin = (int) TypedValue.applyDimension(1, 8.0F, this.context.getResources().getDisplayMetrics());
                layoutParams.setMargins(sideMargin, 0, sideMargin, 0);
            }
        }

        this.keypadContainer = (FrameLayout) this.findViewById(this.resources.getIdentifier(DeviceChecker.decode(""), LicenseChecker.xorDecode(""), this.context.getPackageName()));
    }

    /**
     * The back key counts as a cancel: the cursor is removed, the dialog is dismissed with
     * dismissedByUser set, and cancelWithMessage(null) reports cancel and then clears the input
     * because of that flag.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (this.config.showCursor) {
            this.removeCursorView(this.inputLayout);
        }

        this.dismissedByUser = true;
        this.dismiss();
        this.cancelWithMessage((String) null);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Exposes the cipher's current key. The cipher exists only after init, so calling either
     * accessor before init fails.
     */
    public byte[] getSecureKey() {
        return this.cipher.getSecureKey();
    }

    public void setSecureKey(byte[] secureKey) {
        this.cipher.setSecureKey(secureKey);
    }

    /**
     * Refuses to show when the license status is negative: the listener's cancel gets an intent
     * with mTK_errorMessage, and a long toast shows the status. Otherwise it makes sure a key
     * exists, stores the type and width and shows the dialog. transKeyListener must be set before
     * this call, because the failure path calls it without a null check.
     */
    public void showKeypad(int keypadType, int keypadWidth) {
        LicenseChecker licenseChecker = new LicenseChecker(this.context, this.config.licenseKey);
        int licenseStatus = licenseChecker.getLicenseStatus();
        if (licenseStatus < 0) {
            Intent intent = new Intent();
            intent.putExtra("mTK_errorMessage", (new StringBuilder()).insert(0, DeviceChecker.decode("")).append(licenseStatus).toString());
            this.transKeyListener.cancel(intent);
            Toast.makeText(this.context, (new StringBuilder()).insert(0, LicenseChecker.xorDecode("")).append(licenseStatus).toString(), 1).show();
        } else {
            byte[] secureKey = this.cipher.getSecureKey();
            if (secureKey == null || secureKey.length == 0) {
                this.cipher.generateSecureKey();
            }

            Display display = ((WindowManager) this.context.getSystemService(DeviceChecker.decode(""))).getDefaultDisplay();
            this.keypadType = keypadType;
            this.keypadWidth = keypadWidth;
            // Clamps the requested dp width: for type 4 a request of 150 becomes 200 and 450
            // becomes 400; for other types 300 becomes 500 and 1200 becomes 1000. Widths inside
            // the range are kept.
            if (this.keypadType == 4) {
                if (this.keypadWidthDp >= 400) {
                    this.keypadWidthDp = 400;
                } else if (this.keypadWidthDp <= 200) {
                    this.keypadWidthDp = 200;
                }
            } else if (this.keypadWidthDp >= 1000) {
                this.keypadWidthDp = 1000;
            } else if (this.keypadWidthDp <= 500) {
                this.keypadWidthDp = 500;
            }

            DebugLogger.debug(this.className, (new StringBuilder()).insert(0, LicenseChecker.xorDecode("")).append(this.keypadWidthDp).toString());
            // A width of 0 means "fit to the screen". Example: a 1080 px screen at density 3 is
            // 360 dp, 90 percent of that is 324 dp, and with keypadWidthDp 600 the smaller value
            // 324 dp is converted back to pixels.
            if (this.keypadWidth == 0) {
                ((WindowManager) this.context.getSystemService(DeviceChecker.decode(""))).getDefaultDisplay().getRotation();
                float screenWidthDp = Utils.convertPixelsToDp(display.getWidth(), this.context) * 0.9F;
                this.resources.getDisplayMetrics();
                float maxWidthDp = this.keypadWidthDp;
                // at most 90% of the screen width
                this.keypadWidth = (int) Utils.convertDpToPixel(screenWidthDp > maxWidthDp ? maxWidthDp : screenWidthDp, this.context);
            }

            // dismissedByUser is reset only after show(), so the next done or cancel sets it
            // again.
            this.show();
            this.dismissedByUser = false;
        }
    }

    /**
     * Same license gate as the other overload, but the width comes with a unit: 1 is dp and is
     * converted to pixels, 0 is pixels and is truncated, and any other unit keeps an existing
     * width or fits the default dp width to 90 percent of the screen.
     */
    public void showKeypad(int keypadType, float size, int unit) {
        LicenseChecker licenseChecker = new LicenseChecker(this.context, this.config.licenseKey);
        int licenseStatus = licenseChecker.getLicenseStatus();
        if (licenseStatus < 0) {
            Intent intent = new Intent();
            intent.putExtra("mTK_errorMessage", (new StringBuilder()).insert(0, LicenseChecker.xorDecode("")).append(licenseStatus).toString());
            this.transKeyListener.cancel(intent);
            Toast.makeText(this.context, (new StringBuilder()).insert(0, DeviceChecker.decode("")).append(licenseStatus).toString(), 1).show();
        } else {
            byte[] secureKey = this.cipher.getSecureKey();
            if (secureKey == null || secureKey.length == 0) {
                this.cipher.generateSecureKey();
            }

            Display display = ((WindowManager) this.context.getSystemService(LicenseChecker.xorDecode(""))).getDefaultDisplay();
            this.keypadType = keypadType;
            if (unit == 1) {
                this.keypadWidth = (int) Utils.convertDpToPixel(size, this.context);
            } else if (unit == 0) {
                this.keypadWidth = (int) size;
            } else {
                // This path ignores keypadWidthDp and starts from the fixed defaults, 600 dp or
                // 300 dp for type 4.
                int dpWidth = this.defaultKeypadWidth;
                if (this.keypadType == 4) {
                    dpWidth = this.narrowKeypadWidth;
                }

                if (this.keypadWidth == 0) {
                    float screenWidthDp = Utils.convertPixelsToDp(display.getWidth(), this.context) * 0.9F;
                    float specifiedWidth = dpWidth;
                    this.keypadWidth = (int) Utils.convertDpToPixel(screenWidthDp > specifiedWidth ? specifiedWidth : screenWidthDp, this.context);
                }
            }

            this.show();
            this.dismissedByUser = false;
        }
    }

    /**
     * Called from onCreate once the views exist. It resets the input, records the edit field's
     * text size before any hint size changes it, and loads the key sound when sound is on.
     */
    private void initInputState() {
        this.clearAllData();
        this.originalTextSize = this.editText.getTextSize();
        if (this.config.hintTextSize > 0 && this.editText != null) {
            this.editText.setTextSize(2, this.config.hintTextSize);
        }

        if (this.config.dummyData.length() > 0) {
            if (this.config.inputType != 0 && this.config.inputType != 2 && this.config.inputType != 3 && this.config.inputType != 4) {
                this.addDummyCharViews();
            } else {
                this.restoreInputImages();
            }
        }

        if (this.keypadDialog != null) {
            this.keypadDialog.setVisibility(4);
        }

        if (this.config.playButtonSound) {
            this.loadSound(this.context);
        }

    }

    /**
     * Repeats the license gate, then sets the rearrange flag on KeypadFactory and builds a new
     * KeypadViewDialog for the requested type, which replaces the old one in keypadContainer. The
     * new keypad reports its keys to this dialog through setKeypadActionListener.
     */
    private void createKeypad(int type, int width) {
        LicenseChecker licenseChecker = new LicenseChecker(this.context, this.config.licenseKey);
        int licenseStatus = licenseChecker.getLicenseStatus();
        if (licenseStatus < 0) {
            Intent intent = new Intent();
            intent.putExtra("mTK_errorMessage", (new StringBuilder()).insert(0, DeviceChecker.decode("")).append(licenseStatus).toString());
            this.transKeyListener.cancel(intent);
            Toast.makeText(this.context, (new StringBuilder()).insert(0, LicenseChecker.xorDecode("")).append(licenseStatus).toString(), 1).show();
        } else {
            KeypadFactory.setReArrange(this.context, this.rearrangeKeypad);
            if (this.keypadDialog != null) {
                this.keypadDialog.setVisibility(4);
            }

            // Type 4 uses its own constructor, without margins, symbol setting, shift state or
            // keypad option. This branch neither makes the view visible nor updates
            // currentKeypadType.
            if (type == 4) {
                this.keypadDialog = new KeypadViewDialog(this.context, 4, 2, this.config.inputLength, this.config.sequentialKey, width, this.config.playButtonSound, this.config.buttonEventListenerType, this.config.keypadTopMargin, this.config.keypadHighestTopMargin, this.config.useTalkBack, this.config.supportSpeakPassword, this.config.language);
                this.keypadDialog.setKeypadActionListener(this);
                // config.keyLayouts[0] records the key characters of the keypad in use, and only
                // types 4 and 5 write it.
                this.config.keyLayouts[0] = this.keypadDialog.keyChars;
            } else {
                if (type == 5) {
                    this.keypadDialog = new KeypadViewDialog(this.context, 5, 5, this.config.inputLength, this.config.sequentialKey, this.keypadMargin, this.config.keypadTopMargin, this.config.keypadHighestTopMargin, this.config.disableSymbol, width, this.config.playButtonSound, this.config.buttonEventListenerType, this.config.useTalkBack, this.config.supportSpeakPassword, this.shifted, this.config.language, this.config.keypadOption);
                    this.keypadDialog.setKeypadActionListener(this);
                    this.config.keyLayouts[0] = this.keypadDialog.keyChars;
                } else if (type == 6) {
                    this.keypadDialog = new KeypadViewDialog(this.context, 6, 5, this.config.inputLength, this.config.sequentialKey, this.keypadMargin, this.config.keypadTopMargin, this.config.keypadHighestTopMargin, this.config.disableSymbol, width, this.config.playButtonSound, this.config.buttonEventListenerType, this.config.useTalkBack, this.config.supportSpeakPassword, this.shifted, this.config.language, this.config.keypadOption);
                    this.keypadDialog.setKeypadActionListener(this);
                } else if (type == 7) {
                    this.keypadDialog = new KeypadViewDialog(this.context, 7, 5, this.config.inputLength, this.config.sequentialKey, this.keypadMargin, this.config.keypadTopMargin, this.config.keypadHighestTopMargin, this.config.disableSymbol, width, this.config.playButtonSound, this.config.buttonEventListenerType, this.config.useTalkBack, this.config.supportSpeakPassword, this.shifted, this.config.language, this.config.keypadOption);
                    this.keypadDialog.setKeypadActionListener(this);
                } else if (type == 8) {
                    this.keypadDialog = new KeypadViewDialog(this.context, 8, 5, this.config.inputLength, this.config.sequentialKey, this.keypadMargin, this.config.keypadTopMargin, this.config.keypadHighestTopMargin, this.config.disableSymbol, width, this.config.playButtonSound, this.config.buttonEventListenerType, this.config.useTalkBack, this.config.supportSpeakPassword, this.shifted, this.config.language, this.config.keypadOption);
                    this.keypadDialog.setKeypadActionListener(this);
                } else if (type == 9) {
                    this.keypadDialog = new KeypadViewDialog(this.context, 9, 5, this.config.inputLength, this.config.sequentialKey, this.keypadMargin, this.config.keypadTopMargin, this.config.keypadHighestTopMargin, this.config.disableSymbol, width, this.config.playButtonSound, this.config.buttonEventListenerType, this.config.useTalkBack, this.config.supportSpeakPassword, this.shifted, this.config.language, this.config.keypadOption);
                    this.keypadDialog.setKeypadActionListener(this);
                }

                // For types 5 to 9 the new view is made visible and its mode is saved as the
                // current keypad type in config.
                this.keypadDialog.setVisibility(0);
                this.config.currentKeypadType = this.keypadDialog.keypadMode;
            }

            // The container holds only one keypad at a time; removeAllViews comes first so the old
            // keypad view is detached before the new one is added.
            if (this.keypadContainer != null) {
                this.keypadContainer.removeAllViews();
                this.keypadContainer.addView(this.keypadDialog);
            }

        }
    }

    /**
     * Keypad switches keep the width chosen when the dialog was shown.
     */
    private void createKeypadOfType(int type) {
        this.createKeypad(type, this.keypadWidth);
    }

    /**
     * Stores the flag and passes it on at once; createKeypad passes it again each time a keypad is
     * built.
     */
    public void setReArrangeKeapad(boolean rearrange) {
        this.rearrangeKeypad = rearrange;
        KeypadFactory.setReArrange(this.context, rearrange);
    }

    public void setTransKeyDialogListener(DialogListener listener) {
        this.dialogListener = listener;
    }

    public void setTransKeyListenerEx(ITransKeyActionListenerEx listener) {
        this.listenerEx = listener;
    }

    public void setTransKeyListenerCallback(ITransKeyCallbackListener listener) {
        this.callbackListener = listener;
    }

    /**
     * Reports whether the dialog window is showing; isShown below checks the keypad view instead.
     */
    public boolean isShowKeypad() {
        return this.isShowing();
    }

    public void setTransKeyListener(ITransKeyActionListener listener) {
        this.transKeyListener = listener;
    }

    /**
     * The flag is read in onCreate to set the button's visibility. After creation this setter only
     * changes the enabled state, so a button that was hidden stays invisible.
     */
    public void setCancelNaviBtnEnable(boolean enabled) {
        this.cancelNaviEnabled = enabled;
        if (this.cancelButton != null) {
            this.cancelButton.setEnabled(enabled);
        }

    }

    public void setCompleteNaviBtnEnable(boolean enabled) {
        this.completeNaviEnabled = enabled;
        if (this.completeButton != null) {
            this.completeButton.setEnabled(enabled);
        }

    }

    /**
     * Removes the cursor together with the spacer that follows it; resumeCursor adds them back.
     */
    public void pauseCursor() {
        if (this.config.showCursor) {
            this.removeCursorView(this.inputLayout);
        }

    }

    /**
     * Lets the host end input in code: true reports the result through done, false through cancel.
     * In both cases the dialog is dismissed with dismissedByUser set.
     */
    public void finishTransKey(boolean done) {
        this.updateInputView();
        this.dismissedByUser = true;
        this.dismiss();
        if (done) {
            this.finishWithError((String) null);
        } else {
            this.cancelWithMessage((String) null);
        }

    }

    public void resumeCursor() {
        if (this.config.showCursor) {
            this.addCursorView(this.inputLayout, this.context);
        }

    }

    /**
     * Central key handler. Negative key codes are controls (-8 delete, -6 switch or shift, -5
     * done, -10 cancel, -1 rebuild or alternate keypad, -2 symbols, -3 back from symbols), -4 is
     * space, and codes from 0 up are character keys. Done and cancel return early; every other
     * path ends with sound, vibration and a refresh of the input view.
     */
    @Override
    public void onKey(KeyButton key) {
        DebugLogger.debug(this.className, LicenseChecker.xorDecode(""));
        // After deleting, listenerEx.input receives 1; a stored character sends 0 and the clear
        // button sends 2.
        if (key.keyCode == -8) {
            this.deleteLastKey();
            if (this.listenerEx != null) {
                this.listenerEx.input(1);
            }
        } else if (key.keyCode == -6) {
            // switchKeypadType cycles between the lower- and uppercase keypads and handles shift
            // lock.
            this.switchKeypadType();
        } else if (key.keyCode == -5) {
            // Done is refused while fewer than minLength blocks are stored: with minLength 6 and 4
            // keys entered, the alert shows and the dialog stays open.
            if (this.config.minLength > 0 && this.config.inputLength < this.config.minLength) {
                this.showMinLengthAlert();
                return;
            }

            if (this.config.showCursor) {
                this.removeCursorView(this.inputLayout);
            }

            // The dialog is dismissed before finishWithError builds the result, and this path
            // plays the sound but does not vibrate or refresh the view.
            this.dismissedByUser = true;
            this.dismiss();
            this.finishWithError((String) null);
            this.playKeySound(key);
            return;
        } else if (key.keyCode == -10) {
            if (this.config.showCursor) {
                this.removeCursorView(this.inputLayout);
            }

            this.dismissedByUser = true;
            this.dismiss();
            this.cancelWithMessage((String) null);
            return;
        } else if (key.keyCode == -1) {
            if (!this.config.sequentialKey) {
                this.createKeypadOfType(this.keypadDialog.keypadMode);
            } else if (this.keypadDialog.keypadMode == 5 || this.keypadDialog.keypadMode == 6) {
                this.createKeypadOfType(7);
            } else if (this.keypadDialog.keypadMode == 7 || this.keypadDialog.keypadMode == 8) {
                this.createKeypadOfType(5);
            }
        } else if (key.keyCode == -2) {
            if (!this.config.disableSymbol) {
                if (this.keypadDialog.keypadMode != 9) {
                    this.config.previousKeypadType = this.keypadDialog.keypadMode;
                    this.createKeypadOfType(9);
                }
            } else {
                String buttonText = DeviceChecker.decode("");
                int language = this.config.language;
                if (language == 0) {
                    buttonText = DeviceChecker.decode("");
                } else if (language == 2) {
                    buttonText = LicenseChecker.xorDecode("");
                }

                String defaultMessage = LicenseChecker.xorDecode("");
                String message = this.config.disableSymbolMessage != null && this.config.disableSymbolMessage.length() > 0 ? this.config.disableSymbolMessage : defaultMessage;

                (new AlertDialog.Builder(this.context)).setTitle(this.alertTitle).setMessage(message).setPositiveButton(buttonText, new ConfirmListener(this)).show();
            }
        } else if (key.keyCode == -3) {
            if (this.config.previousKeypadType == 0) {
                this.config.previousKeypadType = 5;
            }

            this.createKeypadOfType(this.config.previousKeypadType);
        } else {
            // When spaces are off, the space key is dropped before anything is stored, with no
            // sound or vibration.
            if (this.config.disableSpace && key.keyCode == -4) {
                return;
            }

            // addKeyInput returns false when the key was refused (for example the length limit was
            // hit) or encryption failed, so listenerEx is told only about characters that were
            // stored.
            if (this.addKeyInput(key) && this.listenerEx != null) {
                this.listenerEx.input(0);
            }
        }

        this.playKeySound(key);
        this.vibrateIfEnabled();
        this.updateInputView();
    }

    @Override
    public void onDrawPopup(KeyButton key) {
        DebugLogger.debug("TransKeyCtrl", LicenseChecker.xorDecode(""));
    }

    /**
     * Only character keys (code 0 or more) and space (-4) are stored. Each becomes one encrypted
     * 16-byte block appended to config.cipherData, one random placeholder character in dummyData
     * and one view in the input row. When inputLength has reached maxLength, the key is refused,
     * and a toast shows maxLengthMessage if one is set.
     */
    private boolean addKeyInput(KeyButton key) {
        if (key.keyCode >= 0 || key.keyCode == -4) {
            if (this.config.maxLength <= this.config.inputLength) {
                if (this.config.maxLengthMessage == null) {
                    return false;
                }
                if (this.config.maxLengthMessage.length() == 0) {
                    return false;
                }

                if (this.toast != null) {
                    this.toast.setText(this.config.maxLengthMessage);
                } else {
                    this.toast = Toast.makeText(this.context, this.config.maxLengthMessage, 1);
                }

                // The toast is moved up by a tenth of the screen height: 2400 px gives -240.
                int yOffset = 0 - this.keypadDialog.screenInfo.getScreenHeight() / 10;
                this.toast.setGravity(1, 0, yOffset);
                this.toast.show();
                return false;
            }

            // block layout: keypad type, key index, then random filler
            byte[] block = new byte[16];
            // The first two bytes are the keypad type plus one and the key code plus one. On
            // keypad 5, key code 3 gives bytes 6 and 4; restoreInputImages subtracts one from each
            // to look up the key.
            block[0] = (byte) (this.keypadDialog.keypadMode + 1);
            block[1] = (byte) (key.keyCode + 1);
            if (this.sameKeyEncrypt) {
                SecureRandomSource randomSource = SecureRandomSource.getInstance();
                byte[] randomBytes = new byte[14];
                randomSource.nextBytes(randomBytes);
                System.arraycopy(randomBytes, 0, block, 2, randomBytes.length);
            }

            // Space gets fixed bytes 6 and 37 whatever keypad is showing, so it decodes as key
            // index 36 on type 5.
            if (key.keyCode == -4) {
                block[0] = 6;
                block[1] = 37;
            }

            try {
                // The new block is appended by copying the old array into one 16 bytes longer:
                // after three keys cipherData is 48 bytes and inputLength is 3. inputLength is
                // raised only after the copy, so a failed encryption leaves both unchanged.
                byte[] encrypted = this.cipher.encryptData(block, 16);
                if (this.config.inputLength > 0) {
                    byte[] combined = new byte[(this.config.inputLength + 1) * 16];
                    System.arraycopy(this.config.cipherData, 0, combined, 0, this.config.cipherData.length);
                    System.arraycopy(encrypted, 0, combined, this.config.cipherData.length, encrypted.length);
                    this.config.cipherData = combined;
                } else {
                    this.config.cipherData = encrypted;
                }

                ++this.config.inputLength;
            } catch (Exception e) {
                // A failed encryption ends the input at once: done is called with mTK_error and
                // the exception message.
                this.finishWithError(e.getMessage());
                DebugLogger.debug(DeviceChecker.decode(""), e.getStackTrace().toString());
                return false;
            }

            this.logKeyEvent(key);
            // The placeholder character does not depend on the key; it is random, so dummyData
            // shows only how many characters were entered.
            char dummyChar = this.randomChar(key.keyCode);
            KeypadSettings settings = this.config;
            settings.dummyData = settings.dummyData + dummyChar;
            // Input type 1 shows an empty text view per character; types 0, 2, 3 and 4 show key
            // images.
            if (this.config.inputType != 0 && this.config.inputType != 2 && this.config.inputType != 3 && this.config.inputType != 4) {
                this.addDummyText(key);
            } else {
                this.addKeyImage(key);
            }
        }

        // With the shift option, an uppercase keypad (6 or 8) opened without shift lock goes back
        // to lowercase (5 or 7) after one stored key.
        if (this.config.useShiftOption && !this.shifted) {
            if (this.keypadDialog.keypadMode == 6) {
                this.createKeypadOfType(5);
            } else if (this.keypadDialog.keypadMode == 8) {
                this.createKeypadOfType(7);
            }
        }

        return true;
    }

    /**
     * Removes the last view in the input row, then the last 16 bytes of cipherData and the last
     * character of dummyData. The cursor is taken out before the row is counted, so the removed
     * view is a character and not the cursor or its spacer. Both input-type branches do the same
     * steps.
     */
    private void deleteLastKey() {
        if (this.config.inputType != 0 && this.config.inputType != 2 && this.config.inputType != 3 && this.config.inputType != 4) {
            this.handler.removeCallbacks(this.hideRunnable);
            if (this.config.showCursor) {
                this.removeCursorView(this.inputLayout);
            }

            int childCount = this.inputLayout.getChildCount();
            if (childCount > 0) {
                this.inputLayout.removeViewAt(childCount - 1);
                if (this.config.showCursor) {
                    this.addCursorView(this.inputLayout, this.context);
                }

                this.scrollToEnd();
            } else if (childCount == 0 && this.config.showCursor) {
                this.addCursorView(this.inputLayout, this.context);
            }
        } else {
            this.handler.removeCallbacks(this.hideRunnable);
            if (this.config.showCursor) {
                this.removeCursorView(this.inputLayout);
            }

            int childCount = this.inputLayout.getChildCount();
            if (childCount > 0) {
                this.inputLayout.removeViewAt(childCount - 1);
                if (this.config.showCursor) {
                    this.addCursorView(this.inputLayout, this.context);
                }

                this.scrollToEnd();
            } else if (childCount == 0 && this.config.showCursor) {
                this.addCursorView(this.inputLayout, this.context);
            }
        }

        // Data is shortened only when dummyData is not empty, so deleting from an empty input
        // changes nothing.
        if (this.config.dummyData.length() > 0) {
            try {
                // With 3 stored blocks, the first 32 bytes are copied and inputLength becomes 2.
                // With one block left, cipherData becomes null, the same as after clearAllData.
                if (this.config.inputLength > 1) {
                    byte[] shortened = new byte[(this.config.inputLength - 1) * 16];
                    System.arraycopy(this.config.cipherData, 0, shortened, 0, (this.config.inputLength - 1) * 16);
                    this.config.cipherData = shortened;
                    --this.config.inputLength;
                } else {
                    this.config.cipherData = null;
                    this.config.inputLength = 0;
                }
            } catch (Exception e) {
                this.finishWithError(e.getMessage());
                DebugLogger.debug(LicenseChecker.xorDecode(""), e.getStackTrace().toString());
                return;
            }

            KeypadSettings settings = this.config;
            // Drops the last placeholder character, keeping its length equal to inputLength.
            settings.dummyData = settings.dummyData.substring(0, this.config.dummyData.length() - 1);
        }
    }

    /**
     * Empties the input row and resets the three stored values together. It needs config to exist,
     * so it cannot run before init.
     */
    public void clearAllData() {
        if (this.inputLayout != null && this.inputLayout.getChildCount() > 0) {
            this.inputLayout.removeAllViews();
        }

        this.config.cipherData = null;
        this.config.inputLength = 0;
        this.config.dummyData = "";
        this.updateInputView();
    }

    /**
     * Acts only on the clear button and only when a transKeyListener is set. It cancels any toast
     * and pending hide, clears the input, puts the cursor back and tells listenerEx with code 2.
     */
    @Override
    public void onClick(View view) {
        if (this.transKeyListener != null && this.clearButton != null && view.getId() == this.clearButton.getId()) {
            if (this.toast != null) {
                this.toast.cancel();
            }

            this.handler.removeCallbacks(this.hideRunnable);
            this.clearAllData();
            this.resumeCursor();
            this.updateInputView();
            if (this.listenerEx != null) {
                this.listenerEx.input(2);
            }
        }

    }

    /**
     * False before the first keypad is built; otherwise the keypad view's own isShown result.
     */
    public boolean isShown() {
        return this.keypadDialog != null ? this.keypadDialog.isShown() : false;
    }

    /**
     * Draws from SecureRandom using the algorithm named by the decoded string. nextInt(93) gives 0
     * to 92, shifted to 33 to 125, so the result lies between '!' and '}'. If the algorithm is
     * unavailable, '\0' is returned and still added to dummyData.
     */
    private char randomChar(int keyCode) {
        int randomValue;

        try {
            randomValue = SecureRandom.getInstance(LicenseChecker.xorDecode("")).nextInt(93);
        } catch (NoSuchAlgorithmException e) {
            DebugLogger.debug(DeviceChecker.decode(""), e.getStackTrace().toString());
            return '\0';
        }

        // printable ASCII range
        return (char) (randomValue + 33);
    }

    /**
     * Reads two hex digits per byte: "0aff" gives {0x0a, (byte) 0xff}. Each pair forms one byte
     * from its high and low digit. An odd-length string makes charAt read past the end and throw.
     */
    public byte[] toByteArray(String hex) {
        int length = hex.length();
        byte[] bytes = new byte[length / 2];

        for (int i = 0; i < length; i += 2) {
            bytes[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4) + Character.digit(hex.charAt(i + 1), 16));
        }

        return bytes;
    }

    private void logKeyEvent(KeyButton key) {
        boolean playSound = this.config.playButtonSound;
    }

    /**
     * Number of stored encrypted blocks, one per entered character.
     */
    public int getInputLength() {
        return this.config.inputLength;
    }

    /**
     * With no input, the hint is shown in gray (0xFF888888) and the clear button is set INVISIBLE;
     * with input, the hint is blanked and the clear button shown. The clear button is changed only
     * when it is enabled.
     */
    private void updateInputView() {
        if (this.config.inputLength == 0) {
            if (this.editText != null) {
                this.editText.setHint(this.config.hint);
                this.editText.setVisibility(0);
                this.editText.setHintTextColor(-7829368);
            }

            if (this.clearButton != null && this.clearButtonEnabled) {
                this.clearButton.setVisibility(4);
            }
        } else {
            if (this.editText != null) {
                this.editText.setHint(emptyString);
            }

            if (this.clearButton != null && this.clearButtonEnabled) {
                this.clearButton.setVisibility(0);
            }
        }

        // The done key's clickable state is refreshed only while more input is allowed.
        if (this.config.maxLength > this.config.inputLength) {
            this.updateKeypadClickable();
        }

    }

    /**
     * Makes the done key unclickable when a non-type-4 keypad has exactly maxLength blocks, and
     * clickable in every other case.
     */
    private void updateKeypadClickable() {
        if (this.keypadDialog != null && this.config != null) {
            if (this.keypadDialog.keypadMode != 4 && this.config.maxLength == this.config.inputLength) {
                KeyButton key = this.keypadDialog.findDoneKey();
                if (key != null) {
                    key.setClickable(false);
                }
            } else {
                KeyButton key = this.keypadDialog.findDoneKey();
                if (key != null) {
                    key.setClickable(true);
                }
            }
        }

    }

    /**
     * Rebuilds the input row from the stored encrypted blocks, adding one image view per block in
     * order. Each block is decrypted only to find which key image to draw.
     */
    private void restoreInputImages() {
        byte[] block = new byte[16];
        if (this.config.inputLength > 0) {
            for (int i = 0; i < this.config.inputLength; ++i) {
                Drawable drawable;
                // For input types 2 and 3 only the last block is decrypted and drawn as its key;
                // earlier ones get the mask image. For the other types every block is decrypted.
                if (this.config.inputType != 2 && this.config.inputType != 3 || i == this.config.inputLength - 1) {
                    System.arraycopy(this.config.cipherData, i * 16, block, 0, 16);
                    byte[] plain = this.cipher.decryptData(block, 16);
                    // Reverses the +1 offsets from addKeyInput: bytes 6 and 4 give type 5 and key
                    // index 3, which selects keyTableType5[3].
                    int type = plain[0] - 1;
                    int keyIndex = plain[1] - 1;
                    int encodedKey;
                    switch (type) {
                        case 4:
                            encodedKey = TransKeyActivity.keyTableType4[keyIndex];
                            break;
                        case 5:
                            encodedKey = TransKeyActivity.keyTableType5[keyIndex];
                            break;
                        case 6:
                            encodedKey = TransKeyActivity.keyTableType6[keyIndex];
                            break;
                        case 7:
                            encodedKey = TransKeyActivity.keyTableType7[keyIndex];
                            break;
                        case 8:
                            encodedKey = TransKeyActivity.keyTableType8[keyIndex];
                            break;
                        case 9:
                            encodedKey = TransKeyActivity.keyTableType9[keyIndex];
                            break;
                        default:
                            encodedKey = 0;
                            break;
                    }

                    // DEC_WORD turns the table entry into the key's character, and that
                    // character's class chooses the image name.
                    int keyChar = (char) TransKeyCipher.DEC_WORD(encodedKey);
                    String imageName;
                    // Letters are named by alphabet position: 'c' - 97 gives 2 with prefix 0, and
                    // 'C' - 65 gives 2 with prefix 1.
                    if (Character.isLowerCase((char) keyChar)) {
                        keyChar -= 97;
                        imageName = (new StringBuilder()).insert(0, keyNamePrefixes[0]).append(keyChar).toString();
                    } else if (Character.isUpperCase((char) keyChar)) {
                        keyChar -= 65;
                        imageName = (new StringBuilder()).insert(0, keyNamePrefixes[1]).append(keyChar).toString();
                    } else if (Character.isDigit((char) keyChar)) {
                        // Digits use the key index, not the digit's value, as the name suffix.
                        imageName = (new StringBuilder()).insert(0, keyNamePrefixes[2]).append(keyIndex).toString();
                    } else if (Character.isSpace((char) keyChar)) {
                        imageName = DeviceChecker.decode("");
                    } else if (keyIndex >= 10 && keyIndex < 21) {
                        imageName = (new StringBuilder()).insert(0, keyNamePrefixes[2]).append(keyIndex).toString();
                    } else {
                        if (keyIndex >= 21) {
                            keyIndex -= 11;
                        }

                        imageName = (new StringBuilder()).insert(0, keyNamePrefixes[3]).append(keyIndex).toString();
                    }

                    int imageId = this.context.getResources().getIdentifier(imageName, LicenseChecker.xorDecode(""), this.context.getPackageName());
                    drawable = this.context.getResources().getDrawable(imageId);
                } else {
                    int imageId = this.context.getResources().getIdentifier(inputPasswordResource, LicenseChecker.xorDecode(""), this.context.getPackageName());
                    drawable = this.context.getResources().getDrawable(imageId);
                }

                // Build.VERSION.SDK_INT 3 or lower gets a 7 px top margin with wrapped size; the
                // reduce-rate sizing below replaces those params whenever the rate is positive.
                ImageView imageView = new MaskImageView(this, this.context);
                if (Build.VERSION.SDK_INT <= 3) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
                    params.topMargin = 7;
                    imageView.setLayoutParams(params);
                }

                // Size is the drawable's own size times (100 - rate) percent times the keypad key
                // scale: a 50 px image with rate 40 and scale 1.0 becomes 30 px.
                if (this.config.editCharReduceRate > 0) {
                    int width = (int) (drawable.getIntrinsicWidth() * (100 - this.config.editCharReduceRate) / 100.0F * this.keypadDialog.getKeyScale());
                    int height = (int) (drawable.getIntrinsicHeight() * (100 - this.config.editCharReduceRate) / 100.0F * this.keypadDialog.getKeyScale());
                    imageView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
                }

                imageView.setImageDrawable(drawable);
                this.inputLayout.addView(imageView);
            }

        }
    }

    /**
     * Adds one empty black text view as the visible mark of a character for input type 1. The
     * cursor is removed first and added back after, so it stays at the end of the row.
     */
    private void addDummyText(KeyButton key) {
        if (this.config.showCursor) {
            this.removeCursorView(this.inputLayout);
        }

        TextView textView = new DummyTextView(this, this.context);
        textView.setText(emptyString);
        textView.setTextColor(-16777216);
        float textSize = this.originalTextSize;
        if (this.config.editCharReduceRate > 0) {
            // Size is the original text size reduced by the rate and scaled by the screen ratio:
            // 40 with rate 40 and ratio 1.0 gives 24.
            textView.setTextSize(textSize * (100 - this.config.editCharReduceRate) / 100.0F * this.keypadDialog.getScreenRatio());
        } else {
            textView.setTextSize(textSize);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
        params.rightMargin = (int) (this.density * 3.0F);
        textView.setLayoutParams(params);
        this.inputLayout.addView(textView);
        if (this.config.showCursor) {
            this.addCursorView(this.inputLayout, this.context);
        }

        // hideRunnable is rescheduled for every character, so only the newest one has a pending
        // hide. Input type 4 never schedules it.
        if (!this.config.hideImmediately) {
            this.handler.removeCallbacks(this.hideRunnable);
            if (this.config.inputType != 4) {
                this.handler.postDelayed(this.hideRunnable, this.hideDelaySeconds * 1000);
            }
        }

    }

    /**
     * Rebuilds one empty text view per dummyData character, used for input type 1 when earlier
     * input must be shown again. The cursor is added once at the end.
     */
    private void addDummyCharViews() {
        if (this.config.dummyData.length() > 0) {
            for (int i = 0; i < this.config.dummyData.length(); ++i) {
                TextView textView = new SpacerTextView(this, this.context);
                textView.setText(emptyString);
                textView.setTextColor(-16777216);
                float textSize = this.originalTextSize;
                if (this.config.editCharReduceRate > 0) {
                    textView.setTextSize(textSize * (100 - this.config.editCharReduceRate) / 100.0F * this.keypadDialog.getScreenRatio());
                } else {
                    textView.setTextSize(textSize);
                }

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
                params.rightMargin = (int) (this.density * 3.0F);
                textView.setLayoutParams(params);
                this.inputLayout.addView(textView);
            }

            if (this.config.showCursor) {
                this.addCursorView(this.inputLayout, this.context);
            }
        }

    }

    /**
     * Direction 66 is View.FOCUS_RIGHT, so the newest character stays in view.
     */
    final void scrollToEnd() {
        this.scrollView.fullScroll(66);
    }

    /**
     * For input types 2, 3 and 4 only, it replaces the last view in the row with the mask image,
     * taking the cursor out first and adding it back only if one was removed. Types 0 and 1 are
     * left unchanged.
     */
    final void replaceLastWithPlaceholder() {
        if (this.config.inputType == 2 || this.config.inputType == 3 || this.config.inputType == 4) {
            boolean cursorRemoved = this.config.showCursor ? this.removeCursorView(this.inputLayout) : false;

            int childCount = this.inputLayout.getChildCount();
            if (childCount > 0) {
                // The two input-type branches remove the same last view, but type 4 re-inserts the
                // mask at that same index while the others append it.
                if (this.config.inputType == 4) {
                    if (childCount >= 1) {
                        this.inputLayout.removeViewAt(childCount - 1);
                    }
                } else {
                    this.inputLayout.removeViewAt(childCount - 1);
                }

                int imageId = this.context.getResources().getIdentifier(inputPasswordResource, DeviceChecker.decode(""), this.context.getPackageName());
                Drawable drawable = this.context.getResources().getDrawable(imageId);
                ImageView imageView = new InputImageView(this, this.context);
                if (this.config.editCharReduceRate > 0) {
                    int width = (int) (drawable.getIntrinsicWidth() * (100 - this.config.editCharReduceRate) / 100.0F * this.keypadDialog.getKeyScale());
                    int height = (int) (drawable.getIntrinsicHeight() * (100 - this.config.editCharReduceRate) / 100.0F * this.keypadDialog.getKeyScale());
                    // When the scaled image is taller than the edit field, it is shrunk to three
                    // quarters of the field height with the same ratio: height 40 in a 32 px field
                    // gives scale 0.6, so 40 by 40 becomes 24 by 24.
                    float editHeight = this.editText.getHeight();
                    float imageHeight = height;
                    if (imageHeight > editHeight) {
                        float scale = (float) (editHeight * 0.75 / height);
                        width = (int) (width * scale);
                        height = (int) (scale * imageHeight);
                    }

                    imageView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
                }

                if (Build.VERSION.SDK_INT <= 3) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
                    params.topMargin = 7;
                    imageView.setLayoutParams(params);
                }

                imageView.setImageDrawable(drawable);
                if (this.config.inputType == 4) {
                    if (childCount >= 1) {
                        this.inputLayout.addView(imageView, childCount - 1);
                    }
                } else {
                    this.inputLayout.addView(imageView);
                }

                if (this.config.showCursor && cursorRemoved) {
                    this.addCursorView(this.inputLayout, this.context);
                }
            }

        }
    }

    /**
     * Shows the minimum-length alert, using minLengthMessage when set or else a default starting
     * with minLength. The button label depends on language 0 or 2, and the dialog stays open.
     */
    private void showMinLengthAlert() {
        String buttonText = DeviceChecker.decode("");
        int language = this.config.language;
        if (language == 0) {
            buttonText = DeviceChecker.decode("");
        } else if (language == 2) {
            buttonText = LicenseChecker.xorDecode("");
        }

        String defaultMessage = this.config.minLength + LicenseChecker.xorDecode("");
        String message = this.config.minLengthMessage != null && this.config.minLengthMessage.length() > 0 ? this.config.minLengthMessage : defaultMessage;

        (new AlertDialog.Builder(this.context)).setTitle(this.alertTitle).setMessage(message).setPositiveButton(buttonText, new CustomAlertListener(this)).show();
    }

    /**
     * Reports the result through the done callback. A non-empty errorMessage adds mTK_error 0 and
     * mTK_errorMessage; a null message, as on a normal finish, adds only the data extras. Stored
     * input is not cleared here.
     */
    private void finishWithError(String errorMessage) {
        if (this.config.showCursor) {
            this.removeCursorView(this.inputLayout);
        }

        // Masks the last shown character before the result is built, and then removes any pending
        // hide, since the mask is already in place.
        this.replaceLastWithPlaceholder();
        this.handler.removeCallbacks(this.hideRunnable);
        if (this.clearButton != null && this.clearButtonEnabled) {
            this.clearButton.setVisibility(4);
        }

        if (this.transKeyListener != null) {
            Intent intent = new Intent();
            if (errorMessage != null && errorMessage.length() > 0) {
                intent.putExtra("mTK_error", 0);
                intent.putExtra("mTK_errorMessage", errorMessage);
            }

            // The result extras are written only when a transKeyListener is set; without one,
            // nothing is built.
            this.putResultExtras(intent);
            this.transKeyListener.done(intent);
        }

    }

    /**
     * Reports cancel with the same optional error extras as finishWithError but without the data
     * extras. Stored input is cleared afterwards only when dismissedByUser is set.
     */
    private void cancelWithMessage(String errorMessage) {
        if (this.config.showCursor) {
            this.removeCursorView(this.inputLayout);
        }

        this.handler.removeCallbacks(this.hideRunnable);
        if (this.clearButton != null && this.clearButtonEnabled) {
            this.clearButton.setVisibility(4);
        }

        if (this.transKeyListener != null) {
            Intent intent = new Intent();
            if (errorMessage != null && errorMessage.length() > 0) {
                intent.putExtra("mTK_error", 0);
                intent.putExtra("mTK_errorMessage", errorMessage);
            }

            this.transKeyListener.cancel(intent);
        }

        // A cancel reached without a user dismissal keeps the stored blocks.
        if (this.dismissedByUser) {
            this.clearAllData();
        }

    }

    /**
     * Shows the pressed key's image at the end of the row, after masking the character shown
     * before it. Input type 3 draws the mask image at once. Unless hideImmediately is set,
     * hideRunnable is rescheduled; if it is set, the new image is masked straight away.
     */
    private void addKeyImage(KeyButton key) {
        this.replaceLastWithPlaceholder();
        int keyCode = key.keyCode;
        // The drawable name comes from the current keypad mode and key code, not from decrypting
        // the block that was just stored.
        String imageName = ITranskeyCommon.getKeyName(this.keypadDialog.keypadMode, keyCode);
        int imageId = this.context.getResources().getIdentifier(imageName, DeviceChecker.decode(""), this.context.getPackageName());
        Drawable drawable = this.context.getResources().getDrawable(imageId);
        if (this.config.inputType == 3) {
            int maskId = this.context.getResources().getIdentifier(inputPasswordResource, LicenseChecker.xorDecode(""), this.context.getPackageName());
            drawable = this.context.getResources().getDrawable(maskId);
        }

        if (this.config.showCursor) {
            this.removeCursorView(this.inputLayout);
        }

        ImageView imageView = new KeyImageView(this, this.context);
        if (Build.VERSION.SDK_INT <= 3) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-2, -2);
            params.topMargin = 7;
            imageView.setLayoutParams(params);
        }

        if (this.config.editCharReduceRate > 0) {
            int width = (int) (drawable.getIntrinsicWidth() * (100 - this.config.editCharReduceRate) / 100.0F * this.keypadDialog.getKeyScale());
            int height = (int) (drawable.getIntrinsicHeight() * (100 - this.config.editCharReduceRate) / 100.0F * this.keypadDialog.getKeyScale());
            float editHeight = this.editText.getHeight();
            float imageHeight = height;
            if (imageHeight > editHeight) {
                float scale = (float) (editHeight * 0.75 / height);
                width = (int) (width * scale);
                height = (int) (scale * imageHeight);
            }

            imageView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        }

        imageView.setImageDrawable(drawable);
        this.inputLayout.addView(imageView);
        // The cursor was removed just before, so replaceLastWithPlaceholder finds no cursor and
        // masks the image that was just added.
        if (this.config.hideImmediately) {
            this.replaceLastWithPlaceholder();
        } else {
            this.handler.removeCallbacks(this.hideRunnable);
            if (this.config.inputType != 4) {
                this.handler.postDelayed(this.hideRunnable, this.hideDelaySeconds * 1000);
            }
        }

        if (this.config.showCursor) {
            this.addCursorView(this.inputLayout, this.context);
        }

    }

    /**
     * Keypad 5 goes to 6 and 7 goes to 8. From 6 or 8 without the shift option it goes back to 5
     * or 7. With the shift option, the first press on 6 sets shift lock and rebuilds 6, and a
     * second press clears it and returns to 5; 7 and 8 work the same way.
     */
    private void switchKeypadType() {
        int currentType = this.keypadDialog.keypadMode;
        if (currentType == 5) {
            this.createKeypadOfType(6);
        } else if (currentType == 6) {
            if (this.config.useShiftOption) {
                if (!this.shifted) {
                    this.shifted = true;
                    this.config.shiftOn = true;
                    this.createKeypadOfType(6);
                } else {
                    this.shifted = false;
                    this.config.shiftOn = false;
                    this.createKeypadOfType(5);
                }
            } else {
                this.createKeypadOfType(5);
            }
        } else if (currentType == 7) {
            this.createKeypadOfType(8);
        } else if (currentType == 8) {
            if (this.config.useShiftOption) {
                if (!this.shifted) {
                    this.shifted = true;
                    this.config.shiftOn = true;
                    this.createKeypadOfType(8);
                } else {
                    this.shifted = false;
                    this.config.shiftOn = false;
                    this.createKeypadOfType(7);
                }
            } else {
                this.createKeypadOfType(7);
            }
        }

    }

    /**
     * Adds a 2 px wide, full-height CursorView followed by an invisible spacer sized like a masked
     * character, so the row keeps its height. removeCursorView relies on this pair order.
     */
    private void addCursorView(LinearLayout layout, Context viewContext) {
        CursorView cursorView = new CursorView(viewContext);
        cursorView.setLayoutParams(new LinearLayout.LayoutParams(2, -1));
        layout.addView(cursorView);
        int imageId = this.context.getResources().getIdentifier(inputPasswordResource, DeviceChecker.decode(""), this.context.getPackageName());
        Drawable drawable = this.context.getResources().getDrawable(imageId);
        // invisible spacer keeps the row height while the cursor is shown
        ImageView spacer = new ImageView(viewContext);
        spacer.setImageDrawable(drawable);
        if (this.config.editCharReduceRate > 0) {
            int width = (int) (drawable.getIntrinsicWidth() * (100 - this.config.editCharReduceRate) / 100.0F * this.keypadDialog.getKeyScale());
            int height = (int) (drawable.getIntrinsicHeight() * (100 - this.config.editCharReduceRate) / 100.0F * this.keypadDialog.getKeyScale());
            float editHeight = this.editText.getHeight();
            float imageHeight = height;
            if (imageHeight > editHeight) {
                float scale = (float) (editHeight * 0.75 / height);
                width = (int) (width * scale);
                height = (int) (scale * imageHeight);
            }

            spacer.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        }

        spacer.setVisibility(4);
        layout.addView(spacer);
    }

    /**
     * Fills the result intent. With input it adds the cipher hex, a MAC over the lowercase hex
     * under the secure key, a padded variant, the dummy string, the key, the length and two
     * secure-data strings. Without input every data extra is empty or zero, but the key is still
     * included.
     */
    private void putResultExtras(Intent intent) {
        if (this.config.dummyData.length() > 0) {
            String cipherHex = TransKeyCipher.asHexString(this.config.cipherData);
            intent.putExtra("mTK_cipherData", cipherHex);
            byte[] secureKey = this.cipher.getSecureKey();
            // mTK_cipherDataEx is the MAC hex followed by the cipher hex; the MAC comes from
            // HashUtil.hmac with length argument 16.
            String macHex = TransKeyCipher.asHexString(HashUtil.hmac(cipherHex.toLowerCase(), secureKey, 16));
            String cipherDataEx = (new StringBuilder()).insert(0, macHex).append(cipherHex).toString();
            intent.putExtra("mTK_cipherDataEx", cipherDataEx);
            if (this.rsaPublicKey != null && !this.rsaPublicKey.equals("")) {
                // When an RSA public key string was given, the MAC-prefixed data and the secure
                // key are also passed through RsaSecureKeyBuilder into mTK_rsa_data_format.
                intent.putExtra("mTK_rsa_data_format", RsaSecureKeyBuilder.buildSecureKey(this.rsaPublicKey, cipherDataEx, secureKey));
            }

            // pad up to the maximum length with encrypted random blocks
            if (this.config.inputLength > 0 && this.config.inputLength < this.config.maxLength) {
                // maxLength 16 with 5 stored blocks gives 11 extra blocks. Each starts with two
                // zero bytes, while key blocks start with the keypad type plus one, and each gets
                // 14 random bytes before encryption.
                int paddingCount = this.config.maxLength - this.config.inputLength;

                for (int i = 0; i < paddingCount; ++i) {
                    byte[] block = new byte[16];
                    block[0] = 0;
                    block[1] = 0;
                    SecureRandomSource randomSource = SecureRandomSource.getInstance();
                    byte[] randomBytes = new byte[14];
                    randomSource.nextBytes(randomBytes);
                    System.arraycopy(randomBytes, 0, block, 2, randomBytes.length);
                    String paddingHex = Utils.byteArrayToHex(this.cipher.encryptData(block, 16));
                    cipherHex = (new StringBuilder()).insert(0, cipherHex).append(paddingHex).toString();
                }
            }

            // The padded form gets its own MAC over the full padded hex, so it matches neither
            // mTK_cipherDataEx nor the unpadded data.
            String paddedMacHex = TransKeyCipher.asHexString(HashUtil.hmac(cipherHex.toLowerCase(), secureKey, 16));
            intent.putExtra("mTK_cipherDataExPadding", (new StringBuilder()).insert(0, paddedMacHex).append(cipherHex).toString());
            intent.putExtra("mTK_dummyData", this.config.dummyData);
            intent.putExtra("mTK_secureKey", this.cipher.getSecureKey());
            intent.putExtra("mTK_dataLength", this.config.inputLength);
            // mTK_secureData joins a decoded prefix, the key hex and the unpadded cipher hex. The
            // timestamp variant puts the cipher's encrypted hex timestamp in front of that same
            // string.
            String secureData = (new StringBuilder()).insert(0, DeviceChecker.decode(""))
                    .append(TransKeyCipher.asHexString(this.cipher.getSecureKey()))
                    .append(TransKeyCipher.asHexString(this.config.cipherData))
                    .toString();
            intent.putExtra("mTK_secureData", secureData);
            intent.putExtra("mTK_secureDataWithTimestamp", (new StringBuilder()).insert(0, this.cipher.getEncHexTimestamp()).append(secureData).toString());
            // Extra data mode 1 adds the common key and a MAC-prefixed copy of it, computed with
            // the same key and the same steps as for the cipher data.
            if (this.config.extraDataMode == 1) {
                String commonKey = this.getCommonKeyName();
                String commonMacHex = TransKeyCipher.asHexString(HashUtil.hmac(commonKey.toLowerCase(), secureKey, 16));
                String commonData = (new StringBuilder()).insert(0, commonMacHex).append(commonKey).toString();
                intent.putExtra("", commonKey);
                intent.putExtra("", commonData);
                return;
            }
        } else {
            intent.putExtra("mTK_cipherData", "");
            intent.putExtra("mTK_secureKey", this.cipher.getSecureKey());
            intent.putExtra("mTK_dummyData", "");
            intent.putExtra("mTK_dataLength", 0);
            intent.putExtra("mTK_secureData", "");
            intent.putExtra("mTK_secureDataWithTimestamp", "");
            intent.putExtra("mTK_cipherDataEx", "");
            if (this.config.extraDataMode == 1) {
                byte[] secureKey = this.cipher.getSecureKey();
                String commonKey = this.getCommonKeyName();
                String commonMacHex = TransKeyCipher.asHexString(HashUtil.hmac(commonKey.toLowerCase(), secureKey, 16));
                String commonData = (new StringBuilder()).insert(0, commonMacHex).append(commonKey).toString();
                intent.putExtra("", commonKey);
                intent.putExtra("", commonData);
            }
        }

    }

    /**
     * Derives 16 bytes of key material by PBKDF2 with 1024 iterations, using the PRF from HashUtil
     * and the salt array given inline. Errors come out as GeneralSecurityException.
     */
    public byte[] generateKey(byte[] keyMaterial) throws GeneralSecurityException {
        return PBKDF.pbkdf2(HashUtil.getPrf(), keyMaterial, new byte[]{
        }, 1024, 16);
    }

    /**
     * Removes the first CursorView and the view just after it, which is the spacer added with it.
     * Returns true when a cursor was found, so callers can tell whether to add it back.
     */
    private boolean removeCursorView(LinearLayout layout) {
        int childCount = layout.getChildCount();

        for (int i = 0; i < childCount; ++i) {
            View child = layout.getChildAt(i);
            View nextChild = layout.getChildAt(i + 1);
            if (child instanceof CursorView) {
                layout.removeView(child);
                if (nextChild != null) {
                    layout.removeView(nextChild);
                }

                return true;
            }
        }

        return false;
    }

    /**
     * Vibrates with the configured strength and duration only when vibration is on in the
     * settings.
     */
    private void vibrateIfEnabled() {
        if (this.config.vibrateEnabled) {
            Utils.vibrate(this.context, this.config.vibrateStrength, this.config.vibrateDuration);
        }

    }

    /**
     * SoundPool with at most 5 streams on stream type 3 (STREAM_MUSIC). soundId stays 0 when the
     * sound resource is not found, and playKeySound then skips playing.
     */
    private void loadSound(Context soundContext) {
        this.soundPool = new SoundPool(5, 3, 0);
        int soundResId = this.context.getResources().getIdentifier(LicenseChecker.xorDecode(""), DeviceChecker.decode(""), soundContext.getPackageName());
        if (soundResId != 0) {
            this.soundId = this.soundPool.load(soundContext, soundResId, 1);
        }

    }

    /**
     * Plays only in ringer mode 2 (RINGER_MODE_NORMAL), so silent and vibrate modes stay quiet,
     * and only when button sound is on and a sound was loaded.
     */
    private void playKeySound(KeyButton key) {
        AudioManager audioManager = (AudioManager) this.context.getSystemService(LicenseChecker.xorDecode(""));
        if (audioManager.getRingerMode() == 2 && this.config.playButtonSound) {
            if (this.soundId != 0) {
                this.soundPool.play(this.soundId, 1.0F, 1.0F, 0, 0, 1.0F);
            }
        }

    }

    /**
     * Returning true without adding any text means this dialog adds nothing to the accessibility
     * events it sends.
     */
    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return true;
    }

    /**
     * Gets the common key from ITranskeyCommon for the context; putResultExtras uses it only in
     * extra data mode 1.
     */
    private String getCommonKeyName() {
        return ITranskeyCommon.getCommonKey(this.context);
    }

}
