package com.dalleria.wellavik.onepass.sdk;

import android.app.Activity;

/**
 * The base of the SDK's screens: the back key is the user cancelling the screen's operation.
 */
public class OPBaseActivity extends Activity {

    @Override
    public void onBackPressed() {
        onUserCancel();
    }

    /** The user cancelled; the screen answers its caller. */
    public void onUserCancel() {
    }
}
