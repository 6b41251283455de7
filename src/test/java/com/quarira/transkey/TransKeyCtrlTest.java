/*
 * Runs the keypad controllers inside Robolectric activities, with the caller's settings passed as
 * mTK_* intent extras. hostKeypad builds a vertical layout holding the input field, scroll strip,
 * clear button, keypad frame and popup layer, sets it as the activity's content, and then calls
 * TransKeyCtrl.init with those views before the test calls showKeypad. The tests check the cancel
 * intent and toast carrying -2, the session key taken from mTK_secureKey or generated, and the
 * FLAG_SECURE set by mTK_Prevent_Capture on the controller, web controller and dialog windows.
 */
package com.quarira.transkey;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The secure keypad job as its callers run it: an Activity hosts TransKeyCtrl with its views,
 * the caller's settings come as mTK_* extras, and the keypad is shown. The app ships no keypad
 * licence, so the licence check refuses: the keypad closes with cancel, the error code under
 * mTK_errorMessage and a toast, the way TransKeyCtrl reports it.
 */
@RunWith(RobolectricTestRunner.class)
public class TransKeyCtrlTest {

    /**
     * Kept so tests can inspect the keypad frame after hostKeypad returns; each call replaces it.
     */
    private FrameLayout frame;

    /** An Activity with the views a caller hands to TransKeyCtrl.init, and the controller on them. */
    private TransKeyCtrl hostKeypad(Intent settings) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        frame = new FrameLayout(activity);
        EditText input = new EditText(activity);
        HorizontalScrollView scroll = new HorizontalScrollView(activity);
        LinearLayout container = new LinearLayout(activity);
        // The container is the scroll view's only child, and init receives both.
        scroll.addView(container);
        ImageButton clear = new ImageButton(activity);
        RelativeLayout popupLayer = new RelativeLayout(activity);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        for (View v : new View[] {input, scroll, clear, frame, popupLayer}) {
            root.addView(v);
        }
        // The views go into the content view before init, so each has a parent and belongs to the
        // activity's window when the controller works on them.
        activity.setContentView(root);
        TransKeyCtrl ctrl = new TransKeyCtrl(activity);
        ctrl.init(settings, frame, input, scroll, container, clear, popupLayer);
        return ctrl;
    }

    @Test
    public void showKeypadWithoutLicenceCancelsWithTheLicenceError() {
        Intent settings = new Intent();
        // Type 4 is the number keypad, the same type passed to showKeypad below.
        settings.putExtra("mTK_keypadType", 4);
        settings.putExtra("mTK_inputType", 2);
        settings.putExtra("mTK_maxLength", 6);
        settings.putExtra("mTK_minLength", 6);
        // The licence lookup uses this file name, and its failure drives the cancel path.
        settings.putExtra("mTK_license_file_name", "license_transkey");

        final List<Intent> done = new ArrayList<>();
        final List<Intent> cancelled = new ArrayList<>();
        TransKeyCtrl ctrl = hostKeypad(settings);
        ctrl.setTransKeyListener(new ITransKeyActionListener() {
            @Override
            public void done(Intent data) {
                done.add(data);
            }

            @Override
            public void cancel(Intent data) {
                cancelled.add(data);
            }
        });
        // The licence check runs within showKeypad, so the callback and the toast have fired by
        // the time it returns.
        ctrl.showKeypad(4);

        assertTrue(done.isEmpty());
        assertEquals("cancel is reported once", 1, cancelled.size());
        Intent result = cancelled.get(0);
        assertEquals("-2", result.getStringExtra("mTK_errorMessage"));
        assertEquals("-2", ShadowToast.getTextOfLatestToast());
        // Nothing was typed, so the cipher data is empty and the length is 0.
        assertEquals("", result.getStringExtra("mTK_cipherData"));
        assertEquals(0, result.getIntExtra("mTK_dataLength", -1));
        // The cancel intent still carries the session key, the same bytes that getSecureKey
        // returns.
        assertNotNull(result.getByteArrayExtra("mTK_secureKey"));
        assertArrayEquals(ctrl.getSecureKey(), result.getByteArrayExtra("mTK_secureKey"));
        assertEquals(16, ctrl.getSecureKey().length);
        // The frame is hidden and emptied, so no keypad views remain.
        assertEquals(View.GONE, frame.getVisibility());
        assertEquals(0, frame.getChildCount());
        assertFalse(ctrl.isShown());
        assertEquals(0, ctrl.getInputLength());
    }

    @Test
    public void serverKeyFromTheCallerIsTheSessionKey() {
        // SSCTransKey's way: the server's cipher key comes in with mTK_cryptType 1
        byte[] serverKey = TransKeyCipher.toByteArray("0f1e2d3c4b5a69788796a5b4c3d2e1f0");
        Intent settings = new Intent();
        // With crypt type 1, a supplied mTK_secureKey becomes the session key unchanged.
        settings.putExtra("mTK_cryptType", 1);
        settings.putExtra("mTK_secureKey", serverKey);
        assertArrayEquals(serverKey, hostKeypad(settings).getSecureKey());

        settings.removeExtra("mTK_secureKey");
        // Without the extra, a 16-byte key is generated instead.
        assertEquals("no key given: a new one", 16, hostKeypad(settings).getSecureKey().length);
    }

    @Test
    public void preventCaptureSecuresTheKeypadWindow() {
        Intent settings = new Intent();
        settings.putExtra("mTK_Prevent_Capture", true);
        hostKeypad(settings);
        // The frame's context is the activity that hostKeypad built, so its window is the one init
        // flagged.
        assertTrue("first init", isSecure(((Activity) frame.getContext()).getWindow()));

        Activity webHost = Robolectric.buildActivity(Activity.class).setup().get();
        // The web controller flags its host activity's window during init.
        new TransKeyWebCtrl(webHost).init(settings, new FrameLayout(webHost), new RelativeLayout(webHost));
        assertTrue("web keypad", isSecure(webHost.getWindow()));

        TransKeyDialog dialog = new TransKeyDialog(Robolectric.buildActivity(Activity.class).setup().get());
        dialog.init(settings);
        assertTrue("keypad dialog", isSecure(dialog.getWindow()));
    }

    private static boolean isSecure(Window window) {
        // FLAG_SECURE in the window's layout flags keeps its content out of screenshots and off
        // non-secure displays.
        return (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
    }

    @Test
    public void webCtrlWithoutLicenceBuildsNoKeypad() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        RelativeLayout keypadLayout = new RelativeLayout(activity);
        keypadLayout.addView(container);
        // The container sits inside keypadLayout, which becomes the content view, matching how the
        // two are passed to init.
        activity.setContentView(keypadLayout);
        Intent settings = new Intent();
        settings.putExtra("mTK_license_file_name", "license_transkey");

        TransKeyWebCtrl ctrl = new TransKeyWebCtrl(activity);
        ctrl.init(settings, container, keypadLayout);
        ctrl.showKeypad(4);

        assertEquals("-2", ShadowToast.getTextOfLatestToast());
        // No listener is set on the web controller, so the -2 toast and the empty container are
        // the only signs of the refusal checked.
        assertEquals(0, container.getChildCount());
        assertFalse(ctrl.isShown());
    }
}
