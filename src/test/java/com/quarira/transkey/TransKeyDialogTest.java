package com.quarira.transkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The keypad as a dialog: settings through init, then showKeypad. Without a licence the check
 * refuses before the dialog is shown: cancel with the code under mTK_errorMessage, and a toast.
 */
@RunWith(RobolectricTestRunner.class)
public class TransKeyDialogTest {

    @Test
    public void showKeypadWithoutLicenceCancelsBeforeShowing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Intent settings = new Intent();
        settings.putExtra("mTK_keypadType", 5);
        settings.putExtra("mTK_maxLength", 20);
        settings.putExtra("mTK_license_file_name", "license_transkey");

        final List<Intent> done = new ArrayList<>();
        final List<Intent> cancelled = new ArrayList<>();
        TransKeyDialog dialog = new TransKeyDialog(activity);
        dialog.init(settings);
        dialog.setTransKeyListener(new ITransKeyActionListener() {
            @Override
            public void done(Intent data) {
                done.add(data);
            }

            @Override
            public void cancel(Intent data) {
                cancelled.add(data);
            }
        });
        dialog.showKeypad(5, 600);

        assertTrue(done.isEmpty());
        assertEquals(1, cancelled.size());
        assertEquals("-2", cancelled.get(0).getStringExtra("mTK_errorMessage"));
        assertEquals("-2", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        assertEquals(16, dialog.getSecureKey().length);
    }
}
