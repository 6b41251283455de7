/*
 * Base screen for pattern entry. onCreate inflates the layout and finds its views through resource
 * identifiers resolved by name at runtime. updateStatus then maps each PatternStatus to message
 * text, input enabling and the pattern view's display mode. The ERROR and WRONG_PATTERN states
 * mark the pattern wrong and post a delayed reset that clears the drawing and restores the default
 * message. scheduleClear cancels any earlier pending reset first, so only one reset is ever
 * queued.
 */
package com.quarira.transkey.pattern.zhanghai;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarira.transkey.PopupWindows;
import com.quarira.transkey.pattern.TransKeyPatternView;
import com.quarira.transkey.pbkdf.PBKDF;

public class BasePatternActivity extends Activity {

    /**
     * Delay in milliseconds before a wrong pattern is reset; it is static and non-final, so
     * changing it affects every instance.
     */
    public static int PATTERN_CLEAR_DELAY = 700;

    public int normalColor, errorColor, textColor;
    public String defaultMessage, errorMessage;
    public int contentId;

    protected Button actionButton;
    protected TextView infoText, statusText;
    protected LinearLayout container;

    public TransKeyPatternView patternView;
    public ImageView logoView;
    public Context appContext;

    /**
     * One shared reset task instance, so that removeCallbacks can find and cancel the exact
     * runnable that was posted.
     */
    private final Runnable clearAction = new ResetPatternTask(this);
    private PatternStatus currentStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(1);
        appContext = getApplicationContext();
        // The layout and views are looked up through getIdentifier with this package name instead
        // of compile-time resource constants.
        setContentView(appContext.getResources().
                getIdentifier(PBKDF.decode(""), PopupWindows.decode(""), appContext.getPackageName()));

        Resources r = getResources();
        String name = getPackageName();
        infoText = (TextView) findViewById(r.getIdentifier(PBKDF.decode(""), PopupWindows.decode(""), name));
        statusText = (TextView) findViewById(r.getIdentifier(PBKDF.decode(""), PopupWindows.decode(""), name));
        patternView = (TransKeyPatternView) findViewById(r.getIdentifier(PBKDF.decode(""), PopupWindows.decode(""), name));
        container = (LinearLayout) findViewById(r.getIdentifier(PBKDF.decode(""), PopupWindows.decode(""), name));
        actionButton = (Button) findViewById(r.getIdentifier(PBKDF.decode(""), PopupWindows.decode(""), name));
        logoView = (ImageView) findViewById(r.getIdentifier(PBKDF.decode(""), PopupWindows.decode(""), name));
        contentId = r.getIdentifier(PBKDF.decode(""), PopupWindows.decode(""), name);

        infoText.setText(PBKDF.decode(""));
        statusText.setVisibility(4);
    }

    protected void scheduleClear() {
        removePendingClear();
        patternView.postDelayed(clearAction, PATTERN_CLEAR_DELAY);
    }

    protected void removePendingClear() {
        patternView.removeCallbacks(clearAction);
    }

    protected void updateStatus(PatternStatus status) {
        currentStatus = status;
        // Only ERROR uses the separate status line with the error message and color; every other
        // state replaces the info text with its own tip.
        if (status == PatternStatus.ERROR) {
            statusText.setText(errorMessage);
            statusText.setTextColor(errorColor);
            statusText.setVisibility(0);
        } else
            infoText.setText(currentStatus.tip);

        // Each status carries its own inputEnabled flag, so drawing is blocked or allowed before
        // the pattern is cleared or marked.
        patternView.setInputEnabled(status.inputEnabled);

        switch (status) {

            case CLEAR:
                patternView.clearPattern();
                break;

            case RESET:
                patternView.clearPattern();
                break;

            // Error states stay visible for PATTERN_CLEAR_DELAY, for example 700 ms, before the
            // reset task runs; statuses without a case leave the pattern as it is.
            case ERROR:
                patternView.setDisplayMode(DisplayMode.Wrong);
                scheduleClear();
                break;

            case WRONG_PATTERN:
                patternView.setDisplayMode(DisplayMode.Wrong);
                scheduleClear();
                break;
        }
    }
}
