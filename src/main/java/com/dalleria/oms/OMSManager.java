package com.dalleria.oms;

/**
 * OMS (software authenticator) settings of the app.
 */
public class OMSManager {

    private static boolean useVerifyCountFromServer = true;

    /** Whether the number of allowed user verification tries comes from the server's policy (else the local settings). */
    public static void SetUseVerifyCountFromServer(boolean use) {
        useVerifyCountFromServer = use;
    }

    public static boolean IsUseVerifyCountFromServer() {
        return useVerifyCountFromServer;
    }
}
