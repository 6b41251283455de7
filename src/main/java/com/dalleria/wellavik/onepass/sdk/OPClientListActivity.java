package com.dalleria.wellavik.onepass.sdk;

import android.app.Activity;

/**
 * The list of FIDO UAF clients to choose from. The SDK carries one client of its own (the UAF
 * client screen), so that one is the client in use.
 */
public class OPClientListActivity extends Activity {

    public static String getFidoClientInfo() {
        return BaseOperation.UAF_CLIENT;
    }
}
