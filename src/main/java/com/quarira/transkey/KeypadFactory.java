package com.quarira.transkey;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

/** Builds keypad views and finds the Activity a keypad lives in. */
public class KeypadFactory {
    /** Whether keypads are built in random key order. */
    static boolean reArrange = true;

    public static Activity getActivity(Context context) {
        Context c = context;
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) {
                return (Activity) c;
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        throw new IllegalArgumentException("the keypad needs an Activity: " + context);
    }

    public static void setReArrange(Context context, boolean reArrange) {
        KeypadFactory.reArrange = reArrange;
    }

    public static KeypadView createKeypad(int keypadStyle, Context context, KeypadSettings settings,
            boolean rearrange, StringBuffer keyMap) {
        settings.keypadStyle = keypadStyle;
        return new KeypadView(context, settings, rearrange, keyMap);
    }

    /** Room for the keypads of types 5 to 9, built when first shown. */
    public static KeypadView[] createKeypadArray(int keypadStyle) {
        return new KeypadView[5];
    }

    /**
     * Reads a text out on the view for a TalkBack user (the pattern screen tells the end of a
     * pattern this way).
     */
    public static void attachKeypad(View view, String text) {
        view.announceForAccessibility(text);
    }
}
