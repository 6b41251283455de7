package com.dalleria.wellavik.onepass.biocertmanager;

import android.content.Context;

/** The private (non-public-CA) certificate manager: issues and updates as OPBioCertManager does. */
public class OPPrivateCertManager extends OPBioCertManager {

    private static OPPrivateCertManager instance;

    public OPPrivateCertManager(Context context) {
        super(context);
    }

    public static synchronized OPPrivateCertManager getInstance(Context context) {
        if (instance == null) instance = new OPPrivateCertManager(context.getApplicationContext());
        return instance;
    }
}
