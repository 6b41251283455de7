package com.quarira.transkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * TransKeyView (nothing in the app starts it; it has no licence check of its own): built the
 * way copyFromData builds it, it stops at once, because the layout inflater's service name and
 * its layout name are hidden strings (blank). See the README.
 */
@RunWith(RobolectricTestRunner.class)
public class TransKeyViewTest {

    @Test
    public void stopsWhereItsHiddenLayoutIsLoaded() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KeypadSettings settings = new KeypadSettings(new Bundle());
        settings.keypadType = 4;
        TransKeyCipher cipher = new TransKeyCipher("SEED");
        cipher.setSecureKey(new byte[16]);
        try {
            TransKeyView.copyFromData(activity, cipher, settings);
            fail("TransKeyView was built with blank layout names");
        } catch (NullPointerException stop) {
            // getSystemService("") gives no inflater for the layout
            StackTraceElement top = stop.getStackTrace()[0];
            assertEquals("init", top.getMethodName());
            assertEquals(TransKeyView.class.getName(), top.getClassName());
        }
    }
}
