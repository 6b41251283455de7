package com.quarira.transkey;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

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
}
