package com.dalleria.wellavik.onepass.biocertmanager;

import android.content.Context;

/** The private (non-public-CA) certificate manager: issues and updates as OPBioCertManager does. */
public class OPPrivateCertManager2 extends OPBioCertManager {

    private static OPPrivateCertManager2 instance;

    public OPPrivateCertManager2(Context context) {
        super(context);
    }

    public static synchronized OPPrivateCertManager2 getInstance(Context context) {
        if (instance == null) instance = new OPPrivateCertManager2(context.getApplicationContext());
        return instance;
    }
}
