/*
 * Builds a pattern-lock dialog whose layout, colors, fonts and texts come from PatternDesign, and
 * which acts as the PatternEventListener for the PatternAuthView it contains. The constructors
 * only record mode, activity or extras. onCreate then loads the design and LockManager, builds the
 * views for mode 4 or for modes 5 and 7, and wires the touch, hover and accessibility handlers.
 * handleStatus updates the title, content or description text, or speaks through TextToSpeech when
 * touch exploration is on. handleResult reacts to registration or authentication outcomes with
 * messages, an alert, or finishAuth, which silences the views and dismisses. pendingFlag and
 * SweepTimer together form a two-hover close gesture: a second hover-enter inside a short window
 * closes the dialog.
 */
package com.priretec.lockmodule;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.legacy.widget.Space;

import com.priretec.lockmodule.api.PatternDesign;
import com.priretec.lockmodule.core.LockManager;
import com.priretec.lockmodule.core.PatternSvrResultCode;
import com.priretec.lockmodule.core.PatternEventListener;
import com.priretec.lockmodule.view.PatternAuthView;
import com.dalleria.common.logger.OnePassLogger;

import java.io.File;
import java.util.Locale;

public class PatternAuthDialog extends Dialog implements PatternEventListener {
    /**
     * Context captured by the constructor; design, LockManager, resource lookups and TTS use it,
     * while the accessibility service in onCreate is fetched through getContext() instead.
     */
    Context context;
    PatternDesign design;
    LockManager lockManager;

    ImageView closeButton;

    TextToSpeech tts;

    TextView titleText, contentText, descText;

    PatternAuthView authView;

    /**
     * Chooses the layout in initViews and the text branches in onCreate and handleStatus;
     * initViews sets a content view only for 4, 5 and 7, and the first constructor leaves it at 4.
     */
    int mode = 4;

    private LinearLayout bodyLayout;

    private RelativeLayout titleLayout;

    private RelativeLayout topBlankLayout;

    private ImageView logoImage;

    /**
     * Read from the design in onCreate before initViews runs; the value 1 is the only case that
     * calls applyLayout, which is the only place topBlankLayout is looked up, so every later use
     * of topBlankLayout is guarded by patternType == 1.
     */
    private int patternType;

    private Activity activity;

    /**
     * Set only by the Bundle constructor and handed to authView.setAddInfo in onCreate; with the
     * other constructors it stays null and null is what authView receives.
     */
    private Bundle extras;

    /**
     * Arms the two-step close gesture: a first hover-enter sets it and starts a SweepTimer, the
     * timer's onFinish clears it, and a second hover-enter (or a top-blank click after finishAuth)
     * while it is still true closes the dialog.
     */
    private Boolean pendingFlag = false;

    /**
     * Built in onCreate from the design and context, so any method reading it must run after
     * onCreate.
     */
    private PatternStrings messages;

    private static final String EMPTY_STRING = "";

    /**
     * Queried with isEnabled() and isTouchExplorationEnabled() before speaking, before the speech
     * wait in handleStatus and before hiding the pattern from accessibility once the wrong-count
     * limit is reached.
     */
    AccessibilityManager accessibilityManager;
    AccessibilityEvent accessibilityEvent;

    /**
     * Leaves mode at its default of 4 and activity and extras null, so onCreate builds the mode-4
     * layout and setAddInfo receives null.
     */
    public PatternAuthDialog(Context context, int theme) {
        super(context);
        this.context = context;
    }

    /**
     * Stores the activity but leaves extras null; mode must be 4, 5 or 7 for initViews to set a
     * layout.
     */
    public PatternAuthDialog(Context context, int theme, int mode, Activity activity) {
        super(context, theme);
        OnePassLogger.d(EMPTY_STRING, EMPTY_STRING, PatternStrings.lookup(""));
        OnePassLogger.i(EMPTY_STRING, EMPTY_STRING, PatternSvrResultCode.decrypt("") + mode);
        this.context = context;
        this.mode = mode;
        this.activity = activity;
        OnePassLogger.d(EMPTY_STRING, EMPTY_STRING, PatternStrings.lookup(""));
    }

    /**
     * Same as the Activity constructor except that the extras bundle is kept and later forwarded
     * to authView in onCreate.
     */
    public PatternAuthDialog(Context context, int theme, int mode, Bundle extras) {
        super(context, theme);
        OnePassLogger.d(EMPTY_STRING, EMPTY_STRING, PatternSvrResultCode.decrypt(""));
        OnePassLogger.i(EMPTY_STRING, EMPTY_STRING, PatternStrings.lookup("") + mode);
        OnePassLogger.i(EMPTY_STRING, EMPTY_STRING, PatternSvrResultCode.decrypt("") + extras);
        this.context = context;
        this.mode = mode;
        this.extras = extras;
        OnePassLogger.d(EMPTY_STRING, EMPTY_STRING, PatternStrings.lookup(""));

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OnePassLogger.d(EMPTY_STRING, PatternStrings.lookup(""), PatternSvrResultCode.decrypt(""));

        // These four assignments must come before initViews, because initViews and applyLayout
        // read design, messages, patternType and lockManager-backed state.
        design = PatternDesign.getInstance(context);
        messages = new PatternStrings(design, context);
        patternType = design.getPatternType();
        lockManager = LockManager.getInstance(context);
            // Picks a window animation style resource by name; getIdentifier returns 0 when no
            // resource matches, which leaves no custom animation, and style 4 skips the assignment
            // entirely.
            switch (design.getDialogAnimationStyle()) {
                case 0:
                    this.getWindow().getAttributes().windowAnimations = getResourceId(PatternStrings.lookup(""), PatternSvrResultCode.decrypt(""));
                    break;
                case 1:
                    this.getWindow().getAttributes().windowAnimations = getResourceId(PatternStrings.lookup(""), PatternSvrResultCode.decrypt(""));
                    break;
                case 2:
                    this.getWindow().getAttributes().windowAnimations = getResourceId(PatternStrings.lookup(""), PatternSvrResultCode.decrypt(""));
                    break;
                case 3:
                    this.getWindow().getAttributes().windowAnimations = getResourceId(PatternStrings.lookup(""), PatternSvrResultCode.decrypt(""));
                    break;
                case 4:
                    // style 4 keeps the window's default animation
                    break;
                default:
                    this.getWindow().getAttributes().windowAnimations = getResourceId(PatternStrings.lookup(""), PatternSvrResultCode.decrypt(""));
                    break;
            }

        initViews();
        // authView.getMode() was set from mode in initViews, so these branches follow the
        // constructor's mode; in mode 5 with nothing registered, only the description changes and
        // input is turned off, leaving the layout's own title and content text.
        if (authView.getMode() == 4) {
            titleText.setText(messages.getRegTitle());
            contentText.setText(messages.getRegContent());
        } else if (authView.getMode() == 5) {
            if(!lockManager.isRegistered()) {
                descText.setText(messages.getNotRegisteredMessage());
                authView.setInputEnable(false);
            } else {
                titleText.setText(messages.getAuthTitle());
                contentText.setText(messages.getAuthContent());
                authView.setMode(5);
            }
        }else if (authView.getMode() == 7) {
            titleText.setText(messages.getAuthTitle());
            contentText.setText(messages.getAuthContent());
            authView.setMode(7);
        }

        // Called for every mode after the texts are set; for the first two constructors the value
        // passed is null.
        authView.setAddInfo(extras);


        // A tap on the body outside the pattern resets the drawn pattern, but only while input is
        // enabled, so a disabled or finished dialog keeps its state.
        bodyLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (authView.isInputEnable()) {
                    authView.init();
                }
            }
        });

        // The close button routes through onBackPressed so that LockManager.sendCancel runs before
        // the dialog is dismissed.
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

        accessibilityManager = (AccessibilityManager) getContext().getSystemService(PatternStrings.lookup(""));
        if (accessibilityManager.isEnabled() && accessibilityManager.isTouchExplorationEnabled()) {
            OnePassLogger.i(EMPTY_STRING, PatternSvrResultCode.decrypt(""), PatternStrings.lookup(""));
        } else {
            OnePassLogger.i(EMPTY_STRING, PatternSvrResultCode.decrypt(""), PatternStrings.lookup(""));
        }

        accessibilityEvent = AccessibilityEvent.obtain();

        // The TextToSpeech engine initialises asynchronously; onInit runs later and sets the
        // Korean locale only on SUCCESS, after the tts field has been assigned by this statement.
        tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    if(tts != null)
                        tts.setLanguage(Locale.KOREA);
                }
            }
        });

        // Only the body layout itself is dropped from the accessibility tree; its children stay
        // reachable because IMPORTANT_FOR_ACCESSIBILITY_NO does not hide descendants.
        bodyLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);

        closeButton.setContentDescription(PatternSvrResultCode.decrypt(""));
        // With touch exploration on, a finger sliding onto the button produces ACTION_HOVER_ENTER;
        // the first enter arms pendingFlag for 1.5 × the double-tap timeout (450 ms if that
        // timeout is 300 ms), and a second enter inside that window closes the dialog. Returning
        // false keeps default hover handling.
        closeButton.setOnHoverListener(new View.OnHoverListener() {
            @Override
            public boolean onHover(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                    if (pendingFlag) {
                        pendingFlag = false;
                        PatternAuthDialog.this.onBackPressed();
                    } else {
                        pendingFlag = true;
                        new SweepTimer((long) (ViewConfiguration.getDoubleTapTimeout() * 1.5), (long) (ViewConfiguration.getDoubleTapTimeout() * 1.5))
                                .start();

                    }
                }
                return false;
            }
        });

        // Finishes after 100 ms and only clears pendingFlag, since onTick does nothing; it needs a
        // Looper on this thread, as CountDownTimer posts through a Handler.
        SweepTimer sweepTimer = new SweepTimer(100,100);
        sweepTimer.start();

        OnePassLogger.d(EMPTY_STRING, PatternStrings.lookup(""), PatternSvrResultCode.decrypt(""));

    }


    /**
     * For a window-state-changed event, only an empty text entry is added and true is returned, so
     * the default population with the dialog's texts is skipped; every other event type goes
     * through the normal dispatch.
     */
    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        OnePassLogger.d(EMPTY_STRING, PatternSvrResultCode.decrypt(""), PatternStrings.lookup(""));
        if(event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            event.getText().add(EMPTY_STRING);
            OnePassLogger.d(EMPTY_STRING, PatternSvrResultCode.decrypt(""), PatternStrings.lookup(""));
            return true;
        } else {
            OnePassLogger.d(EMPTY_STRING, PatternSvrResultCode.decrypt(""), PatternStrings.lookup(""));
            return super.dispatchPopulateAccessibilityEvent(event);
        }
    }

    @Override
    public boolean handleResult(boolean isRegision, int retval, int retcnt, Bundle addInfo) {
        OnePassLogger.d(EMPTY_STRING, PatternSvrResultCode.decrypt(""), PatternStrings.lookup(""));

        // Negative retval or retcnt is rejected with false before any view is touched; the same
        // guard order appears in handleStatus.
        if (retval < 0) {
            OnePassLogger.w(EMPTY_STRING, PatternSvrResultCode.decrypt(""), PatternStrings.lookup("") + retval);
            OnePassLogger.d(EMPTY_STRING, PatternSvrResultCode.decrypt(""), PatternStrings.lookup(""));
            return false;
        }
        if (retcnt < 0) {
            OnePassLogger.w(EMPTY_STRING, PatternSvrResultCode.decrypt(""), PatternStrings.lookup("") + retcnt);
            OnePassLogger.d(EMPTY_STRING, PatternSvrResultCode.decrypt(""), PatternStrings.lookup(""));
            return false;
        }

        OnePassLogger.i(EMPTY_STRING, PatternSvrResultCode.decrypt(""), PatternStrings.lookup("") + isRegision + PatternSvrResultCode.decrypt("") + retval + PatternStrings.lookup("") + retcnt);

        // A registration result finishes at once, whatever retval is; the branches below handle
        // authentication results, and any retval other than 4, 5 or 7 changes nothing but still
        // returns true.
        if (isRegision) {
            finishAuth(addInfo);
        } else {
            if (retval == 4) {
                descText.setText(messages.getTryCountMessage());
            } else if (retval == 5) {

                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                alert.setTitle(context.getResources().getString(getResourceId(PatternSvrResultCode.decrypt(""), PatternStrings.lookup(""))));

                // Pending biodata takes priority over the wrong-count check: its message is shown
                // with the count and limit (for example retcnt 3 and limit 5 put 3 and 5 into the
                // text), and the biodata is cleared so the next result takes the normal path.
                if (lockManager.getBiodata() != null) {
                    descText.setText(messages.getBioDataMessage() + PatternSvrResultCode.decrypt("") + retcnt + PatternStrings.lookup("") + design.getMaxWrongCnt() + PatternSvrResultCode.decrypt(""));
                    lockManager.setBiodata(null);
                } else {
                    // Because the check is >=, counts past the limit also land here; below the
                    // limit this branch shows nothing for retval 5 or 7.
                    if (retcnt >= design.getMaxWrongCnt()) {
                        descText.setText(messages.getMaxWrongMessage() + PatternStrings.lookup("") + retcnt + PatternSvrResultCode.decrypt("") + design.getMaxWrongCnt() + PatternStrings.lookup(""));
                        if(design.isHideDialog()) {
                            finishAuth(addInfo);
                        } else {
                            alert.setMessage(messages.getMaxWrongMessage() + PatternSvrResultCode.decrypt("") + retcnt + PatternStrings.lookup("") + design.getMaxWrongCnt() + PatternSvrResultCode.decrypt(""));
                            alert.setPositiveButton(context.getResources().getString(getResourceId(PatternStrings.lookup(""), PatternSvrResultCode.decrypt(""))), new android.content.DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    authView.init();
                                    authView.setInputEnable(true);
                                }
                            });
                            // A positive-button click also dismisses the AlertDialog, so this
                            // listener runs after the button handler and repeats init and
                            // setInputEnable(true); the auth dialog finishes only if lockManager
                            // no longer reports a registration at that point.
                            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {

                                @Override
                                public void onDismiss(DialogInterface dialog) {

                                    authView.init();
                                    authView.setInputEnable(true);
                                    if (!lockManager.isRegistered()) {
                                        finishAuth(addInfo);
                                    }
                                }
                            });
                            alert.show();
                        }
                    }
                }
            } else if (retval == 7) {

                // Same structure as retval 5, except that closing the alert always finishes
                // authentication and the pattern is not re-enabled.
                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                alert.setTitle(context.getResources().getString(getResourceId(PatternStrings.lookup(""), PatternSvrResultCode.decrypt(""))));
                if (lockManager.getBiodata() != null) {
                    descText.setText(messages.getBioDataMessage() + PatternStrings.lookup("") + retcnt + PatternSvrResultCode.decrypt("") + design.getMaxWrongCnt() + PatternStrings.lookup(""));
                    lockManager.setBiodata(null);
                } else {
                    if (retcnt >= design.getMaxWrongCnt()) {
                        descText.setText(messages.getMaxWrongMessage() + PatternSvrResultCode.decrypt("") + retcnt + PatternStrings.lookup("") + design.getMaxWrongCnt() + PatternSvrResultCode.decrypt(""));
                        if(design.isHideDialog()) {
                            finishAuth(addInfo);
                        } else {
                            alert.setMessage(messages.getMaxWrongMessage() + PatternStrings.lookup("") + retcnt + PatternSvrResultCode.decrypt("") + design.getMaxWrongCnt() + PatternStrings.lookup(""));
                            alert.setPositiveButton(context.getResources().getString(getResourceId(PatternSvrResultCode.decrypt(""), PatternStrings.lookup(""))), new android.content.DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    finishAuth(addInfo);
                                }
                            });
                            alert.show();
                        }
                    }
                }
                if (retcnt < 0) {
                    finishAuth(addInfo);
                }
            }
        }
        OnePassLogger.d(EMPTY_STRING, PatternSvrResultCode.decrypt(""), PatternStrings.lookup(""));
        return true;
    }

    /**
     * Routes a status code to a UI action: 0 sets the title, 1 the content, 2 the description, 3
     * and 4 speak, 5 and 6 speak and wait, 7 clears the description, and any other code is
     * ignored. The return is false only for negative status or retcnt.
     */
    @Override
    public boolean handleStatus(int status, String msg, int retcnt) {
        OnePassLogger.d(EMPTY_STRING, PatternStrings.lookup(""), PatternSvrResultCode.decrypt(""));
        OnePassLogger.i(EMPTY_STRING, PatternStrings.lookup(""), PatternSvrResultCode.decrypt("") + status + PatternStrings.lookup("") + msg + PatternSvrResultCode.decrypt("") + retcnt);

        if (status < 0) {
            OnePassLogger.w(EMPTY_STRING, PatternStrings.lookup(""), PatternSvrResultCode.decrypt("") + status);
            OnePassLogger.d(EMPTY_STRING, PatternStrings.lookup(""), PatternSvrResultCode.decrypt(""));
            return false;
        }
        if (retcnt < 0) {
            OnePassLogger.w(EMPTY_STRING, PatternStrings.lookup(""), PatternSvrResultCode.decrypt("") + retcnt);
            OnePassLogger.d(EMPTY_STRING, PatternStrings.lookup(""), PatternSvrResultCode.decrypt(""));
            return false;
        }
        // A null message becomes empty so the equals, contains and concatenation below cannot fail
        // on it.
        if (msg == null) {
            msg = EMPTY_STRING;
        }
        switch (status) {
            case 0:
                titleText.setText(msg);
                break;
            case 1:
                contentText.setText(msg);
                break;
            case 2:
                // A message equal to this fixed string closes the dialog through dismiss() alone,
                // so unlike onBackPressed no cancel is sent to LockManager.
                if(msg.equals(PatternStrings.lookup(""))){
                    dismiss();
                    break;
                }
                if(mode == 5){
                    // A message containing the uncounted marker is shown unchanged, with no count
                    // suffix; the check uses the field mode, not authView.getMode().
                    if (msg.contains(messages.getUncountedMarker())) {
                        descText.setText(msg);
                    } else {
                        // For a positive retcnt the count and the limit are appended with
                        // separators (retcnt 2 and limit 5 give the message followed by 2 and 5).
                        // Once retcnt reaches the limit under touch exploration, the pattern grid
                        // (and, for patternType 1, the top blank) is removed from accessibility
                        // focus.
                        if (retcnt > 0) {
                            msg += PatternSvrResultCode.decrypt("") + retcnt +PatternStrings.lookup("") + design.getMaxWrongCnt() + PatternSvrResultCode.decrypt("");
                            descText.setText(msg);
                            if (retcnt >= design.getMaxWrongCnt()
                                    && accessibilityManager.isEnabled() && accessibilityManager.isTouchExplorationEnabled()){
                                OnePassLogger.d(EMPTY_STRING, PatternStrings.lookup(""), PatternSvrResultCode.decrypt(""));
                                if(patternType == 1)
                                    topBlankLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                                authView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                            }
                        } else {
                            descText.setText(msg);
                        }
                    }
                } else if(mode == 7){
                    if (msg.contains(messages.getUncountedMarker())) {
                        descText.setText(msg);
                    } else {
                        if (retcnt > 0) {
                            // Unlike mode 5, an empty message gets no suffix here, so the
                            // description stays blank instead of showing only the numbers.
                            if(msg.isEmpty() || msg.equals(EMPTY_STRING))
                                ;
                            else
                                msg += PatternStrings.lookup("") + retcnt +PatternSvrResultCode.decrypt("") + design.getMaxWrongCnt() + PatternStrings.lookup("");

                            descText.setText(msg);
                            if (retcnt >= design.getMaxWrongCnt()
                                    && accessibilityManager.isEnabled() && accessibilityManager.isTouchExplorationEnabled()) {
                                OnePassLogger.d(EMPTY_STRING, PatternSvrResultCode.decrypt(""), PatternStrings.lookup(""));
                                if (patternType == 1)
                                    topBlankLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                                authView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                            }
                        } else {
                            descText.setText(msg);
                        }
                    }
                } else {
                    descText.setText(msg);
                }
                break;
            case 3:
                // speak does nothing unless touch exploration is on, so without a screen reader
                // statuses 3 to 6 produce no audio.
                speak(msg);
                break;
            case 4:
                // Stopping first empties the queue, so speak then sees an idle engine and uses
                // QUEUE_FLUSH, making this message replace rather than follow anything pending.
                tts.stop();
                speak(msg);
                break;
            // Statuses 5 and 6 share one path; the wait below blocks the thread that called
            // handleStatus, and an InterruptedException is swallowed without counting, so the loop
            // simply polls again.
            case 5:
            case 6:
                if (patternType == 1)
                    topBlankLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                speak(msg);
                if (accessibilityManager.isEnabled() && accessibilityManager.isTouchExplorationEnabled()) {
                    int i = 0;
                    // wait up to about five seconds for speech to finish
                    while (tts.isSpeaking()) {
                        try {
                            Thread.sleep(100);
                            OnePassLogger.d(EMPTY_STRING, PatternStrings.lookup(""), PatternSvrResultCode.decrypt("") + (++i));
                            if (i == 50) break;
                        } catch (Exception e) {

                        }
                    }
                    OnePassLogger.d(EMPTY_STRING, PatternStrings.lookup(""), PatternSvrResultCode.decrypt(""));
                }
                break;
            case 7:
                descText.setText(EMPTY_STRING);
                break;
            default:
                break;
        }
        OnePassLogger.d(EMPTY_STRING, PatternSvrResultCode.decrypt(""), PatternStrings.lookup(""));
        return true;
    }

    /**
     * Inflates the mode's layout, then finds every named child through getResourceId, so the
     * layout must contain all those ids. It applies colors from the design and registers this
     * dialog with authView. Color.parseColor throws IllegalArgumentException for an unparseable
     * design color.
     */
    private void initViews() {
        OnePassLogger.d(EMPTY_STRING, PatternSvrResultCode.decrypt(""), PatternStrings.lookup(""));

        // A nonzero layout resource id from the design wins; otherwise the design's prebuilt
        // layout view is used, with modes 5 and 7 sharing the auth layout.
        switch (mode) {
            case 4:
                if(design.getRegLayoutResId() != 0) {
                    setContentView(design.getRegLayoutResId());
                }
                else {
                    setContentView(design.getRegLayout());
                }
                break;
            case 5:
            case 7:
                if(design.getAuthLayoutResId() != 0) {
                    setContentView(design.getAuthLayoutResId());
                }
                else {
                    setContentView(design.getAuthLayout());
                }
                break;
        }

        // authView must be found first, because setMode and the color setters below are called on
        // it directly.
        authView = (PatternAuthView) findViewById(getResourceId(PatternSvrResultCode.decrypt(""), PatternStrings.lookup("")));

        authView.setMode(mode);

        titleText = (TextView) findViewById(getResourceId(PatternSvrResultCode.decrypt(""), PatternStrings.lookup("")));

        contentText = (TextView) findViewById(getResourceId(PatternSvrResultCode.decrypt(""), PatternStrings.lookup("")));

        descText = (TextView) findViewById(getResourceId(PatternSvrResultCode.decrypt(""), PatternStrings.lookup("")));

        bodyLayout = (LinearLayout) findViewById(getResourceId(PatternSvrResultCode.decrypt(""), PatternStrings.lookup("")));

        titleLayout = (RelativeLayout) findViewById(getResourceId(PatternSvrResultCode.decrypt(""), PatternStrings.lookup("")));

        closeButton = (ImageView) findViewById(getResourceId(PatternSvrResultCode.decrypt(""), PatternStrings.lookup("")));

        logoImage = (ImageView) findViewById(getResourceId(PatternSvrResultCode.decrypt(""), PatternStrings.lookup("")));



        // An optional extra close view named by the design also routes clicks to onBackPressed;
        // the local variable shadows the closeButton field, so the field is not changed here.
        if(design.getCloseResId() != null && !design.getCloseResId().isEmpty()) {
            int validate = getResourceId(PatternSvrResultCode.decrypt(""), design.getCloseResId());

            View closeButton = findViewById(validate);

            if(closeButton != null) {
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            }
        }


        // The field is assigned from another id lookup; the click and hover listeners set in
        // onCreate attach to whatever view this returns.
        closeButton = (ImageView) findViewById(getResourceId(PatternStrings.lookup(""), PatternSvrResultCode.decrypt("")));

        authView.setSelectedColor(Color.parseColor(design.getSelPointColor()));
        authView.setLineColor(Color.parseColor(design.getLineColor()));
        authView.setDefaultColor(Color.parseColor(design.getPointColor()));
        authView.setErrorColor(Color.parseColor(design.getErrorColor()));
        authView.setHidePattern(design.isHidePattern());

        // The pattern background is painted only when the design gives a nonempty color; otherwise
        // the layout's own background stays.
        if (!design.getBgPatternColor().equals(EMPTY_STRING)) {
            authView.setBackgroundColor(Color.parseColor(design.getBgPatternColor()));
        }
        // Hands this dialog, a PatternEventListener, to authView as its result receiver;
        // applyLayout makes the same call again for patternType 1.
        authView.setAuthenViewResult(this);

        // Only patternType 1 gets the bottom-anchored custom layout; other types keep the layout
        // as inflated and at most request dark status-bar icons.
        if (patternType == 1) {
            applyLayout();
        } else {
            if (design.getLightStatusBar())
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        OnePassLogger.d(EMPTY_STRING, PatternStrings.lookup(""), PatternSvrResultCode.decrypt(""));
    }

    /**
     * Shows a message and hides it again 3000 ms later; the no-argument Handler binds to the
     * calling thread's Looper, so this must run on such a thread, normally the UI thread.
     */
    private void showTemporaryMessage(String message) {
        OnePassLogger.d(EMPTY_STRING, PatternSvrResultCode.decrypt(""), PatternStrings.lookup(""));

        descText.setText(message);
        descText.setVisibility(View.VISIBLE);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                descText.setVisibility(View.INVISIBLE);
            }
        }, 3000);
        OnePassLogger.d(EMPTY_STRING, PatternSvrResultCode.decrypt(""), PatternStrings.lookup(""));
    }

    private void applyLayout() {
        OnePassLogger.d(EMPTY_STRING, PatternStrings.lookup(""), PatternSvrResultCode.decrypt(""));

        // Turns the window into a transparent, undimmed sheet anchored to the bottom;
        // FLAG_LAYOUT_NO_LIMITS lets it extend under the system bars, which the status-bar space
        // and navigation-bar margin below compensate for.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        titleLayout = (RelativeLayout) findViewById(getResourceId(PatternStrings.lookup(""), PatternSvrResultCode.decrypt("")));
        logoImage = (ImageView) findViewById(getResourceId(PatternStrings.lookup(""), PatternSvrResultCode.decrypt("")));

        Space space = (Space) findViewById(getResourceId(PatternStrings.lookup(""), PatternSvrResultCode.decrypt("")));
        // The status-bar spacer is hidden when the mode's layout size is below 96; mode 7 matches
        // neither branch, so its spacer stays visible.
        if (mode == 4) {
            if (design.getRegistLayoutSize() < 96) {
                space.setVisibility(View.GONE);
            }
        } else if (mode == 5) {
            if (design.getAuthLayoutSize() < 96) {
                space.setVisibility(View.GONE);
            }
        }

        authView.setAuthenViewResult(this);

        // The mode's layout size is clamped to at least 60, and -1 or an unhandled mode leaves 0.
        // That value becomes the top blank's weight and 100 minus it the body's: size 40 gives 60
        // and 40, size 80 gives 80 and 20, size -1 gives 0 and 100.
        int bodySize = 0;
        if (authView.getMode() == 4) {
            bodySize = (design.getRegistLayoutSize() != -1 ? (design.getRegistLayoutSize() < 60 ? 60 : design.getRegistLayoutSize()) : 0);
            if(design.isHideRegistTitle()) {
                titleText.setVisibility(View.GONE);
            }
            else {
                titleText.setVisibility(View.VISIBLE);
            }
            if(design.isHideRegistLogo()) {
                logoImage.setVisibility(View.GONE);
            }
            else {
                logoImage.setVisibility(View.VISIBLE);
            }
        } else if (authView.getMode() == 5) {
            bodySize = (design.getAuthLayoutSize() != -1 ? (design.getAuthLayoutSize() < 60 ? 60 : design.getAuthLayoutSize()) : 0);
            if(design.isHideAuthTitle()) {
                titleText.setVisibility(View.GONE);
            }
            else {
                titleText.setVisibility(View.VISIBLE);
            }
            if(design.isHideAuthLogo()) {
                logoImage.setVisibility(View.GONE);
            }
            else {
                logoImage.setVisibility(View.VISIBLE);
            }
        }


        topBlankLayout = (RelativeLayout) findViewById(getResourceId(PatternStrings.lookup(""), PatternSvrResultCode.decrypt("")));
        LinearLayout.LayoutParams topBlankParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, (float) bodySize);

        topBlankLayout.setLayoutParams(topBlankParams);
        // The top blank's color is applied only when nonempty and its alpha only when nonzero, so
        // the design default of an empty string or 0 keeps the layout's own values.
        float blankAlpha = design.getBgTopBlankAlpha();
        String blankColor = design.getBgTopBlankColor();
        if(!blankColor.equals(EMPTY_STRING))
            topBlankLayout.setBackgroundColor(Color.parseColor(blankColor));
        if(blankAlpha != (float)0) {
            topBlankLayout.setAlpha(blankAlpha);
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, (float) (100 - bodySize));

        space.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));

        // A device with neither a permanent menu key nor a hardware back key is treated as having
        // an on-screen navigation bar, and the body gets a bottom margin of that bar's height so
        // the window, drawn under the bar, is not covered.
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        if (!hasMenuKey && !hasBackKey) {
            params.setMargins(0, 0, 0, getNavigationBarHeight());
        }
        bodyLayout.setLayoutParams(params);

        if (!design.getTextFont().equals(EMPTY_STRING) || design.getTextFont() == null) {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), design.getTextFont());
            titleText.setTypeface(typeface);
            contentText.setTypeface(typeface);
            descText.setTypeface(typeface);
        }

        bodyLayout.setBackgroundColor(Color.parseColor(design.getBgColor()));
        titleLayout.setBackgroundColor(Color.parseColor(design.getBgTitleColor()));
        // The logo comes first from a resource id, then from an existing file path decoded with
        // BitmapFactory; any exception during loading falls back to setting the resource id again.
        try{
            if (design.getImageLogoRes() != 0){
                logoImage.setImageResource(design.getImageLogoRes());
            }
            else if(!design.getImageLogoFile().equals(EMPTY_STRING)){
                File file = new File(design.getImageLogoFile());
                if(file.exists()){
                    Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
                    logoImage.setImageBitmap(bm);
                }
            }
            else{
                logoImage.setImageResource(design.getImageLogoRes());
            }
        }catch(Exception e){
            logoImage.setImageResource(design.getImageLogoRes());
        }
        titleText.setTextColor(Color.parseColor(design.getTitleColor()));
        titleText.setTypeface(design.getTitleStyle());
        // Text sizes from the design are interpreted in density-independent pixels, and the
        // content size depends on whether mode is 4.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, design.getTitleSize());
        contentText.setTextColor(Color.parseColor(design.getContentColor()));
        contentText.setTypeface(design.getContentStyle());
        if(design.isHideContent())
            contentText.setVisibility(View.GONE);
        else
            contentText.setVisibility(View.VISIBLE);

        if(mode == 4)
            contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, design.getContentRegistSize());
        else
            contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, design.getContentAuthSize());
        descText.setText(EMPTY_STRING);
        descText.setTextColor(Color.parseColor(design.getDescColor()));
        descText.setTypeface(design.getDescStyle());
        descText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, design.getDescSize());
        if(design.isHideDesc())
            descText.setVisibility(View.GONE);
        else
            descText.setVisibility(View.VISIBLE);
        closeButton.setImageResource(design.getImageClose());
        if(design.isHideClose()) {
            closeButton.setVisibility(View.GONE);
        }
        else {
            closeButton.setVisibility(View.VISIBLE);
        }
        space.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight()));

        // Taps on the top blank reset the pattern under the same input-enabled rule as taps on the
        // body.
        topBlankLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (authView.isInputEnable()) {
                    authView.init();
                }
            }
        });
        topBlankLayout.setContentDescription(context.getResources().getString(getResourceId(PatternStrings.lookup(""), PatternSvrResultCode.decrypt(""))));
        OnePassLogger.d(EMPTY_STRING, PatternStrings.lookup(""), PatternSvrResultCode.decrypt(""));
    }

    /**
     * Runs when the dialog stops, which includes dismissal: speech is halted, the engine is shut
     * down and the pattern view is cleared.
     */
    @Override
    protected void onStop() {
        super.onStop();
        OnePassLogger.d(EMPTY_STRING, PatternSvrResultCode.decrypt(""), PatternStrings.lookup(""));
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        authView.clear();
        OnePassLogger.d(EMPTY_STRING, PatternSvrResultCode.decrypt(""), PatternStrings.lookup(""));
    }

    /**
     * super.onBackPressed cancels the dialog when it is cancelable, then the cancel is reported to
     * LockManager and dismiss runs; the close button, the hover gesture and the top blank's armed
     * click all come through here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        OnePassLogger.d(EMPTY_STRING, PatternSvrResultCode.decrypt(""), PatternStrings.lookup(""));
        lockManager.sendCancel();
        dismiss();
        OnePassLogger.d(EMPTY_STRING, PatternSvrResultCode.decrypt(""), PatternStrings.lookup(""));
    }

    /**
     * The arguments are resource type first, then entry name, which is the reverse of
     * getIdentifier's own order; the result is 0 when no resource in this package matches.
     */
    final int getResourceId(String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * Returns 0 on extra-large screens or when the dimension resource is missing, otherwise that
     * dimension's pixel size, clamped to no less than 0; getNavigationBarHeight follows the same
     * steps.
     */
    private int getStatusBarHeight() {
        OnePassLogger.d(EMPTY_STRING, PatternSvrResultCode.decrypt(""), PatternStrings.lookup(""));

        int result = 0;
        if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            int resourceId = context.getResources().getIdentifier(PatternSvrResultCode.decrypt(""), PatternStrings.lookup(""), PatternSvrResultCode.decrypt(""));
            if (resourceId > 0) {
                result = context.getResources().getDimensionPixelSize(resourceId);
            }
        }
        if (result < 0)
            result = 0;
        OnePassLogger.i(EMPTY_STRING, PatternStrings.lookup(""), PatternSvrResultCode.decrypt("")+ result);
        OnePassLogger.d(EMPTY_STRING, PatternStrings.lookup(""), PatternSvrResultCode.decrypt(""));

        return result;
    }

    /**
     * Used only when the device lacks both a menu key and a back key, to size the body's bottom
     * margin in applyLayout.
     */
    private int getNavigationBarHeight() {
        OnePassLogger.d(EMPTY_STRING, PatternSvrResultCode.decrypt(""), PatternStrings.lookup(""));
        int result = 0;
        if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            int resourceId = context.getResources().getIdentifier(PatternSvrResultCode.decrypt(""), PatternStrings.lookup(""), PatternSvrResultCode.decrypt(""));
            if (resourceId > 0) {
                result = context.getResources().getDimensionPixelSize(resourceId);
            }
        }
        if (result < 0)
            result = 0;
        OnePassLogger.i(EMPTY_STRING, PatternStrings.lookup(""), PatternSvrResultCode.decrypt("")+ result);
        OnePassLogger.d(EMPTY_STRING, PatternStrings.lookup(""), PatternSvrResultCode.decrypt(""));

        return result;
    }

    /**
     * Speaks only when touch exploration is on. An idle engine gets QUEUE_FLUSH, and a speaking
     * one gets QUEUE_ADD, so the current utterance finishes before this one starts.
     */
    private void speak(String msg) {
        if (msg == null) {
            msg = EMPTY_STRING;

        }

        // Every utterance from this dialog shares one id derived from the dialog's hashCode.
        String id = hashCode() + EMPTY_STRING;
        if (accessibilityManager.isEnabled() && accessibilityManager.isTouchExplorationEnabled()) {
            OnePassLogger.i(EMPTY_STRING, PatternSvrResultCode.decrypt(""), PatternStrings.lookup(""));
            OnePassLogger.i(EMPTY_STRING, PatternSvrResultCode.decrypt(""), PatternStrings.lookup("")+ msg);
                if (!tts.isSpeaking()) {
                    tts.speak(msg, TextToSpeech.QUEUE_FLUSH, null, id);
                } else {
                    tts.speak(msg, TextToSpeech.QUEUE_ADD, null, id);
                }
        }
    }

    /**
     * Ends the dialog after a result: it disables input and focus and removes every text view and
     * control from accessibility, so a screen reader has nothing left to read. It then waits for
     * speech, resets and reports the wrong count when it equals the limit, and dismisses.
     */
    private void finishAuth(final Bundle addInfo){
        OnePassLogger.d(EMPTY_STRING, PatternSvrResultCode.decrypt(""), PatternStrings.lookup(""));
        closeButton.setFocusable(false);
        bodyLayout.setFocusable(false);
        authView.setInputEnable(false);
        authView.setFocusable(false);
        // The body's accessibility node gets an empty content description, so even if it is
        // focused it announces nothing.
        bodyLayout.setAccessibilityDelegate(new View.AccessibilityDelegate(){
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setContentDescription(EMPTY_STRING);
            }
        });
        authView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        titleText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        contentText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        descText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        closeButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        // For patternType 1 the top blank gets a two-step close: a hover-enter toggles pendingFlag
        // (the first arms it with a SweepTimer, a second disarms it), and a click while armed
        // calls onBackPressed.
        if (patternType == 1) {
            topBlankLayout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            topBlankLayout.setOnHoverListener(new View.OnHoverListener() {
                @Override
                public boolean onHover(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_HOVER_ENTER:
                            if (pendingFlag) {
                                pendingFlag = false;
                            } else {
                                pendingFlag = true;

                                new SweepTimer((long) (ViewConfiguration.getDoubleTapTimeout() * 1.5), (long) (ViewConfiguration.getDoubleTapTimeout() * 1.5))
                                        .start();
                            }
                            break;
                    }
                    return false;

                }
            });
            topBlankLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(pendingFlag) {
                        pendingFlag = false;
                        onBackPressed();
                    }
                }
            });
        }
        // Counts 100 ms polls; reaching 100 stops the wait, and an exception during sleep is
        // logged and polling goes on.
        int i = 0;
        // wait up to about ten seconds for speech to finish
        while (tts.isSpeaking()) {
            try {
                Thread.sleep(100);
                OnePassLogger.d(EMPTY_STRING, PatternSvrResultCode.decrypt(""), PatternStrings.lookup("") + (++i));
                if (i == 100) break;
            } catch (Exception e) {
                OnePassLogger.e(EMPTY_STRING, PatternSvrResultCode.decrypt(""), PatternStrings.lookup("") + e.getMessage());
            }
        }

        OnePassLogger.d(EMPTY_STRING, PatternSvrResultCode.decrypt(""), PatternStrings.lookup(""));
        // Exact equality: with a limit of 5, a count of 5 is reset to 0 and sent with addInfo
        // through sendTryCnt, while a count of 6 is left as it is.
        if(lockManager.getWrongCount() == design.getMaxWrongCnt()){
            lockManager.setWrongCount(0);
            lockManager.sendTryCnt(addInfo);
        }
        dismiss();
        OnePassLogger.d(EMPTY_STRING, PatternSvrResultCode.decrypt(""), PatternStrings.lookup(""));
    }



    // Clears the pending double-tap flag when it finishes.
    private class SweepTimer extends CountDownTimer {
        /**
         * Callers pass equal duration and interval (1.5 × the double-tap timeout, or 100 ms), and
         * onTick does nothing, so only the finish matters.
         */
        public SweepTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long duration) {
        }

        @Override
        public void onFinish() {
            pendingFlag = false;
        }
    }
}
