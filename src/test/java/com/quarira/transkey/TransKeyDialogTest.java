/*
 * Both keypad front ends are driven the same way: a shared listener records every done and cancel
 * intent, fresh settings go to init, and showKeypad is called. assertRefusedOnce then checks the
 * outcome common to both. The dialog is checked with isShowing and the popover with isShowKeypad.
 */
package com.quarira.transkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The keypad as a dialog and as a popover: settings through init, then showKeypad. Without a
 * licence the check refuses before anything is shown: cancel with the code under
 * mTK_errorMessage, and a toast.
 */
@RunWith(RobolectricTestRunner.class)
public class TransKeyDialogTest {

    /**
     * JUnit builds a new test instance for each test method, so these lists start empty in every
     * test.
     */
    private final List<Intent> done = new ArrayList<>();
    private final List<Intent> cancelled = new ArrayList<>();
    private final ITransKeyActionListener listener = new ITransKeyActionListener() {
        @Override
        public void done(Intent data) {
            done.add(data);
        }

        @Override
        public void cancel(Intent data) {
            cancelled.add(data);
        }
    };

    /**
     * A new Intent is built on each call, so neither test sees extras that the other put in.
     */
    private static Intent settings() {
        Intent settings = new Intent();
        settings.putExtra("mTK_keypadType", 5);
        settings.putExtra("mTK_maxLength", 20);
        settings.putExtra("mTK_license_file_name", "license_transkey");
        return settings;
    }

    /**
     * Exactly one cancel and no done are required, with the same "-2" code in the cancel intent's
     * extra and in the latest toast.
     */
    private void assertRefusedOnce() {
        assertTrue(done.isEmpty());
        assertEquals(1, cancelled.size());
        assertEquals("-2", cancelled.get(0).getStringExtra("mTK_errorMessage"));
        assertEquals("-2", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dialogWithoutLicenceCancelsBeforeShowing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TransKeyDialog dialog = new TransKeyDialog(activity);
        dialog.init(settings());
        dialog.setTransKeyListener(listener);
        dialog.showKeypad(5, 600);

        assertRefusedOnce();
        assertFalse(dialog.isShowing());
        // A 16-byte secure key is expected from the dialog even though showing was refused.
        assertEquals(16, dialog.getSecureKey().length);
    }

    @Test
    public void popoverWithoutLicenceCancelsBeforeShowing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EditText input = new EditText(activity);
        HorizontalScrollView scroll = new HorizontalScrollView(activity);
        LinearLayout container = new LinearLayout(activity);
        scroll.addView(container);
        LinearLayout root = new LinearLayout(activity);
        root.addView(input);
        root.addView(scroll);
        // The input field, the scroll view and its container are put into the activity's content
        // before they are handed to init.
        activity.setContentView(root);

        TransKeyPopOver popOver = new TransKeyPopOver(activity);
        popOver.init(settings(), input, scroll, container, new ImageButton(activity));
        popOver.setTransKeyListener(listener);
        popOver.showKeypad(5, 400, input, 0, 0, true);

        assertRefusedOnce();
        assertFalse(popOver.isShowKeypad());
    }
}
