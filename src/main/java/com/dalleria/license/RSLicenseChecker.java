package com.dalleria.license;

import android.content.Context;

import com.solrelia.smartmedic.core.Constants;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

// Checks the engine's licence file (properties: site_id, license_key, package, expire as yyyyMMdd)
// against this app's site, key and package and today's date.
public final class RSLicenseChecker {
    public static final int VALID = 0;
    public static final int UNREADABLE = -300;
    public static final int WRONG_SITE_OR_KEY = -301;
    public static final int WRONG_PACKAGE = -302;
    public static final int EXPIRED = -308;

    private static RSLicenseChecker instance;
    private final Context context;
    private Properties accepted;

    private RSLicenseChecker(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized RSLicenseChecker getInstance(Context context) {
        if (instance == null) {
            instance = new RSLicenseChecker(context);
        }
        return instance;
    }

    public int checkLicenseData(String text) {
        accepted = null;
        Properties p = new Properties();
        try {
            p.load(new StringReader(text));
        } catch (Exception e) {
            return UNREADABLE;
        }
        int code = check(p);
        if (code >= 0) {
            accepted = p;
        }
        return code;
    }

    // Checks the licence accepted last once more, so that a change of key, site or date since then is caught.
    public boolean doubleCheckLicense() {
        return accepted != null && check(accepted) >= 0;
    }

    private int check(Properties p) {
        String site = p.getProperty("site_id");
        String key = p.getProperty("license_key");
        String pkg = p.getProperty("package");
        String expire = p.getProperty("expire");
        if (site == null || key == null || pkg == null || expire == null || !expire.matches("\\d{8}")) {
            return UNREADABLE;
        }
        if (Constants.license_key.isEmpty() || !key.equals(Constants.license_key) || !site.equals(Constants.site_id)) {
            return WRONG_SITE_OR_KEY;
        }
        if (!pkg.equals(context.getPackageName())) {
            return WRONG_PACKAGE;
        }
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        return today.compareTo(expire) > 0 ? EXPIRED : VALID;
    }
}
