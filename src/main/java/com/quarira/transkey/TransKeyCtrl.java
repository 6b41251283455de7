/*
 * Runs a secure on-screen keypad inside an activity. It reads settings and key material from an
 * Intent, builds and swaps keypad views, and turns each character key press into a 16-byte block
 * encrypted by the cipher. Each block is appended to a ciphertext buffer kept in the shared
 * KeypadSettings object, and the input row shows only key images, placeholder views and a cursor.
 * One of the init overloads must run before showKeypad, because loadSettings creates the config
 * and cipher that nearly every other method reads. Taps arrive through onKey, which handles the
 * special codes and otherwise calls appendKey. Finishing goes through completeWith, which hides
 * the frame and passes an Intent filled by fillIntentData to the action listener.
 */
package com.quarira.transkey;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.quarira.transkey.crypto.RsaSecureKeyBuilder;
import com.quarira.transkey.pbkdf.PBKDF;
import com.quarira.transkey.sha.HashUtil;
import com.quarira.transkey.sha.Base64TextLookup;
import com.quarira.transkey.util.DebugLogger;
import com.quarira.transkey.util.SecureRandomSource;
import com.quarira.transkey.util.LicenseChecker;

import java.lang.reflect.Method;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

public class TransKeyCtrl implements IKeypadActionListener, View.OnClickListener {
    /**
     * Debug log tag taken from the runtime class, so a subclass logs under its own simple name.
     */
    private final String logTag = this.getClass().getSimpleName();
    private final static String emptyString = "";
    private final String defaultText = emptyString;
    /**
     * Gate read by onKey and onDrawPopup. showKeypad and displayKeypad set it to true, and
     * animateHide sets it to false before any hide animation, so taps during a hide are dropped.
     */
    private boolean touchEnabled = false;
    Context context;

    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that built
     * this controller; it only carries the delayed autoHideTask.
     */
    private Handler handler = new Handler();
    KeyEventListener keyListener = new KeyEventListener(this);
    /**
     * Posted after autoHideSeconds by addTextKey and drawKeyImage, and removed again on delete,
     * clear and single-entry done, so a stale hide never fires over a changed row.
     */
    private Runnable autoHideTask = new PopupTimeoutTask(this);
    /**
     * Counter returned by getCurrentIdx. It is seeded by showKeypad(int, int), raised when a key
     * is appended or the row is cleared, and lowered by backSpace.
     */
    private int typedCount = 0;

    private final int zeroCode = 0;
    private final int oneCode = 1;
    /**
     * Drawable resource names resolved with getIdentifier: the first for the masked placeholder
     * image, the second for the cursor background when cursorAsBackground is set.
     */
    static String keyImageName = emptyString;
    static String backgroundImageName = emptyString;
    /**
     * Resource-name prefixes used by drawKeyImages. Index 0 is used for lowercase letters, 1 for
     * uppercase, 2 for digits and key ids 10 to 20, and 3 for every other key; a number is
     * appended to form the drawable name.
     */
    static String[] labelPrefixes = {
            Base64TextLookup.decode(""), PBKDF.decode(""),
            Base64TextLookup.decode(""), PBKDF.decode(""),
            Base64TextLookup.decode("") };
    private Resources resources;

    private LinearLayout.LayoutParams cursorLayoutParams;
    /**
     * Pixel height read once in loadSettings. drawPopup subtracts it from the key's screen y when
     * popups are drawn in the separate popup layer.
     */
    private int statusBarHeight = 0;
    private KeypadSettings config;
    private boolean enabledFlag = false;
    private FrameLayout keypadFrame;
    private String naviImagePrefix = emptyString;
    private String currentKeyName = emptyString;
    /**
     * Set by the randomize key and read by displayKeypad, which either shuffles the existing view
     * or passes the flag to the factory; displayKeypad then resets it to false.
     */
    private boolean needsRearrange = false;
    private Window window = null;
    private Toast toast = null;

    private ImageButton clearButton = null;
    /**
     * Shift lock used with useShiftOption. While false, appendKey drops back from keypad 6 or 8 to
     * 5 or 7 after one character.
     */
    private boolean toggled = false;
    /**
     * Read from the keypad view after each display; it multiplies image and text sizes in the
     * input row so they follow the keypad's scaling.
     */
    private float scaleRate = 0;
    private float textSize;
    private boolean reArrangeEnabled = true;
    private float density;
    private boolean maskInput = false;
    private boolean useMinCallback = false;
    private boolean firstCursor = true;
    /**
     * First nonzero scaleRate seen by addMaskedKey or drawKeyImage; both size images from it, so
     * shown and masked images keep one size even after the keypad scale changes.
     */
    private float cachedScale = 0;
    private boolean[] keyStates = new boolean[5];
    /**
     * When nonzero, drawPopup shows no popup on keypad type 4.
     */
    private int heightOnKeypress = 0;
    private int cursorHeight = 0;
    private int pendingCount = 0;
    /**
     * License status from LicenseChecker. Any negative value makes displayKeypad cancel with a
     * message and a toast instead of building a keypad.
     */
    private int initResult = 0;
    private SoundPool soundPool;
    private int soundId;

    private Drawable keyDrawable;
    private Drawable defaultDrawable;
    private Drawable specialKeyBackground;
    private Drawable highlightDrawable;
    private Animation animation;
    private int imageResId;
    private RelativeLayout popupLayer;

    ITransKeyActionListenerEx actionListenerEx;
    ITransKeyCallbackListener callbackListener;
    ITransKeyActionListener actionListener;
    private HorizontalScrollView scrollView;
    EditText inputField;
    LinearLayout inputContainer;
    private ImageView previewImage;
    private TransKeyCipher cipher;
    private KeypadView keypadView;
    /**
     * Last requested keypad type; showKeypad_changeOrientation redraws this type after a
     * configuration change.
     */
    private int keypadMode;
    private Drawable altKeyDrawable;

    /**
     * The context must resolve to an Activity through KeypadFactory.getActivity, because the
     * window is read right away. density is the scaled density, so the dp sizes converted in
     * loadSettings also follow the user's font scale.
     */
    public TransKeyCtrl(Context context) {
        this.context = context;
        this.resources = context.getResources();
        this.window = KeypadFactory.getActivity(this.context).getWindow();
        density = context.getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * Looks up each view id in the activity and passes the views to the view-based overload. That
     * overload calls methods on the scroll view and the input container at once, so those two ids
     * must resolve to views.
     */
    public void init(Intent intent, int keyPadFrame, int inputTextView,
            int scrollView, int inputContainer, int clearButton, int popupLayer) {
        Activity activity = KeypadFactory.getActivity(context);
        init(intent,
                (FrameLayout) activity.findViewById(keyPadFrame),
                (EditText) activity.findViewById(inputTextView),
                (HorizontalScrollView) activity.findViewById(scrollView),
                (LinearLayout) activity.findViewById(inputContainer),
                (ImageButton) activity.findViewById(clearButton),
                (RelativeLayout) activity.findViewById(popupLayer)
        );
    }

    /**
     * previewImage is set before delegating, so the key drawing that follows can show the large
     * preview of each key.
     */
    public void init(Intent intent, int keyPadFrame, int inputTextView,
            int scrollView, int inputContainer, int clearButton, int popupLayer,
            int previewImageId) {
        this.previewImage = (ImageView) KeypadFactory.getActivity(context)
                .findViewById(previewImageId);
        init(intent, keyPadFrame, inputTextView, scrollView, inputContainer,
                clearButton, popupLayer);
    }

    /**
     * Views are stored first because loadSettings reads the clear button, scroll view and input
     * field, and calls clearAllData on the container.
     */
    public void init(Intent intent, FrameLayout frame, EditText inputField,
            HorizontalScrollView scrollView, LinearLayout container,
            ImageButton clearButton, RelativeLayout popupLayer) {
        this.keypadFrame = frame;
        this.inputField = inputField;
        this.inputContainer = container;
        this.inputContainer.setContentDescription(PBKDF.decode(""));
        this.scrollView = scrollView;
        this.scrollView.setContentDescription(Base64TextLookup.decode(""));
        this.popupLayer = popupLayer;
        this.clearButton = clearButton;
        loadSettings(intent);
    }

    /**
     * Reads every option from the Intent, normalizes it, sets up the cipher key and resets the
     * views. Nearly every other method dereferences config and cipher, so this must run before any
     * of them.
     */
    private void loadSettings(Intent intent) {
        setAllKeyStates(true);
        // Looks up a platform dimension by name; statusBarHeight is set only when the id is
        // positive and otherwise stays 0.
        int resourceId = context.getResources().getIdentifier(
                Base64TextLookup.decode(""), PBKDF.decode(""),
                Base64TextLookup.decode(""));
        if (resourceId > 0) {
            statusBarHeight = context.getResources()
                    .getDimensionPixelSize(resourceId);
        }
        this.config = new KeypadSettings(intent.getExtras());
        // FLAG_SECURE keeps the window's contents out of screenshots and non-secure displays; it
        // is set on the activity window only on API 14 and later.
        if (config.preventCapture) {
            if (Build.VERSION.SDK_INT >= 14) {
                KeypadFactory.getActivity(context)
                        .getWindow()
                        .setFlags(
                                WindowManager.LayoutParams.FLAG_SECURE,
                                WindowManager.LayoutParams.FLAG_SECURE);
            }
            DebugLogger.info(emptyString, PBKDF.decode(""));
        } else {
            DebugLogger.info(emptyString, Base64TextLookup.decode(""));
        }
        // Key selection: a crypt type of 0 always generates a fresh key. Otherwise, with no
        // passphrase the supplied mTK_secureKey is used, or a key is generated if that extra is
        // absent. With a passphrase the key is derived by PBKDF2.
        int transkeyStrategy = (int) intent.getIntExtra("mTK_cryptType", 0);
        String keyboardId = intent.getStringExtra("mTK_cryptAlgorithm");
        if (keyboardId == null) {
            keyboardId = emptyString;
        }

        cipher = new TransKeyCipher(keyboardId);
        byte[] passphrase = intent.getByteArrayExtra(emptyString);
        byte[] salt = intent.getByteArrayExtra(emptyString);
        int iterations = intent.getIntExtra("mTK_Pbkdf_initalVector", 0);
        // For example, crypt type 1, a passphrase and an 8-byte salt with 1000 iterations use
        // generateKey(passphrase, salt, 1000). The same passphrase with a missing or empty salt
        // uses the fixed 1024-iteration, empty-salt variant instead.
        if (transkeyStrategy == 0) {
            cipher.generateSecureKey();
        } else {
            if (passphrase == null) {
                byte[] secureKey = intent.getByteArrayExtra("mTK_secureKey");
                if (secureKey != null) {
                    cipher.setSecureKey(secureKey);
                } else {
                    cipher.generateSecureKey();
                }
            } else {
                // derive the key from the passphrase
                byte[] encKey = null;

                // Derivation failures are only logged; encKey stays null, and the code then falls
                // back to the mTK_secureKey extra.
                try {
                    if (salt != null && salt.length != 0) {
                        encKey = generateKey(passphrase, salt, iterations);
                    } else {
                        encKey = generateKey(passphrase);
                    }
                } catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
                    DebugLogger.debug(PBKDF.decode(""), Arrays.toString(e.getStackTrace()));
                } catch (Exception e) {
                    DebugLogger.debug(Base64TextLookup.decode(""), Arrays.toString(e.getStackTrace()));
                }
                if (encKey != null) {
                    cipher.setSecureKey(encKey);
                } else {
                    byte[] secureKey = intent.getByteArrayExtra("mTK_secureKey");
                    cipher.setSecureKey(secureKey);
                }
            }
        }
        // Copied into fields because they are read on every key press.
        this.maskInput = this.config.maskInput;
        this.useMinCallback = this.config.minCallback;
        // Clamps the lengths: a maxLength of zero or less becomes 16, and a negative minLength
        // becomes 0, which turns the minimum-length check off.
        if (this.config.maxLength <= 0) {
            this.config.maxLength = 16;
        }
        if (this.config.minLength < 0) {
            this.config.minLength = 0;
        }
        // Only input types 0 to 4 are known; any other value falls back to 0, the image-based
        // mode.
        if (this.config.inputType != 0 && this.config.inputType != 1
                && this.config.inputType != 2 && this.config.inputType != 3
                && this.config.inputType != 4) {
            this.config.inputType = 0;
        }
        if (this.config.label == null) {
            this.config.label = emptyString;
        }
        // Normalized to 0 or 1. Only 1 makes fillIntentData add the common-key data and its HMAC.
        this.config.extraDataMode = intent.getIntExtra(emptyString, 0);
        if (this.config.extraDataMode != 1) {
            this.config.extraDataMode = 0;
        }
        // Converts dp settings to pixels and truncates. For example, a keyWidth of 45 at a density
        // of 2.5 becomes 112 px.
        this.config.keyWidth = (int) (this.config.keyWidth * density);
        this.config.keyHeight = (int) (this.config.keyHeight * density);
        this.config.keySpacing = (int) (this.config.keySpacing * density);
        // Percentage by which input-row images and text shrink. Values outside 30 to 100 become
        // 30, so a setting of 20 gives images at 70 percent of their intrinsic size.
        this.config.editCharReduceRate = intent.getIntExtra("mTK_SetEditCharReduceRate", 40);
        if (this.config.editCharReduceRate < 30 || this.config.editCharReduceRate > 100) {
            this.config.editCharReduceRate = 30;
        }
        // Registered even when the button is hidden next; onClick still acts only when an action
        // listener is set.
        if (clearButton != null) {
            clearButton.setOnClickListener(this);
        }
        // With no clear button, the scroll view gets an 8 dp margin on each side in its place.
        // This needs the scroll view's layout params to be MarginLayoutParams.
        if (!this.config.useClearButton) {
            if (clearButton != null) {
                clearButton.setVisibility(View.GONE);
            }
            if (this.scrollView != null) {
                ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) this.scrollView
                        .getLayoutParams();
                int space = (int) TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP, 8,
                        context.getResources().getDisplayMetrics());
                marginParams.setMargins(space, 0, space, 0);
            }
        }

        // Empties the row and the ciphertext buffer, so a reused controller starts with no input.
        clearAllData();

        if (this.inputField != null) {
            // Pixel text size captured before the hint size is applied; drawTextKeys and
            // addTextKey scale their text from it.
            this.textSize = this.inputField.getTextSize();
            if (this.config.hintTextSize > 0) {
                this.inputField.setTextSize(
                        TypedValue.COMPLEX_UNIT_SP,
                        this.config.hintTextSize);
            }

            this.inputField.setHintTextColor(Color.GRAY);
            // The EditText never holds typed characters. Any existing text is deleted so only the
            // hint shows over the key views in the container.
            Editable txt = this.inputField.getText();
            int txtLength = txt.length();
            if (txtLength > 0) {
                txt.delete(0, txtLength);
            }
        }

        // Fullscreen platform themes force config.fullscreen on, whatever the Intent said.
        int theme = getThemeId();
        if (theme == android.R.style.Theme_Black_NoTitleBar_Fullscreen
                || theme == android.R.style.Theme_NoTitleBar_Fullscreen
                || theme == android.R.style.Theme_Translucent_NoTitleBar_Fullscreen
                || theme == android.R.style.Theme_Wallpaper_NoTitleBar_Fullscreen
                || theme == android.R.style.Theme_Light_NoTitleBar_Fullscreen) {
            this.config.fullscreen = true;
        }

        if (this.config.dummyData.length() > 0) {
            if (this.config.inputType == 0 || this.config.inputType == 2
                    || this.config.inputType == 4 || this.config.inputType == 3) {
                this.drawKeyImages();
            } else {
                this.drawTextKeys();
            }
        }

        // The keypad and its frame start invisible; showKeypad makes them visible.
        if (this.keypadView != null) {
            this.keypadView.setVisibility(View.INVISIBLE);
        }
        if (this.keypadFrame != null) {
            this.keypadFrame.setVisibility(View.INVISIBLE);
            this.keypadFrame.setFocusable(true);
            this.keypadFrame.setClickable(true);
        }
        // The sound pool is built only when key sounds are enabled. playKeySound checks the same
        // flag before touching it.
        if (this.config.playButtonSound) {
            this.loadSound(this.context);
        }
        // Checked on every displayKeypad call, so a failed license blocks each attempt to show the
        // keypad.
        initResult = new LicenseChecker(context, this.config.licenseKey).getLicenseStatus();
    }

    /**
     * Pool of at most 5 streams on the music stream. If the named raw resource is not found,
     * soundId stays 0 and playKeySound skips playback.
     */
    private void loadSound(Context context) {
        this.soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        int soundKey = this.context.getResources().getIdentifier(PBKDF.decode(""),
                Base64TextLookup.decode(""), context.getPackageName());

        if (soundKey != 0) {
            this.soundId = this.soundPool.load(context, soundKey, 1);
        }
    }

    @Deprecated
    public void ClearAllData() {
        clearAllData();
    }

    /**
     * Drops all views in the input row, cursor included, and recycles them. It then resets the
     * ciphertext, count and filler string; the cipher key is kept. Callers that need the cursor
     * back call resumeCursor afterwards.
     */
    public void clearAllData() {
        if (this.inputContainer != null
                && this.inputContainer.getChildCount() > 0) {
            this.inputContainer.removeAllViews();
            this.recycleView(this.inputContainer);
        }

        this.config.cipherData = null;
        this.config.inputLength = 0;
        this.config.dummyData = emptyString;
        updateInputView();
    }

    public void init(Intent intent, FrameLayout keyPadFrame, RelativeLayout popupLayer) {
        this.keypadFrame = keyPadFrame;
        loadSettings(intent);
    }

    public void init(Intent intent, FrameLayout keyPadFrame, EditText inputTextView,
            HorizontalScrollView scrollView, LinearLayout inputContainer,
            ImageButton clearButton, RelativeLayout popupLayer,
            ImageView previewImage) {
        this.previewImage = previewImage;
        init(intent, keyPadFrame, inputTextView, scrollView, inputContainer,
                clearButton, popupLayer);
    }

    /**
     * Redraws the keypad after a rotation without clearing input, unlike showKeypad. It does
     * nothing when the keypad is not shown, and it regenerates the cipher key only if none is set.
     */
    public void showKeypad_changeOrientation() {
        this.setAllKeyStates(true);
        if (!this.isShown()) {
            return;
        }

        byte[] secureKey = this.cipher.getSecureKey();
        if (secureKey == null || secureKey.length == 0) {
            this.cipher.generateSecureKey();
        }
        if (this.keypadFrame != null)
            this.keypadFrame.setVisibility(View.VISIBLE);

        displayKeypad(keypadMode);
        updateInputView();
    }

    /**
     * Seeds the counter that getCurrentIdx reports before the normal show path runs.
     */
    public void showKeypad(int keypadMode, int typedCount) {
        this.typedCount = typedCount;
        showKeypad(keypadMode);
    }

    /**
     * Order matters: old popups are cleared and touch is enabled, a key is ensured, and the frame
     * is animated and made visible. Then any earlier input is wiped, the requested keypad is
     * built, the hint is refreshed and the cursor is added. Every call therefore starts with an
     * empty row.
     */
    public void showKeypad(int keypadMode) {
        clearPopup();
        setOnTouchEnable(true);

        this.keypadMode = keypadMode;

        // An existing key is kept, so ciphertext from one show and the next is encrypted under the
        // same key unless init is called again.
        byte[] secureKey = this.cipher.getSecureKey();
        if (secureKey == null || secureKey.length == 0) {
            this.cipher.generateSecureKey();
        }

        // animate the keypad into view
        this.animateShow(this.keypadFrame);
        if (this.keypadFrame != null)
            this.keypadFrame.setVisibility(View.VISIBLE);

        if (this.keypadView != null)
            this.keypadView.setVisibility(View.VISIBLE);

        clearAllData();
        displayKeypad(keypadMode);
        updateInputView();
        resumeCursor();
    }

    /**
     * Slides the frame up from one full height below its place to its place over 300 ms. It is
     * skipped when animation is off or the keypad is set to stay visible.
     */
    private void animateShow(ViewGroup keypadFrame2) {
        if (config.useKeypadAnimation && !config.stayVisible) {

            DebugLogger.debug(logTag, PBKDF.decode(""));

            setOnTouchEnable(true);
            AnimationSet animationSet = new AnimationSet(true);
            Animation anim = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1,
                    Animation.RELATIVE_TO_SELF, 0);
            anim.setDuration(300);
            animationSet.addAnimation(anim);
            keypadFrame2.startAnimation(animationSet);
        }
    }

    /**
     * Touch is disabled before the animation check, so taps stop even when no animation runs. The
     * slide goes from the frame's place down by its own height.
     */
    private void animateHide(ViewGroup keypadFrame2) {
        DebugLogger.debug(logTag, PBKDF.decode(""));

        setOnTouchEnable(false);

        if (config.useKeypadAnimation && !config.stayVisible) {
            AnimationSet animationSet = new AnimationSet(true);
            Animation anim = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1);
            anim.setDuration(300);
            animationSet.addAnimation(anim);

            keypadFrame2.startAnimation(animationSet);
        }
    }

    /**
     * Calls a public no-argument Context method through reflection and expects an Integer result.
     * Any exception returns 0, which matches none of the fullscreen themes checked in
     * loadSettings.
     */
    private int getThemeId() {
        try {
            Method method = Context.class
                    .getMethod(PBKDF.decode(""));
            method.setAccessible(true);
            return ((Integer) method.invoke(this.context)).intValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Builds or shuffles the keypad view for the given type and puts it in the frame. It also
     * reloads the popup drawables and applies landscape or portrait scaling. Several key handlers
     * call it to switch layouts.
     */
    private void displayKeypad(int keyPadType) {
        if( this.initResult < 0 ) {
            this.cancelWithMessage(PBKDF.decode("") + this.initResult);
            Toast.makeText(this.context, Base64TextLookup.decode("") + this.initResult, Toast.LENGTH_LONG).show();
            return;
        }

        setOnTouchEnable(true);

        this.keypadMode = keyPadType;

        this.config.currentKeypadType = keyPadType;

        if (this.keypadView != null) {
            this.keypadView.setVisibility(View.INVISIBLE);
        }

        // The factory's rearrange flag is set again on every display, so setReArrangeKeypad
        // affects the next keypad built.
        KeypadFactory.setReArrange(context, this.reArrangeEnabled);

        // The existing view is shuffled in place only when a rearrange was requested, the layout
        // is not switched on each rearrange key, and the type is not 4. In every other case the
        // old view is recycled and a fresh one is built with the current style and flag.
        if (this.keypadView != null && this.needsRearrange && !this.config.rearrangeOnKey && keyPadType != 4) {
            // rearrange
            this.keypadView.reArrangeKey();
        } else {
            // instantiate new keypad view
            this.recycleView(this.keypadView);

            this.keypadView = KeypadFactory.createKeypad(this.config.keypadStyle,
                        this.context, this.config, this.needsRearrange, null);
            this.keypadView.keyPadType = keyPadType;

            this.keypadView.setKeypadActionListener(this);
        }

        // With popupInLayer, popups are drawn into the caller's layer instead of the keypad's own
        // popup layout, and drawPopup measures positions against that layer.
        if (this.config.popupInLayer) {
            keypadView.popupLayout = this.popupLayer;
        }

        // Drawables are reloaded after each build because the new view may use the alternate image
        // set.
        this.loadKeyDrawables();

        this.scaleRate = this.keypadView.getScaleRate();
        // Clears the frame first so it holds exactly one keypad view.
        this.keypadFrame.removeAllViews();
        this.keypadFrame.addView(this.keypadView);

        // sending accessibility focus to the first key
        this.keypadView.keyViews[0].sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);

        // Reset after use, so a single randomize request shuffles only once.
        this.needsRearrange = false;

        this.keypadView.setVisibility(View.VISIBLE);

        // In landscape, with landscapeScale set and any type but 4, the keypad is shrunk to 70
        // percent. In all other cases a layout found by resource name is reset to unit scale and
        // position.
        if (this.config.landscapeScale
                && this.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                && this.keypadView.keyPadType != 4) {
            this.scaleKeypad(0.7f);
        } else {
            // Any exception here is swallowed, so a missing layout resource leaves the keypad
            // unscaled instead of failing the display.
            try {
                int layoutId = context.getResources().getIdentifier(PBKDF.decode(""), Base64TextLookup.decode(""), context.getPackageName());
                View scrollView = KeypadFactory.getActivity(context).findViewById(layoutId);
                if (scrollView != null) {
                    scrollView.setScaleX(1.0f);
                    scrollView.setScaleY(1.0f);

                    scrollView.setY(0);
                    scrollView.setX(0);

                    // In portrait, a non-unit orientationScale stretches only the width of both
                    // the keypad and that layout, and lines the layout up with the keypad's x.
                    if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

                        if (this.config.orientationScale != 1.0f) {
                            this.keypadView.setScaleX(this.config.orientationScale);
                            scrollView.setScaleX(this.config.orientationScale);
                            scrollView.setX(this.keypadView.getX());
                        }
                    }
                }
            } catch (Exception e) {
            }

        }

        DebugLogger.debug(emptyString, PBKDF.decode("") + keyPadType
                + Base64TextLookup.decode("") + this.keypadView);
    }

    public byte[] getSecureKey() {
        return this.cipher.getSecureKey();
    }

    public void setSecureKey(byte[] sk) {
        this.cipher.setSecureKey(sk);
    }

    public void setTransKeyListenerCallback(ITransKeyCallbackListener listener) {
        this.callbackListener = listener;
    }

    public void setTransKeyListenerEx(ITransKeyActionListenerEx listener) {
        this.actionListenerEx = listener;
    }

    public void setTransKeyListener(ITransKeyActionListener listener) {
        this.actionListener = listener;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        this.keypadFrame.setPadding(left, top, right, bottom);
    }

    /**
     * Central key dispatcher. A code of -9 is ignored before any sound. -8 deletes, -6 shifts, -5
     * finishes, -10 cancels, -1 rearranges, -2 opens the symbol keypad, -3 returns from it, and -4
     * is space. Every other code is passed to appendKey.
     */
    @Override
    public void onKey(KeyButton k) {
        // Taps that arrive while touch is disabled, for example during a hide animation, are
        // dropped with no feedback.
        if (!this.isTouchEnabled()) {
            return;
        }

        // dummy key
        if (k.keyCode == -9) {
            return;
        }

        // Sound and vibration play before dispatch, so every handled key gives feedback, including
        // keys later refused at maximum length.
        this.playKeySound();
        this.vibrateKey();

        // Deleting reports input(1) to the extended listener, but this path leaves typedCount
        // unchanged.
        if (k.keyCode == -8) {
            // delete
            this.deleteLastKey();
            if (this.actionListenerEx != null) {
                this.actionListenerEx.input(1);
            }
        } else if (k.keyCode == -6) {
            toggleShift();
        } else if (k.keyCode == -5) {
            // done
            if (this.config.singleEntry) {
                // In single-entry mode the done key clears the input instead of finishing:
                // preview, toast and pending hide are dropped, the row is emptied, the cursor
                // returns, and input(2) is reported.
                if (this.previewImage != null) {
                    this.previewImage.setImageDrawable(null);
                }
                if (this.toast != null) {
                    this.toast.cancel();
                }
                this.handler.removeCallbacks(this.autoHideTask);

                this.clearAllData();
                this.resumeCursor();

                updateInputView();

                if (this.actionListenerEx != null) {
                    this.typedCount++;
                    this.actionListenerEx.input(2);
                }
            } else {
                // Below the minimum length, either an alert or the min-length callback is used,
                // depending on useMinCallback, and the keypad stays open.
                if (this.config.minLength > 0
                        && this.config.inputLength < this.config.minLength) {
                    if (!this.useMinCallback) {
                        this.showMinLengthAlert();
                    } else {
                        if (this.callbackListener != null) {
                            this.callbackListener.minTextSizeCallback();
                        }
                    }
                    return;
                }

                // The cursor is taken out of the row before finishing so it is not left behind in
                // the input row.
                if (this.config.showCursor) {
                    removeCursor(this.inputContainer);
                }
                this.doneWithMessage(null);
            }
            return;
        } else if (k.keyCode == -10) {
            // cancel
            if (this.config.showCursor) {
                removeCursor(this.inputContainer);
            }
            this.cancelWithMessage(null);
            return;

        } else if (k.keyCode == -1) {
            // randomize
            this.needsRearrange = true;

            // Without rearrangeOnKey, the same type is redrawn with needsRearrange set, which
            // shuffles it. With rearrangeOnKey, the key swaps layout pairs instead: 5 or 6 goes to
            // 7, and 7 or 8 goes to 5. Other types are not redrawn.
            if (!this.config.rearrangeOnKey) {
                this.displayKeypad(this.keypadView.keyPadType);
            } else {
                if(this.keypadView.keyPadType == 5 || this.keypadView.keyPadType == 6) {
                    this.displayKeypad(7);
                } else if(this.keypadView.keyPadType == 7 || this.keypadView.keyPadType == 8) {
                    this.displayKeypad(5);
                }
            }
        } else if (k.keyCode == -2) {
            // switch to keypad 9 or show the configured dialog
            if (!this.config.disableSymbol) {
                // The current type is saved before switching to the symbol keypad 9, so the -3 key
                // can return to it. Pressing -2 while already on type 9 does nothing.
                if (this.keypadView.keyPadType != 9) {
                    this.config.previousKeypadType = this.keypadView.keyPadType;
                    this.displayKeypad(9);
                }
            } else {
                // When symbols are disabled, a dialog shows the custom message if one is set,
                // otherwise a default text. The button label follows dialogButtonType: 0 and 2
                // have their own labels, and any other value uses the default.
                String message = Base64TextLookup.decode("");
                if (this.config.disableSymbolMessage != null
                        && this.config.disableSymbolMessage.length() > 0) {
                    message = this.config.disableSymbolMessage;

                }
                String btnMessage = PBKDF.decode("");
                if (this.config.dialogButtonType == 0) {
                    btnMessage = PBKDF.decode("");
                } else if (this.config.dialogButtonType == 2) {
                    btnMessage = Base64TextLookup.decode("");
                }

                // With an alert title, the message goes in the body; without one, the message
                // becomes the dialog title. Each layout uses its own click listener.
                if (this.config.alertTitle.length() > 0) {
                    new AlertDialog.Builder(this.context)
                            .setTitle(this.config.alertTitle)
                            .setMessage(message)
                            .setPositiveButton(btnMessage, new MaxLengthDialogListener(this))
                            .show();
                } else {
                    new AlertDialog.Builder(this.context)
                            .setTitle(message)
                            .setPositiveButton(btnMessage, new ConfirmDialogListener(this))
                            .show();
                }
            }

        } else if (k.keyCode == -3) {
            // return to the saved keypad
            if (this.config.previousKeypadType == 0) {
                // A saved type of 0 means nothing was saved, so the return key falls back to
                // keypad 5.
                this.config.previousKeypadType = 5;
            }
            this.displayKeypad(this.config.previousKeypadType);

        } else if (this.config.disableSpace
                && (k.keyCode == -4)) { // ignore whitespaces
            return;
        } else {
            if (appendKey(k)) {
                if (this.actionListenerEx != null) {
                    this.typedCount++;
                    this.actionListenerEx.input(0);
                }
            }
        }

        // Refreshes the hint, clear button and limited key for every branch that did not return
        // early.
        this.updateInputView();

        // Single-entry mode finishes by itself when the count reaches maxLength exactly. For
        // example, with maxLength 6, the sixth accepted key completes the entry.
        if (this.config.singleEntry
                && this.config.maxLength == this.config.inputLength) {
            if (this.config.showCursor) {
                removeCursor(this.inputContainer);
            }
            this.doneWithMessage(null);
        }
    }

    /**
     * Scales the keypad around its centre and, on the first call only, moves it down by half the
     * height it lost. For example, a 600 px keypad at 0.7 moves down by 90 px. The named layout
     * above it is scaled the same way and placed just above the shrunken keypad.
     */
    private void scaleKeypad(float rate) {
        this.keypadView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        float keypadHeight = this.keypadView.getMeasuredHeight();

        this.keypadView.setScaleX(rate);
        this.keypadView.setScaleY(rate);

        // The offset is applied only while the keypad's y is still 0, so repeated calls do not
        // stack the shift.
        if (this.keypadView.getY() == 0) {
            this.keypadView.setY(this.keypadView.getY()
                    + ((keypadHeight - (keypadHeight * rate)) / 2));

            int layoutId = context.getResources().getIdentifier(PBKDF.decode(""), Base64TextLookup.decode(""), context.getPackageName());
            View scrollView = KeypadFactory.getActivity(context).findViewById(layoutId);

            scrollView.setScaleX(rate);
            scrollView.setScaleY(rate);

            // Places the layout so its bottom meets the scaled keypad's top. With the numbers
            // above and a 100 px layout, y becomes 90 + 180 - 100 = 170.
            scrollView.setY(this.keypadView.getY()
                    + (keypadHeight * (1 - rate)) - scrollView.getHeight());

            scrollView.setX(this.keypadView.getX());

        }
    }

    /**
     * Public finish path. It returns false and shows the minimum-length alert only when onDoneOnly
     * is set and input is short, even if complete is false. Otherwise it clears the shift lock and
     * cursor, reports done or cancel, and turns factory rearranging back on.
     */
    public boolean finishTransKey(boolean complete, boolean onDoneOnly) {
        this.clearPopup();

        if (onDoneOnly && this.config.minLength > 0
                && (this.config.inputLength < this.config.minLength)) {
            this.showMinLengthAlert();
            return false;
        }

        this.toggled = false;

        if (this.config.showCursor) {
            removeCursor(this.inputContainer);
        }

        this.updateInputView();

        if (complete) {
            this.doneWithMessage(null);
        } else {
            this.cancelWithMessage(null);
        }

        // Turns rearranging back on after finishing, so the next keypad is built with it on.
        KeypadFactory.setReArrange(context, true);
        return true;
    }

    public boolean finishTransKey(boolean complete) {
        return this.finishTransKey(complete, false);
    }

    @Deprecated
    public void FinishTransKey(boolean complete) {
        this.finishTransKey(complete);
    }

    /**
     * Encrypts one key into a new 16-byte block and appends it to the buffer, then draws its
     * placeholder in the row. It returns false when nothing was stored. Negative codes other than
     * -4 fall through and return true with nothing stored.
     */
    private boolean appendKey(KeyButton k) throws NullPointerException {
        DebugLogger.debug(logTag, PBKDF.decode(""));

        if (k.keyCode >= 0 || k.keyCode == -4) {

            // max length reached
            if (this.config.maxLength <= this.config.inputLength) {
                // At maximum length the key is refused. Feedback is given only when a non-empty
                // message is set: a toast when input is not masked, or the max-length callback
                // when it is.
                if (this.config.maxLengthMessage == null) {
                    return false;
                }

                if (this.config.maxLengthMessage.length() == 0) {
                    return false;
                }

                if (!this.maskInput) {
                    if (this.toast != null) {
                        this.toast.setText(this.config.maxLengthMessage);
                    } else {
                        this.toast = Toast.makeText(this.context,
                                this.config.maxLengthMessage, Toast.LENGTH_LONG);
                    }

                    // Lifts the toast by a tenth of the keypad metric height; for example, a
                    // height of 900 gives an offset of -90 px.
                    int padding = -this.keypadView.metrics.height / 10;
                    this.toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, padding);
                    this.toast.show();
                } else {
                    if (this.callbackListener != null) {
                        this.callbackListener.maxTextSizeCallback();
                    }
                }

                this.clearPopup();
                return false;
            }

            // Block layout: byte 0 is the keypad type plus 1, byte 1 is the key code plus 1, and
            // bytes 2 to 15 stay zero. For example, key 3 on keypad 5 stores 6 and 4.
            byte[] plainText = new byte[16];
            plainText[0] = (byte) (this.keypadView.keyPadType + 1);
            plainText[1] = (byte) (k.keyCode + 1);
            // With sameKeyEncrypt, the last 14 bytes are random, so pressing the same key twice
            // gives different ciphertext.
            if (this.config.sameKeyEncrypt) {
                SecureRandomSource sr = SecureRandomSource.getInstance();
                byte[] randomPadding = new byte[14];
                sr.nextBytes(randomPadding);
                System.arraycopy(randomPadding, 0, plainText, 2,
                        randomPadding.length);
            }

            // Space is stored with fixed values in bytes 0 and 1, whatever keypad it came from.
            if (k.keyCode == -4) {
                plainText[0] = (byte) (6);
                plainText[1] = (byte) (37);
            }

            try {
                // The buffer grows by one block per key. The new array is sized (inputLength + 1)
                // * 16, so three stored keys (48 bytes) grow to 64 bytes.
                byte[] encryptedData = this.cipher.encryptData(plainText, 16);

                if (this.config.inputLength > 0) {
                    // append the new block to the existing data
                    byte[] bufferData = new byte[(this.config.inputLength + 1) * 16];
                    System.arraycopy(this.config.cipherData, 0, bufferData,
                            0, this.config.cipherData.length);
                    System.arraycopy(encryptedData, 0, bufferData,
                            this.config.cipherData.length,
                            encryptedData.length);

                    this.config.cipherData = bufferData;
                } else {
                    this.config.cipherData = encryptedData;
                }

                // The count rises only after the block is stored, so inputLength always equals the
                // number of blocks in cipherData.
                this.config.inputLength++;
            } catch (Exception e) {
                // An encryption failure finishes the entry as done, with the exception message as
                // the error extra.
                this.doneWithMessage(e.getMessage());
                DebugLogger.debug(Base64TextLookup.decode(""), Arrays.toString( e.getStackTrace() ));
                return false;
            }

            // A random printable character stands in for the key, so the length of dummyData
            // always matches inputLength.
            char keycode = this.getKeyChar(k.keyCode);
            this.config.dummyData += keycode;

            // Input types 0, 2, 3 and 4 draw key images in the row; type 1 draws text views.
            if (this.config.inputType == 0 || this.config.inputType == 2
                    || this.config.inputType == 4 || this.config.inputType == 3) {
                this.drawKeyImage(k);
            } else {
                this.addTextKey(k);
            }

            // One-shot shift: unless the lock is on, a character typed on keypad 6 or 8 switches
            // back to keypad 5 or 7.
            if (this.config.useShiftOption && !this.toggled) {
                if (this.keypadView.keyPadType == 6) {
                    this.displayKeypad(5);
                } else if (this.keypadView.keyPadType == 8) {
                    this.displayKeypad(7);
                }
            }
        }
        return true;
    }

    /**
     * Removes the last view in the row and the last ciphertext block. Both branches take the
     * cursor out first so the last child is the key view, then put the cursor back after it.
     */
    private void deleteLastKey() {
        int childCount = 0;
        // This branch handles input types 1 and 4; types 0, 2 and 3 take the branch below, which
        // also allows a null container.
        if (this.config.inputType != 0 && this.config.inputType != 2
                && this.config.inputType != 3) {
            this.handler.removeCallbacks(this.autoHideTask);
            if (this.config.showCursor) {
                removeCursor(this.inputContainer);
            }

            // With an empty row, only the cursor is put back.
            childCount = this.inputContainer.getChildCount();
            if (childCount > 0) {
                this.inputContainer.removeViewAt(childCount - 1);

                if (this.config.showCursor) {
                    addCursor(this.inputContainer, this.context);
                }
                this.scrollToEnd();
            } else if (childCount == 0) {
                if (this.config.showCursor) {
                    addCursor(this.inputContainer, this.context);
                }
            }
            System.gc();
        } else {

            this.handler.removeCallbacks(this.autoHideTask);
            if (this.config.showCursor) {
                removeCursor(this.inputContainer);
            }

            childCount = 0;
            if (this.inputContainer != null)
                childCount = this.inputContainer.getChildCount();
            if (childCount > 0) {
                this.inputContainer.removeViewAt(childCount - 1);
                if (this.config.showCursor) {
                    addCursor(this.inputContainer, this.context);
                }
                this.scrollToEnd();
            } else if (childCount == 0) {
                if (this.config.showCursor) {
                    addCursor(this.inputContainer, this.context);
                }
            }
        }

        // The buffer is trimmed only when there is input, so deleting on an empty row changes
        // views alone. For example, an inputLength of 3 keeps the first 32 bytes and the count
        // becomes 2.
        if (this.config.dummyData.length() > 0) {
            try {
                // drop the last encrypted block
                if (this.config.inputLength > 1) {
                    // New buffer of (inputLength - 1) * 16 bytes holding every block but the last.
                    byte[] bufferData = new byte[(this.config.inputLength - 1) * 16];
                    System.arraycopy(this.config.cipherData, 0, bufferData,
                            0, (this.config.inputLength - 1) * 16);
                    this.config.cipherData = bufferData;
                    this.config.inputLength--;
                } else {
                    this.config.cipherData = null;
                    this.config.inputLength = 0;
                }

            } catch (Exception e) {
                this.doneWithMessage(e.getMessage());
                DebugLogger.debug(PBKDF.decode(""), Arrays.toString( e.getStackTrace() ));
                return;
            }

            // The filler string is shortened by one character so it keeps matching inputLength.
            this.config.dummyData = this.config.dummyData.substring(0,
                    this.config.dummyData.length() - 1);
        }
        if (this.previewImage != null) {
            this.previewImage.setImageDrawable(null);
        }
    }

    /**
     * Result 1 means done and 0 means cancel. The frame is hidden on cancel, and on done unless
     * keepFrameOnBack is set. The listener is then called with an Intent from fillIntentData, so a
     * cancel also carries the current ciphertext.
     */
    private void completeWith(int result, String errorMessage) {
        if (this.keypadView != null) {
            DebugLogger.debug(emptyString, Base64TextLookup.decode("") + this.keypadView.keyPadType
                    + PBKDF.decode("") + result + Base64TextLookup.decode("") + this.keypadView);
        }

        // The hide animation starts only from a visible frame; with stayVisible the frame is not
        // set to GONE, although previews, the clear button and popups are still reset.
        if (result == 0 || (result == 1 && !this.config.keepFrameOnBack)) {
            if (this.keypadFrame.getVisibility() == View.VISIBLE) {
                this.animateHide(this.keypadFrame);
            }
            if (!this.config.stayVisible) {
                this.keypadFrame.setVisibility(View.GONE);
            }
            if (this.previewImage != null) {
                this.previewImage.setImageDrawable(null);
            }
            if (this.clearButton != null && this.config.useClearButton) {
                this.clearButton.setVisibility(View.INVISIBLE);
            }
            if (this.keypadView != null && this.keypadView.popupLayout != null) {
                this.keypadView.popupLayout.removeAllViews();
            }
        }

        if (this.actionListener != null) {
            Intent intent = new Intent();
            // Error extras are added only for a non-empty message, so a normal finish carries no
            // error code.
            if (errorMessage != null && errorMessage.length() > 0 ) {
                intent.putExtra("mTK_error", 0 );
                intent.putExtra("mTK_errorMessage", errorMessage );
            }
            fillIntentData(intent);
            if (result == 1) {
                this.actionListener.done(intent);
            } else {
                this.actionListener.cancel(intent);
            }
        }
    }

    /**
     * Refreshes parts of the UI that depend on the count: the hint shows only while input is
     * empty, and the clear button shows only when it is enabled and input exists.
     */
    private void updateInputView() {
        if (this.inputField != null) {
            this.inputField.setContentDescription(this.config.hint);
            this.inputField.setHint(this.config.inputLength == 0 ? this.config.hint : emptyString);

        }

        if (this.clearButton != null) {
            this.clearButton.setVisibility((this.config.inputLength <= 0 || !this.config.useClearButton) ? View.INVISIBLE : View.VISIBLE);
        }

        // The limited key is refreshed only below maximum length; at maximum, its state is left as
        // set by the previous refresh.
        if (this.config.maxLength > this.config.inputLength) {
            this.updateClickable();
        }
    }

    private void cancelWithMessage(String message) {
        this.completeWith(0, message);
    }

    private void doneWithMessage(String message) {
        this.completeWith(1, message);
    }

    /**
     * Scrolls fully right so the newest key view and the cursor stay in sight.
     */
    final void scrollToEnd() {
        this.scrollView.fullScroll(View.FOCUS_RIGHT);
    }

    /**
     * Rebuilds the row's images from the ciphertext by decrypting blocks. For input type 0, every
     * block is decrypted and shown. For types 1 to 4, only the last block is shown; earlier
     * positions get the masked placeholder image.
     */
    private void drawKeyImages() {
        byte[] plainText = new byte[16];
        Drawable drawable;

        if (this.config.inputLength > 0) {
            for (int i = 0; i < this.config.inputLength; i++) {
                if (this.config.inputType == 2 || this.config.inputType == 3
                        || this.config.inputType == 4 || this.config.inputType == 1) {

                    // Only the newest key is decrypted in these types; each earlier key gets the
                    // masked image.
                    if (i == this.config.inputLength - 1) {
                        System.arraycopy(this.config.cipherData, i * 16,
                                plainText, 0, 16);
                        byte[] decryptedData = this.cipher.decryptData(
                                plainText, 16);
                        // Undoes the +1 offsets written by appendKey to recover the keypad type
                        // and key id.
                        int keyPadType = decryptedData[0] - 1;
                        int keyId = decryptedData[1] - 1;

                        int keyIndex = 0;

                        // Maps the key id through the table for keypad types 4 to 9; any other
                        // type leaves index 0.
                        switch (keyPadType) {
                        case 4: {
                            keyIndex = TransKeyActivity.keyTableType4[keyId];
                            break;
                        }
                        case 5: {
                            keyIndex = TransKeyActivity.keyTableType5[keyId];
                            break;
                        }
                        case 6: {
                            keyIndex = TransKeyActivity.keyTableType6[keyId];
                            break;
                        }
                        case 7: {
                            keyIndex = TransKeyActivity.keyTableType7[keyId];
                            break;
                        }

                        case 8: {
                            keyIndex = TransKeyActivity.keyTableType8[keyId];
                            break;
                        }
                        case 9: {
                            keyIndex = TransKeyActivity.keyTableType9[keyId];
                            break;
                        }
                        }

                        int decryptedInt = 0;
                        decryptedInt = TransKeyCipher.DEC_WORD(keyIndex);
                        int decrypted = (char) decryptedInt;
                        String isKey = emptyString;

                        // The resource name is built from the decoded character. Lowercase letters
                        // use their offset from 'a' ('c' gives 2), and uppercase letters their
                        // offset from 'A'. Digits and key ids 10 to 20 use the key id, and
                        // whitespace uses one fixed name. Ids of 21 or more drop by 11 (25 becomes
                        // 14).
                        if (Character.isLowerCase((char) decrypted)) {
                            isKey = labelPrefixes[0]
                                    + (int) (decrypted - 97);
                        } else if (Character.isUpperCase((char) decrypted)) {
                            isKey = labelPrefixes[1]
                                    + (int) (decrypted - 65);
                        } else if (Character.isDigit((char) decrypted)) {
                            isKey = labelPrefixes[2] + keyId;
                        } else if (Character.isWhitespace(decrypted)) {
                            isKey = Base64TextLookup.decode("");
                        } else if (keyId >= 10 && keyId < 21) {
                            isKey = labelPrefixes[2] + keyId;
                        } else {
                            if (keyId >= 21) {
                                keyId -= 11;
                            }
                            isKey = labelPrefixes[3] + keyId;
                        }

                        this.currentKeyName = isKey;
                        int keyResId = this.context.getResources()
                                .getIdentifier(isKey, PBKDF.decode(""),
                                        this.context.getPackageName());
                        drawable = this.context.getResources().getDrawable(
                                keyResId);
                    } else { // masked image
                        // Placeholder shown in place of each earlier key.
                        int keyImageId = context
                                .getResources()
                                .getIdentifier(keyImageName, PBKDF.decode(""),
                                        context.getPackageName());

                        drawable = context.getResources().getDrawable(
                                keyImageId);
                    }
                } else {
                    // Full decode path for input type 0: every stored block is decrypted and its
                    // own key image shown.
                    System.arraycopy(this.config.cipherData, i * 16,
                            plainText, 0, 16); // 16바이트 읽어들임

                    byte[] decryptedData = this.cipher.decryptData(plainText,
                            16);

                    int keyPadType = decryptedData[0] - 1;
                    int keyId = decryptedData[1] - 1;

                    int keyIndex = 0;

                    switch (keyPadType) {
                    case 4: {
                        keyIndex = TransKeyActivity.keyTableType4[keyId];
                        break;
                    }
                    case 5: {
                        keyIndex = TransKeyActivity.keyTableType5[keyId];
                        break;
                    }
                    case 6: {
                        keyIndex = TransKeyActivity.keyTableType6[keyId];
                        break;
                    }
                    case 7: {
                        keyIndex = TransKeyActivity.keyTableType7[keyId];
                        break;
                    }
                    case 8: {
                        keyIndex = TransKeyActivity.keyTableType8[keyId];
                        break;
                    }
                    case 9: {
                        keyIndex = TransKeyActivity.keyTableType9[keyId];
                        break;
                    }
                    }

                    int decryptedInt = (int) TransKeyCipher
                            .DEC_WORD(keyIndex);
                    int decrypted = (char) decryptedInt;
                    String isKey = emptyString;

                    if (Character.isLowerCase((char) decrypted)) {
                        isKey = labelPrefixes[0] + (int) (decrypted - 97);
                    } else if (Character.isUpperCase((char) decrypted)) {
                        isKey = labelPrefixes[1]
                                + (int) (decrypted - 65);
                    } else if (Character.isDigit((char) decrypted)) {
                        isKey = labelPrefixes[2] + keyId;
                    } else if (Character.isWhitespace(decrypted)) {
                        isKey = Base64TextLookup.decode("");
                    } else if (keyId >= 10 && keyId < 21) {
                        isKey = labelPrefixes[2] + keyId;
                    } else {
                        if (keyId >= 21) {
                            keyId -= 11;
                        }
                        isKey = labelPrefixes[3] + keyId;
                    }

                    this.currentKeyName = isKey;
                    int keyImageId = context.getResources().getIdentifier(
                            isKey, PBKDF.decode(""),
                            context.getPackageName());
                    drawable = context.getResources().getDrawable(keyImageId);
                }
                {
                    ImageView keyImage = new TransKeyCtrlKeyImageView(this, this.context);
                    // On API 3 and below, the image gets wrap-content params with a 7 px top
                    // margin; a positive reduce rate then replaces them.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.CUPCAKE) {
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.topMargin = 7;
                        keyImage.setLayoutParams(layoutParams);
                    }
                    // Size is intrinsic × (100 - rate) / 100 × scaleRate; a 100 px image at rate
                    // 40 and scale 1.0 becomes 60 px.
                    if (this.config.editCharReduceRate > 0) {
                        int width = (int) (drawable.getIntrinsicWidth()
                                * (100 - this.config.editCharReduceRate) / 100.0f * this.scaleRate);
                        int height = (int) (drawable.getIntrinsicHeight()
                                * (100 - this.config.editCharReduceRate) / 100.0f * this.scaleRate);
                        keyImage.setLayoutParams(new LinearLayout.LayoutParams(
                                width, height));
                    }
                    keyImage.setImageDrawable(drawable);
                    this.inputContainer.addView(keyImage);

                    // The preview shows the navigation image named by the custom prefix plus the
                    // last key name found.
                    if (this.previewImage != null) {
                        String msg = Base64TextLookup.decode("") + this.naviImagePrefix
                                + emptyString
                                + PBKDF.decode("") + this.context.getPackageName();
                        DebugLogger.debug(
                                Base64TextLookup.decode(""), msg);

                        int resId = this.context
                                .getResources()
                                .getIdentifier(
                                        this.naviImagePrefix
                                                + this.currentKeyName,
                                        PBKDF.decode(""),
                                        this.context.getPackageName());
                        Drawable resImage = this.context.getResources()
                                .getDrawable(resId);
                        this.previewImage.setImageDrawable(resImage);
                        this.previewImage.setFocusable(false);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds one text view per filler character. The views show no text; they mark positions in
     * the row, with the cursor added after them.
     */
    private void drawTextKeys() {
        if (this.config.dummyData.length() > 0) {
            // create keys
            for (int i = 0; i < this.config.dummyData.length(); i++) {
                TextView keyView = new KeyTextView(this, this.context);
                keyView.setText(emptyString);
                keyView.setTextColor(Color.BLACK);

                float loadedTextSize = this.textSize;
                // Text size is textSize × (100 - rate) / 100 × scaleRate × 0.75; for example, 40
                // at rate 40 and scale 1.0 gives 18.
                if (this.config.editCharReduceRate > 0) {
                    keyView.setTextSize((float) (loadedTextSize
                            * (100 - this.config.editCharReduceRate) / 100.0f
                            * this.scaleRate * 0.75));
                } else {
                    keyView.setTextSize(loadedTextSize);
                }

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Three density-scaled pixels of right spacing between neighbouring key views.
                layoutParams.rightMargin = (int) (this.density * 3);
                layoutParams.gravity = Gravity.CENTER;

                keyView.setLayoutParams(layoutParams);

                this.inputContainer.addView(keyView);
                int keyImageId = this.context.getResources().getIdentifier(
                        emptyString, PBKDF.decode(""),
                        this.context.getPackageName());
                Drawable keyImage = this.context.getResources().getDrawable(
                        keyImageId);
                if (this.previewImage != null) {
                    this.previewImage.setImageDrawable(keyImage);
                    this.previewImage.setFocusable(false);
                }
            }

            // create cursor
            if (this.config.showCursor) {
                addCursor(this.inputContainer, this.context);
            }
        }
    }

    /**
     * Adds one text view for a new key. The cursor is taken out first so the new view lands before
     * it, then put back.
     */
    private void addTextKey(KeyButton k) {
        if (this.config.showCursor) {
            this.removeCursor(this.inputContainer);
        }

        // create key
        TextView keyView = new KeyLabelView(this, this.context);
        keyView.setText(emptyString);
        keyView.setTextColor(Color.BLACK);
        // Sized with the same formula as drawTextKeys, so rebuilt and newly added views match.
        float loadedTextSize = this.textSize;
        if (this.config.editCharReduceRate > 0) {
            keyView.setTextSize((float) (loadedTextSize
                    * (100 - this.config.editCharReduceRate) / 100.0f * this.scaleRate * 0.75));
        } else {
            keyView.setTextSize(loadedTextSize);
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.rightMargin = (int) (this.density * 3);
        layoutParams.gravity = Gravity.CENTER;

        keyView.setLayoutParams(layoutParams);

        this.inputContainer.addView(keyView);
        int keyImageId = this.context.getResources().getIdentifier(emptyString,
                PBKDF.decode(""), this.context.getPackageName());
        Drawable keyImage = this.context.getResources().getDrawable(keyImageId);
        if (this.previewImage != null) {
            this.previewImage.setImageDrawable(keyImage);
            this.previewImage.setFocusable(false);
        }

        // create cursor
        if (this.config.showCursor) {
            addCursor(this.inputContainer, this.context);
        }

        this.clearPopup();

        // Unless hiding is immediate, the pending hide is restarted; for example, autoHideSeconds
        // 2 posts it 2000 ms later. Input type 4 posts none.
        if (!this.config.hideImmediately) {
            this.handler.removeCallbacks(this.autoHideTask);
            if (this.config.inputType != 4) {
                this.handler.postDelayed(this.autoHideTask, this.config.autoHideSeconds * 1000);
            }
        }
    }

    /**
     * Replaces the newest key image with the masked placeholder, and runs for input types 2, 3 and
     * 4 only. drawKeyImage calls it before drawing a new key, and autoHideTask may call it after
     * the delay.
     */
    final void addMaskedKey() {
        if (this.config.inputType == 2 || this.config.inputType == 3
                || this.config.inputType == 4) {
            boolean removedCursor = false;
            // The cursor is taken out first so the last child is the key image. The cursor is put
            // back only if it was there.
            if (this.config.showCursor) {
                removedCursor = removeCursor(this.inputContainer);
            }

            int childCount = 0;
            if (this.inputContainer != null)
                childCount = this.inputContainer.getChildCount();
            if (childCount > 0) {
                this.inputContainer.removeViewAt(childCount - 1);

                int keyImageId = this.context.getResources().getIdentifier(
                        keyImageName, PBKDF.decode(""),
                        this.context.getPackageName());
                Drawable keyImage = this.context.getResources().getDrawable(
                        keyImageId);

                ImageView keyImageView = new MaskedKeyImageView(this,
                        this.context);

                // Keeps the first scale seen so masked images match the images already in the row.
                if (this.cachedScale == 0) {
                    this.cachedScale = this.scaleRate;
                }
                if (this.config.editCharReduceRate > 0) {
                    int width = (int) (keyImage.getIntrinsicWidth()
                            * (100 - this.config.editCharReduceRate) / 100.0f * this.cachedScale);
                    int height = (int) (keyImage.getIntrinsicHeight()
                            * (100 - this.config.editCharReduceRate) / 100.0f * this.cachedScale);

                    // An image taller than the input field is shrunk to 75 percent of the field's
                    // height. For example, a 120 px image in an 80 px field scales by 0.5 to 60
                    // px, and its width shrinks by the same factor. This path reads inputField, so
                    // the field must be set whenever the reduce rate is positive.
                    float height1 = this.inputField.getHeight();
                    if (height > height1) {
                        float scale = (float) (height1 * 0.75 / height);
                        width *= scale;
                        height *= scale;
                    }

                    keyImageView.setLayoutParams(new LinearLayout.LayoutParams(
                            width, height));
                }
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.CUPCAKE) {
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.topMargin = 7;
                    keyImageView.setLayoutParams(layoutParams);
                }
                keyImageView.setImageDrawable(keyImage);

                // Type 4 inserts at index childCount - 1, which after the removal above is the end
                // of the row.
                if (this.config.inputType == 4) {
                    this.inputContainer.addView(keyImageView, childCount - 1);

                } else {
                    this.inputContainer.addView(keyImageView);
                }

                if (this.config.showCursor && removedCursor) {
                    this.addCursor(this.inputContainer, this.context);
                }
            }
        }
        // Popups are cleared on every call, whatever the input type.
        this.clearPopup();
    }

    /**
     * A null or empty key clears the prefix; otherwise a fixed separator is appended to the key
     * before it is stored.
     */
    public void setCustomNaviImagePrefix(String key) {
        String prefix = emptyString;
        if (key != null && key.length() != 0) {
            prefix = key + Base64TextLookup.decode("");
        }

        this.naviImagePrefix = prefix;
    }

    public void setCustumNaviImagePrefix(String key) {
        this.setCustomNaviImagePrefix(key);
    }

    // random printable filler character stored in place of the real key
    private char getKeyChar(int keyCode) {
        SecureRandomSource sr = SecureRandomSource.getInstance();

        // The key code is ignored. nextInt(93) yields 0 to 92, so the result is a printable
        // character from '!' (33) to '}' (125).
        return (char) (sr.nextInt(93) + 33);
    }

    @Deprecated
    public void BackSpace() {
        this.backSpace();
    }

    /**
     * Public delete. Unlike the delete key in onKey, it lowers typedCount before reporting
     * input(1).
     */
    public void backSpace() {
        this.deleteLastKey();

        if (this.actionListenerEx != null) {
            this.typedCount--;
            this.actionListenerEx.input(1);
        }
    }

    /**
     * Adds a cursor after the last key view. It needs the input field's measured height; if that
     * is still 0, a retry thread is started and nothing is added now.
     */
    private void addCursor(LinearLayout inputContainer, Context context) {
        if (this.inputField == null) {
            return;
        }

        float fHeight = this.inputField.getHeight();
        if (fHeight == 0) {
            (new CursorRetryThread(this)).start();
            return;
        }

        CursorView cursorView = new CursorView(context);
        ImageView imageView = new ImageView(context);

        // In background mode, the wrap-content, full-height params are built only on the first
        // call and reused later. Otherwise the cursor is always 2 px wide and full height.
        if (this.firstCursor && this.config.cursorAsBackground) {
            this.cursorLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        } else if (!this.config.cursorAsBackground) {
            this.cursorLayoutParams = new LinearLayout.LayoutParams(2,
                    LinearLayout.LayoutParams.MATCH_PARENT);
        }

        cursorView.setLayoutParams(this.cursorLayoutParams);

        // Background mode draws the cursor image as the cursor view's background, and adds no
        // spacer.
        if (this.config.cursorAsBackground) {
            // cursor as background image
            cursorView.backgroundMode = true;

            int keyImageId = context.getResources().getIdentifier(
                    backgroundImageName, Base64TextLookup.decode(""),
                    context.getPackageName());
            Drawable keyImage = context.getResources().getDrawable(keyImageId);
            cursorView.setBackgroundDrawable(keyImage);

            if (this.config.editCharReduceRate > 0) {
                int height = (int) (keyImage.getIntrinsicHeight()
                        * (100 - this.config.editCharReduceRate) / 100.0f * this.scaleRate);

                // A cursor taller than the field height minus 20 is scaled to 65 percent of the
                // field. For example, a 90 px cursor in a 100 px field becomes 65 px.
                if (height > (fHeight - 20) && fHeight != 0.0) {
                    float scale = (float) (fHeight * 0.65 / height);
                    height *= scale;
                }

                this.cursorHeight = inputContainer.getHeight();
                LinearLayout.LayoutParams cursorParams;
                // A computed height of 0 falls back to the container's current height.
                if (height != 0) {
                    cursorParams = new LinearLayout.LayoutParams(
                            2, height);
                } else {
                    cursorParams = new LinearLayout.LayoutParams(
                            2, this.cursorHeight);
                }
                cursorParams.gravity = Gravity.CENTER;
                cursorView.setLayoutParams(cursorParams);
            }
        } else {
            // Otherwise the cursor is a 2 px view followed by an invisible masked image with the
            // same params. removeCursor takes out both together.
            cursorView.backgroundMode = false;

            int keyImageId = this.context.getResources().getIdentifier(
                    keyImageName, PBKDF.decode(""),
                    this.context.getPackageName());
            Drawable keyImage = this.context.getResources().getDrawable(keyImageId);
            imageView.setImageDrawable(keyImage);

            if (this.config.editCharReduceRate > 0) {
                int height = (int) (keyImage.getIntrinsicHeight()
                        * (100 - this.config.editCharReduceRate) / 100.0f * this.scaleRate);

                if (height > (fHeight - 20) && fHeight != 0.0) {
                    float scale = (float) (fHeight * 0.65 / height);
                    height *= scale;
                }

                LinearLayout.LayoutParams cursorParams = new LinearLayout.LayoutParams(2,
                        height);
                cursorParams.gravity = Gravity.CENTER;

                cursorView.setLayoutParams(cursorParams);
                imageView.setLayoutParams(cursorParams);
            }
            imageView.setVisibility(View.INVISIBLE);
        }

        // The cursor view is always added before its spacer, which removeCursor relies on.
        inputContainer.addView(cursorView);

        if (!this.config.cursorAsBackground) {
            inputContainer.addView(imageView);
        }
        // After the first call, background mode reuses the params saved above.
        this.firstCursor = false;
    }

    /**
     * True when any child of the container is a CursorView.
     */
    private boolean hasCursor(LinearLayout inputContainer2) {
        int childCount = inputContainer2.getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (inputContainer2.getChildAt(i) instanceof CursorView) {
                return true;
            }
        }

        return false;
    }

    /**
     * Needs a keypad view, so it can be called only after a keypad has been displayed.
     */
    public void setCompleteBtnHide(boolean hide) {
        this.keypadView.setCompleteBtnHide(hide);
    }

    public void setOption(String hint, String toastText) {
        this.config.hint = hint;
        this.config.maxLengthMessage = toastText;
        updateInputView();
    }

    /**
     * Removes the first CursorView and the view right after it, the spacer added by addCursor,
     * clearing that view's image. getChildAt returns null past the end, so a cursor in last place
     * is removed alone. Returns whether a cursor was found.
     */
    private boolean removeCursor(LinearLayout inputContainer) {
        if (inputContainer == null) {
            return false;
        }

        boolean removed = false;
        int childCount = inputContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = inputContainer.getChildAt(i);
            View nextView = inputContainer.getChildAt(i + 1);
            if (childView instanceof CursorView) {
                inputContainer.removeView(childView);
                DebugLogger.debug(Base64TextLookup.decode(""), PBKDF.decode(""));
                if (nextView != null) {
                    inputContainer.removeView(nextView);
                    ((ImageView) nextView).setImageDrawable(null);
                    DebugLogger.debug(Base64TextLookup.decode(""), PBKDF.decode(""));
                }
                removed = true;
                break;
            }
        }

        return removed;
    }

    /**
     * Shows a newly typed key. The previous key is masked first, and the new key's image is looked
     * up by name; input type 3 swaps in the masked image at once. The image is added, previewed,
     * and scheduled for masking, and then the cursor is put back after it.
     */
    private void drawKeyImage(KeyButton key) {
        // Masking the previous key first leaves at most the newest key showing its real image.
        this.addMaskedKey();

        int keyIndex = key.keyCode;
        Drawable keyImage;
        int keyImageId;
        String keyName = ITranskeyCommon.getKeyName(this.keypadView.keyPadType,
                keyIndex);
        this.currentKeyName = keyName;
        keyImageId = context.getResources().getIdentifier(keyName,
                Base64TextLookup.decode(""),
                context.getPackageName());
        keyImage = this.context.getResources().getDrawable(keyImageId);
        if (this.config.inputType == 3) {
            keyImageId = this.context.getResources().getIdentifier(
                    keyImageName, PBKDF.decode(""),
                    this.context.getPackageName());
            keyImage = this.context.getResources().getDrawable(keyImageId);
        }

        if (this.config.showCursor) {
            this.removeCursor(this.inputContainer);
        }

        {
            ImageView keyImageView = new SpecialKeyImageView(this, this.context);
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.CUPCAKE) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.topMargin = 7;
                keyImageView.setLayoutParams(layoutParams);
            }
            // Sized like addMaskedKey, from the cached scale and capped to 75 percent of the field
            // height, so shown and masked images stay the same size.
            if (this.inputField != null && this.config.editCharReduceRate > 0) {
                if (this.cachedScale == 0) {
                    this.cachedScale = this.scaleRate;
                }
                int width = (int) (keyImage.getIntrinsicWidth()
                        * (100 - this.config.editCharReduceRate) / 100.0f * this.cachedScale);
                int height = (int) (keyImage.getIntrinsicHeight()
                        * (100 - this.config.editCharReduceRate) / 100.0f * this.cachedScale);

                float height1 = this.inputField.getHeight();
                if (height > height1) {
                    float scale = (float) (height1 * 0.75 / height);
                    width *= scale;
                    height *= scale;
                }

                keyImageView.setLayoutParams(new LinearLayout.LayoutParams(
                        width, height));

            }
            keyImageView.setImageDrawable(keyImage);

            if (this.inputContainer != null) {
                this.inputContainer.addView(keyImageView);
            }

            // The large preview uses the navigation image for the same key name.
            if (this.previewImage != null) {
                keyImageId = this.context.getResources().getIdentifier(
                        this.naviImagePrefix + keyName, Base64TextLookup.decode(""),
                        this.context.getPackageName());
                keyImage = this.context.getResources().getDrawable(keyImageId);
                this.previewImage.setImageDrawable(keyImage);
                this.previewImage.setFocusable(false);
            }
            // With hideImmediately, the image is masked as soon as it is drawn. Otherwise masking
            // waits for autoHideTask, except for input type 4, which posts none.
            if (this.config.hideImmediately) {
                this.addMaskedKey();
            } else {
                this.handler.removeCallbacks(this.autoHideTask);
                if (this.config.inputType != 4) {
                    this.handler.postDelayed(this.autoHideTask,
                            this.config.autoHideSeconds * 1000);
                }
            }
        }

        if (this.config.showCursor) {
            this.addCursor(this.inputContainer, this.context);
        }
    }

    /**
     * Types digits by pressing keys on the current keypad. '1' to '9' map to key indexes 0 to 8,
     * and '0' maps to 9. Other characters are skipped. This path neither reports to the extended
     * listener nor changes typedCount.
     */
    public void inputTransKeyStr(String input) {
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);

            if (this.isNumeric(c)) {
                int keyIndex = Character.getNumericValue(c);
                keyIndex--;
                if (keyIndex == -1) {
                    keyIndex = 9;
                }
                this.appendKey(this.keypadView.getKey(keyIndex));
            }
        }

        this.updateInputView();
    }

    /**
     * True when the one-character string parses as a double, which holds for the digit characters.
     */
    private boolean isNumeric(char c) {
        try {
            double d = Double.parseDouble(Character.toString(c));
        } catch (NumberFormatException nfe) {
            return false;
        }
        return true;
    }

    /**
     * Fills the result Intent. With input, it adds the hex ciphertext, an HMAC-prefixed copy, an
     * optional RSA-wrapped key, a padded HMAC copy, the filler string, the key, the length, and
     * key-plus-data strings. Without input, the same keys get empty values and the key is still
     * included.
     */
    private void fillIntentData(Intent intent) {
        if (this.config.dummyData.length() > 0) {
            String allEncryptedData = TransKeyCipher
                    .asHexString(this.config.cipherData);
            intent.putExtra("mTK_cipherData", allEncryptedData);

            byte[] secureKey = this.cipher.getSecureKey();
            // HMAC from HashUtil over the lower-cased hex ciphertext, keyed by the secure key,
            // with the hex digest placed in front.
            String digest0 = TransKeyCipher
                    .asHexString(HashUtil.hmac(allEncryptedData.toLowerCase(),
                            secureKey, 16));
            String transkeyHmac = digest0 + allEncryptedData;
            intent.putExtra("mTK_cipherDataEx", transkeyHmac);

            // Only a non-empty RSA public key adds the wrapped-key extra.
            if (this.config.rsaPublicKey != null
                    && !this.config.rsaPublicKey.equals(emptyString)) {
                String secureKeyEnc = RsaSecureKeyBuilder
                        .buildSecureKey(this.config.rsaPublicKey,
                                transkeyHmac, secureKey);
                intent.putExtra("mTK_rsa_data_format", secureKeyEnc);
            }

            // pad the data up to the maximum length
            if (this.config.inputLength > 0
                    && this.config.inputLength < this.config.maxLength) {
                // Padding brings the block count up to maxLength. For example, maxLength 16 and 4
                // keys add 12 blocks. Bytes 0 and 1 stay zero, so a padding block cannot match a
                // real key block, whose first byte is at least 1.
                int n = this.config.maxLength - this.config.inputLength;
                for (int i = 0; i < n; i++) {
                    byte[] paddingBlock = new byte[16];
                    paddingBlock[0] = (byte) 0;
                    paddingBlock[1] = (byte) 0;
                    if (this.config.sameKeyEncrypt) {
                        SecureRandomSource sr = SecureRandomSource.getInstance();
                        byte[] randomPadding = new byte[14];
                        sr.nextBytes(randomPadding);
                        System.arraycopy(randomPadding, 0, paddingBlock, 2,
                                randomPadding.length);
                    } else {
                        // Without sameKeyEncrypt, nothing is copied, so padding bytes 2 to 15 stay
                        // zero.
                        byte[] randomPadding = new byte[0];
                        System.arraycopy(randomPadding, 0, paddingBlock, 2,
                                randomPadding.length);
                    }
                    String encryptedPaddingBlock = Utils
                            .byteArrayToHex(this.cipher.encryptData(
                                    paddingBlock, 16));
                    allEncryptedData += encryptedPaddingBlock;
                }
            }
            // The HMAC is computed again over the padded string, so the padded extra has its own
            // digest.
            digest0 = TransKeyCipher.asHexString(HashUtil.hmac(allEncryptedData
                    .toLowerCase(), secureKey, 16));
            String transkeyHmacWithPadding = digest0 + allEncryptedData;
            intent.putExtra("mTK_cipherDataExPadding", transkeyHmacWithPadding);
            intent.putExtra("mTK_dummyData", this.config.dummyData);
            intent.putExtra("mTK_secureKey", this.cipher.getSecureKey());

            intent.putExtra("mTK_dataLength", this.config.inputLength);
            // Secure data is a fixed prefix, then the hex key, then the unpadded hex ciphertext;
            // the timestamp variant puts the cipher's hex timestamp in front of it.
            String transkeyNoAppend = Base64TextLookup.decode("") +
                    TransKeyCipher.asHexString(this.cipher
                            .getSecureKey()) +
                    TransKeyCipher.asHexString(this.config.cipherData);
            intent.putExtra("mTK_secureData", transkeyNoAppend);

            intent.putExtra("mTK_secureDataWithTimestamp",
                    this.cipher.getEncHexTimestamp() + transkeyNoAppend);

            // Mode 1 adds the common key and its HMAC-prefixed form, keyed by the current secure
            // key.
            if (this.config.extraDataMode == 1) {
                String commonKeyData = this.getCommonKey();
                String commonKeyHash = TransKeyCipher
                        .asHexString(HashUtil.hmac(commonKeyData
                                .toLowerCase(), secureKey, 16));
                String commonKeyHashWithData = commonKeyHash + commonKeyData;
                intent.putExtra( emptyString, commonKeyData);
                intent.putExtra( emptyString, commonKeyHashWithData);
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

                String commonKeyData = this.getCommonKey();
                String commonKeyHash = TransKeyCipher
                        .asHexString(HashUtil.hmac(commonKeyData
                                .toLowerCase(), secureKey, 16));
                String commonKeyHashWithData = commonKeyHash + commonKeyData;
                intent.putExtra( emptyString, commonKeyData);
                intent.putExtra( emptyString, commonKeyHashWithData);
            }
        }
    }

    /**
     * Draws the press popup for a key. Old popups are always cleared first, and nothing new is
     * drawn when touch is disabled, the key is null, or input is already at maximum length.
     */
    @Override
    public void onDrawPopup(KeyButton k) {
        if (!this.isTouchEnabled()) {
            return;
        }

        this.clearPopup();
        if (k == null) {
            return;
        }

        // already has max length. pass popup.
        if (this.config.maxLength <= this.config.inputLength) {
            return;
        }
        this.drawPopup(k);
    }

    /**
     * Loads the backgrounds drawPopup uses for each key kind. A suffix is added when the current
     * view uses the alternate image set, and style 2 uses its own main key image.
     */
    private void loadKeyDrawables() {
        int layoutId;
        String keySuffix = emptyString;
        if( this.keypadView.usesAltImages() ) {
            keySuffix = PBKDF.decode("");
        }

        String packageName = context.getPackageName();
        if (this.config.keypadStyle == 2) {
            layoutId = resources.getIdentifier(Base64TextLookup.decode(""), PBKDF.decode(""), packageName);
        } else {
            layoutId = resources.getIdentifier(Base64TextLookup.decode("") + keySuffix, PBKDF.decode(""), packageName);
        }
        this.keyDrawable = resources.getDrawable(layoutId);
        // In portrait, a nonzero numberHeight stretches the main key image vertically; landscape
        // keeps it as is.
        if( this.resources.getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE ) {
            if (this.config.numberHeight != 0f) {
                this.keyDrawable = scaleDrawable(this.keyDrawable);
            }
        }

        layoutId = resources.getIdentifier(Base64TextLookup.decode("") + keySuffix, PBKDF.decode(""), packageName);
        this.defaultDrawable = resources.getDrawable(layoutId);

        layoutId = resources.getIdentifier(Base64TextLookup.decode("") + keySuffix,
                PBKDF.decode(""), packageName);
        // The alternate background falls back to a second name when the first is not found. If
        // loading still throws, it falls back to a third name.
        if (layoutId == 0) {
            layoutId = resources.getIdentifier(Base64TextLookup.decode("") + keySuffix,
                    PBKDF.decode(""), packageName);
        }
        try {
            this.altKeyDrawable = resources.getDrawable(layoutId);
        } catch (Exception e) {
            layoutId = resources.getIdentifier(Base64TextLookup.decode("") + keySuffix,
                    PBKDF.decode(""), packageName);
            this.altKeyDrawable = resources.getDrawable(layoutId);
        }

        layoutId = resources.getIdentifier(Base64TextLookup.decode("") + keySuffix,
                PBKDF.decode(""), packageName);
        this.specialKeyBackground = resources.getDrawable(layoutId);

        // With highlightKeys, the highlight drawable and animation id are loaded here, and
        // drawPopup starts a fresh animation from that id on each press.
        if (this.config.highlightKeys) {
            int highlightId = resources.getIdentifier(Base64TextLookup.decode(""),
                    PBKDF.decode(""), packageName);
            this.highlightDrawable = resources.getDrawable(highlightId);
            this.imageResId = resources.getIdentifier(Base64TextLookup.decode(""),PBKDF.decode(""), packageName);
            AnimationUtils.loadAnimation(this.context, this.imageResId);
        }
    }

    /**
     * Shift handling by keypad pair. On 5 or 7, shift moves to 6 or 8 as a one-shot shift. Pressed
     * again with useShiftOption, it locks shift and redraws the shifted keypad; a third press
     * unlocks and goes back. Without the option, the second press just goes back. Other types
     * ignore shift.
     */
    private void toggleShift() {
        switch (this.keypadView.keyPadType) {
        case 5:
            displayKeypad(6);
            break;
        case 6:
            if (this.config.useShiftOption) {
                if (!this.toggled) {
                    this.toggled = true;
                    this.config.shiftOn = true;
                    displayKeypad(6);
                } else {
                    this.toggled = false;
                    this.config.shiftOn = false;
                    displayKeypad(5);
                }
            } else {
                displayKeypad(5);
            }
            break;
        case 7:
            displayKeypad(8);
            break;
        case 8:
            if (this.config.useShiftOption) {
                if (!this.toggled) {
                    this.toggled = true;
                    this.config.shiftOn = true;
                    displayKeypad(8);
                } else {
                    this.toggled = false;
                    this.config.shiftOn = false;
                    displayKeypad(7);
                }
            } else {
                displayKeypad(7);
            }
            break;
        }
    }

    private String getCommonKey() {
        return ITranskeyCommon.getCommonKey(this.context);
    }

    /**
     * Requires a BitmapDrawable. The width stays the same and the height is multiplied by
     * numberHeight and rounded; for example, 100 px at 1.2 becomes 120 px.
     */
    private Drawable scaleDrawable(Drawable keyDrawable2) {
        BitmapDrawable bitmapDrawable = (BitmapDrawable) keyDrawable2;
        Bitmap bitmap = bitmapDrawable.getBitmap();
        Bitmap n = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(),
                Math.round(bitmap.getHeight() * this.config.numberHeight),
                false);
        return new BitmapDrawable(this.resources, n);
    }

    /**
     * Acts only when an action listener is set and the clicked view is the clear button. It clears
     * the preview, toast, pending hide and all input, puts the cursor back, and reports input(2).
     */
    @Override
    public void onClick(View view) {
        if (this.actionListener != null) {
            if (this.clearButton != null
                    && view.getId() == this.clearButton.getId()) {
                if (this.previewImage != null) {
                    this.previewImage.setImageDrawable(null);
                }
                if (this.toast != null) {
                    this.toast.cancel();
                }
                this.handler.removeCallbacks(this.autoHideTask);

                this.clearAllData();
                this.resumeCursor();

                updateInputView();

                if (this.actionListenerEx != null) {
                    this.typedCount++;
                    this.actionListenerEx.input(2);
                }
            }
        }
    }

    /**
     * Recursively releases the view tree's resources, then asks for a garbage collection.
     */
    private void recycleView(View view) {
        RecycleUtils.recursiveRecycle(view);
        System.gc(); // garbage collection request
    }

    /**
     * The limited key stays clickable below maximum length, and always on keypad type 4.
     */
    private void updateClickable() {
        if (this.keypadView != null && this.config != null) {
            KeyButton k = this.keypadView.getLimitedKey();
            if (k != null) {
                k.setClickable((this.keypadView.keyPadType == 4 || this.config.maxLength != this.config.inputLength));
            }
        }
    }

    /**
     * Draws the press popup for a key, placed in the coordinates of the popup layer or the key
     * layout. Negative key codes keep the previous key name.
     */
    private void drawPopup(KeyButton k) {
        int keyId = k.keyCode;
        if( keyId >= 0 ) {
            this.currentKeyName = ITranskeyCommon.getKeyName(this.keypadView.keyPadType, keyId);
        }

        // While a keypress height is set, keypad 4 gets no popup.
        if ( getHeightOnKeypress() != 0 && this.keypadView.keyPadType == 4) {
            return;
        }

        int[] keyPosition = new int[2];
        k.getLocationOnScreen(keyPosition);

        int parentLoc[] = new int[2];
        if (this.config.popupInLayer) {
            popupLayer.getLocationOnScreen(parentLoc);
        } else {
            this.keypadView.keyLayout.getLocationOnScreen(parentLoc);
        }

        // Converts screen coordinates into parent coordinates; in layer mode, y is measured from
        // below the status bar instead of the parent's top.
        int x = keyPosition[0] - parentLoc[0];
        int y = keyPosition[1] - (this.config.popupInLayer ? this.statusBarHeight : parentLoc[1]);

        // Key size is multiplied by the keypad's scale, so popups fit a shrunken landscape keypad.
        int keyWidth = (int) ((k.getWidth()) * this.keypadView.getScaleX());
        int keyHeight = (int) ((k.getHeight()) * this.keypadView.getScaleY());

        // highlight key style
        if (this.config.highlightKeys) {
            // Highlight mode centres a square, with a side equal to the key's shorter edge, on the
            // key. For example, a 120 by 90 key gets a 90 px square offset 15 px right.
            int imageSize = Math.min(keyWidth, keyHeight);
            RelativeLayout.LayoutParams capsLayout = new RelativeLayout.LayoutParams(imageSize, imageSize);
            capsLayout.setMargins (x + ((keyWidth / 2) - (imageSize / 2)), y + ((keyHeight / 2) - (imageSize / 2)), 0, 0);
            View view = new View(this.context);
            view.setBackground(this.highlightDrawable);
            keypadView.popupLayout.addView(view, capsLayout);
            Animation animation = AnimationUtils.loadAnimation(this.context, this.imageResId);
            animation.setFillAfter(true);
            view.startAnimation(animation);

        } else {
            // Keypad 4 gets an overlay the exact size of the key, using the main key image.
            if (this.keypadView.keyPadType == 4) {

                RelativeLayout.LayoutParams capsLayout = new RelativeLayout.LayoutParams(keyWidth, keyHeight);
                capsLayout.setMargins (x, y, 0, 0);
                View view = new View(this.context);
                view.setBackground(this.keyDrawable);
                keypadView.popupLayout.addView(view, capsLayout);

            } else {

                // The popup is 57.4 percent wider than the key and 2 times (3.3 in landscape)
                // taller, raised by 70 percent of its own height. For example, a 100 by 80
                // portrait key gives a 157 by 160 popup moved up 112 px.
                int addWidth = (int)(keyWidth * 0.574);
                int lastWidth = keyWidth + addWidth;
                int lastHeight = (int)(keyHeight * (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 3.3 : 2));

                y = (int) (y - lastHeight * 0.7);
                Drawable imgBackground = this.defaultDrawable;

                // for special keys
                switch( k.keyType ) {
                // Plain keys trim the width by 7.4 percent (157 becomes 145). Type 10 keys trim
                // the same amount and shift left by addWidth / 1.3 (57 gives 43 px). All other
                // types use the alternate image and shift left by half of addWidth to centre it.
                case 0:
                    imgBackground = this.defaultDrawable;
                    lastWidth = (int) (lastWidth-(lastWidth * 0.074));
                    break;
                case 10:
                    imgBackground = this.specialKeyBackground;
                    lastWidth = (int) (lastWidth-(lastWidth * 0.074));
                    x = (int) (x-addWidth/1.3);
                    break;
                default:
                    imgBackground = this.altKeyDrawable;
                    x = x - addWidth / 2;
                    break;
                }

                RelativeLayout.LayoutParams capsLayout = new RelativeLayout.LayoutParams(lastWidth, lastHeight);
                capsLayout.setMargins(x, y, 0, 0);

                View view = new View(this.context);
                view.setBackground(imgBackground);
                keypadView.popupLayout.addView(view, capsLayout);

                // setting scale for character in popupview
                int orientation = context.getResources().getConfiguration().orientation;
                // The label is a button sized to a share of the popup: 70 percent by 30 percent in
                // portrait, 40 percent by 25 percent in landscape.
                double adjustedTop = 0.4;
                int newWidth;
                double heightRate;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    newWidth = (int)(lastWidth * 0.4);
                    heightRate = 0.25;
                } else {
                    adjustedTop = 0.2;
                    newWidth = (int)(lastWidth * 0.7);
                    heightRate = 0.3;
                }

                // Centres the label horizontally and keeps only 20 percent (40 in landscape) of
                // the vertical gap. For example, a 145 by 160 popup gives a 101 by 48 label, 22 px
                // in and 11 px down.
                int newHeight = (int)(lastHeight * heightRate);
                int leftSpace = (lastWidth - newWidth) / 2;
                int topSpace = (lastHeight - newHeight) / 2;

                RelativeLayout.LayoutParams layoutKeyText = new RelativeLayout.LayoutParams(newWidth, newHeight);
                layoutKeyText.setMargins(x + leftSpace, y + (int)(topSpace * adjustedTop), 0, 0);
                Button button = new Button(this.context);
                // The label image is the drawable named by the current key name.
                int textId = resources.getIdentifier(this.currentKeyName, Base64TextLookup.decode(""), context.getPackageName());
                button.setBackground(resources.getDrawable(textId));
                keypadView.popupLayout.addView(button, layoutKeyText);
            }

        }
    }

    /**
     * The message starts with minLength and a fixed suffix, unless a custom min-length message is
     * set.
     */
    private void showMinLengthAlert() {
        String message = this.config.minLength + PBKDF.decode("");

        if (this.config.minLengthMessage != null && this.config.minLengthMessage.length() > 0) {
            message = this.config.minLengthMessage;
        }

        String btnMsg = Base64TextLookup.decode("");
        // The button label follows dialogButtonType, as in the symbol dialog: values 0 and 2 pick
        // their own labels, and any other value keeps the default.
        if (this.config.dialogButtonType == 0) {
            btnMsg = Base64TextLookup.decode("");
        } else if (this.config.dialogButtonType == 2) {
            btnMsg = PBKDF.decode("");
        }

        // Dialog layout depends on the alert title, and each layout uses its own listener.
        if (this.config.alertTitle != null && this.config.alertTitle.length() > 0) {
            new AlertDialog.Builder(this.context)
                .setTitle(this.config.alertTitle)
                .setMessage(message)
                .setPositiveButton(btnMsg, new MinLengthDialogListener( this))
                .show();
        } else {
            new AlertDialog.Builder(this.context)
                .setTitle(message)
                .setPositiveButton(btnMsg, new MinLengthCancelListener( this ))
                .show();
        }
        this.clearPopup();
    }

    private void clearPopup() {
        if (this.keypadView != null && this.keypadView.popupLayout != null) {
            this.keypadView.popupLayout.removeAllViews();
        }
    }

    /**
     * Plays the loaded click only when sounds are enabled, the ringer is in normal mode, and the
     * sound resource was found.
     */
    private void playKeySound() {
        if (!this.config.playButtonSound) {
            return;
        }

        AudioManager manager = (AudioManager) this.context
                .getSystemService(PBKDF.decode(""));
        if (manager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            DebugLogger.debug(Base64TextLookup.decode(""), PBKDF.decode(""));
            if (this.soundId != 0) {
                this.soundPool.play(this.soundId, 1, 1, 0, 0, 1);
            }
        }
    }

    private void logSoundDisabled(KeyButton key) {
        if (!this.config.playButtonSound) {
            DebugLogger.debug(PBKDF.decode(""), Base64TextLookup.decode(""));
        }
    }

    /**
     * Vibrates with the configured strength and duration only when vibration is on.
     */
    private void vibrateKey() {
        if (this.config.vibrateEnabled) {
            Utils.vibrate(
                this.context, this.config.vibrateStrength,
                this.config.vibrateDuration);
        }
    }

    @Deprecated
    public void setReArrangeKeapad( boolean reArrange ) {
        setReArrangeKeypad(reArrange);
    }

    /**
     * Stores the flag and pushes it to the factory at once; displayKeypad pushes it again on each
     * display.
     */
    public void setReArrangeKeypad( boolean reArrange ) {
        this.reArrangeEnabled = reArrange;
        KeypadFactory.setReArrange(this.context, this.reArrangeEnabled);
    }

    /**
     * A Boolean parameter; passing null throws a NullPointerException when it is unboxed into the
     * field.
     */
    public void setOnTouchEnable(Boolean enable) {
        this.touchEnabled = enable;
    }

    /**
     * Checks the platform action bar first, then the support action bar when the named class loads
     * and the context is an AppCompatActivity. Any exception counts as not showing.
     */
    private boolean isActionBarShowing() {
        try {
            if (KeypadFactory.getActivity(this.context).getActionBar() != null
                    && KeypadFactory.getActivity(this.context).getActionBar().isShowing())
                return true;
        } catch (Exception e) {
        }

        try {
            if (Class.forName(Base64TextLookup.decode("")) == null) {
                return false;
            }
            AppCompatActivity activity = (AppCompatActivity) this.context;
            if (activity.getSupportActionBar() != null && activity.getSupportActionBar().isShowing())
                return true;
        } catch (Exception e) {
        }

        return false;
    }

    public int getInputLength(){
        return this.config.inputLength;
    }

    private boolean isTouchEnabled(){
        return this.touchEnabled;
    }

    /**
     * Turns each pair of hex digits into one byte; for example, "0aff" gives 10 and -1. An
     * odd-length string throws when the last pair is read.
     */
    public byte[] toByteArray( String s ) {
        int len = s.length();
        byte[] data = new byte[len/2];

        for (int i = 0; i < len; i += 2) {
            data[i/2] = (byte) (
                (Character.digit(s.charAt(i), 16) << 4)
                    + Character.digit(s.charAt(i+1), 16));
        }

        return data;
    }

    /**
     * Builds the same padded HMAC string as fillIntentData, but padding bytes 2 to 15 are always
     * random here, whatever sameKeyEncrypt says. Returns an empty string when there is no input.
     */
    public String getCipherDataExWithPadding() {
        StringBuilder result = new StringBuilder();

        if (this.config.dummyData.length() > 0) {
            StringBuilder allEncryptedData = new StringBuilder();
            allEncryptedData.append(TransKeyCipher
                    .asHexString(this.config.cipherData));

            byte[] secureKey = this.cipher.getSecureKey();
            // pad the data up to the maximum length
            if (this.config.inputLength > 0
                    && this.config.inputLength < this.config.maxLength) {
                // One padding block per missing position, so the result always spans maxLength
                // blocks when input is shorter.
                int n = this.config.maxLength - this.config.inputLength;
                for (int i = 0; i < n; i++) {
                    byte[] paddingBlock = new byte[16];
                    paddingBlock[0] = (byte) 0;
                    paddingBlock[1] = (byte) 0;

                    SecureRandomSource sr = SecureRandomSource.getInstance();
                    byte[] randomPadding = new byte[14];
                    sr.nextBytes(randomPadding);
                    System.arraycopy(randomPadding, 0, paddingBlock, 2,
                            randomPadding.length);

                    String encryptedPaddingBlock = Utils
                            .byteArrayToHex(this.cipher.encryptData(
                                    paddingBlock, 16));

                    allEncryptedData.append(encryptedPaddingBlock);
                }
            }

            // The digest comes first, then the hex data, in the same layout as the padded Intent
            // extra.
            String digest1 =
                    TransKeyCipher.asHexString(HashUtil.hmac(allEncryptedData.toString().toLowerCase(),
                            secureKey, 16));

            result.append(digest1);
            result.append(allEncryptedData);
        }
        return result.toString();
    }

    /**
     * Returns the HMAC digest followed by the unpadded hex ciphertext, or null when there is no
     * input.
     */
    public String getCipherDataEx() {
        // HMAC followed by the encrypted data, without padding
        String data = null;
        StringBuffer result = null;

        if (this.config.dummyData.length() > 0) {
            data = TransKeyCipher.asHexString(this.config.cipherData);

            byte[] secureKey = this.cipher.getSecureKey();

            String digest0 =
                    TransKeyCipher.asHexString(HashUtil.hmac(data.toLowerCase(),
                            secureKey, 16));

            result = new StringBuffer();
            result.append(digest0);
            result.append(data);
        }

        if (result != null) {
            return result.toString();
        } else {
            return null;
        }
    }

    /**
     * Unpadded hex ciphertext, or null when nothing has been typed.
     */
    public String getCipherData() {
        if (this.config.dummyData.length() > 0) {
            return TransKeyCipher.asHexString(this.config.cipherData);
        }

        return null;
    }

    /**
     * False before any keypad is built; otherwise the view's isShown, which also needs every
     * ancestor to be visible.
     */
    public boolean isShown() {
        boolean visible = false;
        if (this.keypadView != null) {
            visible = this.keypadView.isShown();
        }
        return visible;
    }

    /**
     * Taking the cursor out lets the row be changed without it; resumeCursor adds it back after
     * the last key view.
     */
    public void pauseCursor() {
        if (this.config.showCursor) {
            this.removeCursor(this.inputContainer);
        }
    }

    public void resumeCursor() {
        if (this.config.showCursor) {
            this.addCursor(this.inputContainer, this.context);
        }
    }

    /**
     * Returns 0 until a keypad exists and has been laid out.
     */
    public int getCurrentKeypadHeight() {
        if (this.keypadView != null && this.keypadView.keypadLayout != null) {
            return this.keypadView.keypadLayout.getHeight();
        }

        return 0;
    }

    /**
     * Public finish that follows the done key's non-single-entry path. Short input gets the alert
     * or callback and the keypad stays open; otherwise the cursor is removed and done is reported.
     */
    public void done(){
        this.clearPopup();

        if (this.config.minLength > 0
                && (this.config.inputLength < this.config.minLength)) {
            if (!this.useMinCallback) {
                this.showMinLengthAlert();
            } else {
                if (this.callbackListener != null) {
                    this.callbackListener.minTextSizeCallback();
                }
            }
            return;
        }

        if (this.config.showCursor) {
            this.removeCursor(this.inputContainer);
        }

        this.doneWithMessage(null);
    }

    /**
     * Does nothing unless the keypad is shown, so a second cancel after hiding sends no extra
     * callback.
     */
    public void cancel(){
        if (!this.isShown()) {
            return;
        }

        if (this.config.showCursor) {
            this.removeCursor(this.inputContainer);
        }

        this.cancelWithMessage(null);
    }


    public int getCurrentIdx() {
        return this.typedCount;
    }

    /**
     * PBKDF2 with HashUtil's PRF, producing a 16-byte key from the given salt and iteration count.
     */
    public byte[] generateKey(byte[] passwd, byte[] salt, int iter)
        throws GeneralSecurityException {
        return PBKDF.pbkdf2(
            HashUtil.getPrf(), passwd, salt, iter, 16);
    }

    /**
     * Same derivation with an empty salt and a fixed 1024 iterations, used when no salt is
     * supplied.
     */
    public byte[] generateKey(byte[] passwd)
        throws GeneralSecurityException {
        byte[] salt = new byte[]{};
        int iter = 1024;
        int keyLength = 16;

        return PBKDF.pbkdf2(
            HashUtil.getPrf(), passwd, salt, iter, keyLength);
    }

    private void setAllKeyStates(boolean bool) {
        for (int i = 0; i < 5; i++) {
            this.keyStates[i] = bool;
        }
    }

    /**
     * Recycles the keypad view's resources but keeps the reference; the next displayKeypad
     * recycles it again and builds a new view.
     */
    public void clearKeypad() {
        this.recycleView(this.keypadView);
    }

    private int getHeightOnKeypress() {
        return this.heightOnKeypress;
    }

    /**
     * Logs the new value; drawPopup reads it to suppress popups on keypad type 4.
     */
    public void setHeightOnKeypress(int heightOnKeypress) {
        DebugLogger.debug(Base64TextLookup.decode(""), PBKDF.decode("")
                + heightOnKeypress + Base64TextLookup.decode("") + this);
        this.heightOnKeypress = heightOnKeypress;
    }

}
